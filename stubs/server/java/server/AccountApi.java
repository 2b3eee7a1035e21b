/*
 * Routes each account path to a handler that takes a Req and returns a Reply, a raw JSONObject for
 * the captcha paths, or bytes for the download; every handler reads and changes the shared State
 * from db(). Login puts a random 128-bit hex token and the device id on the user record, and
 * logout blanks the token. An SMS code passes smsError only if it equals the last code sent to
 * that mobile and useSms has not already recorded that same code, so a code spent on registration,
 * a password reset or a phone-change step cannot pass again. A phone change needs checkOldMobile
 * first: it sets mobile_change_ok, which updateMobile requires and then removes. Captcha
 * challenges are kept in a set and removed on their first verification.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the server replacement. Account paths: login, registration, SMS codes, passwords, phone change, captcha, version and the
 * profile; registers MeApi and MessageApi.
 * <p>
 * Table messages (data/account.json; other areas insert with {@link #addMessage}):
 * {id, user_id, group: 1 系统 | 2 城池 | 3 铜牌 | 4 城池邀请, title, content, is_read: 0|1,
 * created_at: epoch seconds, chengchi_id?, from_user_id?, status? (group 4: 1 待处理 2 已同意 3 已拒绝 4 已加入别的城池)}.
 * Seed users: 1 lord of city 1 "长安城", 2 member of city 1, 3 and 4 in no city. A user is in a city
 * when chengchi_id is set (not "" or 0); chengchi_audit_status "0" means the lord accepts applications
 * at once. mobile_change_ok=true on a user lets /api/mobile/update_mobile change the number.
 */
public class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> USED_SMS = new HashMap<>();
    private static final Set<String> CHALLENGES = new HashSet<>();
    private static final String[] MONEY = {"cash", "tongban", "tongpai", "tongban_frozen", "tongpai_frozen",
            "yesterday_income", "tongban_draw", "cash_draw", "near_recharge"};
    private static final String[] HIDDEN = {"password", "payment_password", "wx_openid", "wx_unionid",
            "mobile_change_ok", "tag_ids", "deviceid"};
    private static final String[] TEXT = {"nickname", "realname", "avatar", "idcard", "idcard_verify", "avatar_verify",
            "vip", "vip_id", "btc_vip", "province_name", "city_name", "area_name", "type", "sign_rate", "open_privacy",
            "chengchi_audit_status", "fee", "is_withdrawal", "meilizhi"};

    static void register(AppServer s) {
        s.route("/api/login", AccountApi::login);
        s.route("/api/push", AccountApi::push);
        s.route("/api/logout", AccountApi::logout);
        s.route("/api/user/get_info", req -> Reply.ok(profile(req.requireUser())));
        s.route("/api/register/sendsms", req -> sendSms(req, false));
        s.route("/api/register/check_sms_code", req -> checkSms(req, false));
        s.route("/api/register/register", AccountApi::registerUser);
        s.route("/api/forget/sendsms", req -> sendSms(req, true));
        s.route("/api/forget/check_sms_code", req -> checkSms(req, true));
        s.route("/api/forget/update_password", AccountApi::forgetPassword);
        s.route("/api/mobile/sendsms", AccountApi::oldMobileSms);
        s.route("/api/mobile/checkmobile", AccountApi::checkOldMobile);
        s.route("/api/mobile/new_mobile_send_sms", AccountApi::newMobileSms);
        s.route("/api/mobile/update_mobile", AccountApi::updateMobile);
        s.route("/api/setting/check_old_password", req -> samePassword(req.requireUser(), req.str("password"))
                ? Reply.ok(null) : Reply.fail("原密码错误"));
        s.route("/api/device/check_password", req -> samePassword(req.requireUser(), req.str("password"))
                ? Reply.ok(null) : Reply.fail("密码错误"));
        s.route("/api/setting/update_password", AccountApi::updatePassword);
        s.route("/api/verify/geetest/start_captcha", AccountApi::startCaptcha);
        s.route("/api/verify/geetest/verify_login", AccountApi::verifyCaptcha);
        s.route("/api/version/index", AccountApi::version);
        s.route("/download/coppercity.apk", AccountApi::download);
        MeApi.register(s);
        MessageApi.register(s);
    }

    // ---- helpers shared by the account files ----

    static State db() {
        return AppServer.state;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static String str(JSONObject record, String field) {
        String value = record.getString(field);
        return value == null ? "" : value;
    }

    /** Sets total_counts beside data, as the paged lists read it. */
    static Reply paged(List<?> all, Req req, java.util.function.Function<JSONObject, Object> row) {
        int offset = Math.max(0, req.integer("offset", 0));
        int limit = Math.max(1, req.integer("limit", 10));
        JSONArray data = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            data.add(row.apply((JSONObject) all.get(i)));
        }
        Reply reply = Reply.ok(data);
        reply.body.put("total_counts", all.size());
        return reply;
    }

    /** Adds an unread message for the user and returns it (callers may add chengchi_id, status...). */
    static JSONObject addMessage(int userId, int group, String title, String content) {
        JSONObject m = new JSONObject(true);
        m.put("user_id", userId);
        m.put("group", group);
        m.put("title", title);
        m.put("content", content);
        m.put("is_read", 0);
        m.put("created_at", now());
        return db().insert("messages", m);
    }

    /** The city record of the user's chengchi_id, or null (no city, or table cities not loaded). */
    static JSONObject cityOf(JSONObject user) {
        return inCity(user) ? db().find("cities", "id", user.getString("chengchi_id")) : null;
    }

    static boolean inCity(JSONObject user) {
        String id = str(user, "chengchi_id");
        return !id.isEmpty() && !id.equals("0");
    }

    static String contact(String kind) {
        List<JSONObject> rows = db().where("service_contacts", c -> kind.equals(c.getString("kind")));
        return rows.isEmpty() ? "" : rows.get(0).getString("value");
    }

    static JSONArray tagsOf(JSONObject user) {
        JSONArray tags = new JSONArray();
        JSONArray ids = user.getJSONArray("tag_ids");
        for (Object id : ids == null ? new JSONArray() : ids) {
            JSONObject tag = db().find("tags", "id", id);
            if (tag != null) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** The user as /api/login and /api/user/get_info return it. */
    static JSONObject profile(JSONObject u) {
        JSONObject p = new JSONObject(true);
        p.putAll(u);
        for (String field : HIDDEN) {
            p.remove(field);
        }
        for (String field : TEXT) {
            p.put(field, str(u, field));
        }
        for (String field : MONEY) {
            p.put(field, money(u.getDoubleValue(field)));
        }
        JSONObject city = cityOf(u);
        boolean in = inCity(u);
        p.put("chengchi_id", in ? u.getString("chengchi_id") : "");
        p.put("is_chengchi", in ? "1" : "0");
        p.put("chengchi_name", city != null ? city.getString("name") : in ? str(u, "chengchi_name") : "");
        p.put("chengchi_type", !in ? "" : city == null ? str(u, "chengchi_type")
                : u.getIntValue("id") == city.getIntValue("lord_id") ? "城主" : "城民");
        p.put("is_payment_pw", str(u, "payment_password").isEmpty() ? "0" : "1");
        p.put("is_weixin", str(u, "wx_openid").isEmpty() ? "0" : "1");
        p.put("meilizhi_rate", str(u, "meilizhi_rate").length() < 4 ? "0.00" : u.getString("meilizhi_rate"));
        p.put("charm", u.getIntValue("charm"));
        p.put("is_pre", u.getIntValue("is_pre"));
        p.put("userInvite_count", db().where("users", o -> o.getIntValue("invite_id") == u.getIntValue("id")).size());
        p.put("service_tel", contact("tel"));
        p.put("jg_username", "cc" + u.getIntValue("id"));
        p.put("jg_password", "cc" + u.getIntValue("id") + "pw");
        p.put("tag", tagsOf(u));
        return p;
    }

    static boolean samePassword(JSONObject user, String password) {
        return !password.isEmpty() && password.equals(user.getString("password"));
    }

    static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    static JSONObject byMobile(String mobile) {
        return mobile.isEmpty() ? null : db().find("users", "mobile", mobile);
    }

    /** Why the code is not the unused last SMS code of the mobile, or null when it is. */
    static String smsError(String mobile, String code) {
        String sent = AppServer.lastSms(mobile);
        if (code.isEmpty()) {
            return "请输入验证码";
        }
        return sent == null || sent.equals(USED_SMS.get(mobile)) || !sent.equals(code) ? "验证码错误或已失效" : null;
    }

    static void useSms(String mobile) {
        USED_SMS.put(mobile, AppServer.lastSms(mobile));
    }

    private static String newPasswordError(String password, String again) {
        if (password.length() < 6 || password.length() > 20) {
            return "密码长度为6-20位";
        }
        return again.isEmpty() || again.equals(password) ? null : "两次密码不一致";
    }

    // ---- login and session ----

    private static Object login(Req req) {
        JSONObject user = byMobile(req.str("mobile"));
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!samePassword(user, req.str("password"))) {
            return Reply.fail("账号或密码错误");
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        user.put("token", new java.math.BigInteger(1, bytes).toString(16));
        user.put("deviceid", req.str("deviceid"));
        JSONObject data = profile(user);
        user.put("is_pre", 0);
        return Reply.ok("登录成功", data);
    }

    private static Object push(Req req) {
        JSONObject user = req.requireUser();
        user.put("push_alias", user.getString("id"));
        return Reply.ok(null);
    }

    private static Object logout(Req req) {
        JSONObject user = req.user();
        if (user != null) {
            user.put("token", "");
        }
        return Reply.ok("退出成功", null);
    }

    // ---- SMS codes ----

    private static Object sendSms(Req req, boolean mustExist) {
        String mobile = req.str("mobile");
        if (!isMobile(mobile)) {
            return Reply.fail("请输入正确的手机号");
        }
        if (mustExist && byMobile(mobile) == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!mustExist && byMobile(mobile) != null) {
            return Reply.fail("该手机号已注册");
        }
        AppServer.sendSms(mobile);
        return Reply.ok("验证码已发送", null);
    }

    private static Object checkSms(Req req, boolean mustExist) {
        String mobile = req.str("mobile");
        if ((byMobile(mobile) != null) != mustExist) {
            return Reply.fail(mustExist ? "该手机号未注册" : "该手机号已注册");
        }
        String error = smsError(mobile, req.str("code"));
        return error == null ? Reply.ok(null) : Reply.fail(error);
    }

    // ---- registration and forgotten password ----

    private static Object registerUser(Req req) {
        String mobile = req.str("mobile");
        if (!isMobile(mobile)) {
            return Reply.fail("请输入正确的手机号");
        }
        if (byMobile(mobile) != null) {
            return Reply.fail("该手机号已注册");
        }
        String error = smsError(mobile, req.str("code"));
        error = error != null ? error : newPasswordError(req.str("password"), req.str("repassword"));
        if (error != null) {
            return Reply.fail(error);
        }
        JSONObject inviter = req.str("invite_code").isEmpty() ? null : db().find("users", "invite_code", req.str("invite_code"));
        if (!req.str("invite_code").isEmpty() && inviter == null) {
            return Reply.fail("邀请码不存在");
        }
        useSms(mobile);
        JSONObject u = new JSONObject(true);
        u.put("mobile", mobile);
        u.put("password", req.str("password"));
        u.put("payment_password", "");
        u.put("token", "");
        u.put("nickname", "用户" + mobile.substring(7));
        for (String field : TEXT) {
            u.putIfAbsent(field, "");
        }
        u.put("vip", "0");
        u.put("vip_id", 1);
        u.put("btc_vip", "0");
        u.put("type", "1");
        u.put("open_privacy", "0");
        u.put("chengchi_audit_status", "1");
        u.put("chengchi_id", "");
        u.put("chengchi_name", "");
        u.put("idcard_verify", "0");
        u.put("avatar_verify", "0");
        u.put("sign_rate", "0%");
        u.put("fee", "0.01");
        u.put("is_withdrawal", "0");
        u.put("meilizhi", "魅力值 0");
        u.put("meilizhi_rate", "0.00");
        u.put("charm", 0);
        u.put("is_pre", 1);
        u.put("invite_id", inviter == null ? 0 : inviter.getIntValue("id"));
        u.put("tag_ids", new JSONArray());
        u.put("create_time", now());
        db().insert("users", u);
        u.put("invite_code", "CC" + (1000 + u.getIntValue("id")));
        addMessage(u.getIntValue("id"), 1, "欢迎来到铜城", "您的账号已开通，完善资料即可参与城池建设。");
        return Reply.ok("注册成功", profile(u));
    }

    private static Object forgetPassword(Req req) {
        String mobile = req.str("mobile");
        JSONObject user = byMobile(mobile);
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        String error = smsError(mobile, req.str("code"));
        error = error != null ? error : newPasswordError(req.str("password"), req.str("repassword"));
        if (error != null) {
            return Reply.fail(error);
        }
        useSms(mobile);
        user.put("password", req.str("password"));
        user.put("token", "");
        return Reply.ok("密码已重置", null);
    }

    private static Object updatePassword(Req req) {
        JSONObject user = req.requireUser();
        if (!samePassword(user, req.str("oldpassword"))) {
            return Reply.fail("原密码错误");
        }
        String error = newPasswordError(req.str("password"), req.str("repassword"));
        if (error != null) {
            return Reply.fail(error);
        }
        user.put("password", req.str("password"));
        return Reply.ok("修改成功", null);
    }

    // ---- phone number change: old number by SMS, then the new one ----

    private static Object oldMobileSms(Req req) {
        JSONObject user = req.requireUser();
        if (!req.str("mobile").equals(user.getString("mobile"))) {
            return Reply.fail("请输入当前绑定的手机号");
        }
        AppServer.sendSms(req.str("mobile"));
        return Reply.ok("验证码已发送", null);
    }

    private static Object checkOldMobile(Req req) {
        JSONObject user = req.requireUser();
        String mobile = req.str("mobile");
        if (!mobile.equals(user.getString("mobile"))) {
            return Reply.fail("请输入当前绑定的手机号");
        }
        String error = smsError(mobile, req.str("code"));
        if (error != null) {
            return Reply.fail(error);
        }
        useSms(mobile);
        user.put("mobile_change_ok", true);
        return Reply.ok(null);
    }

    private static Object newMobileSms(Req req) {
        req.requireUser();
        String mobile = req.str("mobile");
        if (!isMobile(mobile)) {
            return Reply.fail("请输入正确的手机号");
        }
        if (byMobile(mobile) != null) {
            return Reply.fail("该手机号已被绑定");
        }
        AppServer.sendSms(mobile);
        return Reply.ok("验证码已发送", null);
    }

    private static Object updateMobile(Req req) {
        JSONObject user = req.requireUser();
        String mobile = req.str("mobile");
        if (!user.getBooleanValue("mobile_change_ok")) {
            return Reply.fail("请先验证原手机号");
        }
        if (byMobile(mobile) != null) {
            return Reply.fail("该手机号已被绑定");
        }
        String error = smsError(mobile, req.str("code"));
        if (error != null) {
            return Reply.fail(error);
        }
        useSms(mobile);
        user.put("mobile", mobile);
        user.remove("mobile_change_ok");
        return Reply.ok("手机号已更换", profile(user));
    }

    // ---- captcha (geetest protocol: raw JSON, not enveloped) ----

    private static Object startCaptcha(Req req) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String challenge = String.format("%032x", new java.math.BigInteger(1, bytes));
        CHALLENGES.add(challenge);
        return new JSONObject(true).fluentPut("success", 1).fluentPut("gt", "c0ffee00c0ffee00c0ffee00c0ffee00")
                .fluentPut("challenge", challenge).fluentPut("new_captcha", true);
    }

    private static Object verifyCaptcha(Req req) {
        boolean ok = CHALLENGES.remove(req.str("geetest_challenge")) && !req.str("geetest_validate").isEmpty();
        return new JSONObject().fluentPut("status", ok ? "success" : "fail");
    }

    /** The file of the newest version whose url has this path (its bytes name that version), or a failure. */
    private static Object download(Req req) throws Exception {
        JSONObject latest = null;
        for (JSONObject v : db().where("versions", v -> str(v, "url").endsWith(req.path))) {
            latest = latest == null || v.getLongValue("created_at") >= latest.getLongValue("created_at") ? v : latest;
        }
        return latest == null ? Reply.fail("文件不存在") : ("coppercity-" + latest.getString("name") + ".apk").getBytes("UTF-8");
    }

    private static Object version(Req req) {
        int type = req.integer("type", 2);
        JSONObject latest = null;
        for (JSONObject v : db().where("versions", v -> v.getIntValue("type") == type)) {
            latest = latest == null || v.getLongValue("created_at") >= latest.getLongValue("created_at") ? v : latest;
        }
        JSONObject data = new JSONObject(true);
        if (latest != null) {
            data.put("name", latest.getString("name"));
            data.put("url", latest.getString("url"));
            data.put("content", latest.getString("content"));
            data.put("qq", contact("qq"));
        }
        return Reply.ok(data);
    }
}
