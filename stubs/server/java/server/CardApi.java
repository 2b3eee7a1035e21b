package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.now;
import static server.AccountApi.str;

/**
 * Part of the server replacement. Bank card paths: list, bank name lookup, add, unbind and the check of a bound card.
 * <p>
 * Tables (data/card.json): bank_cards {id, user_id, card_number, bank_name, bank_name_info, created_at};
 * card_bins {id, bin: the number's first digits, bank_name}: a number whose start no bin matches is refused.
 */
public class CardApi {

    static void register(AppServer s) {
        s.route("/api/setting/bank_list", CardApi::list);
        s.route("/api/setting/get_bankname", CardApi::bankName);
        s.route("/api/setting/add", CardApi::add);
        s.route("/api/setting/bank_delete", CardApi::delete);
        s.route("/api/mobile/checkbankcard", CardApi::check);
    }

    private static List<JSONObject> cardsOf(JSONObject user) {
        List<JSONObject> cards = db().where("bank_cards", c -> c.getIntValue("user_id") == user.getIntValue("id"));
        cards.sort(Comparator.comparingInt(c -> c.getIntValue("id")));
        return cards;
    }

    /** The bin row whose digits start the number (the longest), or null. */
    private static JSONObject bin(String number) {
        JSONObject found = null;
        for (JSONObject b : db().where("card_bins", b -> number.startsWith(b.getString("bin")))) {
            if (found == null || b.getString("bin").length() > found.getString("bin").length()) {
                found = b;
            }
        }
        return found;
    }

    /** Why the number is no card number the server can place, or null. */
    private static String numberError(String number) {
        if (!number.matches("\\d{16,19}")) {
            return "请输入16-19位银行卡号";
        }
        return bin(number) == null ? "暂不支持该银行卡，请更换银行卡" : null;
    }

    private static Object list(Req req) {
        JSONObject user = req.requireUser();
        return AccountApi.paged(cardsOf(user), req, c -> {
            JSONObject row = new JSONObject(true);
            row.put("id", c.getIntValue("id"));
            row.put("card_number", c.getString("card_number"));
            row.put("bank_name", c.getString("bank_name"));
            row.put("bank_name_info", c.getString("bank_name_info"));
            return row;
        });
    }

    private static Object bankName(Req req) {
        req.requireUser();
        String number = req.str("card_number").replace(" ", "");
        String error = numberError(number);
        if (error != null) {
            return Reply.fail(error);
        }
        return Reply.ok(new JSONObject(true).fluentPut("bankname", bin(number).getString("bank_name")));
    }

    private static Object add(Req req) {
        JSONObject user = req.requireUser();
        String number = req.str("card_number").replace(" ", "");
        String error = numberError(number);
        if (error != null) {
            return Reply.fail(error);
        }
        if (!"1".equals(str(user, "idcard_verify"))) {
            return Reply.fail("请先完成实名认证");
        }
        if (req.str("bank_name").isEmpty() || req.str("bank_name_info").isEmpty()) {
            return Reply.fail("请填写银行和开户行");
        }
        if (db().find("bank_cards", "card_number", number) != null) {
            return Reply.fail("该银行卡已被绑定");
        }
        JSONObject card = new JSONObject(true);
        card.put("user_id", user.getIntValue("id"));
        card.put("card_number", number);
        card.put("bank_name", req.str("bank_name"));
        card.put("bank_name_info", req.str("bank_name_info"));
        card.put("created_at", now());
        return Reply.ok("绑定成功", db().insert("bank_cards", card));
    }

    private static Object delete(Req req) {
        JSONObject user = req.requireUser();
        JSONObject card = db().find("bank_cards", "id", req.str("id"));
        if (card == null || card.getIntValue("user_id") != user.getIntValue("id")) {
            return Reply.fail("银行卡不存在");
        }
        db().table("bank_cards").remove(card);
        return Reply.ok("解绑成功", null);
    }

    /** Succeeds when the number is one of the user's bound cards. */
    private static Object check(Req req) {
        JSONObject user = req.requireUser();
        String number = req.str("card_number").replace(" ", "");
        for (JSONObject c : cardsOf(user)) {
            if (c.getString("card_number").equals(number)) {
                return Reply.ok("验证成功", new JSONObject(true).fluentPut("bank_name", c.getString("bank_name")));
            }
        }
        return Reply.fail("银行卡与绑定信息不一致");
    }
}
