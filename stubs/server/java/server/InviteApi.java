package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.str;

/**
 * Part of the server replacement. Invite paths. An invitee is a user whose invite_id is the inviter's id (set by /api/register/register from
 * invite_code). Tables (data/invite.json): invite_settings {id, tongban, cash: rewards per invitee, share_tongban: daily
 * share reward, url, title, desc, img, reward_info}; invite_events {id, start_time, power_days: hashrate days per
 * invitee registered since start_time}; share_tasks {id, user_id, date, tongban}.
 */
public class InviteApi {

    static void register(AppServer s) {
        s.route("/api/share/invite", InviteApi::shareInvite);
        s.route("/api/invite/index", InviteApi::index);
        s.route("/api/user/task", InviteApi::shareTask);
        s.route("/api/activity/invite", InviteApi::event);
        s.route("/api/user/get_invite", InviteApi::invitees);
    }

    private static JSONObject settings() {
        return (JSONObject) db().table("invite_settings").get(0);
    }

    /** The user's invitees, newest first. */
    static List<JSONObject> inviteesOf(JSONObject user) {
        List<JSONObject> rows = db().where("users", u -> u.getIntValue("invite_id") == user.getIntValue("id") && user.getIntValue("id") > 0);
        rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        return rows;
    }

    private static String inviteUrl(JSONObject user) {
        return settings().getString("url") + "?invite_code=" + str(user, "invite_code");
    }

    private static JSONObject shareFields(JSONObject user, JSONObject data) {
        JSONObject set = settings();
        return data.fluentPut("url", inviteUrl(user)).fluentPut("invite_code", str(user, "invite_code"))
                .fluentPut("title", set.getString("title")).fluentPut("desc", set.getString("desc"))
                .fluentPut("img", set.getString("img")).fluentPut("reward_info", set.getString("reward_info"));
    }

    private static Object shareInvite(Req req) {
        JSONObject user = req.requireUser();
        int n = inviteesOf(user).size();
        JSONObject data = shareFields(user, new JSONObject(true));
        data.put("num", String.valueOf(n));
        data.put("tongban", String.valueOf(n * settings().getIntValue("tongban")));
        return Reply.ok(data);
    }

    private static long startOfToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Today's rebate ranking: inviters by invitees registered today. */
    private static Object index(Req req) {
        JSONObject user = req.requireUser();
        double cash = settings().getDoubleValue("cash");
        List<JSONObject> ranked = new ArrayList<>();
        for (Object o : db().table("users")) {
            JSONObject inviter = (JSONObject) o;
            long today = inviteesOf(inviter).stream().filter(u -> u.getLongValue("create_time") >= startOfToday()).count();
            if (today > 0) {
                ranked.add(new JSONObject(true).fluentPut("user_id", inviter.getIntValue("id")).fluentPut("avatar", str(inviter, "avatar"))
                        .fluentPut("nickname", str(inviter, "nickname")).fluentPut("count", today).fluentPut("money", money(today * cash)));
            }
        }
        ranked.sort((a, b) -> b.getIntValue("count") != a.getIntValue("count") ? b.getIntValue("count") - a.getIntValue("count")
                : a.getIntValue("user_id") - b.getIntValue("user_id"));
        JSONArray top = new JSONArray();
        JSONObject mine = new JSONObject(true);
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject row = ranked.get(i).fluentPut("no", i + 1);
            if (i < 10) {
                top.add(row);
            }
            if (row.getIntValue("user_id") == user.getIntValue("id")) {
                mine = (JSONObject) row.clone();
            }
        }
        int n = inviteesOf(user).size();
        JSONObject data = shareFields(user, new JSONObject(true));
        data.put("invite_num", String.valueOf(n));
        data.put("rebate_money", money(n * cash));
        data.put("today_ranking_my", mine);
        data.put("today_ranking", top);
        return Reply.ok(data);
    }

    /** The daily share reward, once a day. */
    private static Object shareTask(Req req) {
        JSONObject user = req.requireUser();
        String today = LocalDate.now().toString();
        if (!db().where("share_tasks", t -> t.getIntValue("user_id") == user.getIntValue("id") && today.equals(t.getString("date"))).isEmpty()) {
            return Reply.fail("今日分享奖励已领取");
        }
        int coins = settings().getIntValue("share_tongban");
        db().insert("share_tasks", new JSONObject(true).fluentPut("user_id", user.getIntValue("id")).fluentPut("date", today).fluentPut("tongban", coins));
        user.put("tongban", money(user.getDoubleValue("tongban") + coins));
        return Reply.ok("分享奖励" + coins + "铜板已到账", new JSONObject(true).fluentPut("tongban", coins));
    }

    private static String masked(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    /** The hashrate invite event: open to city members; its invitees since the event started. */
    private static Object event(Req req) {
        JSONObject user = req.requireUser();
        JSONObject ev = (JSONObject) db().table("invite_events").get(0);
        JSONArray people = new JSONArray();
        for (JSONObject u : inviteesOf(user)) {
            if (u.getLongValue("create_time") >= ev.getLongValue("start_time")) {
                people.add(new JSONObject(true).fluentPut("mobile", masked(str(u, "mobile")))
                        .fluentPut("create_time", AccountApi.time(u.getLongValue("create_time"), "yyyy-MM-dd")));
            }
        }
        JSONObject ret = shareFields(user, new JSONObject(true));
        ret.remove("reward_info");
        ret.put("invite_status", AccountApi.inCity(user) ? "1" : "0");
        ret.put("invite_number", String.valueOf(people.size()));
        ret.put("power_days", String.valueOf(people.size() * ev.getIntValue("power_days")));
        Reply reply = Reply.ok(people);
        reply.body.put("return", ret);
        return reply;
    }

    private static Object invitees(Req req) {
        JSONObject user = req.requireUser();
        List<JSONObject> rows = inviteesOf(user);
        Reply reply = AccountApi.paged(rows, req, u -> {
            JSONObject level = db().find("vip_levels", "id", u.getIntValue("vip_id"));
            return new JSONObject(true).fluentPut("id", u.getIntValue("id")).fluentPut("nickname", str(u, "nickname"))
                    .fluentPut("avatar", str(u, "avatar")).fluentPut("mobile", str(u, "mobile"))
                    .fluentPut("vip_id", "1".equals(str(u, "vip")) ? String.valueOf(u.getIntValue("vip_id")) : "0")
                    .fluentPut("vipname", "1".equals(str(u, "vip")) && level != null ? level.getString("key") : "普通用户")
                    .fluentPut("create_time_fmt", AccountApi.time(u.getLongValue("create_time"), "yyyy-MM-dd"))
                    .fluentPut("tag", AccountApi.tagsOf(u));
        });
        reply.body.put("total_counts", String.valueOf(rows.size()));
        reply.body.put("vip_counts", rows.stream().filter(u -> "1".equals(str(u, "vip"))).count());
        return reply;
    }
}
