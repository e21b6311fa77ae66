/*
 * The print service's print history and print tickets, for the stand-in (PrintServiceStub): each
 * user's printed orders (PrintRoutes' orders, with their own file, pages, rule, price and payment),
 * newest first, in pages (filtered by file name); print again (onto the print list, PrintRoutes);
 * delete one or several; fault reports (pictures, the report, cancelling it); the user's print
 * tickets (one count, which USER_INFO, the print rules and orders paid with tickets use), taking
 * one, and one by a referrer's number. Tests add printed orders and tickets through of(stub).
 */
package stubserver;

import static stubserver.PrintServiceStub.BIZ;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HistoryRoutes {

    private static final Map<PrintServiceStub, HistoryRoutes> BY_STUB = new WeakHashMap<>();

    /** A printed order. status: 1 printed, -1 a fault report is being handled, 0 other. */
    private static final class Order {
        final int id;
        final PrintRoutes.PrintLog log;
        String printTime;
        int status;
        final List<Integer> reportImages = new ArrayList<>();
        String reportResult, reportRemark;

        Order(PrintRoutes.PrintLog log, int status, String printTime) {
            this.id = log.id;
            this.log = log;
            this.status = status;
            this.printTime = printTime;
        }

        Map<String, Object> json() {
            Map<String, Object> m = log.json();
            m.put("printTime", printTime);
            m.put("status", status);
            return m;
        }
    }

    private static final class Ticket {
        final int id, couponNum;
        final String description;

        Ticket(int id, int couponNum, String description) {
            this.id = id;
            this.couponNum = couponNum;
            this.description = description;
        }
    }

    /** One user's tickets: those offered, how many are unused and used, whether a referrer may be named. */
    private static final class Wallet {
        final List<Ticket> offered = new ArrayList<>();
        int notUsed, used;
        boolean referrerOpen = true;
    }

    private final PrintServiceStub stub;
    private final Map<String, List<Order>> orders = new HashMap<>(); // phone -> newest first
    private final Map<String, List<Integer>> printedAgain = new HashMap<>();
    private final Map<String, Wallet> wallets = new HashMap<>();
    private int nextId = 1;

    private HistoryRoutes(PrintServiceStub stub) {
        this.stub = stub;
    }

    static void install(PrintServiceStub s) {
        HistoryRoutes h = new HistoryRoutes(s);
        synchronized (BY_STUB) {
            BY_STUB.put(s, h);
        }
        s.route("GET", BIZ + "/app/printlog/page/printed", h::page);            // PRINTED_LIST
        s.route("POST", BIZ + "/app/printlog/addAgainPrintLog", h::again);     // PRINT_AGAIN
        s.route("POST", BIZ + "/app/printlog/delete", h::deleteOne);           // DELETE_PRINT
        s.route("POST", BIZ + "/app/printlog/delete/logs", h::deleteMany);     // DELETE_PRINTED_LIST
        s.route("POST", BIZ + "/app/upload/image/report", h::image);           // IMAGE_REPORT
        s.route("POST", BIZ + "/app/printlog/addFailure", h::report);          // REPORT_ERROR
        s.route("POST", BIZ + "/app/printlog/failure/cancel", h::cancel);      // CANCEL_REPORT
        s.route("GET", BIZ + "/app/coupon/info", h::tickets);                  // GET_TICKET_INFO
        s.route("POST", BIZ + "/app/coupon/acceptCoupon", h::take);            // GET_TICKET
        s.route("POST", BIZ + "/app/coupon/getCouponByEnjoy", h::byReferrer);  // FROM_NO_GET_TICKET
    }

    /** The history of stub s. */
    public static HistoryRoutes of(PrintServiceStub s) {
        synchronized (BY_STUB) {
            return BY_STUB.get(s);
        }
    }

    // ---- for tests ----

    /**
     * Moves an order of phone's print list into the history, as printing it does (status 1: printed
     * at printTime, yyyy-MM-ddTHH:mm:ss); its id.
     */
    public synchronized int addPrinted(String phone, PrintRoutes.PrintLog log, int status, String printTime) {
        log.status = PrintRoutes.PRINTED;
        list(phone).add(0, new Order(log, status, printTime));
        return log.id;
    }

    /** Offers phone's user a ticket of couponNum print tickets; its id. */
    public synchronized int addTicket(String phone, int couponNum, String description) {
        Ticket t = new Ticket(nextId++, couponNum, description);
        wallet(phone).offered.add(t);
        return t.id;
    }

    /** The ids of phone's printed orders, newest first. */
    public synchronized List<Integer> printedIds(String phone) {
        List<Integer> ids = new ArrayList<>();
        for (Order o : list(phone)) ids.add(o.id);
        return ids;
    }

    /** The order ids phone's user sent to print again. */
    public synchronized List<Integer> printedAgain(String phone) {
        return new ArrayList<>(printedAgain.getOrDefault(phone, new ArrayList<>()));
    }

    /** The fault reported on order id: "result|remark|pictures", or null when none is open. */
    public synchronized String report(String phone, int id) {
        Order o = find(phone, String.valueOf(id));
        return o == null || o.reportResult == null
                ? null : o.reportResult + "|" + o.reportRemark + "|" + o.reportImages.size();
    }

    /** How many unused print tickets phone's user holds. */
    public synchronized int unusedTickets(String phone) {
        return wallet(phone).notUsed;
    }

    /** Uses up n of phone's print tickets (gives them back when n is negative). */
    synchronized void useTickets(String phone, int n) {
        wallet(phone).notUsed -= n;
        wallet(phone).used += n;
    }

    // ---- handlers ----

    private List<Order> list(String phone) {
        return orders.computeIfAbsent(phone, p -> new ArrayList<>());
    }

    private Wallet wallet(String phone) {
        return wallets.computeIfAbsent(phone, p -> new Wallet());
    }

    private Order find(String phone, String id) {
        for (Order o : list(phone)) {
            if (String.valueOf(o.id).equals(id)) return o;
        }
        return null;
    }

    /** No token at all: 403 (not signed in); an unknown or expired one: token expired. */
    private static Reply notSignedIn(Request req) {
        String token = req.bearer();
        return token == null || token.isEmpty() || "null".equals(token)
                ? new Reply(200, 403, "请先登录", null) : Reply.tokenExpired();
    }

    /** GET current (from 1), size, fileName. A page of the user's printed orders. */
    private synchronized Reply page(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return notSignedIn(req);
        int current, size;
        try {
            current = Integer.parseInt(String.valueOf(req.param("current")));
            size = Integer.parseInt(String.valueOf(req.param("size")));
        } catch (NumberFormatException e) {
            return Reply.fail("分页参数错误");
        }
        if (current < 1 || size < 1) return Reply.fail("分页参数错误");
        String name = req.param("fileName") == null ? "" : req.param("fileName");
        List<Order> all = new ArrayList<>();
        for (Order o : list(phone)) {
            if (o.log.fileName.contains(name)) all.add(o);
        }
        return Reply.ok(PrintServiceStub.page(all, current, size, Order::json));
    }

    /** POST printLogId. Sends the order to be printed again: it joins the print list (PrintRoutes). */
    private synchronized Reply again(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        Order o = find(phone, req.param("printLogId"));
        if (o == null) return Reply.fail("打印记录不存在");
        printedAgain.computeIfAbsent(phone, p -> new ArrayList<>()).add(o.id);
        PrintRoutes.PrintLog again = PrintRoutes.of(stub).sendToPrint(phone, o.log.fileName, o.log.filePage);
        again.fileStorageId = o.log.fileStorageId;
        again.fileUrl = o.log.fileUrl;
        return Reply.ok(null);
    }

    /** POST printLogId. The same path deletes from the print list (PrintRoutes). */
    private synchronized Reply deleteOne(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        Order o = find(phone, req.param("printLogId"));
        if (o == null) return PrintRoutes.of(stub).delete(req);
        list(phone).remove(o);
        return Reply.ok(null);
    }

    /** POST printLogIds, comma-separated. All must be the user's. Else ids of the print list (PrintRoutes). */
    private synchronized Reply deleteMany(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String ids = req.param("printLogIds");
        if (ids == null || ids.isEmpty()) return Reply.fail("请选择要删除的记录");
        List<Order> gone = new ArrayList<>();
        for (String id : ids.split(",")) {
            Order o = find(phone, id.trim());
            if (o == null) return PrintRoutes.of(stub).delete(req);
            gone.add(o);
        }
        list(phone).removeAll(gone);
        return Reply.ok(null);
    }

    /** POST multipart: file, printLogId. Keeps the picture for the order's report. */
    private synchronized Reply image(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        Order o = find(phone, req.param("printLogId"));
        if (o == null) return Reply.fail("打印记录不存在");
        String file = req.param("file");
        if (file == null || file.isEmpty()) return Reply.fail("请上传图片");
        int id = nextId++;
        o.reportImages.add(id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("imgUrl", stub.baseUrl() + "/report/" + id + "/" + file);
        data.put("printLogId", o.id);
        data.put("reportId", 0);
        return Reply.ok(data);
    }

    /** POST imgIds (comma-separated, may be empty), printLogId, remark, result. */
    private synchronized Reply report(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        Order o = find(phone, req.param("printLogId"));
        if (o == null) return Reply.fail("打印记录不存在");
        if (o.status != 1) return Reply.fail("该记录不可申报");
        String result = req.param("result");
        if (result == null || result.isEmpty()) return Reply.fail("请选择故障类型");
        String imgIds = req.param("imgIds") == null ? "" : req.param("imgIds");
        List<Integer> images = new ArrayList<>();
        for (String id : imgIds.split(",")) {
            if (id.isEmpty()) continue;
            if (!o.reportImages.contains(Integer.valueOf(id))) return Reply.fail("图片不存在");
            images.add(Integer.valueOf(id));
        }
        o.reportImages.retainAll(images);
        o.reportResult = result;
        o.reportRemark = req.param("remark") == null ? "" : req.param("remark");
        o.status = -1;
        return Reply.ok(null);
    }

    /** POST printLogId. Withdraws the order's open report. */
    private synchronized Reply cancel(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        Order o = find(phone, req.param("printLogId"));
        if (o == null) return Reply.fail("打印记录不存在");
        if (o.status != -1) return Reply.fail("没有待处理的申报");
        o.status = 1;
        o.reportResult = null;
        o.reportRemark = null;
        o.reportImages.clear();
        return Reply.ok(null);
    }

    /** GET. The user's ticket counts and the tickets offered. */
    private synchronized Reply tickets(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        Wallet w = wallet(phone);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Ticket t : w.offered) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("couponNum", t.couponNum);
            m.put("description", t.description);
            m.put("status", 0);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("couponStatus", w.referrerOpen);
        data.put("not_use_quantity", w.notUsed);
        data.put("use_quantity", w.used);
        data.put("list", list);
        return Reply.ok(data);
    }

    /** POST id. Takes an offered ticket. */
    private synchronized Reply take(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        Wallet w = wallet(phone);
        for (Ticket t : w.offered) {
            if (String.valueOf(t.id).equals(req.param("id"))) {
                w.offered.remove(t);
                w.notUsed += t.couponNum;
                return Reply.ok(null);
            }
        }
        return Reply.fail("打印券不存在或已领取");
    }

    /** POST mobile: the referrer's number. Once per user, not oneself; one ticket. */
    private synchronized Reply byReferrer(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String mobile = req.param("mobile");
        Wallet w = wallet(phone);
        if (mobile == null || !mobile.matches("\\d{11}")) return Reply.fail("推荐人号码格式不正确");
        if (mobile.equals(phone)) return Reply.fail("不能填写自己的号码");
        if (!w.referrerOpen) return Reply.fail("已领取过推荐打印券");
        w.referrerOpen = false;
        w.notUsed += 1;
        return Reply.ok(null);
    }
}
