package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.now;
import static server.AccountApi.str;

/**
 * Part of the server replacement. City paths: browse, join, my cities, create, invite and the paid one-key actions; registers
 * CityManageApi and TreasuryApi. Tables in data/city.json; a city is {id, sn, name, avatar, intro,
 * level, lord_id, members: [user ids], assistants: [user ids], prosperity, contribution, tongban, create_time}.
 * Failures use error_code "03" except a short balance ("01", which payment screens route to PayFailActivity).
 */
public class CityApi {
    static final int INVITE = 4;

    static void register(AppServer s) {
        s.route("/api/chengchi/get_info", CityApi::info);
        s.route("/api/chengchi/query_chengchi_list", CityApi::query);
        s.route("/api/chengchi/query_chengchi_vip", CityApi::vips);
        s.route("/api/chengchi/join", CityApi::join);
        s.route("/api/chengchi/list", CityApi::mine);
        s.route("/api/chengchi/set_default", CityApi::setDefaultCity);
        s.route("/api/chengchi/union", req -> {
            req.requireUser();
            List<JSONObject> rows = db().where("cities", c -> true);
            rows.sort(Comparator.comparingDouble((JSONObject c) -> c.getDoubleValue("tongban")).reversed());
            return AccountApi.paged(rows, req, CityApi::brief);
        });
        s.route("/api/chengchi/check_create", req -> lordOf(req.requireUser()) == null ? Reply.ok(null) : no("您已创建过城池，不能重复创建"));
        s.route("/api/chengchi/create_cash", req -> {
            req.requireUser();
            return Reply.ok(obj("cash", money(price("create", "cash"))));
        });
        s.route("/api/chengchi/create", CityApi::create);
        s.route("/api/chengchi/choice_user_list", CityApi::candidates);
        s.route("/api/chengchi/invite_single", CityApi::inviteSingle);
        s.route("/api/chengchi/onekey_ChengchiFull", CityApi::fill);
        s.route("/api/chengchi/onekey_invite", CityApi::inviteAll);
        s.route("/api/chengchi/user_chengchi_exit", CityApi::exit);
        s.route("/api/chengchi/search_user", CityApi::searchUser);
        CityManageApi.register(s);
        TreasuryApi.register(s);
    }

    // ---- helpers shared by the city files ----

    static Reply no(String msg) {
        return Reply.fail("03", msg);
    }

    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    static Reply with(Reply reply, String field, Object value) {
        reply.body.put(field, value);
        return reply;
    }

    /** The rows of one page by the offset and limit the app sends. */
    static <T> List<T> slice(List<T> rows, Req req) {
        int from = Math.min(rows.size(), Math.max(0, req.integer("offset", 0)));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(1, req.integer("limit", 10)))));
    }

    static JSONArray map(List<JSONObject> rows, Function<JSONObject, Object> f) {
        JSONArray out = new JSONArray();
        rows.forEach(r -> out.add(f.apply(r)));
        return out;
    }

    static List<JSONObject> newest(List<JSONObject> rows, String timeField) {
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue(timeField)).thenComparingInt(r -> r.getIntValue("id")).reversed());
        return rows;
    }

    static double sum(List<JSONObject> rows, String field) {
        return rows.stream().mapToDouble(r -> r.getDoubleValue(field)).sum();
    }

    static String fmt(long seconds) {
        return AccountApi.time(seconds, "yyyy-MM-dd HH:mm");
    }

    static long monthStart() {
        return LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static JSONObject user(Object id) {
        return db().find("users", "id", id);
    }

    static JSONObject city(Object id) {
        return db().find("cities", "id", id);
    }

    /** The city the param names, or the user's default city when the param is empty, 0 or -1. */
    static JSONObject cityOf(Req req, String param, JSONObject user) {
        String id = req.str(param);
        return id.isEmpty() || id.equals("0") || id.equals("-1") ? AccountApi.cityOf(user) : city(id);
    }

    static JSONArray members(JSONObject city) {
        return list(city, "members");
    }

    static JSONArray assistants(JSONObject city) {
        return list(city, "assistants");
    }

    private static JSONArray list(JSONObject city, String field) {
        JSONArray ids = city.getJSONArray(field);
        if (ids == null) {
            city.put(field, ids = new JSONArray());
        }
        return ids;
    }

    static boolean isMember(JSONObject city, JSONObject user) {
        return members(city).contains(user.getIntValue("id"));
    }

    /** 1 lord, 2 assistant (城辅), 0 member. */
    static int role(JSONObject city, int userId) {
        return city.getIntValue("lord_id") == userId ? 1 : assistants(city).contains(userId) ? 2 : 0;
    }

    static String roleName(int role) {
        return role == 1 ? "城主" : role == 2 ? "城辅" : "城民";
    }

    /** The members as user records: the lord, the assistants, then the others. */
    static List<JSONObject> memberUsers(JSONObject city) {
        List<JSONObject> users = new ArrayList<>();
        for (Object id : members(city)) {
            JSONObject u = user(id);
            if (u != null) {
                users.add(u);
            }
        }
        users.sort(Comparator.comparingInt(u -> (role(city, u.getIntValue("id")) + 2) % 3));
        return users;
    }

    static JSONObject level(int level) {
        int max = db().table("city_levels").size();
        return db().find("city_levels", "level", Math.max(1, Math.min(max, level)));
    }

    static int maxNums(JSONObject city) {
        return level(city.getIntValue("level")).getIntValue("user_max_nums");
    }

    static JSONObject lordOf(JSONObject user) {
        return db().find("cities", "lord_id", user.getIntValue("id"));
    }

    static String jg(JSONObject user) {
        return str(user, "jg_username").isEmpty() ? "cc" + user.getIntValue("id") : user.getString("jg_username");
    }

    static double price(String name, String field) {
        return db().find("city_prices", "name", name).getDoubleValue(field);
    }

    /** tongban for type "1", cash otherwise. */
    static String field(Req req) {
        return req.str("type").equals("1") ? "tongban" : "cash";
    }

    /** Checks the payment password, then the balance of the field, then takes the amount; null when paid. */
    static Reply pay(JSONObject user, Req req, double amount, String field) {
        return MeApi.pay(user, req.str("password"), amount, field);
    }

    static void setDefault(JSONObject user, JSONObject city) {
        user.put("chengchi_id", city == null ? "" : city.getIntValue("id"));
        user.put("chengchi_name", city == null ? "" : city.getString("name"));
        user.put("chengchi_type", city == null ? "" : roleName(role(city, user.getIntValue("id")) == 1 ? 1 : 0));
        user.put("is_chengchi", city == null ? "0" : "1");
    }

    /** Makes the user a member (their default city when they have none) and closes their open applications and invitations of it. */
    static void addMember(JSONObject city, JSONObject user) {
        int uid = user.getIntValue("id");
        int cid = city.getIntValue("id");
        if (!members(city).contains(uid)) {
            members(city).add(uid);
        }
        if (!AccountApi.inCity(user)) {
            setDefault(user, city);
        }
        for (JSONObject a : db().where("applications", a -> a.getIntValue("user_id") == uid && a.getIntValue("chengchi_id") == cid && a.getIntValue("status") == 1)) {
            a.put("status", 2);
        }
        for (JSONObject m : db().where("messages", m -> m.getIntValue("user_id") == uid && m.getIntValue("group") == INVITE
                && m.getIntValue("chengchi_id") == cid && m.getIntValue("status") == 1)) {
            m.put("status", 2);
        }
        dynamic(city, user.getString("nickname") + "加入了" + city.getString("name"));
    }

    /** Takes the user out of the city (and its challenge); their default city becomes another city of theirs, or none. */
    static void removeMember(JSONObject city, JSONObject user) {
        Integer uid = user.getIntValue("id");
        members(city).remove(uid);
        assistants(city).remove(uid);
        db().table("challenges").removeIf(c -> ((JSONObject) c).getIntValue("user_id") == uid && ((JSONObject) c).getIntValue("chengchi_id") == city.getIntValue("id"));
        if (city.getString("id").equals(str(user, "chengchi_id"))) {
            List<JSONObject> other = db().where("cities", c -> members(c).contains(uid));
            setDefault(user, other.isEmpty() ? null : other.get(0));
        }
    }

    static void dynamic(JSONObject city, String content) {
        db().insert("dynamics", obj("chengchi_id", city.getIntValue("id"), "content", content, "create_time", now()));
    }

    static int pct(double part, double whole) {
        return whole <= 0 ? 0 : (int) Math.min(100, Math.round(part * 100 / whole));
    }

    /** A city as the lists show it. */
    static JSONObject brief(JSONObject city) {
        JSONObject lord = user(city.get("lord_id"));
        int lv = city.getIntValue("level");
        return obj("id", city.getIntValue("id"), "sn", str(city, "sn"), "name", city.getString("name"),
                "logo", str(city, "avatar"), "info", str(city, "intro"), "level", lv,
                "nickname", lord == null ? "" : lord.getString("nickname"), "avatar", lord == null ? "" : str(lord, "avatar"),
                "user_nums", members(city).size(), "total_nums", maxNums(city),
                "prosperity", str(city, "prosperity"),
                "prosperity_rate", "繁荣度" + pct(city.getDoubleValue("prosperity"), level(lv + 1).getDoubleValue("prosperity")),
                "tongban", money(city.getDoubleValue("tongban")));
    }

    // ---- handlers ----

    private static Object info(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        if (city == null) {
            return no("城池不存在");
        }
        int cid = city.getIntValue("id");
        List<JSONObject> people = memberUsers(city);
        long senior = people.stream().filter(u -> str(u, "vip").matches("[1-9].*")).count();
        List<JSONObject> notices = newest(db().where("notices", n -> n.getIntValue("chengchi_id") == cid), "create_time");
        List<JSONObject> income = db().where("city_income", i -> i.getIntValue("chengchi_id") == cid);
        long month = monthStart();
        JSONObject data = brief(city);
        data.put("create_time", AccountApi.time(city.getLongValue("create_time"), "yyyy-MM-dd"));
        data.put("notice_title", notices.isEmpty() ? "" : notices.get(0).getString("title"));
        data.put("notice_content", notices.isEmpty() ? "暂无公告" : notices.get(0).getString("content"));
        data.put("user_nums_rate", pct(people.size(), maxNums(city)) + "%");
        data.put("senior_user_nums", senior);
        data.put("senior_user_nums_rate", pct(senior, people.size()) + "%");
        data.put("ordinary_user_nums", people.size() - senior);
        data.put("ordinary_user_nums_rate", pct(people.size() - senior, people.size()) + "%");
        data.put("total_amount", money(sum(income, "amount")));
        income.removeIf(i -> i.getLongValue("create_time") < month);
        data.put("this_month_amount", money(sum(income, "amount")));
        data.put("is_apply", db().where("applications", a -> a.getIntValue("chengchi_id") == cid && a.getIntValue("status") == 1).isEmpty() ? 0 : 1);
        return Reply.ok(data);
    }

    /** level 0 = any; prosperity_sort / member_sort 1 ascending, 2 descending, 0 none; the sort moved off 2 leads. */
    private static Object query(Req req) {
        req.requireUser();
        String keyword = req.str("keyword");
        int level = req.integer("level", 0);
        List<JSONObject> rows = db().where("cities", c -> (level <= 0 || c.getIntValue("level") == level)
                && (c.getString("name").contains(keyword) || str(c, "sn").contains(keyword)));
        int p = req.integer("prosperity_sort", 0);
        int m = req.integer("member_sort", 0);
        Comparator<JSONObject> byProsperity = order(c -> c.getDoubleValue("prosperity"), p);
        Comparator<JSONObject> byMembers = order(c -> members(c).size(), m);
        rows.sort(m == 1 && p != 1 ? byMembers.thenComparing(byProsperity) : byProsperity.thenComparing(byMembers));
        return AccountApi.paged(rows, req, CityApi::brief);
    }

    private static Comparator<JSONObject> order(ToDoubleFunction<JSONObject> key, int direction) {
        Comparator<JSONObject> up = Comparator.comparingDouble(key);
        return direction == 1 ? up : direction == 2 ? up.reversed() : (a, b) -> 0;
    }

    /** Members per VIP level (table vip_levels) of the city asked for or the user's city; all users when there is none. */
    private static Object vips(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        List<JSONObject> people = city == null ? db().where("users", u -> true) : memberUsers(city);
        JSONArray rows = new JSONArray();
        for (Object row : db().table("vip_levels")) {
            int vip = ((JSONObject) row).getIntValue("id");
            rows.add(obj("vip", vip, "num", people.stream().filter(u -> Math.max(1, u.getIntValue("vip_id")) == vip).count()));
        }
        return with(Reply.ok(rows), "total_count", people.size());
    }

    private static Object join(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = city(req.str("chengchi_id"));
        if (city == null) {
            return no("城池不存在");
        }
        int uid = user.getIntValue("id");
        int cid = city.getIntValue("id");
        if (isMember(city, user)) {
            return no("您已是该城池成员");
        }
        if (!db().where("applications", a -> a.getIntValue("user_id") == uid && a.getIntValue("chengchi_id") == cid
                && a.getIntValue("status") == 1).isEmpty()) {
            return no("您已申请过该城池，请等待城主审核");
        }
        if (members(city).size() >= maxNums(city)) {
            return no("该城池人数已满");
        }
        db().insert("applications", obj("chengchi_id", cid, "user_id", uid, "remark", req.str("remark"), "status", 1, "create_time", now()));
        JSONObject lord = user(city.get("lord_id"));
        if (lord != null && "0".equals(str(lord, "chengchi_audit_status"))) {
            addMember(city, user);
            return Reply.ok("已加入" + city.getString("name"), null);
        }
        AccountApi.addMessage(city.getIntValue("lord_id"), 2, "入城申请", user.getString("nickname") + "申请加入" + city.getString("name"))
                .fluentPut("chengchi_id", cid).put("from_user_id", uid);
        return Reply.ok("提交申请成功，请等待城主审核", null);
    }

    /** The user's cities; tongban is the user's dividends from each. */
    private static Object mine(Req req) {
        JSONObject user = req.requireUser();
        int uid = user.getIntValue("id");
        return Reply.ok(map(db().where("cities", c -> members(c).contains(uid)), c -> brief(c)
                .fluentPut("tongban", money(sum(db().where("dividends", d -> d.getIntValue("user_id") == uid
                        && d.getIntValue("chengchi_id") == c.getIntValue("id")), "tongban")))
                .fluentPut("default_city", c.getString("id").equals(str(user, "chengchi_id")) ? "1" : "0")));
    }

    private static Object setDefaultCity(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = city(req.str("chengchi_id"));
        if (city == null || !isMember(city, user)) {
            return no("您不是该城池成员");
        }
        setDefault(user, city);
        return Reply.ok("切换成功", null);
    }

    /** Keeps the city picture of the request (logo, file_name) and returns its URL. */
    static String image(Req req) {
        return AppServer.keepPicture("/chengchi/" + (req.str("file_name").isEmpty() ? now() + ".png" : req.str("file_name")), req.str("logo"));
    }

    /** Paid with cash; the creator becomes lord and member, and the city their default. */
    private static Object create(Req req) {
        JSONObject user = req.requireUser();
        String name = req.str("name");
        if (req.str("logo").isEmpty()) {
            return no("请上传城池头像");
        }
        if (name.isEmpty() || name.length() > 8) {
            return no(name.isEmpty() ? "请填写城池名称" : "城池名称最多八位");
        }
        if (db().find("cities", "name", name) != null) {
            return no("城池名称已存在");
        }
        if (lordOf(user) != null) {
            return no("您已创建过城池，不能重复创建");
        }
        if (req.str("password").isEmpty()) {
            return Reply.fail("02", "请输入支付密码");
        }
        Reply unpaid = pay(user, req, price("create", "cash"), "cash");
        if (unpaid != null) {
            return unpaid;
        }
        JSONObject city = db().insert("cities", obj("sn", "", "name", name, "avatar", image(req), "intro", req.str("info"),
                "level", 1, "lord_id", user.getIntValue("id"), "members", new JSONArray(), "assistants", new JSONArray(),
                "prosperity", 0, "contribution", 0, "tongban", "0.00", "create_time", now()));
        city.put("sn", String.valueOf(10000 + city.getIntValue("id")));
        members(city).add(user.getIntValue("id"));
        setDefault(user, city);
        dynamic(city, user.getString("nickname") + "创建了" + name);
        return with(Reply.ok("创建成功", obj("id", city.getIntValue("id"), "chengchi_id", city.getIntValue("id"),
                "name", name, "logo", city.getString("avatar"))), "chengchi_id", city.getIntValue("id"));
    }

    static JSONObject pendingInvite(JSONObject city, JSONObject user) {
        List<JSONObject> open = db().where("messages", m -> m.getIntValue("user_id") == user.getIntValue("id")
                && m.getIntValue("group") == INVITE && m.getIntValue("chengchi_id") == city.getIntValue("id") && m.getIntValue("status") == 1);
        return open.isEmpty() ? null : open.get(0);
    }

    /** Users in no city without an open invitation from this one. */
    private static List<JSONObject> invitable(JSONObject city) {
        return db().where("users", u -> !AccountApi.inCity(u) && !isMember(city, u) && pendingInvite(city, u) == null);
    }

    static void invite(JSONObject city, JSONObject from, JSONObject to) {
        AccountApi.addMessage(to.getIntValue("id"), INVITE, city.getString("name") + "邀请",
                roleName(role(city, from.getIntValue("id"))) + from.getString("nickname") + "想要邀请你入城")
                .fluentPut("chengchi_id", city.getIntValue("id")).fluentPut("from_user_id", from.getIntValue("id")).put("status", 1);
    }

    private static Object candidates(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = AccountApi.cityOf(user);
        if (city == null) {
            return no("您还没有加入城池");
        }
        List<JSONObject> free = invitable(city);
        boolean lord = role(city, user.getIntValue("id")) == 1;
        Reply reply = Reply.ok(map(free.subList(0, Math.min(10, free.size())), u -> obj("id", u.getIntValue("id"),
                "nickname", str(u, "nickname"), "avatar", str(u, "avatar"), "vip", str(u, "vip"), "signrate", str(u, "sign_rate"))));
        with(reply, "full_user_status", lord && members(city).size() < maxNums(city)
                && !db().where("users", u -> !AccountApi.inCity(u)).isEmpty() ? "1" : "0");
        return with(reply, "invite_user_status", lord && !free.isEmpty() ? "1" : "0");
    }

    private static Object inviteSingle(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = AccountApi.cityOf(user);
        JSONObject target = user(req.str("user_id"));
        if (city == null) {
            return no("您还没有加入城池");
        }
        if (target == null) {
            return no("用户不存在");
        }
        if (isMember(city, target)) {
            return no("该用户已是城池成员");
        }
        if (pendingInvite(city, target) != null) {
            return no("已邀请过该用户，请等待回复");
        }
        invite(city, user, target);
        return Reply.ok("邀请成功", null);
    }

    /** The user's city when they are its lord, or null. */
    private static JSONObject ruled(JSONObject user) {
        JSONObject city = AccountApi.cityOf(user);
        return city != null && role(city, user.getIntValue("id")) == 1 ? city : null;
    }

    /** Paid: users in no city become members until the city is full. */
    private static Object fill(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = ruled(user);
        if (city == null) {
            return no("只有城主可以一键满员");
        }
        int room = maxNums(city) - members(city).size();
        List<JSONObject> free = db().where("users", u -> !AccountApi.inCity(u) && !isMember(city, u));
        if (room <= 0 || free.isEmpty()) {
            return no(room <= 0 ? "城池人数已满" : "暂无可加入的用户");
        }
        Reply unpaid = pay(user, req, price("full", field(req)), field(req));
        if (unpaid != null) {
            return unpaid;
        }
        free = free.subList(0, Math.min(room, free.size()));
        free.forEach(u -> addMember(city, u));
        return Reply.ok("新增" + free.size() + "名成员", obj("user_nums", members(city).size()));
    }

    /** Paid: invites every invitable user. */
    private static Object inviteAll(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = ruled(user);
        if (city == null) {
            return no("只有城主可以一键邀请");
        }
        List<JSONObject> free = invitable(city);
        if (free.isEmpty()) {
            return no("暂无可邀请的用户");
        }
        Reply unpaid = pay(user, req, price("invite", field(req)), field(req));
        if (unpaid != null) {
            return unpaid;
        }
        free.forEach(u -> invite(city, user, u));
        return Reply.ok("已邀请" + free.size() + "名用户", obj("invited", free.size()));
    }

    /** Paid: the user leaves their default city. */
    private static Object exit(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = AccountApi.cityOf(user);
        if (city == null) {
            return no("您还没有加入城池");
        }
        if (role(city, user.getIntValue("id")) == 1) {
            return no("城主不能退出城池");
        }
        Reply unpaid = pay(user, req, price("exit", field(req)), field(req));
        if (unpaid != null) {
            return unpaid;
        }
        removeMember(city, user);
        dynamic(city, user.getString("nickname") + "退出了" + city.getString("name"));
        return Reply.ok("已退出" + city.getString("name"), null);
    }

    private static Object searchUser(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        if (city == null) {
            return no("城池不存在");
        }
        String key = req.str("nickname");
        List<JSONObject> found = memberUsers(city);
        found.removeIf(u -> !str(u, "nickname").contains(key));
        return Reply.ok(map(found, u -> obj("id", u.getIntValue("id"), "usernames", jg(u), "nickname", str(u, "nickname"), "avatar", str(u, "avatar"))));
    }
}
