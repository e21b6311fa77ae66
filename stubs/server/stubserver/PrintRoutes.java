/*
 * The print service stand-in's print list, print rules, orders and payment (in memory). Files reach
 * the list through ADD_PRINTS (the app's files, by name and storage id) or sendToPrint (a test's
 * own call; no upload here). Rules are a fixed set per
 * region, with region surcharges set by a test. Payment is billing: balance payment works only with
 * a balance a test set (setBalance), Alipay and WeChat orders stay unpaid. Nothing is printed: a
 * print request only marks the order as sent to the device.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

public class PrintRoutes {

    /** Print status: not printed, sent to the device, partly printed, printed. */
    public static final int NOT_PRINTED = 0, PRINTED = 1, SENT = 2, PARTLY_PRINTED = 3;
    /** printType of an order: balance, enterprise, Alipay, WeChat. */
    public static final int BALANCE = 0, ENTERPRISE = 1, ALIPAY = 2, WECHAT = 3;

    private static final Map<PrintServiceStub, PrintRoutes> OF = new WeakHashMap<>();

    /** One file sent to print, with its order; the fields are those of the app's list records. */
    public static final class PrintLog {
        public final int id;
        final String phone;
        public String fileName, fileType, fileUrl, createTime, ruleCode, ruleName, orderNo;
        public int filePage, fileStorageId, copies = 1, isColor, startPage, endPage, couponNum;
        public int status = NOT_PRINTED, orderStatus, enterpriseId, printRuleId, groupId;
        public long fileSize;
        public double realPay;
        /** The printType it was paid by, or -1 while unpaid. */
        public int paidBy = -1;

        PrintLog(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("fileName", fileName);
            m.put("fileType", fileType);
            m.put("fileUrl", fileUrl);
            m.put("fileSize", fileSize);
            m.put("filePage", filePage);
            m.put("fileStorageId", fileStorageId);
            m.put("createTime", createTime);
            m.put("copies", copies);
            m.put("isColor", isColor);
            m.put("startPage", startPage);
            m.put("endPage", endPage);
            m.put("couponNum", couponNum);
            m.put("status", status);
            m.put("orderStatus", orderStatus);
            m.put("enterpriseId", enterpriseId);
            m.put("printRuleId", printRuleId);
            m.put("ruleCode", ruleCode);
            m.put("ruleName", ruleName);
            m.put("orderNo", orderNo);
            m.put("realPay", realPay);
            return m;
        }
    }

    /** One print rule: member prices (balance) and original prices (other payment) per unit. */
    public static final class Rule {
        public final int id, page;
        public final String ruleCode, ruleName;
        public final double blackwhitePrice, colorPrice, onlineBlackPrice, onlineColorPrice;

        public Rule(int id, String ruleCode, String ruleName, int page, double blackwhitePrice, double colorPrice,
                    double onlineBlackPrice, double onlineColorPrice) {
            this.id = id;
            this.ruleCode = ruleCode;
            this.ruleName = ruleName;
            this.page = page;
            this.blackwhitePrice = blackwhitePrice;
            this.colorPrice = colorPrice;
            this.onlineBlackPrice = onlineBlackPrice;
            this.onlineColorPrice = onlineColorPrice;
        }
    }

    /** A pending Alipay or WeChat order: never paid here. */
    private static final class ThirdPartyOrder {
        final String phone;
        final List<Integer> logIds;

        ThirdPartyOrder(String phone, List<Integer> logIds) {
            this.phone = phone;
            this.logIds = logIds;
        }
    }

    private final PrintServiceStub stub;
    private final Map<Integer, PrintLog> logs = new LinkedHashMap<>();
    private final List<Rule> rules = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> surcharges = new HashMap<>(); // regionId -> tiers
    private final Map<String, Double> balances = new HashMap<>();
    private final Map<String, Integer> coupons = new HashMap<>();
    private final Map<String, Integer> deviceGroups = new HashMap<>();            // device code -> groupId
    private final Map<String, ThirdPartyOrder> orders = new HashMap<>();
    /** The most coupons one order may use. */
    public int couponLimit = 10;
    /** 0 balance only, 1 balance and Alipay and WeChat, 2 Alipay and WeChat only. */
    public int payOnline = 1;
    private int nextId = 1, nextOrder = 1;

    private PrintRoutes(PrintServiceStub stub) {
        this.stub = stub;
        rules.add(new Rule(1, "a4_single", "A4单面", 1, 0.10, 0.50, 0.20, 1.00));
        rules.add(new Rule(2, "a4_double", "A4双面", 2, 0.15, 0.80, 0.30, 1.50));
        rules.add(new Rule(3, "a6_photo", "照片冲印", 1, 1.00, 1.00, 2.00, 2.00));
    }

    static void install(PrintServiceStub s) {
        PrintRoutes p = new PrintRoutes(s);
        synchronized (OF) {
            OF.put(s, p);
        }
        String b = PrintServiceStub.BIZ;
        s.route("GET", b + "/app/printlog/page", p::waitingList);          // WAITING_PRINT_LIST
        s.route("POST", b + "/app/printlog/add/json", p::addPrints);       // ADD_PRINTS
        s.route("GET", b + "/app/area/regionRules", p::regionRules);       // PRINT_RULE
        s.route("POST", b + "/app/printlog/pay", p::pay);                  // PRINT_SETTING_PAY
        s.route("POST", b + "/app/printlog/pay/logs", p::mergePay);        // ARRAY_MERGE_PAY
        s.route("POST", b + "/app/printlog/pay/status", p::payStatus);     // THIRD_PAY_RESULT_QUERY
        s.route("POST", b + "/app/printlog/print/check", p::printCheck);   // BEGIN_PRINT_Check
        s.route("POST", b + "/app/printlog/print", p::print);              // BEGIN_PRINT
        s.route("POST", b + "/app/printlog/print/logs", p::print);         // BEGIN_PRINT_LIST
        s.route("POST", b + "/app/printlog/delete", p::delete);            // DELETE_PRINT
        s.route("POST", b + "/app/printlog/delete/logs", p::delete);       // DELETE_PRINTED_LIST
    }

    /** The print routes of a stub. */
    public static PrintRoutes of(PrintServiceStub s) {
        synchronized (OF) {
            return OF.get(s);
        }
    }

    // ---- for tests ----

    /** Puts a file on phone's print list (as sending a file to print does); returns its id. */
    public PrintLog sendToPrint(String phone, String fileName, int pages) {
        synchronized (stub) {
            PrintLog log = new PrintLog(nextId++, phone);
            log.fileName = fileName;
            int dot = fileName.lastIndexOf('.');
            log.fileType = dot < 0 ? "" : fileName.substring(dot + 1);
            log.filePage = pages;
            log.fileSize = 1024L * pages;
            log.fileStorageId = log.id;
            log.fileUrl = "/files/" + log.id + "/" + fileName;
            log.createTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(1_700_000_000_000L + 60_000L * log.id));
            logs.put(log.id, log);
            return log;
        }
    }

    public PrintLog log(int id) {
        synchronized (stub) {
            return logs.get(id);
        }
    }

    public void setBalance(String phone, double balance) {
        synchronized (stub) {
            balances.put(phone, balance);
        }
    }

    public double balance(String phone) {
        synchronized (stub) {
            return balances.getOrDefault(phone, 0.0);
        }
    }

    public void setCoupons(String phone, int unused) {
        synchronized (stub) {
            coupons.put(phone, unused);
        }
    }

    /** Adds a surcharge tier to a region's rules (type 1 per order, 2 per unit). */
    public void addSurcharge(String regionId, int type, int groupId, int lowCount, double money) {
        synchronized (stub) {
            Map<String, Object> tier = new LinkedHashMap<>();
            tier.put("type", type);
            tier.put("groupId", groupId);
            tier.put("lowCount", lowCount);
            tier.put("money", money);
            surcharges.computeIfAbsent(regionId, k -> new ArrayList<>()).add(tier);
        }
    }

    /** Puts a device in a price group; an order of another group does not print on it. */
    public void setDeviceGroup(String code, int groupId) {
        synchronized (stub) {
            deviceGroups.put(code, groupId);
        }
    }

    // ---- handlers ----

    private static int num(Request req, String name, int dflt) {
        try {
            return Integer.parseInt(req.param(name).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static double money(Request req, String name) {
        try {
            return Double.parseDouble(req.param(name).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The caller's own logs named in the comma list, or null when one is missing. */
    private List<PrintLog> ownLogs(String phone, String ids) {
        List<PrintLog> found = new ArrayList<>();
        if (ids == null || ids.trim().isEmpty()) return null;
        for (String id : ids.split(",")) {
            PrintLog log;
            try {
                log = logs.get(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
            if (log == null || !log.phone.equals(phone)) return null;
            found.add(log);
        }
        return found;
    }

    /** GET current, size, fileName: the caller's files not yet printed, newest first. */
    private Reply waitingList(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        int current = Math.max(1, num(req, "current", 1)), size = Math.max(1, num(req, "size", 20));
        String name = req.param("fileName") == null ? "" : req.param("fileName");
        List<PrintLog> mine = new ArrayList<>();
        for (PrintLog log : logs.values()) {
            if (log.phone.equals(phone) && log.status != PRINTED && log.fileName.contains(name)) mine.add(0, log);
        }
        return Reply.ok(PrintServiceStub.page(mine, current, size, PrintLog::json));
    }

    /**
     * POST logs, a JSON list of {fileName, fileStorageId}: each file joins the caller's print list.
     * The stand-in keeps no file contents to count, so each counts one page.
     */
    private Reply addPrints(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        List<Map<String, Object>> files;
        try {
            files = new Gson().fromJson(req.param("logs"), new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (RuntimeException e) {
            files = null;
        }
        if (files == null || files.isEmpty()) return Reply.fail("请选择文件");
        List<Integer> storageIds = new ArrayList<>();
        for (Map<String, Object> f : files) {
            try {
                storageIds.add(Integer.parseInt(String.valueOf(f.get("fileStorageId")).trim()));
            } catch (NumberFormatException e) {
                return Reply.fail("文件不存在");
            }
            if (f.get("fileName") == null) return Reply.fail("文件不存在");
        }
        for (int i = 0; i < files.size(); i++) {
            PrintLog log = sendToPrint(phone, String.valueOf(files.get(i).get("fileName")), 1);
            log.fileStorageId = storageIds.get(i);
            log.fileUrl = "/files/" + log.fileStorageId + "/" + log.fileName;
        }
        return Reply.ok(null);
    }

    /** GET regionId: the rules, the region's surcharges, the pay methods and the caller's wallet. */
    private Reply regionRules(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Rule r : rules) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("ruleCode", r.ruleCode);
            m.put("ruleName", r.ruleName);
            m.put("printDescribe", r.page == 2 ? "双面打印" : "单面打印");
            m.put("page", r.page);
            m.put("blackwhitePrice", r.blackwhitePrice);
            m.put("colorPrice", r.colorPrice);
            m.put("onlineBlackPrice", r.onlineBlackPrice);
            m.put("onlineColorPrice", r.onlineColorPrice);
            list.add(m);
        }
        List<Map<String, Object>> tiers = surcharges.getOrDefault(String.valueOf(req.param("regionId")), new ArrayList<>());
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("balance", balances.getOrDefault(phone, 0.0));
        wallet.put("notUseQuantity", coupons.getOrDefault(phone, 0));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rules", list);
        data.put("enterPrise", false);
        data.put("payOnline", payOnline);
        data.put("wallet", wallet);
        data.put("quantity", couponLimit);
        data.put("hasAttach", !tiers.isEmpty());
        data.put("attachRules", tiers);
        data.put("groupId", num(req, "regionId", 0)); // a region's orders form its price group
        return Reply.ok(data);
    }

    private Rule rule(int id) {
        for (Rule r : rules) if (r.id == id) return r;
        return null;
    }

    /**
     * Takes payment for logs set anew: what they were paid from the wallet is given back first;
     * balance payment is taken from the wallet (refused past it, nothing changed), Alipay and
     * WeChat get an order that stays unpaid, enterprise payment is not offered. Null when taken.
     */
    private Reply charge(String phone, List<PrintLog> list, int printType, double realPay, Map<String, Object> data) {
        double credit = 0;
        for (PrintLog log : list) if (log.orderStatus == 1 && log.paidBy == BALANCE) credit += log.realPay;
        double balance = balances.getOrDefault(phone, 0.0);
        if (printType == BALANCE && realPay > balance + credit + 1e-9) return Reply.fail("余额不足");
        if (printType != BALANCE && printType != ALIPAY && printType != WECHAT) return Reply.fail("当前区域不支持企业支付");
        balances.put(phone, Math.round((balance + credit) * 100) / 100.0);
        for (PrintLog log : list) {
            log.orderStatus = 0;
            log.paidBy = -1;
        }
        String orderId = (printType == BALANCE ? "P" : "T") + (nextOrder++);
        if (printType == BALANCE) {
            balances.put(phone, Math.round((balance + credit - realPay) * 100) / 100.0);
            for (PrintLog log : list) {
                log.orderStatus = 1;
                log.status = NOT_PRINTED;
                log.enterpriseId = 0;
                log.paidBy = BALANCE;
                log.orderNo = orderId;
            }
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (PrintLog log : list) {
            ids.add(log.id);
            log.enterpriseId = printType == ALIPAY ? -1 : -2;
        }
        orders.put(orderId, new ThirdPartyOrder(phone, ids));
        data.put("orderId", orderId);
        if (printType == ALIPAY) {
            data.put("alipayBody", "out_trade_no=" + orderId + "&total_amount=" + realPay);
        } else {
            data.put("appid", "wx-stub");
            data.put("partnerid", "stub-partner");
            data.put("prepayid", "prepay-" + orderId);
            data.put("package", "Sign=WXPay");
            data.put("noncestr", orderId);
            data.put("timestamp", "1700000000");
            data.put("sign", "stub");
        }
        return null;
    }

    private void applySettings(PrintLog log, Rule r, Request req) {
        log.copies = Math.max(1, num(req, "copies", 1));
        log.isColor = num(req, "isColor", 0);
        log.printRuleId = r.id;
        log.ruleCode = r.ruleCode;
        log.ruleName = r.ruleName;
        log.groupId = num(req, "groupId", 0);
    }

    /** POST one log's settings and payment; a page range outside the file is refused. */
    private Reply pay(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        List<PrintLog> one = ownLogs(phone, req.param("printLogId"));
        if (one == null) return Reply.fail("打印记录不存在");
        PrintLog log = one.get(0);
        if (log.status == SENT || log.status == PRINTED) return Reply.fail("订单已在打印，不能修改");
        Rule r = rule(num(req, "printRuleId", -1));
        if (r == null) return Reply.fail("打印规则不存在");
        int start = num(req, "startPage", 0), end = num(req, "endPage", 0);
        if (start < 1 || end < start || end > log.filePage) return Reply.fail("页码范围有误");
        double realPay = money(req, "realPay");
        if (realPay < 0) return Reply.fail("金额有误");
        Map<String, Object> data = new LinkedHashMap<>();
        Reply refused = charge(phone, one, num(req, "printType", -1), realPay, data);
        if (refused != null) return refused;
        applySettings(log, r, req);
        log.startPage = start;
        log.endPage = end;
        log.couponNum = num(req, "couponNum", 0);
        log.realPay = realPay;
        return Reply.ok(data);
    }

    /** POST several logs printed whole with one rule and one payment, shared out by pages. */
    private Reply mergePay(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        List<PrintLog> list = ownLogs(phone, req.param("printLogIds"));
        if (list == null) return Reply.fail("打印记录不存在");
        for (PrintLog log : list) {
            if (log.status == SENT || log.status == PRINTED) return Reply.fail("订单已在打印，不能修改");
        }
        Rule r = rule(num(req, "printRuleId", -1));
        if (r == null) return Reply.fail("打印规则不存在");
        double realPay = money(req, "realPay");
        if (realPay < 0) return Reply.fail("金额有误");
        Map<String, Object> data = new LinkedHashMap<>();
        Reply refused = charge(phone, list, num(req, "printType", -1), realPay, data);
        if (refused != null) return refused;
        int pages = 0;
        for (PrintLog log : list) pages += log.filePage;
        double left = realPay;
        for (int i = 0; i < list.size(); i++) {
            PrintLog log = list.get(i);
            applySettings(log, r, req);
            log.startPage = 1;
            log.endPage = log.filePage;
            log.couponNum = 0;
            log.realPay = i == list.size() - 1 ? Math.round(left * 100) / 100.0
                    : Math.round(realPay * log.filePage / Math.max(1, pages) * 100) / 100.0;
            left -= log.realPay;
        }
        return Reply.ok(data);
    }

    /** POST id: Alipay and WeChat orders are never paid here. */
    private Reply payStatus(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        ThirdPartyOrder order = orders.get(String.valueOf(req.param("id")));
        if (order == null || !order.phone.equals(phone)) return Reply.fail("订单不存在");
        return Reply.fail("订单未支付");
    }

    /** POST printCode, printLogIds: code 0 when all are paid and printable on this device. */
    private Reply printCheck(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String code = req.param("printCode");
        if (code == null || code.isEmpty()) return Reply.fail("未连接打印终端");
        List<PrintLog> list = ownLogs(phone, req.param("printLogIds"));
        if (list == null) return Reply.fail("打印记录不存在");
        for (PrintLog log : list) {
            if (log.orderStatus != 1) return Reply.fail("订单未支付");
            if (log.status != NOT_PRINTED && log.status != PARTLY_PRINTED) return Reply.fail("订单已在打印");
            Integer group = deviceGroups.get(code);
            if (group != null && group != log.groupId) {
                return new Reply(200, 2, "订单与当前终端不匹配", null);
            }
        }
        return Reply.ok(null);
    }

    /** POST printCode and printLogId or printLogIds: the paid logs are sent to the device. */
    private Reply print(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String ids = req.param("printLogIds") != null ? req.param("printLogIds") : req.param("printLogId");
        List<PrintLog> list = ownLogs(phone, ids);
        if (list == null) return Reply.fail("打印记录不存在");
        if (req.param("printCode") == null || req.param("printCode").isEmpty()) return Reply.fail("未连接打印终端");
        for (PrintLog log : list) {
            if (log.orderStatus != 1) return Reply.fail("订单未支付");
        }
        for (PrintLog log : list) log.status = SENT;
        return Reply.ok(null);
    }

    /** POST printLogId or printLogIds: removed from the list, a balance payment given back. */
    private Reply delete(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String ids = req.param("printLogIds") != null ? req.param("printLogIds") : req.param("printLogId");
        List<PrintLog> list = ownLogs(phone, ids);
        if (list == null) return Reply.fail("打印记录不存在");
        for (PrintLog log : list) {
            if (log.orderStatus == 1 && log.paidBy == BALANCE) {
                balances.put(phone, Math.round((balances.getOrDefault(phone, 0.0) + log.realPay) * 100) / 100.0);
            }
            logs.remove(log.id);
        }
        return Reply.ok(null);
    }
}
