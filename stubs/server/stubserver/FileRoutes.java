/*
 * The print service stand-in's cloud file paths: each signed-in user's folders and files, kept in
 * memory. The root folder is id 1 ("我的收藏"); list a folder (GET_USER_FILE / GET_USER_FOLDER with
 * parentId, or search with fileName), create a folder (CREATE_FOLDER), rename (RENAME_FILE), delete
 * (DELETE_FILE, ids with commas; a folder goes with what is inside) and move (REMOVE_FILE,
 * userFileIds to parentId), keep a printed file in a folder (PRINT_FILE_ADD_TO_MY_FOLDER) and share
 * a file to the cloud library (ENJOY_FILE), which all users browse and search (Query_CLOULD_FILE).
 * Tests add files with addFile, and the service's own cloud folders with addCloud.
 */
package stubserver;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FileRoutes {

    public static final int ROOT = 1;
    /** The parentId of the cloud library's top level. */
    public static final int CLOUD_ROOT = 0;
    private static final Map<PrintServiceStub, FileRoutes> ALL = new WeakHashMap<>();

    private final PrintServiceStub stub;
    private final Map<String, List<Map<String, Object>>> files = new HashMap<>(); // phone -> entries
    private final List<Map<String, Object>> cloud = new ArrayList<>(); // the shared cloud library
    private int nextId = 100;

    private FileRoutes(PrintServiceStub stub) {
        this.stub = stub;
    }

    static void install(PrintServiceStub s) {
        FileRoutes r = new FileRoutes(s);
        synchronized (ALL) {
            ALL.put(s, r);
        }
        String base = PrintServiceStub.BIZ + "/app/userFile/";
        s.route("GET", base + "page", req -> r.signedIn(req, r::page));             // GET_USER_FILE, GET_USER_FOLDER
        s.route("POST", base + "saveFolder", req -> r.signedIn(req, r::saveFolder)); // CREATE_FOLDER
        s.route("POST", base + "updateName", req -> r.signedIn(req, r::rename));     // RENAME_FILE
        s.route("POST", base + "delete", req -> r.signedIn(req, r::delete));         // DELETE_FILE
        s.route("POST", base + "remove", req -> r.signedIn(req, r::move));           // REMOVE_FILE
        s.route("POST", base + "savelogFile", req -> r.signedIn(req, r::saveLogFile)); // PRINT_FILE_ADD_TO_MY_FOLDER
        s.route("POST", PrintServiceStub.BIZ + "/app/cloudFile/enjoyFile", req -> r.signedIn(req, r::share)); // ENJOY_FILE
        s.route("GET", PrintServiceStub.BIZ + "/app/cloudFile/page", req -> r.signedIn(req, r::cloudPage)); // Query_CLOULD_FILE
    }

    /** The file paths of this stub. */
    public static FileRoutes of(PrintServiceStub s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    private interface UserHandler {
        Reply handle(List<Map<String, Object>> mine, Request req);
    }

    private Reply signedIn(Request req, UserHandler h) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        synchronized (stub) {
            return h.handle(files.computeIfAbsent(phone, p -> new ArrayList<>()), req);
        }
    }

    /** Adds a file (fileType from the name's ending) or, with size -1, a folder; gives its id. */
    public int addFile(String phone, int parentId, String name, long size) {
        synchronized (stub) {
            return (int) add(files.computeIfAbsent(phone, p -> new ArrayList<>()), parentId, name, size < 0, size).get("id");
        }
    }

    /** The names in a folder of phone's, in order. */
    public List<String> names(String phone, int parentId) {
        synchronized (stub) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> e : files.getOrDefault(phone, new ArrayList<>())) {
                if ((int) e.get("parentId") == parentId) out.add((String) e.get("fileName"));
            }
            return out;
        }
    }

    private Map<String, Object> add(List<Map<String, Object>> mine, int parentId, String name, boolean folder, long size) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", nextId++);
        e.put("parentId", parentId);
        e.put("fileName", name);
        int dot = name.lastIndexOf('.');
        e.put("fileType", folder || dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
        e.put("fileUrl", folder ? "" : stub.baseUrl() + "/files/" + e.get("id") + "/" + name);
        e.put("fileStorageId", folder ? 0 : (int) e.get("id"));
        e.put("fileSize", folder ? 0 : size);
        e.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        e.put("isFolder", folder);
        mine.add(e);
        return e;
    }

    private static Map<String, Object> find(List<Map<String, Object>> mine, int id) {
        for (Map<String, Object> e : mine) if ((int) e.get("id") == id) return e;
        return null;
    }

    private static int intParam(Request req, String name, int dflt) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** GET parentId (one folder, folders first; without it the root) or fileName (search of all the user's entries). */
    private Reply page(List<Map<String, Object>> mine, Request req) {
        String query = req.param("fileName");
        int parentId = intParam(req, "parentId", ROOT);
        List<Map<String, Object>> records = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (Map<String, Object> e : mine) {
                if ((boolean) e.get("isFolder") != (pass == 0)) continue;
                boolean match = query != null && !query.isEmpty()
                        ? ((String) e.get("fileName")).contains(query)
                        : (int) e.get("parentId") == parentId;
                if (match) records.add(e);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", records);
        data.put("total", records.size());
        return Reply.ok(data);
    }

    /** POST fileName, parentId. */
    private Reply saveFolder(List<Map<String, Object>> mine, Request req) {
        String name = req.param("fileName");
        if (name == null || name.trim().isEmpty()) return Reply.fail("文件夹名字不能为空");
        int parentId = intParam(req, "parentId", ROOT);
        if (parentId != ROOT && find(mine, parentId) == null) return Reply.fail("文件夹不存在");
        for (Map<String, Object> e : mine) {
            if ((int) e.get("parentId") == parentId && (boolean) e.get("isFolder") && name.equals(e.get("fileName"))) {
                return Reply.fail("文件夹已存在");
            }
        }
        return Reply.ok(String.valueOf(add(mine, parentId, name, true, 0).get("id")));
    }

    /** POST fileName, fileStorageId, parentId: a printed file kept in one of the user's folders. */
    private Reply saveLogFile(List<Map<String, Object>> mine, Request req) {
        int parentId = intParam(req, "parentId", ROOT);
        if (parentId != ROOT && find(mine, parentId) == null) return Reply.fail("文件夹不存在");
        add(mine, parentId, req.param("fileName"), false, 0).put("fileStorageId", intParam(req, "fileStorageId", 0));
        return Reply.ok(null);
    }

    /** POST fileName, fileStorageId: the file (as the sharer's list has it) joins the cloud library's top. */
    private Reply share(List<Map<String, Object>> mine, Request req) {
        Map<String, Object> e = add(cloud, CLOUD_ROOT, req.param("fileName"), false, 0);
        e.put("fileStorageId", intParam(req, "fileStorageId", 0));
        for (Map<String, Object> f : mine) {
            if (f.get("fileStorageId").equals(e.get("fileStorageId"))) {
                e.put("fileUrl", f.get("fileUrl"));
                e.put("fileSize", f.get("fileSize"));
            }
        }
        return Reply.ok(true);
    }

    /** A folder (size -1) or file of the cloud library, as the service keeps its own; gives its id. */
    public int addCloud(int parentId, String name, long size) {
        synchronized (stub) {
            return (int) add(cloud, parentId, name, size < 0, size).get("id");
        }
    }

    /**
     * GET current, size (at most 1000), and parentId (the top without) or fileName (search of the
     * whole library): a page of the cloud library, folders first.
     */
    private Reply cloudPage(List<Map<String, Object>> mine, Request req) {
        String query = req.param("fileName");
        int parentId = intParam(req, "parentId", CLOUD_ROOT);
        List<Map<String, Object>> records = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (Map<String, Object> e : cloud) {
                if ((boolean) e.get("isFolder") != (pass == 0)) continue;
                if (query != null && !query.isEmpty() ? ((String) e.get("fileName")).contains(query)
                        : (int) e.get("parentId") == parentId) records.add(e);
            }
        }
        int current = Math.max(1, intParam(req, "current", 1));
        int size = Math.max(1, Math.min(1000, intParam(req, "size", 20)));
        return Reply.ok(PrintServiceStub.page(records, current, size, e -> e));
    }

    /** POST id, fileName. */
    private Reply rename(List<Map<String, Object>> mine, Request req) {
        String name = req.param("fileName");
        Map<String, Object> e = find(mine, intParam(req, "id", -1));
        if (e == null) return Reply.fail("文件不存在");
        if (name == null || name.trim().isEmpty()) return Reply.fail("文件名不能为空");
        e.put("fileName", name);
        return Reply.ok(null);
    }

    /** POST ids (comma separated); a folder is deleted with its contents. */
    private Reply delete(List<Map<String, Object>> mine, Request req) {
        List<Integer> ids = ids(req.param("ids"));
        if (ids.isEmpty()) return Reply.fail("请选择文件");
        for (int id : ids) if (find(mine, id) == null) return Reply.fail("文件不存在");
        while (!ids.isEmpty()) {
            int id = ids.remove(0);
            mine.remove(find(mine, id));
            for (Map<String, Object> e : mine) if ((int) e.get("parentId") == id) ids.add((int) e.get("id"));
        }
        return Reply.ok(null);
    }

    /** POST userFileIds (comma separated), parentId: the entries go into that folder. */
    private Reply move(List<Map<String, Object>> mine, Request req) {
        List<Integer> ids = ids(req.param("userFileIds"));
        int parentId = intParam(req, "parentId", -1);
        if (ids.isEmpty()) return Reply.fail("请选择文件");
        if (parentId != ROOT && (find(mine, parentId) == null || !(boolean) find(mine, parentId).get("isFolder"))) {
            return Reply.fail("文件夹不存在");
        }
        for (int id : ids) {
            if (find(mine, id) == null) return Reply.fail("文件不存在");
            for (int p = parentId; p != ROOT; p = (int) find(mine, p).get("parentId")) {
                if (p == id) return Reply.fail("不能移动到已选文件夹内部");
            }
        }
        for (int id : ids) find(mine, id).put("parentId", parentId);
        return Reply.ok(null);
    }

    private static List<Integer> ids(String joined) {
        List<Integer> out = new ArrayList<>();
        if (joined == null) return out;
        for (String s : joined.split(",")) {
            try {
                out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }
}
