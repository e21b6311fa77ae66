/*
 * The print service's profile and wallet paths, for the stand-in (PrintServiceStub): nickname
 * edit; each user's balance, its log and an entry's details; the recharge amounts; recharge orders
 * by WeChat Pay or Alipay, which are never paid (billing is not rebuilt: their status always
 * answers unpaid); user search by phone; balance transfers and their records. A balance changes
 * only through credit(...) (a test's own call), through transfers and through print orders paid
 * from it or given back (PrintRoutes keeps no balance of its own).
 */
package stubserver;

import static stubserver.PrintServiceStub.BIZ;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class WalletRoutes {

    private static final Map<PrintServiceStub, WalletRoutes> BY_STUB = new WeakHashMap<>();

    /** Log sourceType values the app reads: 1 recharge, 2 print payment, 3 print refund, 4 balance decrease, 5 balance increase. */
    static final int RECHARGE = 1, PRINT_PAY = 2, PRINT_REFUND = 3, DECREASE = 4, INCREASE = 5;

    /** The recharge amounts offered, with the coupons each brings. */
    private static final double[] SPEC_MONEY = {10, 30, 50, 100};
    private static final int[] SPEC_COUPONS = {0, 1, 2, 5};

    private static final class Entry {
        final int sourceId, sourceType;
        final double num, afterMoney;
        final String number, createTime;

        Entry(int sourceId, int sourceType, double num, double afterMoney, String number) {
            this.sourceId = sourceId;
            this.sourceType = sourceType;
            this.num = num;
            this.afterMoney = afterMoney;
            this.number = number;
            this.createTime = now();
        }
    }

    private static final class Recharge {
        final String id, phone;
        final int type;
        final double money;

        Recharge(String id, String phone, int type, double money) {
            this.id = id;
            this.phone = phone;
            this.type = type;
            this.money = money;
        }
    }

    private static final class Transfer {
        final int id;
        final String source, target;
        final double money;
        final String createTime = now();

        Transfer(int id, String source, String target, double money) {
            this.id = id;
            this.source = source;
            this.target = target;
            this.money = money;
        }
    }

    private final PrintServiceStub stub;
    private final Map<String, BigDecimal> balances = new HashMap<>();   // phone -> balance
    private final Map<String, List<Entry>> logs = new HashMap<>();      // phone -> newest first
    private final Map<String, Recharge> recharges = new HashMap<>();    // recharge id -> order
    private final List<Transfer> transfers = new ArrayList<>();         // newest first
    private int nextId = 1;

    private WalletRoutes(PrintServiceStub stub) {
        this.stub = stub;
    }

    static void install(PrintServiceStub s) {
        WalletRoutes w = new WalletRoutes(s);
        synchronized (BY_STUB) {
            BY_STUB.put(s, w);
        }
        s.route("GET", BIZ + "/app/wallet/info", w::walletInfo);                  // GET_WALLET_INFO
        s.route("GET", BIZ + "/app/wallet/specs", w::specs);                      // GET_WALLET_SPACE
        s.route("POST", BIZ + "/app/wallet/recharge", w::recharge);               // GET_WALLET_RECHARGE
        s.route("POST", BIZ + "/app/wallet/recharge/status", w::rechargeStatus);  // RECHARGE_STATUS
        s.route("GET", BIZ + "/app/wallet/page", w::log);                         // GET_WALLET_LIST
        s.route("GET", BIZ + "/app/wallet/orderInfo", w::orderInfo);              // WALLET_ORDER_INFO
        s.route("POST", BIZ + "/app/user/search", w::searchUser);                 // USER_SEARCH
        s.route("POST", BIZ + "/app/wallet/transfer", w::transfer);               // WALLET_TRANSFER
        s.route("GET", BIZ + "/app/wallet/transfer/page", w::transferRecords);    // TRANS_RECORD
    }

    /** The wallet part of the given stand-in. */
    public static WalletRoutes of(PrintServiceStub s) {
        synchronized (BY_STUB) {
            return BY_STUB.get(s);
        }
    }

    // ---- for tests ----

    /** Adds amount to phone's balance, logged as a balance increase (a decrease when negative). */
    public void credit(String phone, double amount) {
        synchronized (stub) {
            int id = nextId++;
            change(phone, amount < 0 ? DECREASE : INCREASE, id, BigDecimal.valueOf(amount), "XZ" + id);
        }
    }

    /** Takes a print order's payment (orderNo, first print log printLogId) from phone's balance. */
    void pay(String phone, int printLogId, double amount, String orderNo) {
        change(phone, PRINT_PAY, printLogId, cents(amount).negate(), orderNo);
    }

    /** Gives a print log's balance payment back. */
    void refund(String phone, int printLogId, double amount, String orderNo) {
        change(phone, PRINT_REFUND, printLogId, cents(amount), orderNo);
    }

    private static BigDecimal cents(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** phone's balance. */
    public double balance(String phone) {
        synchronized (stub) {
            return balances.getOrDefault(phone, BigDecimal.ZERO).doubleValue();
        }
    }

    // ---- handlers (called with the stub locked) ----

    /** GET: the balance. */
    private Reply walletInfo(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", balance(phone));
        return Reply.ok(data);
    }

    /** GET: the recharge amounts. */
    private Reply specs(Request req) {
        if (stub.phoneOf(req) == null) return Reply.tokenExpired();
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < SPEC_MONEY.length; i++) {
            Map<String, Object> spec = new LinkedHashMap<>();
            spec.put("money", SPEC_MONEY[i]);
            spec.put("couponNum", SPEC_COUPONS[i]);
            data.add(spec);
        }
        return Reply.ok(data);
    }

    /** POST form type (2 WeChat Pay, 1 Alipay), money: an order, which stays unpaid. */
    private Reply recharge(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        double money;
        try {
            money = Double.parseDouble(String.valueOf(req.param("money")));
        } catch (NumberFormatException e) {
            return Reply.fail("充值金额不正确");
        }
        boolean offered = false;
        for (double m : SPEC_MONEY) offered |= m == money;
        if (!offered) return Reply.fail("充值金额不正确");
        String type = String.valueOf(req.param("type"));
        if (!type.equals("1") && !type.equals("2")) return Reply.fail("支付方式不正确");
        String id = String.valueOf(nextId++);
        recharges.put(id, new Recharge(id, phone, Integer.parseInt(type), money));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rechargeId", id);
        if (type.equals("2")) {
            data.put("appid", "wxstub");
            data.put("partnerid", "stub");
            data.put("prepayid", "wx" + id);
            data.put("package", "Sign=WXPay");
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // This sign is a hex SHA-256 of the map's own text, and the app id is a fixed value.
            // WeChat Pay instead signs the sorted key=value fields with the merchant key, so its
            // payment SDK gets no order it could really pay.
            data.put("sign", sha256(data.toString()));
        } else {
            String order = "out_trade_no=" + id + "&total_amount=" + money + "&subject="
                    + URLEncoder.encode("余额充值", StandardCharsets.UTF_8);
            // Alipay's app-payment order string carries app_id, method and biz_content, and it is
            // signed with the merchant's RSA key and Base64-encoded. This body has only three
            // fields plus a hex SHA-256 of them.
            data.put("alipayBody", order + "&sign=" + sha256(order));
        }
        return Reply.ok(data);
    }

    /** POST form id: never paid. */
    private Reply rechargeStatus(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        Recharge r = recharges.get(String.valueOf(req.param("id")));
        if (r == null || !r.phone.equals(phone)) return Reply.fail("充值订单不存在");
        return Reply.fail("订单未支付");
    }

    /** GET current, size: phone's balance log, newest first. */
    private Reply log(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        List<Object> rows = new ArrayList<>();
        for (Entry e : logs.getOrDefault(phone, new ArrayList<>())) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("sourceId", e.sourceId);
            row.put("sourceType", e.sourceType);
            row.put("num", e.num);
            row.put("afterMoney", e.afterMoney);
            row.put("createTime", e.createTime);
            rows.add(row);
        }
        return page(req, rows);
    }

    /** GET sourceId, sourceType: what a log entry came from (a print payment or refund: the order's details). */
    private Reply orderInfo(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        for (Entry e : logs.getOrDefault(phone, new ArrayList<>())) {
            if (String.valueOf(e.sourceId).equals(req.param("sourceId"))
                    && String.valueOf(e.sourceType).equals(req.param("sourceType"))) {
                Map<String, Object> data = e.sourceType == PRINT_PAY || e.sourceType == PRINT_REFUND
                        ? PrintRoutes.of(stub).details(e.sourceId) : new LinkedHashMap<>();
                data.put("number", e.number);
                return Reply.ok(data);
            }
        }
        return Reply.fail("订单不存在");
    }

    /** POST form phone: the user with that phone. */
    private Reply searchUser(Request req) {
        if (stub.phoneOf(req) == null) return Reply.tokenExpired();
        Map<String, Object> account = stub.account(String.valueOf(req.param("phone")));
        if (account == null) return Reply.fail("用户不存在");
        account.put("userImg", "");
        return Reply.ok(account);
    }

    /** POST form money (a whole amount), targetId (a uuid): moves balance to that user. */
    private Reply transfer(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        String target;
        try {
            target = stub.phoneOfUser(Integer.parseInt(String.valueOf(req.param("targetId"))));
        } catch (NumberFormatException e) {
            target = null;
        }
        if (target == null) return Reply.fail("用户不存在");
        if (target.equals(phone)) return Reply.fail("余额不能转让给本人");
        BigDecimal money;
        try {
            money = new BigDecimal(String.valueOf(req.param("money")));
        } catch (NumberFormatException e) {
            return Reply.fail("转让金额不正确");
        }
        if (money.signum() <= 0 || money.stripTrailingZeros().scale() > 0) return Reply.fail("转让金额不正确");
        if (money.compareTo(balances.getOrDefault(phone, BigDecimal.ZERO)) > 0) return Reply.fail("余额不足");
        Transfer t = new Transfer(nextId++, phone, target, money.doubleValue());
        transfers.add(0, t);
        change(phone, DECREASE, t.id, money.negate(), "ZR" + t.id);
        change(target, INCREASE, t.id, money, "ZR" + t.id);
        return Reply.ok(null);
    }

    /** GET current, size: transfers phone sent or received, newest first. */
    private Reply transferRecords(Request req) {
        String phone = stub.phoneOf(req);
        if (phone == null) return Reply.tokenExpired();
        List<Object> rows = new ArrayList<>();
        for (Transfer t : transfers) {
            if (!t.source.equals(phone) && !t.target.equals(phone)) continue;
            Map<String, Object> source = stub.account(t.source), target = stub.account(t.target);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", t.id);
            row.put("money", t.money);
            row.put("createTime", t.createTime);
            row.put("source", source.get("uuid"));
            row.put("sourceNick", source.get("nickname"));
            row.put("sourcePhone", t.source);
            row.put("target", target.get("uuid"));
            row.put("targetNick", target.get("nickname"));
            row.put("targetPhone", t.target);
            rows.add(row);
        }
        return page(req, rows);
    }

    // ---- helpers ----

    private void change(String phone, int sourceType, int sourceId, BigDecimal delta, String number) {
        BigDecimal after = balances.getOrDefault(phone, BigDecimal.ZERO).add(delta);
        balances.put(phone, after);
        logs.computeIfAbsent(phone, k -> new ArrayList<>())
                .add(0, new Entry(sourceId, sourceType, delta.abs().doubleValue(), after.doubleValue(), number));
    }

    /** One page (current from 1, size) of rows: {current, size, total, pages, records}. */
    private static Reply page(Request req, List<Object> rows) {
        int current = intParam(req, "current", 1), size = intParam(req, "size", 10);
        if (current < 1 || size < 1) return Reply.fail("分页参数不正确");
        return Reply.ok(PrintServiceStub.page(rows, current, size, row -> row));
    }

    private static int intParam(Request req, String name, int otherwise) {
        try {
            return Integer.parseInt(String.valueOf(req.param(name)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
