/*
 * The print service stand-in's print list, print rules, orders and payment (in memory). Files reach
 * the list through ADD_PRINTS (the app's files, by name and storage id, their pages counted from
 * the uploaded bytes) or sendToPrint (a test's own call; no upload here). Rules are a fixed set,
 * without region surcharges. An order is priced here from its rule, pages, copies, colour, pay
 * method and print tickets, and a different realPay is refused. Payment is billing: balance payment
 * works only with a balance from the wallet (WalletRoutes.credit, transfers) and uses up the
 * tickets; Alipay and WeChat orders stay unpaid unless a test's paidByThirdParty pays them. No
 * device is driven: a print request counts the order printed at once, and it leaves the print list
 * for the history (HistoryRoutes).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

/**
 * One PrintRoutes is made per stub by install and kept in a weak map, so that route files and
 * tests can reach it through of(). Every handler runs inside serve's lock on the stub, and the
 * test methods lock the same object, so the logs, device groups and third-party orders change one
 * call at a time. A log enters through sendToPrint or addPrints. It is priced and checked by pay
 * or mergePay through price and checkPay, then charged, then passed by printCheck and print to
 * HistoryRoutes.addPrinted; delete moves it to the deleted map, where details can still find it.
 * Balance and tickets are held by WalletRoutes and HistoryRoutes, which is why charge gives back
 * an earlier balance payment before taking a new one. Example: rule 2 (two pages a sheet, member
 * black price 0.15) with 5 pages and 2 copies gives (5+1)/2*2 = 6 units, so 0.90 is due.
 */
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
        boolean paid;

        ThirdPartyOrder(String phone, List<Integer> logIds) {
            this.phone = phone;
            this.logIds = logIds;
        }
    }

    private final PrintServiceStub stub;
    private final Map<Integer, PrintLog> logs = new LinkedHashMap<>();
    private final Map<Integer, PrintLog> deleted = new HashMap<>();   // for the details of their refunds
    private final List<Rule> rules = new ArrayList<>();
    private final Map<String, Integer> deviceGroups = new HashMap<>();            // device code -> groupId
    private final Map<String, ThirdPartyOrder> orders = new HashMap<>();
    /** The most print tickets one order may use. */
    static final int COUPON_LIMIT = 10;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private int nextOrder = 1;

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
    }

    /** As the pay app's notice to the service: the Alipay or WeChat order is paid, its logs with it. */
    public void paidByThirdParty(String orderId) {
        synchronized (stub) {
            ThirdPartyOrder order = orders.get(orderId);
            order.paid = true;
            for (int id : order.logIds) logs.get(id).orderStatus = 1;
        }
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
            PrintLog log = new PrintLog(newLogId(), phone);
            log.fileName = fileName;
            int dot = fileName.lastIndexOf('.');
            log.fileType = dot < 0 ? "" : fileName.substring(dot + 1);
            log.filePage = pages;
            log.fileSize = 1024L * pages;
            log.fileStorageId = log.id;
            log.fileUrl = stub.baseUrl() + "/files/" + log.id + "/" + fileName;   // absolute, as the app downloads it
            log.createTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
            logs.put(log.id, log);
            return log;
        }
    }

    public PrintLog log(int id) {
        synchronized (stub) {
            return logs.get(id);
        }
    }

    /** A new print log id: one series for the print list and the history (HistoryRoutes). */
    int newLogId() {
        return nextId.getAndIncrement();
    }

    public double balance(String phone) {
        return wallet().balance(phone);
    }

    /** The balance is the wallet's, one per user; payments and refunds show in its log. */
    private WalletRoutes wallet() {
        return WalletRoutes.of(stub);
    }

    /** The print tickets, one count per user: HistoryRoutes'. */
    private HistoryRoutes history() {
        return HistoryRoutes.of(stub);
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
     * POST logs, a JSON list of {fileName, fileStorageId}: each file joins the caller's print list,
     * with the pages of its uploaded bytes (UploadRoutes.pages).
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
            PrintLog log = sendToPrint(phone, String.valueOf(files.get(i).get("fileName")),
                    UploadRoutes.of(stub).pages(storageIds.get(i)));
            log.fileStorageId = storageIds.get(i);
            log.fileUrl = stub.baseUrl() + "/files/" + log.fileStorageId + "/" + log.fileName;
        }
        return Reply.ok(null);
    }

    /** GET regionId: the rules (no region surcharges), the pay methods and the caller's wallet and tickets. */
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
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("balance", balance(phone));
        wallet.put("notUseQuantity", history().unusedTickets(phone));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rules", list);
        data.put("enterPrise", false);
        data.put("payOnline", 1);                      // balance, Alipay and WeChat
        data.put("wallet", wallet);
        data.put("quantity", COUPON_LIMIT);
        data.put("hasAttach", false);
        data.put("attachRules", new ArrayList<>());
        data.put("groupId", num(req, "regionId", 0)); // a region's orders form its price group
        return Reply.ok(data);
    }

    private Rule rule(int id) {
        for (Rule r : rules) if (r.id == id) return r;
        return null;
    }

    /**
     * The price of pages printed copies times by rule r, less tickets units (one a unit: a sheet of
     * the rule's pages): member prices for balance payment, original ones otherwise.
     */
    private static BigDecimal price(Rule r, int pages, int copies, int isColor, int printType, int tickets) {
        double unit = printType == BALANCE ? (isColor == 1 ? r.colorPrice : r.blackwhitePrice)
                : (isColor == 1 ? r.onlineColorPrice : r.onlineBlackPrice);
        return BigDecimal.valueOf(unit).multiply(BigDecimal.valueOf((pages + r.page - 1) / r.page * copies - tickets));
    }

    /** Null when realPay is the price due (to the cent), else the refusal. */
    private static Reply checkPay(double realPay, BigDecimal due) {
        due = due.setScale(2, RoundingMode.HALF_UP);
        return due.compareTo(BigDecimal.valueOf(realPay)) == 0 ? null : Reply.fail("支付金额有误，应付" + due + "元");
    }

    /** Gives back what a log was paid from the wallet: its balance payment and its tickets. */
    private void giveBack(String phone, PrintLog log) {
        wallet().refund(phone, log.id, log.realPay, log.orderNo);
        history().useTickets(phone, -log.couponNum);
    }

    /** A paid order's details for its wallet entry: its fields, the unit price and the original price. */
    Map<String, Object> details(int id) {
        PrintLog log = logs.containsKey(id) ? logs.get(id) : deleted.get(id);
        Rule r = log == null ? null : rule(log.printRuleId);
        if (r == null) return new LinkedHashMap<>();
        Map<String, Object> m = log.json();
        m.put("price", log.isColor == 1 ? r.colorPrice : r.blackwhitePrice);
        m.put("primePay", price(r, log.endPage - log.startPage + 1, log.copies, log.isColor, ALIPAY, 0)
                .setScale(2, RoundingMode.HALF_UP).doubleValue());
        return m;
    }

    /**
     * Takes payment for logs set anew: what they were paid from the wallet is given back first;
     * balance payment is taken from the wallet (refused past it, nothing changed), Alipay and
     * WeChat get an order that stays unpaid, enterprise payment is not offered. Null when taken.
     */
    private Reply charge(String phone, List<PrintLog> list, int printType, double realPay, Map<String, Object> data) {
        double credit = 0;
        for (PrintLog log : list) if (log.orderStatus == 1 && log.paidBy == BALANCE) credit += log.realPay;
        double balance = balance(phone);
        if (printType == BALANCE && realPay > balance + credit + 1e-9) return Reply.fail("余额不足");
        if (printType != BALANCE && printType != ALIPAY && printType != WECHAT) return Reply.fail("当前区域不支持企业支付");
        for (PrintLog log : list) {
            if (log.orderStatus == 1 && log.paidBy == BALANCE) giveBack(phone, log);
            log.orderStatus = 0;
            log.paidBy = -1;
        }
        String orderId = (printType == BALANCE ? "P" : "T") + (nextOrder++);
        if (printType == BALANCE) {
            wallet().pay(phone, list.get(0).id, realPay, orderId);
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

    /** POST one log's settings and payment; a page range outside the file, more tickets than held or a wrong realPay is refused. */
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
        int printType = num(req, "printType", -1), copies = Math.max(1, num(req, "copies", 1));
        int tickets = Math.max(0, num(req, "couponNum", 0)), units = (end - start + r.page) / r.page * copies;
        int held = history().unusedTickets(phone) + (log.orderStatus == 1 && log.paidBy == BALANCE ? log.couponNum : 0);
        if (tickets > Math.min(Math.min(held, COUPON_LIMIT), units)) return Reply.fail("打印券不足");
        double realPay = money(req, "realPay");
        Reply refused = checkPay(realPay, price(r, end - start + 1, copies, num(req, "isColor", 0), printType, tickets));
        if (refused != null) return refused;
        Map<String, Object> data = new LinkedHashMap<>();
        refused = charge(phone, one, printType, realPay, data);
        if (refused != null) return refused;
        if (printType == BALANCE) history().useTickets(phone, tickets);
        applySettings(log, r, req);
        log.startPage = start;
        log.endPage = end;
        log.couponNum = tickets;
        log.realPay = realPay;
        return Reply.ok(data);
    }

    /** POST several logs printed whole with one rule and one payment (no tickets), shared out by pages. */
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
        BigDecimal due = BigDecimal.ZERO;
        for (PrintLog log : list) {
            due = due.add(price(r, log.filePage, Math.max(1, num(req, "copies", 1)), num(req, "isColor", 0), num(req, "printType", -1), 0));
        }
        Reply refused = checkPay(realPay, due);
        if (refused != null) return refused;
        Map<String, Object> data = new LinkedHashMap<>();
        refused = charge(phone, list, num(req, "printType", -1), realPay, data);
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

    /** POST id: an Alipay or WeChat order is paid only once a test says so (paidByThirdParty). */
    private Reply payStatus(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        ThirdPartyOrder order = orders.get(String.valueOf(req.param("id")));
        if (order == null || !order.phone.equals(phone)) return Reply.fail("订单不存在");
        return order.paid ? Reply.ok(null) : Reply.fail("订单未支付");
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

    /** POST printCode and printLogId or printLogIds: the paid logs are printed (no device here) and go to the history. */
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
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        for (PrintLog log : list) history().addPrinted(phone, log, 1, now);
        return Reply.ok(null);
    }

    /** POST printLogId or printLogIds: removed from the list, a balance payment given back. */
    Reply delete(Request req) {
        String phone = stub.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String ids = req.param("printLogIds") != null ? req.param("printLogIds") : req.param("printLogId");
        List<PrintLog> list = ownLogs(phone, ids);
        if (list == null) return Reply.fail("打印记录不存在");
        for (PrintLog log : list) {
            if (log.orderStatus == 1 && log.paidBy == BALANCE && log.status != PRINTED) giveBack(phone, log);
            deleted.put(log.id, logs.remove(log.id));
        }
        return Reply.ok(null);
    }
}
