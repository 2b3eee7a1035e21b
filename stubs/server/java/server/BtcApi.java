package server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.money;

/**
 * Part of the server replacement. Bitcoin paths: wallet balances (users.btc, users.btc_frozen), bitcoin to small change and the daily
 * market history (the buying page's /api/media/list is SignApi's).
 * <p>
 * Tables (data/btc.json): btc_daily {id, days_ago (turned into date at start), t_num (BTC per T that day),
 * price (CNY per BTC), usdt, high}; btc_cash_logs (made at run time).
 */
public class BtcApi {
    static void register(AppServer s) {
        for (Object o : db().table("btc_daily")) {
            JSONObject day = (JSONObject) o;
            day.putIfAbsent("date", LocalDate.now().minusDays(day.getIntValue("days_ago")).toString());
        }
        s.route("/api/btc/bank", BtcApi::bank);
        s.route("/api/btc/btc_cash", BtcApi::btcCash);
        s.route("/api/btc/btc_to_cash", BtcApi::btcToCash);
        s.route("/api/everyday/index", BtcApi::everyday);
    }

    /** Daily records, newest first. */
    static List<JSONObject> days() {
        List<JSONObject> rows = db().where("btc_daily", d -> true);
        rows.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
        return rows;
    }

    static JSONObject latestDay() {
        List<JSONObject> rows = days();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** CNY earned per T that day. */
    static String tProfit(JSONObject day) {
        return money(day.getDoubleValue("t_num") * day.getDoubleValue("price"));
    }

    static double price() {
        JSONObject day = latestDay();
        return day == null ? 0 : day.getDoubleValue("price");
    }

    static String btc(double value) {
        return new BigDecimal(String.format("%.8f", value)).stripTrailingZeros().toPlainString();
    }

    private static Object bank(Req req) {
        JSONObject user = req.requireUser();
        return Reply.ok(new JSONObject(true).fluentPut("btc", String.format("%.6f", user.getDoubleValue("btc")))
                .fluentPut("btc_freeze", String.format("%.6f", user.getDoubleValue("btc_frozen"))));
    }

    private static JSONObject quote(JSONObject user) {
        double btc = user.getDoubleValue("btc");
        double cny = btc * price();
        return new JSONObject(true).fluentPut("btc", btc(btc)).fluentPut("one_btc_cny", money(price()))
                .fluentPut("btc_cny", money(cny)).fluentPut("btc_cny_can", money(cny * (1 - user.getDoubleValue("fee"))));
    }

    private static Object btcCash(Req req) {
        return Reply.ok(quote(req.requireUser()));
    }

    /** Turns the whole free bitcoin balance into small change at the latest price, less the user's fee. */
    private static Object btcToCash(Req req) {
        JSONObject user = req.requireUser();
        Reply denied = MeApi.pay(user, req.str("password"), 0);
        if (denied != null) {
            return denied;
        }
        if (!(user.getDoubleValue("btc") > 0)) {
            return Reply.fail("比特币余额不足");
        }
        JSONObject quote = quote(user);
        user.put("btc", "0.0000");
        user.put("cash", money(user.getDoubleValue("cash") + quote.getDoubleValue("btc_cny_can")));
        db().insert("btc_cash_logs", new JSONObject(true).fluentPut("user_id", user.getIntValue("id"))
                .fluentPut("btc", quote.getString("btc")).fluentPut("cash", quote.getString("btc_cny_can"))
                .fluentPut("created_at", AccountApi.now()));
        return Reply.ok("转入成功", new JSONObject(true).fluentPut("btc", user.getString("btc")).fluentPut("cash", user.getString("cash")));
    }

    private static Object everyday(Req req) {
        return AccountApi.paged(days(), req, d -> new JSONObject(true).fluentPut("date", d.getString("date"))
                .fluentPut("t_num", d.getString("t_num")).fluentPut("price", d.getString("price")).fluentPut("t_profit", tProfit(d)));
    }
}
