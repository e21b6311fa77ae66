/*
 * The print service's user messages, for the stand-in (PrintServiceStub): each user's messages,
 * newest first, in pages; a message's details (reading them marks it read); mark all read. The
 * service's notices reach a user through send(...); USER_INFO's messageNum is the unread count.
 */
package stubserver;

import static stubserver.PrintServiceStub.BIZ;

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

public final class MessageRoutes {

    private static final Map<PrintServiceStub, MessageRoutes> BY_STUB = new WeakHashMap<>();

    private static final class Message {
        final int id, type;
        final String content, createTime;
        int status; // 0 unread, 1 read

        Message(int id, int type, String content, String createTime) {
            this.id = id;
            this.type = type;
            this.content = content;
            this.createTime = createTime;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("type", type);
            m.put("content", content);
            m.put("createTime", createTime);
            m.put("status", status);
            return m;
        }
    }

    private final PrintServiceStub stub;
    private final Map<String, List<Message>> byPhone = new HashMap<>(); // phone -> newest first
    private int nextId = 1;

    private MessageRoutes(PrintServiceStub stub) {
        this.stub = stub;
    }

    static void install(PrintServiceStub s) {
        MessageRoutes m = new MessageRoutes(s);
        synchronized (BY_STUB) {
            BY_STUB.put(s, m);
        }
        s.route("GET", BIZ + "/app/userMessage/page", m::page);       // MESSAGE_PAGE_LIST
        s.route("GET", BIZ + "/app/userMessage/info", m::info);       // MESSAGE_DETAILS
        s.route("GET", BIZ + "/app/userMessage/readAll", m::readAll); // MESSAGE_ALL_READ
    }

    /** The messages of stub s. */
    public static MessageRoutes of(PrintServiceStub s) {
        synchronized (BY_STUB) {
            return BY_STUB.get(s);
        }
    }

    // ---- for tests ----

    /** Sends phone's user a message (type 1: system message, else a push notice); its id. */
    public synchronized int send(String phone, int type, String content) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Message m = new Message(nextId++, type, content, now);
        byPhone.computeIfAbsent(phone, p -> new ArrayList<>()).add(0, m);
        return m.id;
    }

    /** How many of phone's messages are unread. */
    public synchronized int unread(String phone) {
        int n = 0;
        for (Message m : messages(phone)) {
            if (m.status == 0) n++;
        }
        return n;
    }

    // ---- handlers ----

    private List<Message> messages(String phone) {
        List<Message> list = byPhone.get(phone);
        return list == null ? new ArrayList<>() : list;
    }

    /** GET current (from 1), size; header Authorization. A page of the user's messages. */
    private synchronized Reply page(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        int current, size;
        try {
            current = Integer.parseInt(String.valueOf(req.param("current")));
            size = Integer.parseInt(String.valueOf(req.param("size")));
        } catch (NumberFormatException e) {
            return Reply.fail("分页参数错误");
        }
        if (current < 1 || size < 1) return Reply.fail("分页参数错误");
        List<Message> all = messages(phone);
        return Reply.ok(PrintServiceStub.page(all, current, size, Message::json));
    }

    /** GET id; header Authorization. The message, which is read from now on. */
    private synchronized Reply info(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        for (Message m : messages(phone)) {
            if (String.valueOf(m.id).equals(req.param("id"))) {
                m.status = 1;
                return Reply.ok(m.json());
            }
        }
        return Reply.fail("消息不存在");
    }

    /** GET; header Authorization. Marks all the user's messages read. */
    private synchronized Reply readAll(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        for (Message m : messages(phone)) {
            m.status = 1;
        }
        return Reply.ok(null);
    }
}
