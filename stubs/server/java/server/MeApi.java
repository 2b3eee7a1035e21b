package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.str;

/** Part of the server replacement. "Me" paths: payment password, VIP, offline recharge, tags, regions, articles, settings, other users' profiles. */
public class MeApi {
    private static final int VIP_LEVEL = 2;
    private static final int LORD_LEVEL = 6;

    static void register(AppServer s) {
        s.route("/api/payment/set_password", MeApi::setPaymentPassword);
        s.route("/api/vip/info", MeApi::vipInfo);
        s.route("/api/vip/open", MeApi::openVip);
        s.route("/api/offline/bank", req -> {
            req.requireUser();
            return Reply.ok(db().table("offline_banks"));
        });
        s.route("/api/offline/apply", MeApi::offlineApply);
        s.route("/api/version/customer_info", req -> Reply.ok(new JSONObject(true).fluentPut("qq", contacts("qq"))
                .fluentPut("business_qq", contacts("business_qq")).fluentPut("tel", AccountApi.contact("tel"))));
        s.route("/api/base/get_region", req -> Reply.ok(db().table("regions")));
        s.route("/api/base/get_tags", MeApi::tags);
        s.route("/api/base/update_tags", MeApi::updateTags);
        s.route("/api/index/article_list", req -> article(req, true));
        s.route("/api/index/article_text", req -> article(req, false));
        s.route("/api/index/feedback", MeApi::feedback);
        s.route("/api/setting/conceal", req -> toggle(req, "open_privacy"));
        s.route("/api/setting/chengchi_audit_status", req -> toggle(req, "chengchi_audit_status"));
        s.route("/api/weixin/bound", MeApi::bindWeixin);
        s.route("/api/user/user_info", MeApi::userInfo);
        s.route("/api/user/get_money", MeApi::getMoney);
        PayStepApi.register(s);
        s.route("/api/user/update_info", MeApi::updateInfo);
    }

    private static JSONArray contacts(String kind) {
        JSONArray values = new JSONArray();
        for (JSONObject c : db().where("service_contacts", c -> kind.equals(c.getString("kind")))) {
            values.add(c.getString("value"));
        }
        return values;
    }

    /** Checks the payment password and the cash balance, then takes the amount; null when paid. */
    static Reply pay(JSONObject user, String password, double amount) {
        return pay(user, password, amount, "cash");
    }

    /** Checks the payment password, then the balance of the field, then takes the amount; null when paid. */
    static Reply pay(JSONObject user, String password, double amount, String field) {
        if (str(user, "payment_password").isEmpty()) {
            return Reply.fail("02", "请先设置支付密码");
        }
        if (!password.equals(user.getString("payment_password"))) {
            return Reply.fail("02", "支付密码错误");
        }
        if (user.getDoubleValue(field) + 1e-9 < amount) {
            return Reply.fail("01", "余额不足");
        }
        user.put(field, money(user.getDoubleValue(field) - amount));
        return null;
    }

    private static Object setPaymentPassword(Req req) {
        JSONObject user = req.requireUser();
        if (!req.str("payment_pw").matches("\\d{6}")) {
            return Reply.fail("支付密码为6位数字");
        }
        if (!req.str("payment_pw").equals(req.str("payment_rpw"))) {
            return Reply.fail("两次密码不一致");
        }
        user.put("payment_password", req.str("payment_pw"));
        return Reply.ok("设置成功", null);
    }

    private static Object vipInfo(Req req) {
        JSONObject user = req.requireUser();
        int level = Math.max(1, user.getIntValue("vip_id"));
        JSONArray levels = new JSONArray();
        for (Object o : db().table("vip_levels")) {
            JSONObject row = new JSONObject(true);
            row.putAll((JSONObject) o);
            boolean has = row.getIntValue("id") == LORD_LEVEL ? "城主".equals(AccountApi.profile(user).getString("chengchi_type"))
                    : row.getIntValue("id") > 1 && level >= row.getIntValue("id");
            row.put("is_vip", has ? 1 : 0);
            levels.add(row);
        }
        Reply reply = Reply.ok(new JSONObject(true).fluentPut("id", level).fluentPut("vip_validdate", str(user, "vip_validdate")));
        reply.body.put("vipInfo", levels);
        return reply;
    }

    /** Opens (or renews for a year) the VIP level for the price of vip_levels id 2. */
    private static Object openVip(Req req) {
        JSONObject user = req.requireUser();
        JSONObject level = db().find("vip_levels", "id", VIP_LEVEL);
        double price = level.getDoubleValue("money");
        if (!req.str("cash").isEmpty() && !(Math.abs(req.number("cash") - price) < 0.005)) {
            return Reply.fail("02", "开通金额有误");
        }
        Reply denied = pay(user, req.str("password"), price);
        if (denied != null) {
            return denied;
        }
        LocalDate from = LocalDate.now();
        if (str(user, "vip_validdate").matches("\\d{4}-\\d{2}-\\d{2}") && LocalDate.parse(user.getString("vip_validdate")).isAfter(from)) {
            from = LocalDate.parse(user.getString("vip_validdate"));
        }
        user.put("vip_validdate", from.plusYears(1).toString());
        CashApi.log("cash_logs", user, false, "开通会员", -price, user.getDoubleValue("cash"), level.getString("key") + "至" + user.getString("vip_validdate"), CashApi.sn("VIP"));
        user.put("vip_id", Math.max(VIP_LEVEL, user.getIntValue("vip_id")));
        user.put("vip", "1");
        user.put("btc_vip", "1");
        AccountApi.addMessage(user.getIntValue("id"), 1, "VIP开通成功", "您已成为" + level.getString("key") + "，有效期至" + user.getString("vip_validdate") + "。");
        return Reply.ok("开通成功", new JSONObject(true).fluentPut("vip_id", user.get("vip_id"))
                .fluentPut("vip_validdate", user.get("vip_validdate")).fluentPut("cash", user.get("cash")));
    }

    private static Object offlineApply(Req req) {
        JSONObject user = req.requireUser();
        double amount = req.number("amount");
        JSONObject bank = db().find("offline_banks", "card", req.str("bank_no"));
        JSONArray images = req.params.getJSONArray("image_action");
        if (bank == null) {
            return Reply.fail("请选择转入银行");
        }
        if (!(amount > 1000)) {
            return Reply.fail("转账金额需大于1000元");
        }
        if (images == null || images.isEmpty() || images.size() > 3) {
            return Reply.fail("请上传1-3张交易凭证截图");
        }
        JSONObject apply = new JSONObject(true);
        apply.put("user_id", user.getIntValue("id"));
        apply.put("amount", money(amount));
        apply.put("bank_no", bank.getString("card"));
        apply.put("bank_name", bank.getString("bank_name"));
        apply.put("trade_sn", req.str("trade_sn"));
        apply.put("images", images.size());
        apply.put("status", 0);
        apply.put("created_at", AccountApi.now());
        db().insert("offline_applies", apply);
        AccountApi.addMessage(user.getIntValue("id"), 1, "线下充值申请已提交", "您转入" + bank.getString("bank_name") + "的" + money(amount) + "元充值申请已提交，请等待审核。");
        return Reply.ok("提交成功", apply);
    }

    private static Object tags(Req req) {
        JSONObject user = req.user();
        Set<String> mine = new HashSet<>();
        for (Object id : user == null || user.getJSONArray("tag_ids") == null ? new JSONArray() : user.getJSONArray("tag_ids")) {
            mine.add(String.valueOf(id));
        }
        JSONArray rows = new JSONArray();
        for (Object o : db().table("tags")) {
            JSONObject row = new JSONObject(true);
            row.putAll((JSONObject) o);
            row.put("is_get", mine.contains(row.getString("id")) ? "1" : "0");
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    private static Object updateTags(Req req) {
        JSONObject user = req.requireUser();
        JSONArray chosen = req.params.getJSONArray("tag_id");
        if (chosen == null || chosen.isEmpty() || chosen.size() > 5) {
            return Reply.fail("请选择1-5个标签");
        }
        JSONArray ids = new JSONArray();
        for (Object id : chosen) {
            JSONObject tag = db().find("tags", "id", id);
            if (tag == null) {
                return Reply.fail("标签不存在");
            }
            if (!ids.contains(tag.getIntValue("id"))) {
                ids.add(tag.getIntValue("id"));
            }
        }
        user.put("tag_ids", ids);
        return Reply.ok("保存成功", AccountApi.tagsOf(user));
    }

    /** A list category gives a page of its articles; any other gives its newest article. */
    private static Object article(Req req, boolean listing) {
        JSONObject category = db().find("article_categories", "id", req.str("category_id"));
        if (category == null) {
            return Reply.fail("文章分类不存在");
        }
        List<JSONObject> rows = db().where("articles", a -> a.getIntValue("category_id") == category.getIntValue("id"));
        rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        if (listing && category.getBooleanValue("list")) {
            return AccountApi.paged(rows, req, a -> a);
        }
        return rows.isEmpty() ? Reply.fail("暂无内容") : Reply.ok(rows.get(0));
    }

    private static Object feedback(Req req) {
        JSONObject user = req.requireUser();
        String content = req.str("content");
        if (content.isEmpty() || content.length() > 99) {
            return Reply.fail(content.isEmpty() ? "请输入反馈内容" : "反馈内容不能超过99字");
        }
        db().insert("feedbacks", new JSONObject(true).fluentPut("user_id", user.getIntValue("id"))
                .fluentPut("content", content).fluentPut("created_at", AccountApi.now()));
        return Reply.ok("提交成功", null);
    }

    /** Switches a "0"/"1" setting of the user and returns its new value. */
    private static Object toggle(Req req, String field) {
        JSONObject user = req.requireUser();
        user.put(field, "1".equals(user.getString(field)) ? "0" : "1");
        return Reply.ok(new JSONObject().fluentPut(field, user.getString(field)));
    }

    private static Object bindWeixin(Req req) {
        JSONObject user = req.requireUser();
        JSONObject wx = req.params.getJSONObject("wx_data");
        String openid = wx == null ? "" : str(wx, "openid");
        if (openid.isEmpty()) {
            return Reply.fail("微信授权失败");
        }
        JSONObject other = db().find("users", "wx_openid", openid);
        if (other != null && other != user) {
            return Reply.fail("该微信已绑定其他账号");
        }
        user.put("wx_openid", openid);
        user.put("wx_unionid", str(wx, "unionid"));
        return Reply.ok("绑定成功", null);
    }

    private static Object userInfo(Req req) {
        req.requireUser();
        JSONObject other = db().find("users", "id", req.str("user_id"));
        if (other == null) {
            return Reply.fail("用户不存在");
        }
        JSONObject p = AccountApi.profile(other);
        JSONObject data = new JSONObject(true);
        data.put("id", other.getIntValue("id"));
        data.put("nickname", p.getString("nickname"));
        data.put("avatar", p.getString("avatar"));
        data.put("chengchi_name", p.getString("chengchi_name"));
        data.put("signrate", p.getString("sign_rate"));
        data.put("create_time_fm", AccountApi.time(other.getLongValue("create_time"), "yyyy-MM-dd"));
        data.put("open_privacy", p.getString("open_privacy"));
        data.put("tongban_income", money(other.getDoubleValue("tongban_income")));
        data.put("vip_id", p.getString("vip_id"));
        data.put("tag", p.get("tag"));
        return Reply.ok(data);
    }

    /** Changes the nickname and, when sent, the avatar (a Base64 picture) and the region (names from regions). */
    private static Object updateInfo(Req req) {
        JSONObject user = req.requireUser();
        String nickname = req.str("nickname");
        if (nickname.isEmpty() || nickname.length() > 12) {
            return Reply.fail(nickname.isEmpty() ? "请输入昵称" : "昵称不能超过12个字");
        }
        boolean regionSent = !req.str("province_name").isEmpty();
        if (regionSent && !isRegion(req.str("province_name"), req.str("city_name"), req.str("area_name"))) {
            return Reply.fail("地区不存在");
        }
        user.put("nickname", nickname);
        if (!req.str("avatar").isEmpty()) {
            user.put("avatar", AppServer.keepPicture("/avatar/" + user.getIntValue("id") + "/" + req.str("file_name"), req.str("avatar")));
        }
        for (String field : regionSent ? new String[]{"province_name", "city_name", "area_name"} : new String[0]) {
            user.put(field, req.str(field));
        }
        return Reply.ok("保存成功", new JSONObject(true).fluentPut("nickname", nickname).fluentPut("avatar", str(user, "avatar"))
                .fluentPut("province_name", str(user, "province_name")).fluentPut("city_name", str(user, "city_name"))
                .fluentPut("area_name", str(user, "area_name")));
    }

    private static boolean isRegion(String... names) {
        JSONArray level = db().table("regions");
        for (String name : names) {
            JSONObject found = null;
            for (Object o : level == null ? new JSONArray() : level) {
                found = name.equals(((JSONObject) o).getString("name")) ? (JSONObject) o : found;
            }
            if (found == null) {
                return false;
            }
            level = found.getJSONArray("child");
        }
        return true;
    }

    private static Object getMoney(Req req) {
        JSONObject user = req.requireUser();
        JSONObject data = new JSONObject(true);
        for (String field : new String[]{"cash", "tongban", "tongpai", "tongban_frozen", "tongpai_frozen"}) {
            data.put(field, money(user.getDoubleValue(field)));
        }
        return Reply.ok(data);
    }
}
