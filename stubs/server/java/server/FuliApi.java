/*
 * Registers the welfare-activity and flexible-activity routes. joined counts distinct activity ids
 * across a user's shares and entries, and a user who reaches fuli_num may draw extra_tongban once.
 * share pays an activity's tongban only on the user's first share of it. form takes a new entry
 * only when the user has none for that activity or their latest one has status 4. state turns
 * these records into the detail's already_share and button_name.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.str;

/**
 * Part of the server replacement. Welfare activities (fuli) with their share and entry form, banners, and the flexible activities.
 * Tables (data/fuli.json): fulis {id, category_id, company_name, company_logo, series [{name}], join_type 1 share |
 * 2 register | 3 download | 4 invest | 5 other, join_type_name, amount_type "0"|"1" (an amount is asked), is_end,
 * tongban (share reward), share_num, click_num, stop_time, texts and urls the detail shows};
 * fuli_entries {id, user_id, fuli_id, platform_name, account, amount, images [base64], status: 2 待审核 | 3 通过 | 4 驳回, create_time};
 * fuli_shares {id, user_id, fuli_id, tongban, create_time}; fuli_settings {id, fuli_num, extra_tongban}: joining
 * fuli_num activities earns extra_tongban once (fuli_extra_draws {id, user_id, tongban, create_time});
 * ads {id, ads_pos_id, img, url, title, sort, status: 1 shown}; flex_activities {id, task_id, title, img, info, create_time, end_time};
 * flex_claims {id, user_id, task_id, create_time}.
 */
public class FuliApi {
    private static final int ENDED = 5;

    static void register(AppServer s) {
        s.route("/api/index/get_ad", FuliApi::ads);
        s.route("/api/fulilist", FuliApi::list);
        s.route("/api/fuli/extrmk", FuliApi::extra);
        s.route("/api/fulidetail", FuliApi::detail);
        s.route("/api/fuli/sharemk", FuliApi::share);
        s.route("/api/fuli/form", FuliApi::form);
        s.route("/api/user/fuli", FuliApi::mine);
        s.route("/api/activity/list", FuliApi::flexList);
        s.route("/api/activity/detail", FuliApi::flexDetail);
        s.route("/api/activity/get_activity_task", FuliApi::flexClaim);
    }

    private static int uid(JSONObject user) {
        return user.getIntValue("id");
    }

    private static Object ads(Req req) {
        List<JSONObject> rows = db().where("ads", a -> a.getString("ads_pos_id").equals(req.str("ads_pos_id")) && a.getIntValue("status") == 1);
        rows.sort((a, b) -> a.getIntValue("sort") - b.getIntValue("sort"));
        return Reply.ok(rows);
    }

    private static JSONObject settings() {
        return (JSONObject) db().table("fuli_settings").get(0);
    }

    /** Activities the user has joined: shared or entered. */
    private static int joined(JSONObject user) {
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (JSONObject r : db().where("fuli_shares", r -> r.getIntValue("user_id") == uid(user))) {
            ids.add(r.getIntValue("fuli_id"));
        }
        for (JSONObject r : db().where("fuli_entries", r -> r.getIntValue("user_id") == uid(user))) {
            ids.add(r.getIntValue("fuli_id"));
        }
        return ids.size();
    }

    private static boolean drewExtra(JSONObject user) {
        return db().find("fuli_extra_draws", "user_id", uid(user)) != null;
    }

    private static Object list(Req req) {
        JSONObject user = req.requireUser();
        int category = req.integer("category_id", -1);
        List<JSONObject> rows = db().where("fulis", f -> category == -1 || f.getIntValue("category_id") == category);
        rows.sort((a, b) -> a.getIntValue("is_end") != b.getIntValue("is_end") ? a.getIntValue("is_end") - b.getIntValue("is_end")
                : b.getIntValue("id") - a.getIntValue("id"));
        Reply reply = AccountApi.paged(rows, req, f -> f);
        int need = settings().getIntValue("fuli_num");
        reply.body.put("fuli_reward", new JSONObject(true).fluentPut("is_draw", joined(user) >= need && !drewExtra(user) ? "1" : "0")
                .fluentPut("user_num", String.valueOf(joined(user))).fluentPut("fuli_num", String.valueOf(need)));
        return reply;
    }

    private static Object extra(Req req) {
        JSONObject user = req.requireUser();
        if (drewExtra(user)) {
            return Reply.fail("您已领取过额外奖励");
        }
        if (joined(user) < settings().getIntValue("fuli_num")) {
            return Reply.fail("参与" + settings().getIntValue("fuli_num") + "个福利活动后才能领取");
        }
        int coins = settings().getIntValue("extra_tongban");
        db().insert("fuli_extra_draws", new JSONObject(true).fluentPut("user_id", uid(user)).fluentPut("tongban", coins)
                .fluentPut("create_time", AccountApi.now()));
        user.put("tongban", money(user.getDoubleValue("tongban") + coins));
        return Reply.ok("领取成功", new JSONObject(true).fluentPut("tongban", String.valueOf(coins)));
    }

    private static JSONObject latestEntry(JSONObject user, int fuliId) {
        JSONObject latest = null;
        for (JSONObject e : db().where("fuli_entries", e -> e.getIntValue("user_id") == uid(user) && e.getIntValue("fuli_id") == fuliId)) {
            latest = latest == null || e.getIntValue("id") > latest.getIntValue("id") ? e : latest;
        }
        return latest;
    }

    private static boolean shared(JSONObject user, int fuliId) {
        return !db().where("fuli_shares", r -> r.getIntValue("user_id") == uid(user) && r.getIntValue("fuli_id") == fuliId).isEmpty();
    }

    /** The detail's already_share: 0 none, 1 shared (share type), 2/3/4 the last entry's status, 5 ended. */
    private static int state(JSONObject user, JSONObject fuli) {
        if ("1".equals(str(fuli, "is_end"))) {
            return ENDED;
        }
        if (fuli.getIntValue("join_type") == 1) {
            return shared(user, fuli.getIntValue("id")) ? 1 : 0;
        }
        JSONObject entry = latestEntry(user, fuli.getIntValue("id"));
        return entry == null ? 0 : entry.getIntValue("status");
    }

    private static Object detail(Req req) {
        JSONObject user = req.requireUser();
        JSONObject fuli = db().find("fulis", "id", req.integer("id", -1));
        if (fuli == null) {
            return Reply.fail("活动不存在");
        }
        fuli.put("click_num", String.valueOf(fuli.getIntValue("click_num") + 1));
        int state = state(user, fuli);
        String[] shareNames = {"分享领铜板", "再次分享"};
        String[] names = {"立即参与", "", "待审核", "已通过", "重新提交", "已结束"};
        JSONObject data = new JSONObject(true);
        data.putAll(fuli);
        data.put("already_share", state);
        data.put("button_name", fuli.getIntValue("join_type") == 1 && state < ENDED ? shareNames[state] : names[state]);
        return Reply.ok(data);
    }

    private static Object share(Req req) {
        JSONObject user = req.requireUser();
        JSONObject fuli = db().find("fulis", "id", req.integer("activity_id", -1));
        if (fuli == null) {
            return Reply.fail("活动不存在");
        }
        if ("1".equals(str(fuli, "is_end"))) {
            return Reply.fail("活动已结束");
        }
        int coins = shared(user, fuli.getIntValue("id")) ? 0 : fuli.getIntValue("tongban");
        db().insert("fuli_shares", new JSONObject(true).fluentPut("user_id", uid(user)).fluentPut("fuli_id", fuli.getIntValue("id"))
                .fluentPut("tongban", coins).fluentPut("create_time", AccountApi.now()));
        fuli.put("share_num", String.valueOf(fuli.getIntValue("share_num") + 1));
        user.put("tongban", money(user.getDoubleValue("tongban") + coins));
        return Reply.ok(coins > 0 ? "分享成功，获得" + coins + "铜板" : "分享成功", new JSONObject(true).fluentPut("tongban", coins));
    }

    private static Object form(Req req) {
        JSONObject user = req.requireUser();
        JSONObject fuli = db().find("fulis", "id", req.integer("activity_id", -1));
        JSONArray images = req.params.getJSONArray("image_action");
        if (fuli == null) {
            return Reply.fail("活动不存在");
        }
        if ("1".equals(str(fuli, "is_end"))) {
            return Reply.fail("活动已结束");
        }
        if (req.str("account").isEmpty()) {
            return Reply.fail("请填写注册账号");
        }
        if ("1".equals(str(fuli, "amount_type")) && !(req.number("amount") > 0)) {
            return Reply.fail("请填写投资金额");
        }
        if (images == null || images.isEmpty() || images.size() > 5) {
            return Reply.fail("请上传1-5张截图");
        }
        JSONArray pictures = new JSONArray();
        for (Object o : images) {
            String code = o instanceof JSONObject ? str((JSONObject) o, "base64_code") : "";
            if (code.isEmpty()) {
                return Reply.fail("截图上传失败，请重新选择");
            }
            pictures.add(code);
        }
        JSONObject last = latestEntry(user, fuli.getIntValue("id"));
        if (last != null && last.getIntValue("status") != 4) {
            return Reply.fail(last.getIntValue("status") == 2 ? "您已提交，请等待审核" : "您已参与过该活动");
        }
        JSONObject entry = new JSONObject(true);
        entry.put("user_id", uid(user));
        entry.put("fuli_id", fuli.getIntValue("id"));
        entry.put("platform_name", req.str("platform_name"));
        entry.put("account", req.str("account"));
        entry.put("amount", "1".equals(str(fuli, "amount_type")) ? money(req.number("amount")) : "");
        entry.put("images", pictures);
        entry.put("status", 2);
        entry.put("create_time", AccountApi.now());
        db().insert("fuli_entries", entry);
        return Reply.ok("提交成功", new JSONObject(true).fluentPut("id", entry.getIntValue("id")).fluentPut("status", 2));
    }

    private static Object mine(Req req) {
        JSONObject user = req.requireUser();
        List<JSONObject> entries = db().where("fuli_entries", e -> e.getIntValue("user_id") == uid(user));
        entries.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
        Reply reply = AccountApi.paged(entries, req, e -> {
            JSONObject fuli = db().find("fulis", "id", e.getIntValue("fuli_id"));
            return new JSONObject(true).fluentPut("id", fuli.getIntValue("id")).fluentPut("company_name", fuli.getString("company_name"))
                    .fluentPut("company_logo", fuli.getString("company_logo")).fluentPut("activity_des", fuli.getString("activity_des"))
                    .fluentPut("series", fuli.getJSONArray("series")).fluentPut("status", e.getIntValue("status"))
                    .fluentPut("account", e.getString("account")).fluentPut("amount", e.getString("amount"))
                    .fluentPut("create_time_fmt", AccountApi.time(e.getLongValue("create_time"), "yyyy-MM-dd HH:mm"));
        });
        reply.body.put("total_counts", String.valueOf(entries.size()));
        return reply;
    }

    private static Object flexList(Req req) {
        req.requireUser();
        List<JSONObject> rows = db().where("flex_activities", a -> true);
        rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        Reply reply = AccountApi.paged(rows, req, a -> new JSONObject(true).fluentPut("id", a.getIntValue("id"))
                .fluentPut("title", a.getString("title")).fluentPut("img", a.getString("img"))
                .fluentPut("info", a.getString("summary"))
                .fluentPut("create_time_fmt", AccountApi.time(a.getLongValue("create_time"), "yyyy-MM-dd")));
        reply.body.put("total_counts", String.valueOf(rows.size()));
        return reply;
    }

    private static boolean claimed(JSONObject user, int taskId) {
        return !db().where("flex_claims", c -> c.getIntValue("user_id") == uid(user) && c.getIntValue("task_id") == taskId).isEmpty();
    }

    private static boolean over(JSONObject activity) {
        return activity.getLongValue("end_time") > 0 && activity.getLongValue("end_time") < AccountApi.now();
    }

    private static Object flexDetail(Req req) {
        JSONObject user = req.requireUser();
        JSONObject activity = db().find("flex_activities", "id", req.integer("id", -1));
        if (activity == null) {
            return Reply.fail("活动不存在");
        }
        boolean claimed = claimed(user, activity.getIntValue("task_id"));
        JSONObject data = new JSONObject(true);
        data.put("id", activity.getIntValue("id"));
        data.put("task_id", activity.getIntValue("task_id"));
        data.put("title", activity.getString("title"));
        data.put("info", activity.getString("info"));
        data.put("is_draw", !claimed && !over(activity) ? "1" : "0");
        data.put("is_draw_msg", claimed ? "已领取" : over(activity) ? "活动已结束" : "立即领取");
        return Reply.ok(data);
    }

    private static Object flexClaim(Req req) {
        JSONObject user = req.requireUser();
        JSONObject activity = db().find("flex_activities", "task_id", req.integer("id", -1));
        if (activity == null) {
            return Reply.fail("任务不存在");
        }
        if (over(activity)) {
            return Reply.fail("活动已结束");
        }
        if (claimed(user, activity.getIntValue("task_id"))) {
            return Reply.fail("您已领取过该任务");
        }
        db().insert("flex_claims", new JSONObject(true).fluentPut("user_id", uid(user))
                .fluentPut("task_id", activity.getIntValue("task_id")).fluentPut("create_time", AccountApi.now()));
        return Reply.ok("领取成功", null);
    }
}
