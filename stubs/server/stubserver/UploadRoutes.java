/*
 * The print service stand-in's upload paths, and the object storage (OBS) the app uploads to:
 * the md5 check (UPLOAD_MD5_FILE: a file whose md5 the service already holds is added to the
 * user's list at once with those bytes, code 0; else code 201, upload it), the storage credentials (UPLOAD_OSS_Info:
 * this stand-in's own address as endPoint, a bucket, a per-user security token), the storage's
 * object PUT (keeps the bytes it is sent, for a known security token), the confirmation after a
 * stored upload (UPLOAD_OSS_FILE, UPLOAD_OSS_FILE_PDF: the stored object becomes a file of the
 * user's cloud list) and the direct multipart uploads (UPLOAD_FILE, UPLOAD_PDF_FILE,
 * UPLOAD_IMAGE_FILE). Every uploaded file keeps its bytes: it is downloaded from its fileUrl and
 * its pages are counted from them (pages). The cloud list is FileRoutes'. Tests can take the storage down with
 * storageDown(true): its PUTs then answer 500.
 */
package stubserver;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadRoutes {

    /** The bucket the app is told to upload to (UPLOAD_OSS_Info's objectName). */
    public static final String BUCKET = "fastprint-obs";
    static final String DOC = "/api/doc";
    private static final Map<PrintServiceStub, UploadRoutes> ALL = new WeakHashMap<>();

    private final PrintServiceStub stub;
    private final Map<String, String> tokens = new HashMap<>();       // security token -> phone
    private final Map<String, Stored> objects = new HashMap<>();      // object key -> stored object
    private final Map<String, byte[]> byMd5 = new HashMap<>();        // md5 of a stored file -> its bytes
    private final Map<String, Integer> folderOf = new HashMap<>();    // phone + name -> parentId of its md5 check
    private final Map<Integer, byte[]> contents = new HashMap<>();    // fileStorageId -> the file's bytes
    private boolean storageDown;

    private static final class Stored {
        final String phone;
        final byte[] bytes;

        Stored(String phone, byte[] bytes) {
            this.phone = phone;
            this.bytes = bytes;
        }
    }

    private UploadRoutes(PrintServiceStub stub) {
        this.stub = stub;
    }

    static void install(PrintServiceStub s) {
        UploadRoutes r = new UploadRoutes(s);
        synchronized (ALL) {
            ALL.put(s, r);
        }
        String biz = PrintServiceStub.BIZ;
        s.route("POST", biz + "/app/upload/uploadFile/md5", req -> r.signedIn(req, r::md5));  // UPLOAD_MD5_FILE
        s.route("GET", biz + "/app/oss/info", req -> r.signedIn(req, r::ossInfo));           // UPLOAD_OSS_Info
        s.route("PUT", "/" + BUCKET + "/", r::put);                                          // the storage's PutObject
        s.route("POST", biz + "/app/upload/pdf/print/oss", req -> r.signedIn(req, r::stored)); // UPLOAD_OSS_FILE_PDF
        s.route("POST", DOC + "/app/upload/pdf/print/oss", req -> r.signedIn(req, r::stored)); // UPLOAD_OSS_FILE
        s.route("POST", DOC + "/app/upload/uploadFile", req -> r.signedIn(req, r::direct));   // UPLOAD_FILE
        s.route("POST", biz + "/app/upload/pdf/print", req -> r.signedIn(req, r::direct));    // UPLOAD_PDF_FILE
        s.route("POST", biz + "/app/upload/image/print", req -> r.signedIn(req, r::direct));  // UPLOAD_IMAGE_FILE
        s.route("GET", "/files/", r::download);                                              // a file's fileUrl
    }

    /** The upload paths of this stub. */
    public static UploadRoutes of(PrintServiceStub s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    /** While down, the storage answers every PUT with 500 and keeps nothing. */
    public void storageDown(boolean down) {
        synchronized (stub) {
            storageDown = down;
        }
    }

    /** How many objects the storage holds. */
    public int objectCount() {
        synchronized (stub) {
            return objects.size();
        }
    }

    private interface UserHandler {
        Reply handle(String phone, Request req);
    }

    private Reply signedIn(Request req, UserHandler h) {
        String phone = stub.signedInPhone(req);
        return phone == null ? Reply.tokenExpired() : h.handle(phone, req);
    }

    private static int folder(String parentId) {
        try {
            return Integer.parseInt(parentId);
        } catch (RuntimeException e) {
            return FileRoutes.ROOT;
        }
    }

    /** POST md5, fileName, parentId ("" for the top folder). */
    private Reply md5(String phone, Request req) {
        String md5 = req.param("md5"), name = req.param("fileName");
        if (md5 == null || md5.isEmpty() || name == null || name.isEmpty()) return Reply.fail("参数错误");
        int parentId = folder(req.param("parentId"));
        byte[] bytes = byMd5.get(md5);
        if (bytes == null) {
            folderOf.put(phone + "\n" + name, parentId);
            return new Reply(200, 201, "文件不存在，请上传", null);
        }
        contents.put(FileRoutes.of(stub).addFile(phone, parentId, name, bytes.length), bytes);
        return Reply.ok(null);
    }

    /** GET type, version, uuid, phone: temporary storage credentials, good for two hours. */
    private Reply ossInfo(String phone, Request req) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access", "AK" + Math.abs(token.hashCode()));
        data.put("secret", UUID.randomUUID().toString());
        data.put("securitytoken", token);
        data.put("endPoint", stub.baseUrl());
        data.put("objectName", BUCKET);
        data.put("source", "obs");
        data.put("expires_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 2 * 3600_000L)));
        return Reply.ok(data);
    }

    /** PUT /BUCKET/key with the object's bytes, header x-obs- (or x-amz-) security-token from ossInfo. */
    private Reply put(Request req) {
        if (storageDown) return new Reply(500, 500, "storage unavailable", null);
        // Only the security token is checked here. Real OBS also verifies the request signature
        // made with the access key and secret handed out by ossInfo. This stub never reads a
        // signature, so a PUT with any signature, or none, is kept as long as the token is known.
        String token = req.header("x-obs-security-token");
        String phone = tokens.get(String.valueOf(token != null ? token : req.header("x-amz-security-token")));
        if (phone == null) return new Reply(403, 403, "InvalidSecurityToken", null);
        if (req.rest == null || req.rest.isEmpty()) return new Reply(400, 400, "no object key", null);
        objects.put(req.rest, new Stored(phone, req.body));
        return Reply.ok(null);
    }

    /** POST source, filePath (the object key), fileName: the stored object joins the user's list. */
    private Reply stored(String phone, Request req) {
        Stored o = objects.get(String.valueOf(req.param("filePath")));
        if (!"obs".equals(req.param("source")) || o == null || !o.phone.equals(phone)) return Reply.fail("文件不存在");
        String name = req.param("fileName");
        byMd5.put(md5(o.bytes), o.bytes);
        Integer parentId = folderOf.remove(phone + "\n" + name);
        int id = FileRoutes.of(stub).addFile(phone, parentId == null ? FileRoutes.ROOT : parentId, name, o.bytes.length);
        contents.put(id, o.bytes);
        return Reply.ok(null);
    }

    /** GET /files/{fileStorageId}/{name}: the bytes of a stored upload. */
    private Reply download(Request req) {
        byte[] bytes = contents.get(Integer.valueOf(req.rest.substring(0, req.rest.indexOf('/'))));
        return bytes == null ? new Reply(404, 404, "no such file", null) : Reply.file(bytes);
    }

    /** Multipart file, fileName, parentId. */
    private Reply direct(String phone, Request req) {
        String name = req.param("fileName");
        long size = Long.parseLong(req.params.getOrDefault("file.size", "0"));
        if (req.param("file") == null || size == 0) return Reply.fail("请选择文件");
        folderOf.remove(phone + "\n" + name);
        byte[] bytes = req.param("file.bytes").getBytes(StandardCharsets.ISO_8859_1);
        byMd5.put(md5(bytes), bytes);
        contents.put(FileRoutes.of(stub).addFile(phone, folder(req.param("parentId")), name, size), bytes);
        return Reply.ok(null);
    }

    /** The pages of an uploaded file: a PDF's page objects; any other file, or none kept, 1. */
    int pages(int fileStorageId) {
        byte[] bytes = contents.get(fileStorageId);
        String text = bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) return 1;
        Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
        int n = 0;
        while (m.find()) n++;
        return Math.max(1, n);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
