package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.now;
import static server.AccountApi.time;
import static server.CashApi.log;

/**
 * Part of the server replacement. Coin (tongban) and medal (tongpai) paths: coin account and its withdrawal into small change, the coin and
 * medal ledgers, and the user's medal trade orders (buy, sale, cancel).
 * <p>
 * Tables (data/tongban.json): tongban_logs, tongpai_logs (as cash_logs in CashApi); trade_orders {id, user_id,
 * kind: buy | sale, order_no, trade_number, price (whole yuan per medal), type, status: 1 挂单中 | 2 已成交 |
 * 3 已撤销, created_at}; tongban_rules (one row: min_draw, multiple, rate coins per yuan). A buy order freezes
 * its cash (cash_logs frozen entry), a sale order its medals (user tongpai_frozen).
 */
public class TongbanApi {

    static void register(AppServer s) {
        s.route("/api/tongban/detail", TongbanApi::detail);
        s.route("/api/tongban/drawpage", TongbanApi::drawPage);
        s.route("/api/tongban/draw", TongbanApi::draw);
        s.route("/api/finance/tongban_list", req -> CashApi.ledger(req, "tongban_logs"));
        s.route("/api/finance/tongpai_list", req -> CashApi.ledger(req, "tongpai_logs"));
        s.route("/api/finance/buy_list", req -> orders(req, "buy"));
        s.route("/api/finance/sale_list", req -> orders(req, "sale"));
        s.route("/api/finance/buy", TongbanApi::buy);
        s.route("/api/finance/sale", TongbanApi::sale);
        s.route("/api/finance/cancel", TongbanApi::cancel);
    }

    private static JSONObject rules() {
        return (JSONObject) db().table("tongban_rules").get(0);
    }

    /** Coins per yuan. */
    static double rate() {
        return rules().getDoubleValue("rate");
    }

    private static Object detail(Req req) {
        JSONObject user = req.requireUser();
        double coins = user.getDoubleValue("tongban");
        JSONObject data = new JSONObject(true);
        data.put("tongban", money(coins));
        data.put("draw", money(Math.floor(coins) / rate()));
        data.put("tongban_frozen", money(user.getDoubleValue("tongban_frozen")));
        data.put("is_draw", coins >= rules().getIntValue("min_draw") ? 1 : 0);
        return Reply.ok(data);
    }

    private static Object drawPage(Req req) {
        JSONObject user = req.requireUser();
        JSONObject data = new JSONObject(true);
        data.put("tongban", money(user.getDoubleValue("tongban")));
        data.put("draw", (int) Math.floor(user.getDoubleValue("tongban")));
        data.put("nil_norm_tongban", rules().getIntValue("min_draw"));
        return Reply.ok(data);
    }

    /** Turns coins into small change at the rate; VIP members only. */
    private static Object draw(Req req) {
        JSONObject user = req.requireUser();
        double coins = req.number("tongban_nums");
        JSONObject rules = rules();
        if (Double.isNaN(coins) || coins < rules.getIntValue("min_draw") || coins % rules.getIntValue("multiple") != 0) {
            return Reply.fail("最低提现" + rules.getIntValue("min_draw") + "铜板，且为" + rules.getIntValue("multiple") + "的整数倍");
        }
        if (!"1".equals(user.getString("vip"))) {
            return Reply.fail("需开通VIP才可提现");
        }
        Reply denied = CashApi.passwordError(user, req.str("password"));
        if (denied != null) {
            return denied;
        }
        if (coins > user.getDoubleValue("tongban") + 1e-9) {
            return Reply.fail("铜板不足");
        }
        double yuan = coins / rate();
        double tongban = user.getDoubleValue("tongban") - coins;
        double cash = user.getDoubleValue("cash") + yuan;
        user.put("tongban", money(tongban));
        user.put("cash", money(cash));
        user.put("tongban_draw", money(user.getDoubleValue("tongban_draw") + coins));
        String sn = CashApi.sn("TB");
        log("tongban_logs", user, false, "转入零钱", -coins, tongban, "铜板" + money(coins) + "个转入零钱" + money(yuan) + "元", sn);
        log("cash_logs", user, false, "铜板转入", yuan, cash, "铜板" + money(coins) + "个转入", sn);
        return Reply.ok("提现成功", new JSONObject(true).fluentPut("tongban", money(tongban)).fluentPut("cash", money(cash)));
    }

    private static Object orders(Req req, String kind) {
        JSONObject user = req.requireUser();
        List<JSONObject> rows = db().where("trade_orders", o -> o.getIntValue("user_id") == user.getIntValue("id") && kind.equals(o.getString("kind")));
        rows.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("created_at")).thenComparingInt(o -> o.getIntValue("id")).reversed());
        com.alibaba.fastjson.JSONArray data = new com.alibaba.fastjson.JSONArray();
        for (JSONObject o : rows) {
            JSONObject row = new JSONObject(true);
            row.put("order_no", o.getString("order_no"));
            row.put("trade_number", o.getIntValue("trade_number"));
            row.put("price", o.getIntValue("price"));
            row.put("status", o.getIntValue("status"));
            row.put("create_time_millis", time(o.getLongValue("created_at"), "yyyy-MM-dd HH:mm"));
            data.add(row);
        }
        return Reply.ok(data);
    }

    /** Why the count and price are no order, or null: both whole and positive. */
    private static String orderError(Req req) {
        double number = req.number("trade_number");
        double price = req.number("price");
        if (!(number >= 1) || number != Math.floor(number)) {
            return "请输入正确的铜牌数量";
        }
        return !(price >= 1) || price != Math.floor(price) ? "请输入正确的单价" : null;
    }

    private static JSONObject order(JSONObject user, String kind, Req req) {
        JSONObject o = new JSONObject(true);
        o.put("user_id", user.getIntValue("id"));
        o.put("kind", kind);
        o.put("order_no", CashApi.sn(kind.equals("buy") ? "B" : "S"));
        o.put("trade_number", req.integer("trade_number", 0));
        o.put("price", req.integer("price", 0));
        o.put("type", req.str("type"));
        o.put("status", 1);
        o.put("created_at", now());
        return db().insert("trade_orders", o);
    }

    /** A buy order: its total leaves the cash balance and stays frozen until it is cancelled. */
    private static Object buy(Req req) {
        JSONObject user = req.requireUser();
        String error = orderError(req);
        if (error != null) {
            return Reply.fail(error);
        }
        int total = req.integer("trade_number", 0) * req.integer("price", 0);
        Reply denied = MeApi.pay(user, req.str("password"), total);
        if (denied != null) {
            return denied;
        }
        JSONObject o = order(user, "buy", req);
        String remark = "挂单买入铜牌" + o.getIntValue("trade_number") + "个，单价" + o.getIntValue("price") + "元";
        log("cash_logs", user, false, "买入铜牌挂单", -total, user.getDoubleValue("cash"), remark, o.getString("order_no"));
        log("cash_logs", user, true, "挂单冻结", total, CashApi.frozen("cash_logs", user) + total, "买入挂单冻结", o.getString("order_no"));
        AppServer.push(user, "3");
        return Reply.ok("挂单成功", new JSONObject(true).fluentPut("order_no", o.getString("order_no")));
    }

    /** A sale order: its medals leave the balance and stay frozen until it is cancelled. */
    private static Object sale(Req req) {
        JSONObject user = req.requireUser();
        String error = orderError(req);
        if (error != null) {
            return Reply.fail(error);
        }
        Reply denied = CashApi.passwordError(user, req.str("password"));
        if (denied != null) {
            return denied;
        }
        int number = req.integer("trade_number", 0);
        if (number > user.getDoubleValue("tongpai") + 1e-9) {
            return Reply.fail("铜牌不足");
        }
        JSONObject o = order(user, "sale", req);
        user.put("tongpai", money(user.getDoubleValue("tongpai") - number));
        user.put("tongpai_frozen", money(user.getDoubleValue("tongpai_frozen") + number));
        String remark = "挂单卖出铜牌" + number + "个，单价" + o.getIntValue("price") + "元";
        log("tongpai_logs", user, false, "卖出铜牌挂单", -number, user.getDoubleValue("tongpai"), remark, o.getString("order_no"));
        log("tongpai_logs", user, true, "挂单冻结", number, user.getDoubleValue("tongpai_frozen"), "卖出挂单冻结", o.getString("order_no"));
        AppServer.push(user, "4");
        return Reply.ok("挂单成功", new JSONObject(true).fluentPut("order_no", o.getString("order_no")));
    }

    /** Cancels an open order of the user and gives back what it froze. */
    private static Object cancel(Req req) {
        JSONObject user = req.requireUser();
        JSONObject o = db().find("trade_orders", "order_no", req.str("order_no"));
        if (o == null || o.getIntValue("user_id") != user.getIntValue("id")) {
            return Reply.fail("挂单不存在");
        }
        if (o.getIntValue("status") != 1) {
            return Reply.fail("此挂单暂不能撤销");
        }
        Reply denied = CashApi.passwordError(user, req.str("password"));
        if (denied != null) {
            return denied;
        }
        o.put("status", 3);
        String sn = o.getString("order_no");
        int number = o.getIntValue("trade_number");
        if (o.getString("kind").equals("buy")) {
            int total = number * o.getIntValue("price");
            user.put("cash", money(user.getDoubleValue("cash") + total));
            log("cash_logs", user, false, "撤销挂单", total, user.getDoubleValue("cash"), "撤销买入挂单", sn);
            log("cash_logs", user, true, "撤单解冻", -total, CashApi.frozen("cash_logs", user) - total, "撤销买入挂单", sn);
        } else {
            user.put("tongpai", money(user.getDoubleValue("tongpai") + number));
            user.put("tongpai_frozen", money(user.getDoubleValue("tongpai_frozen") - number));
            log("tongpai_logs", user, false, "撤销挂单", number, user.getDoubleValue("tongpai"), "撤销卖出挂单", sn);
            log("tongpai_logs", user, true, "撤单解冻", -number, user.getDoubleValue("tongpai_frozen"), "撤销卖出挂单", sn);
        }
        AppServer.push(user, "7");
        return Reply.ok("撤销成功", null);
    }
}
