package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.now;
import static server.AccountApi.str;
import static server.AccountApi.time;

/**
 * Part of the server replacement. Small-change wallet paths: balance, withdrawal to a card (/api/pay/daifu), withdrawal orders, the
 * cash ledger and the ledger calendar shared with the coin ledger.
 * <p>
 * Tables (data/cash.json): cash_logs {id, user_id, frozen: 0 balance entry | 1 frozen entry, typeName,
 * amount (signed), balance (after; of the frozen amount for frozen entries), remark, sn, created_at};
 * daifu_orders {id, user_id, sn, order_price, fee, balance_price, bank_no, bank_name, status: 1 处理中 | 2 已到账,
 * created_at}; cash_rules (one row). A user's frozen cash is the sum of its frozen entries.
 */
public class CashApi {

    static void register(AppServer s) {
        s.route("/api/pay/drawpage", CashApi::drawPage);
        s.route("/api/pay/cash_fee", CashApi::cashFee);
        s.route("/api/pay/daifu", CashApi::daifu);
        s.route("/api/pay/get_daifu_order", CashApi::daifuOrders);
        s.route("/api/finance/cash_list", req -> ledger(req, "cash_logs"));
        s.route("/api/finance/get_calendar", CashApi::calendar);
    }

    private static JSONObject rules() {
        return (JSONObject) db().table("cash_rules").get(0);
    }

    static double frozen(String table, JSONObject user) {
        double sum = 0;
        for (JSONObject e : db().where(table, e -> e.getIntValue("user_id") == user.getIntValue("id") && e.getIntValue("frozen") == 1)) {
            sum += e.getDoubleValue("amount");
        }
        return sum;
    }

    /** Adds a ledger entry; a balance entry records the user's balance field after it. */
    static JSONObject log(String table, JSONObject user, boolean frozen, String typeName, double amount, double balance, String remark, String sn) {
        JSONObject e = new JSONObject(true);
        e.put("user_id", user.getIntValue("id"));
        e.put("frozen", frozen ? 1 : 0);
        e.put("typeName", typeName);
        e.put("amount", amount);
        e.put("balance", balance);
        e.put("remark", remark);
        e.put("sn", sn);
        e.put("created_at", now());
        return db().insert(table, e);
    }

    static String signed(double value) {
        return (value > 0 ? "+" : "") + money(value);
    }

    static String sn(String prefix) {
        return prefix + time(now(), "yyyyMMddHHmmss") + String.format("%03d", (int) (Math.random() * 1000));
    }

    /** Null when the payment password is set and equal to the one sent, else the failure reply. */
    static Reply passwordError(JSONObject user, String password) {
        if (str(user, "payment_password").isEmpty()) {
            return Reply.fail("02", "请先设置支付密码");
        }
        return password.equals(user.getString("payment_password")) ? null : Reply.fail("02", "支付密码错误");
    }

    private static double feeRate(JSONObject user) {
        return user.getDoubleValue("fee");
    }

    private static Object drawPage(Req req) {
        JSONObject user = req.requireUser();
        double cash = user.getDoubleValue("cash");
        JSONObject data = new JSONObject(true);
        data.put("cash", money(cash));
        // the most that can reach the card when the whole balance is withdrawn (fee on top)
        data.put("draw", money(Math.floor(cash / (1 + feeRate(user)) * 100 + 1e-6) / 100));
        data.put("cash_frozen", money(frozen("cash_logs", user)));
        return Reply.ok(data);
    }

    /** Why the amount cannot be withdrawn, or null. */
    private static String amountError(double amount) {
        JSONObject rules = rules();
        if (Double.isNaN(amount) || amount < rules.getDoubleValue("min_amount")) {
            return "单笔提现金额不能低于" + rules.getIntValue("min_amount") + "元";
        }
        return amount % rules.getDoubleValue("multiple") != 0 ? "提现金额须为" + rules.getIntValue("multiple") + "的整数倍" : null;
    }

    /** The fee of a withdrawal: the user's rate, plus a charge on recent recharge still in it. */
    private static JSONObject fee(JSONObject user, double amount) {
        JSONObject rules = rules();
        double charged = Math.min(amount, user.getDoubleValue("near_recharge"));
        double chargesFee = Math.round(charged * rules.getDoubleValue("recharge_fee_rate") * 100) / 100.0;
        JSONObject data = new JSONObject(true);
        data.put("fee", money(Math.round(amount * feeRate(user) * 100) / 100.0 + chargesFee));
        data.put("total_cash", money(amount));
        data.put("charges_cash", money(charged));
        data.put("days", String.valueOf(rules.getIntValue("recharge_days")));
        data.put("charges_fee", chargesFee > 0 ? money(chargesFee) : "0");
        return data;
    }

    private static Object cashFee(Req req) {
        JSONObject user = req.requireUser();
        double amount = req.number("amount");
        String error = amountError(amount);
        if (error != null) {
            return Reply.fail(error);
        }
        JSONObject data = fee(user, amount);
        if (amount + data.getDoubleValue("fee") > user.getDoubleValue("cash") + 1e-9) {
            return Reply.fail("余额不足");
        }
        return Reply.ok(data);
    }

    private static Object daifu(Req req) {
        JSONObject user = req.requireUser();
        double amount = req.number("amount");
        JSONObject card = db().find("bank_cards", "card_number", req.str("bank_no"));
        if (card == null || card.getIntValue("user_id") != user.getIntValue("id")) {
            return Reply.fail("请选择本人绑定的银行卡");
        }
        String error = amountError(amount);
        if (error != null) {
            return Reply.fail(error);
        }
        Reply denied = passwordError(user, req.str("password"));
        if (denied != null) {
            return denied;
        }
        JSONObject fee = fee(user, amount);
        double fees = fee.getDoubleValue("fee");
        double cash = user.getDoubleValue("cash");
        if (amount + fees > cash + 1e-9) {
            return Reply.fail("余额不足");
        }
        cash -= amount + fees;
        user.put("cash", money(cash));
        user.put("near_recharge", money(user.getDoubleValue("near_recharge") - fee.getDoubleValue("charges_cash")));
        user.put("cash_draw", money(user.getDoubleValue("cash_draw") + amount));
        String sn = sn("TX");
        log("cash_logs", user, false, "提现", -(amount + fees), cash, "提现" + money(amount) + "元，手续费" + money(fees) + "元", sn);
        log("cash_logs", user, true, "提现冻结", amount, frozen("cash_logs", user) + amount, "提现处理中", sn);
        JSONObject order = new JSONObject(true);
        order.put("user_id", user.getIntValue("id"));
        order.put("sn", sn);
        order.put("order_price", amount);
        order.put("fee", fees);
        order.put("balance_price", cash);
        order.put("bank_no", card.getString("card_number"));
        order.put("bank_name", card.getString("bank_name"));
        order.put("status", 1);
        order.put("created_at", now());
        db().insert("daifu_orders", order);
        return Reply.ok("提现申请已提交", new JSONObject(true).fluentPut("sn", sn).fluentPut("cash", money(cash)));
    }

    private static Object daifuOrders(Req req) {
        JSONObject user = req.requireUser();
        List<JSONObject> rows = db().where("daifu_orders", o -> o.getIntValue("user_id") == user.getIntValue("id"));
        rows.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("created_at")).thenComparingInt(o -> o.getIntValue("id")).reversed());
        return AccountApi.paged(rows, req, o -> {
            String no = o.getString("bank_no");
            JSONObject row = new JSONObject(true);
            row.put("sn", o.getString("sn"));
            row.put("order_price", money(o.getDoubleValue("order_price")));
            row.put("fee", money(o.getDoubleValue("fee")));
            row.put("balance_price", money(o.getDoubleValue("balance_price")));
            row.put("create_time_fm", time(o.getLongValue("created_at"), "yyyy-MM-dd HH:mm"));
            row.put("info", "提现至" + o.getString("bank_name") + "(尾号" + no.substring(no.length() - 4) + ")，手续费"
                    + money(o.getDoubleValue("fee")) + "元，" + (o.getIntValue("status") == 2 ? "已到账" : "处理中"));
            row.put("status", o.getIntValue("status"));
            return row;
        });
    }

    /**
     * One page of a ledger (cash_logs, tongban_logs or tongpai_logs): frozen entries when is_frozen is "0";
     * otherwise the balance entries, of the month "date" (yyyy-M) and of type 1 income / 2 expense when sent.
     */
    static Reply ledger(Req req, String table) {
        JSONObject user = req.requireUser();
        boolean frozen = "0".equals(req.str("is_frozen"));
        String date = req.str("date");
        int type = req.integer("type", 0);
        if (!frozen && !date.isEmpty() && !date.matches("\\d{4}-\\d{1,2}")) {
            return Reply.fail("日期格式错误");
        }
        List<JSONObject> rows = db().where(table, e -> e.getIntValue("user_id") == user.getIntValue("id")
                && e.getIntValue("frozen") == (frozen ? 1 : 0)
                && (frozen || date.isEmpty() || inMonth(e.getLongValue("created_at"), date))
                && (frozen || type == 0 || (type == 1 ? e.getDoubleValue("amount") > 0 : e.getDoubleValue("amount") < 0)));
        rows.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("created_at")).thenComparingInt(e -> e.getIntValue("id")).reversed());
        double total = 0;
        for (JSONObject e : rows) {
            total += e.getDoubleValue("amount");
        }
        Reply reply = AccountApi.paged(rows, req, e -> row(table, e));
        if (!table.equals("tongpai_logs")) {
            reply.body.put(table.equals("tongban_logs") ? "total_tongban" : "total_cash", money(total));
        }
        return reply;
    }

    /** A ledger row under the names each list screen reads. */
    private static JSONObject row(String table, JSONObject e) {
        String amount = signed(e.getDoubleValue("amount"));
        String balance = money(e.getDoubleValue("balance"));
        JSONObject row = new JSONObject(true);
        row.put("id", e.getIntValue("id"));
        row.put("typeName", e.getString("typeName"));
        row.put("create_time_fm", time(e.getLongValue("created_at"), "yyyy-MM-dd HH:mm"));
        row.put("remark", e.getString("remark"));
        row.put("sn", e.getString("sn"));
        row.put("sales_sn", e.getString("sn"));
        row.put("amount", amount);
        row.put("balance", balance);
        if (table.equals("cash_logs")) {
            row.put(e.getIntValue("frozen") == 1 ? "amount_frozen" : "cash", amount);
        } else if (table.equals("tongban_logs")) {
            row.put(e.getIntValue("frozen") == 1 ? "amount_frozen" : "amout", amount);
            row.put("tongban_balance", balance);
            row.put(e.getIntValue("frozen") == 1 ? "cash_frozen" : "cash", signed(e.getDoubleValue("amount") / TongbanApi.rate()));
        } else {
            row.put("tongpai_frozen", amount);
            row.put("tongpai_balance", balance);
        }
        return row;
    }

    private static boolean inMonth(long seconds, String date) {
        LocalDate day = java.time.Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
        String[] ym = date.split("-");
        return day.getYear() == Integer.parseInt(ym[0]) && day.getMonthValue() == Integer.parseInt(ym[1]);
    }

    /** The years from the user's first record to this one, newest first, and this month. */
    private static Object calendar(Req req) {
        JSONObject user = req.requireUser();
        long first = user.getLongValue("create_time") > 0 ? user.getLongValue("create_time") : now();
        for (String table : new String[]{"cash_logs", "tongban_logs"}) {
            for (JSONObject e : db().where(table, e -> e.getIntValue("user_id") == user.getIntValue("id"))) {
                first = Math.min(first, e.getLongValue("created_at"));
            }
        }
        LocalDate today = LocalDate.now();
        int from = java.time.Instant.ofEpochSecond(first).atZone(ZoneId.systemDefault()).getYear();
        JSONArray years = new JSONArray();
        for (int y = today.getYear(); y >= from; y--) {
            years.add(String.valueOf(y));
        }
        return Reply.ok(new JSONObject(true).fluentPut("list", years).fluentPut("time", String.valueOf(today.getMonthValue())));
    }
}
