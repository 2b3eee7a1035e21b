/*
 * Registers the city-management routes on AppServer. Each handler gets the caller with requireUser
 * and their city with AccountApi.cityOf. Actions are gated by role (1 lord, 2 assistant), through
 * managed or a direct lord_id check. Handlers change city, user and application rows in place with
 * put and answer with Reply.ok, no(...) or a page from AccountApi.paged. Lists of applications,
 * notices and news use newest on create_time.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.str;
import static server.CityApi.*;

/** Part of the server replacement. City management paths: applications, members, assistants, notices and news, upgrade, city profile. */
public class CityManageApi {

    static void register(AppServer s) {
        s.route("/api/chengchi/applylist", CityManageApi::applications);
        s.route("/api/chengchi/apply_join", req -> decide(req.requireUser(), req.str("chengchi_log_id"), req.integer("type", 0) == 1));
        s.route("/api/chengchi/consent", req -> decide(req.requireUser(), req.str("id"), true));
        s.route("/api/chengchi/userlist", req -> {
            JSONObject city = AccountApi.cityOf(req.requireUser());
            return city == null ? no("您还没有加入城池") : AccountApi.paged(memberUsers(city), req, u -> obj("id", u.getIntValue("id"),
                    "nickname", str(u, "nickname"), "avatar", str(u, "avatar"), "jg_username", jg(u), "type", role(city, u.getIntValue("id")),
                    "chengchi_type", roleName(role(city, u.getIntValue("id"))), "hashrate", money(u.getDoubleValue("hashrate")),
                    "contribution", u.getIntValue("contribution")));
        });
        s.route("/api/chengchi/chengzhu_remove_members", CityManageApi::remove);
        s.route("/api/chengchi/get_manage", req -> {
            JSONObject city = AccountApi.cityOf(req.requireUser());
            JSONObject lord = city == null ? null : user(city.get("lord_id"));
            return lord == null ? no("您还没有加入城池") : Reply.ok(obj("id", lord.getIntValue("id"), "logo", str(lord, "avatar"),
                    "nickname", str(lord, "nickname"), "tongpai", money(lord.getDoubleValue("tongpai"))));
        });
        s.route("/api/chengchi/appoint_list", CityManageApi::appointList);
        s.route("/api/chengchi/appoint", req -> appoint(req, true));
        s.route("/api/chengchi/dismiss", req -> appoint(req, false));
        s.route("/api/chengchi/create_notice", req -> notice(req, false));
        s.route("/api/chengchi/update_notice", req -> notice(req, true));
        s.route("/api/chengchi/query_notice_list", req -> {
            JSONObject city = AccountApi.cityOf(req.requireUser());
            return city == null ? no("您还没有加入城池") : AccountApi.paged(newest(db().where("notices", n -> n.getIntValue("chengchi_id")
                    == city.getIntValue("id")), "create_time"), req, n -> obj("id", n.getIntValue("id"), "title", n.getString("title"),
                    "info", n.getString("content"), "create_time", n.getString("create_time"), "create_time_fmt", fmt(n.getLongValue("create_time"))));
        });
        s.route("/api/chengchi/dynamic_list", req -> {
            JSONObject city = AccountApi.cityOf(req.requireUser());
            return city == null ? no("您还没有加入城池") : AccountApi.paged(newest(db().where("dynamics", d -> d.getIntValue("chengchi_id")
                    == city.getIntValue("id")), "create_time"), req, d -> obj("id", d.getIntValue("id"), "content", d.getString("content"),
                    "create_time_fmt", fmt(d.getLongValue("create_time"))));
        });
        s.route("/api/chengchi/upgrade_page", CityManageApi::upgradePage);
        s.route("/api/chengchi/upgrade", CityManageApi::upgrade);
        s.route("/api/chengchi/upgrade_rule", req -> Reply.ok(db().table("upgrade_rules").getJSONObject(0)));
        s.route("/api/chengchi/update_chengchi", CityManageApi::updateCity);
    }

    /** The user's default city when they are its lord (or, with assistants, an assistant), or null. */
    private static JSONObject managed(JSONObject user, boolean assistants) {
        JSONObject city = AccountApi.cityOf(user);
        int role = city == null ? 0 : role(city, user.getIntValue("id"));
        return role == 1 || assistants && role == 2 ? city : null;
    }

    private static Object applications(Req req) {
        JSONObject city = managed(req.requireUser(), true);
        if (city == null) {
            return no("只有城主和城辅可以查看入城申请");
        }
        return AccountApi.paged(newest(db().where("applications", a -> a.getIntValue("chengchi_id") == city.getIntValue("id")), "create_time"), req, a -> {
            JSONObject u = user(a.get("user_id"));
            u = u == null ? new JSONObject() : u;
            return obj("id", a.getIntValue("id"), "user_id", a.getIntValue("user_id"), "nickname", str(u, "nickname"),
                    "avatar", str(u, "avatar"), "vip", String.valueOf(Math.max(1, u.getIntValue("vip_id"))), "btc_vip", u.getIntValue("btc_vip"), "remark", str(a, "remark"),
                    "status", a.getIntValue("status"), "create_time_fmt", fmt(a.getLongValue("create_time")));
        });
    }

    /** Accepts (the applicant becomes a member) or refuses an open application of a city the user manages. */
    private static Object decide(JSONObject user, String id, boolean accept) {
        JSONObject application = db().find("applications", "id", id);
        JSONObject city = application == null ? null : city(application.get("chengchi_id"));
        JSONObject applicant = application == null ? null : user(application.get("user_id"));
        if (city == null || applicant == null) {
            return no("申请不存在");
        }
        if (role(city, user.getIntValue("id")) == 0) {
            return no("只有城主和城辅可以审核");
        }
        if (application.getIntValue("status") != 1) {
            return no("该申请已处理");
        }
        String name = city.getString("name");
        if (!accept) {
            application.put("status", 3);
            AccountApi.addMessage(applicant.getIntValue("id"), 2, "入城申请未通过", name + "拒绝了您的入城申请").put("chengchi_id", city.getIntValue("id"));
            return Reply.ok("已拒绝", null);
        }
        if (isMember(city, applicant)) {
            application.put("status", 4);
            return no("该用户已是城池成员");
        }
        if (members(city).size() >= maxNums(city)) {
            return no("城池人数已满");
        }
        addMember(city, applicant);
        AccountApi.addMessage(applicant.getIntValue("id"), 2, "入城申请已通过", "您已成为" + name + "的成员").put("chengchi_id", city.getIntValue("id"));
        return Reply.ok("已同意", null);
    }

    private static Object remove(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = managed(user, false);
        JSONObject target = user(req.str("user_id"));
        if (city == null) {
            return no("只有城主可以移除成员");
        }
        if (target == null || !isMember(city, target) || target.getIntValue("id") == user.getIntValue("id")) {
            return no("该用户不是可移除的成员");
        }
        removeMember(city, target);
        dynamic(city, target.getString("nickname") + "被移出了" + city.getString("name"));
        AccountApi.addMessage(target.getIntValue("id"), 2, "移出城池", "您已被移出" + city.getString("name")).put("chengchi_id", city.getIntValue("id"));
        return Reply.ok("移除成功", null);
    }

    /** Members but the lord, most tongpai first; btn_open 1 appoint, 2 dismiss, 0 none (viewer not lord). */
    private static Object appointList(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = AccountApi.cityOf(user);
        if (city == null) {
            return no("您还没有加入城池");
        }
        boolean lord = role(city, user.getIntValue("id")) == 1;
        List<JSONObject> people = memberUsers(city);
        people.removeIf(u -> role(city, u.getIntValue("id")) == 1);
        people.sort(Comparator.comparingDouble((JSONObject u) -> u.getDoubleValue("tongpai")).reversed());
        return AccountApi.paged(people, req, u -> {
            int role = role(city, u.getIntValue("id"));
            return obj("id", u.getIntValue("id"), "num", people.indexOf(u) + 1, "avatar", str(u, "avatar"), "nickname", str(u, "nickname"),
                    "type", role, "tongpai", money(u.getDoubleValue("tongpai")), "btn_open", lord ? (role == 2 ? 2 : 1) : 0);
        });
    }

    private static Object appoint(Req req, boolean on) {
        JSONObject city = managed(req.requireUser(), false);
        JSONObject target = user(req.str("user_id"));
        if (city == null) {
            return no("只有城主可以任免城辅");
        }
        if (target == null || !isMember(city, target) || role(city, target.getIntValue("id")) == 1) {
            return no("该用户不是城池成员");
        }
        Integer id = target.getIntValue("id");
        if ((role(city, id) == 2) == on) {
            return no(on ? "该成员已是城辅" : "该成员不是城辅");
        }
        if (on) {
            assistants(city).add(id);
        } else {
            assistants(city).remove(id);
        }
        dynamic(city, target.getString("nickname") + (on ? "被任命为城辅" : "被撤销城辅"));
        return Reply.ok(on ? "任命成功" : "撤销成功", null);
    }

    /** Creates a notice (sent to the other members as a city message) or updates the one with the id, else the newest. */
    private static Object notice(Req req, boolean update) {
        JSONObject user = req.requireUser();
        JSONObject city = managed(user, true);
        if (city == null) {
            return no("只有城主和城辅可以发布公告");
        }
        if (req.str("title").isEmpty() || req.str("content").isEmpty()) {
            return no(req.str("title").isEmpty() ? "请填写公告标题" : "请填写公告内容");
        }
        int cid = city.getIntValue("id");
        List<JSONObject> notices = newest(db().where("notices", n -> n.getIntValue("chengchi_id") == cid
                && (req.str("id").isEmpty() || req.str("id").equals(n.getString("id")))), "create_time");
        if (update && notices.isEmpty()) {
            return no("公告不存在");
        }
        JSONObject notice = update ? notices.get(0) : db().insert("notices", obj("chengchi_id", cid, "user_id", user.getIntValue("id"),
                "create_time", AccountApi.now()));
        notice.put("title", req.str("title"));
        notice.put("content", req.str("content"));
        for (JSONObject u : memberUsers(city)) {
            if (u.getIntValue("id") != user.getIntValue("id")) {
                AccountApi.addMessage(u.getIntValue("id"), 2, "城池公告：" + req.str("title"), req.str("content"))
                        .fluentPut("chengchi_id", cid).put("from_user_id", user.getIntValue("id"));
            }
        }
        return Reply.ok(update ? "修改成功" : "发布成功", obj("id", notice.getIntValue("id")));
    }

    /** current_level: the city with its lord's tongpai; next: the next level's row (tongpai_nums is the upgrade's cost). */
    private static Object upgradePage(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        if (city == null) {
            return no("城池不存在");
        }
        int lv = city.getIntValue("level");
        JSONObject now = level(lv);
        JSONObject next = level(lv + 1);
        JSONObject lord = user(city.get("lord_id"));
        int tongpai = lord == null ? 0 : (int) lord.getDoubleValue("tongpai");
        boolean can = city.getIntValue("lord_id") == user.getIntValue("id") && next.getIntValue("level") > lv
                && tongpai >= next.getIntValue("tongpai_nums");
        return Reply.ok(obj("current_level", obj("id", city.getIntValue("id"), "name", city.getString("name"), "logo", str(city, "avatar"),
                "level", lv, "user_nums", members(city).size(), "user_max_nums", now.getIntValue("user_max_nums"),
                "user_profit", now.getIntValue("user_profit"), "honor_multiple", now.getString("honor_multiple"),
                "tongpai_nums", tongpai, "prosperity", str(city, "prosperity"), "contribution", city.getIntValue("contribution"),
                "is_upgrade", can ? 1 : 0), "next", next));
    }

    /** The lord pays the next level's tongpai_nums in tongpai and the level rises. */
    private static Object upgrade(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = managed(user, false);
        if (city == null) {
            return no("只有城主可以升级城池");
        }
        int lv = city.getIntValue("level");
        JSONObject next = level(lv + 1);
        if (next.getIntValue("level") <= lv) {
            return no("城池已是最高等级");
        }
        if (user.getDoubleValue("tongpai") + 1e-9 < next.getIntValue("tongpai_nums")) {
            return no("铜牌不足，无法升级");
        }
        user.put("tongpai", money(user.getDoubleValue("tongpai") - next.getIntValue("tongpai_nums")));
        city.put("level", next.getIntValue("level"));
        dynamic(city, city.getString("name") + "升级为" + next.getIntValue("level") + "级城池");
        return Reply.ok("升级成功", obj("level", next.getIntValue("level")));
    }

    /** The lord changes the avatar (logo, file_name), and the name or intro (info) when sent. */
    private static Object updateCity(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "id", user);
        if (city == null || city.getIntValue("lord_id") != user.getIntValue("id")) {
            return no("只有城主可以修改城池资料");
        }
        String name = req.str("name");
        if (!name.isEmpty() && !name.equals(city.getString("name"))) {
            if (name.length() > 8 || db().find("cities", "name", name) != null) {
                return no(name.length() > 8 ? "城池名称最多八位" : "城池名称已存在");
            }
            city.put("name", name);
            for (JSONObject u : db().where("users", u -> city.getString("id").equals(str(u, "chengchi_id")))) {
                u.put("chengchi_name", name);
            }
        }
        if (!req.str("info").isEmpty()) {
            city.put("intro", req.str("info"));
        }
        if (!req.str("logo").isEmpty()) {
            city.put("avatar", CityApi.image(req));
        }
        return Reply.ok("修改成功", obj("id", city.getIntValue("id"), "name", city.getString("name"), "info", str(city, "intro"),
                "avatar", str(city, "avatar"), "logo", str(city, "avatar")));
    }
}
