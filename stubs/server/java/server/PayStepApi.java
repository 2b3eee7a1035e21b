package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.str;

/** Part of the server replacement. Paths of the screens around the payment step: recharge of the cash balance, real-name and face checks, the phone-change fee. */
public class PayStepApi {
    private static final double MAX_RECHARGE = 50000;
    /** The fee of a phone-number change, in cash or (type "1") in tongban. */
    private static final double PHONE_FEE_CASH = 10, PHONE_FEE_TONGBAN = 1000;

    static void register(AppServer s) {
        s.route("/api/pay/recharge", PayStepApi::recharge);
        s.route("/api/verify/idcard", PayStepApi::idcard);
        s.route("/api/verify/face", PayStepApi::face);
        s.route("/api/mobile/pay", PayStepApi::phonePay);
    }

    /** Pays the fee of a phone-number change; the change itself goes through the phone checks. */
    private static Object phonePay(Req req) {
        JSONObject user = req.requireUser();
        String field = CityApi.field(req);
        Reply unpaid = CityApi.pay(user, req, field.equals("cash") ? PHONE_FEE_CASH : PHONE_FEE_TONGBAN, field);
        return unpaid != null ? unpaid : Reply.ok("支付成功", null);
    }

    /** Credits the cash balance (the payment itself is the gateway's) and records it in the cash ledger. */
    private static Object recharge(Req req) {
        JSONObject user = req.requireUser();
        double amount = req.number("amount");
        if (!(amount > 0) || !req.str("amount").matches("\\d+(\\.\\d{1,2})?")) {
            return Reply.fail("请输入正确的充值金额");
        }
        if (amount > MAX_RECHARGE) {
            return Reply.fail("单笔充值不超过50000元，大额请线下充值");
        }
        user.put("cash", money(user.getDoubleValue("cash") + amount));
        user.put("near_recharge", money(user.getDoubleValue("near_recharge") + amount));
        CashApi.log("cash_logs", user, false, "充值", amount, user.getDoubleValue("cash"), "在线充值", CashApi.sn("CZ"));
        return Reply.ok("充值成功", new JSONObject(true).fluentPut("cash", user.getString("cash")));
    }

    private static Object idcard(Req req) {
        JSONObject user = req.requireUser();
        String name = req.str("realname");
        String idcard = req.str("idcard").toUpperCase();
        if ("1".equals(str(user, "idcard_verify"))) {
            return Reply.fail("您已完成实名认证");
        }
        if (name.isEmpty() || !idcard.matches("\\d{15}|\\d{17}[\\dX]")) {
            return Reply.fail("请输入真实姓名和正确的身份证号");
        }
        if (!db().where("users", u -> u != user && idcard.equals(u.getString("idcard")) && "1".equals(u.getString("idcard_verify"))).isEmpty()) {
            return Reply.fail("该身份证号已被认证");
        }
        user.put("realname", name);
        user.put("idcard", idcard);
        user.put("idcard_verify", "1");
        return Reply.ok("认证成功", null);
    }

    /** Type "0" completes the real-name check with a face photo; "1" lets the phone change go on. */
    private static Object face(Req req) {
        JSONObject user = req.requireUser();
        if (!"1".equals(str(user, "idcard_verify"))) {
            return Reply.fail("请先完成身份证认证");
        }
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(req.str("image"));
        } catch (IllegalArgumentException e) {
            photo = new byte[0];
        }
        if (photo.length == 0) {
            return Reply.fail("请上传人脸照片");
        }
        if ("1".equals(req.str("type"))) {
            user.put("mobile_change_ok", true);
        } else {
            user.put("avatar_verify", "1");
        }
        return Reply.ok("验证成功", null);
    }
}
