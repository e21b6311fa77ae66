/*
 * The print service stand-in's identity paths: the ID card and student card pictures
 * (UPLOAD_ID_CARD, UPLOAD_STUDENT_IMG), reading an uploaded ID card (GET_ID_CARD_BY_IMG), saving the
 * user's real name, ID number, school, education and computer code (APP_USER_EDIT) and the student
 * authentication (AUTH_EDUCATION), which leaves the user pending until a test reviews it, and the
 * avatar (UPLOAD_AVATAR, reported as userImg). USER_INFO
 * reports what was saved. No image recognition: the card read from a picture is the one a test
 * gave the user with holdIdCard; a user holding none gets an empty name and number.
 */
package stubserver;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class AuthRoutes {

    private static final Map<PrintServiceStub, AuthRoutes> ALL = new WeakHashMap<>();

    private final PrintServiceStub stub;
    private final Map<String, String[]> heldCards = new HashMap<>();          // phone -> name, number
    private final Map<String, String> uploads = new HashMap<>();              // picture URL -> phone
    private final Map<String, Map<String, Object>> saved = new HashMap<>();   // phone -> user fields
    private int nextUpload = 1;

    private AuthRoutes(PrintServiceStub stub) {
        this.stub = stub;
    }

    static void install(PrintServiceStub s) {
        AuthRoutes r = new AuthRoutes(s);
        synchronized (ALL) {
            ALL.put(s, r);
        }
        String biz = PrintServiceStub.BIZ;
        s.route("POST", biz + "/app/upload/image/idcard", req -> r.upload(req, "idcard"));   // UPLOAD_ID_CARD
        s.route("POST", biz + "/app/upload/image/student", req -> r.upload(req, "student")); // UPLOAD_STUDENT_IMG
        s.route("POST", biz + "/app/upload/image/avatar", req -> r.upload(req, "avatar")); // UPLOAD_AVATAR
        s.route("POST", biz + "/app/user/getidCardByImg", r::readIdCard);                    // GET_ID_CARD_BY_IMG
        s.route("POST", biz + "/app/user/edit", r::edit);                                    // APP_USER_EDIT (nickname too)
        s.route("POST", biz + "/app/user/eduauth", r::eduAuth);                              // AUTH_EDUCATION
    }

    public static AuthRoutes of(PrintServiceStub s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    // ---- for tests ----

    /** The ID card phone's user holds: what reading any picture this user uploaded gives. */
    public AuthRoutes holdIdCard(String phone, String name, String number) {
        synchronized (stub) {
            heldCards.put(phone, new String[]{name, number});
        }
        return this;
    }

    /** Sets phone's authentication state: 1 pending, 2 passed, 3 failed for reason. */
    public void review(String phone, int status, String reason) {
        synchronized (stub) {
            Map<String, Object> user = user(phone);
            user.put("status", status);
            user.put("reasons", reason == null ? "" : reason);
        }
    }

    /** What phone's user has saved (name, idcard, school, ..., status); empty when nothing. */
    public Map<String, Object> saved(String phone) {
        synchronized (stub) {
            return new LinkedHashMap<>(user(phone));
        }
    }

    /** Adds the saved fields to a USER_INFO answer. */
    void fill(String phone, Map<String, Object> data) {
        data.putAll(user(phone));
    }

    // ---- handlers ----

    private Map<String, Object> user(String phone) {
        return saved.computeIfAbsent(phone, p -> new LinkedHashMap<>());
    }

    /** POST multipart file: the stored picture's URL. */
    private Reply upload(Request req, String kind) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String name = req.param("file");
        if (name == null || "0".equals(req.param("file.size"))) return Reply.fail("请选择图片");
        String url = stub.baseUrl() + "/files/" + kind + "/" + (nextUpload++) + "/" + name;
        uploads.put(url, phone);
        if ("avatar".equals(kind)) user(phone).put("userImg", url);
        return Reply.ok(url);
    }

    /** POST idcardFile: the name and number on an ID card picture this user uploaded. */
    private Reply readIdCard(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String url = req.param("idcardFile");
        if (url == null || !phone.equals(uploads.get(url)) || !url.contains("/files/idcard/")) {
            return Reply.fail("未找到该身份证图片");
        }
        String[] card = heldCards.getOrDefault(phone, new String[]{"", ""});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("idcard_name", card[0]);
        data.put("idcard_number", card[1]);
        return Reply.ok(data);
    }

    /** POST any of name, idcard, idcardFile, school, education, clientCode: saved to the user. */
    private Reply edit(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String idcard = req.param("idcard");
        if (idcard != null && !idcard.matches("\\d{17}[\\dXx]")) return Reply.fail("身份证号码格式不正确");
        String name = req.param("name");
        if (name != null && name.trim().isEmpty()) return Reply.fail("姓名不能为空");
        String nickname = req.param("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) return Reply.fail("昵称不能为空");
            stub.setNickname(phone, nickname);
        }
        Map<String, Object> user = user(phone);
        for (String key : new String[]{"name", "idcard", "idcardFile", "school", "education", "clientCode"}) {
            if (req.param(key) != null) user.put(key, req.param(key));
        }
        return Reply.ok(null);
    }

    /** POST enrollmentTime (a year), major, schoolnum, studentCardFile: the user becomes pending. */
    private Reply eduAuth(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String year = req.param("enrollmentTime"), card = req.param("studentCardFile");
        if (year == null || !year.matches("\\d{4}")) return Reply.fail("入学年份不正确");
        if (isBlank(req.param("major")) || isBlank(req.param("schoolnum"))) return Reply.fail("请填写专业和学号");
        if (card == null || !phone.equals(uploads.get(card)) || !card.contains("/files/student/")) {
            return Reply.fail("未找到该学生证图片");
        }
        Map<String, Object> user = user(phone);
        user.put("enrollmentTime", year);
        user.put("major", req.param("major"));
        user.put("schoolnum", req.param("schoolnum"));
        user.put("studentCardFile", card);
        user.put("status", 1);
        user.put("reasons", "");
        return Reply.ok(null);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
