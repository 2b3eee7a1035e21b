package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import static server.AccountApi.db;

/** Part of the server replacement. Message paths (table messages, schema in AccountApi), city invitations and the customer service list. */
public class MessageApi {
    private static final int INVITE = 4;

    static void register(AppServer s) {
        s.route("/api/message/group_list", MessageApi::groups);
        s.route("/api/message/list", MessageApi::list);
        s.route("/api/message/read", MessageApi::read);
        s.route("/api/message/delete", MessageApi::delete);
        s.route("/api/message/all_read", MessageApi::allRead);
        s.route("/api/message/message_count", MessageApi::count);
        s.route("/api/message/chengchi_list", MessageApi::invitations);
        s.route("/api/message/chengchi_handle", MessageApi::handleInvitation);
        s.route("/imservice/user/list", req -> {
            JSONArray names = new JSONArray();
            for (JSONObject c : db().where("service_contacts", c -> "im".equals(c.getString("kind")))) {
                names.add(c.getString("value"));
            }
            return new JSONObject(true).fluentPut("success", true).fluentPut("userlist", names);
        });
    }

    /** The user's messages of a group (any of 1-3 when group is not 1-4), newest first. */
    private static List<JSONObject> messages(JSONObject user, int group) {
        boolean any = group < 1 || group > INVITE;
        List<JSONObject> rows = db().where("messages", m -> m.getIntValue("user_id") == user.getIntValue("id")
                && (any ? m.getIntValue("group") < INVITE : m.getIntValue("group") == group));
        rows.sort((a, b) -> Long.compare(b.getLongValue("created_at"), a.getLongValue("created_at")));
        return rows;
    }

    private static long unread(JSONObject user, int group) {
        return messages(user, group).stream().filter(m -> m.getIntValue("is_read") == 0).count();
    }

    private static JSONObject own(Req req, JSONObject user) {
        JSONObject m = db().find("messages", "id", req.str("id"));
        return m != null && m.getIntValue("user_id") == user.getIntValue("id") ? m : null;
    }

    private static Object groups(Req req) {
        JSONObject user = req.requireUser();
        JSONArray rows = new JSONArray();
        for (int group = 1; group < INVITE; group++) {
            rows.add(new JSONObject(true).fluentPut("id", group).fluentPut("is_read", unread(user, group) == 0 ? 1 : 0));
        }
        return Reply.ok(rows);
    }

    private static Object list(Req req) {
        JSONObject user = req.requireUser();
        return AccountApi.paged(messages(user, req.integer("type", -1)), req, m -> new JSONObject(true)
                .fluentPut("id", m.getIntValue("id")).fluentPut("title", m.getString("title"))
                .fluentPut("content", m.getString("content")).fluentPut("type2", m.getIntValue("group"))
                .fluentPut("is_read", m.getIntValue("is_read"))
                .fluentPut("create_fmt_time", AccountApi.time(m.getLongValue("created_at"), "yyyy-MM-dd HH:mm")));
    }

    private static Object read(Req req) {
        JSONObject m = own(req, req.requireUser());
        if (m == null) {
            return Reply.fail("消息不存在");
        }
        m.put("is_read", 1);
        return Reply.ok(null);
    }

    private static Object delete(Req req) {
        JSONObject m = own(req, req.requireUser());
        if (m == null) {
            return Reply.fail("消息不存在");
        }
        db().table("messages").remove(m);
        return Reply.ok("删除成功", null);
    }

    private static Object allRead(Req req) {
        for (JSONObject m : messages(req.requireUser(), -1)) {
            m.put("is_read", 1);
        }
        return Reply.ok(null);
    }

    private static Object count(Req req) {
        JSONObject user = req.requireUser();
        long pending = messages(user, INVITE).stream().filter(m -> m.getIntValue("status") == 1).count();
        return Reply.ok(new JSONObject(true).fluentPut("system_msg_count", unread(user, 1)).fluentPut("chengchi_msg_count", pending));
    }

    private static Object invitations(Req req) {
        JSONObject user = req.requireUser();
        return AccountApi.paged(messages(user, INVITE), req, m -> {
            JSONObject city = db().find("cities", "id", m.getString("chengchi_id"));
            JSONObject from = db().find("users", "id", m.getString("from_user_id"));
            return new JSONObject(true).fluentPut("id", m.getIntValue("id")).fluentPut("chengchi_id", m.get("chengchi_id"))
                    .fluentPut("chengchi_name", city != null ? city.getString("name") : m.getString("title").replace("邀请", ""))
                    .fluentPut("manage_user_name", from == null ? "" : from.getString("nickname"))
                    .fluentPut("status", m.getIntValue("status"))
                    .fluentPut("create_time_fmt", AccountApi.time(m.getLongValue("created_at"), "yyyy-MM-dd HH:mm"));
        });
    }

    /** type 1 accepts the invitation (the user joins the city), type 2 refuses it. */
    private static Object handleInvitation(Req req) {
        JSONObject user = req.requireUser();
        JSONObject m = own(req, user);
        if (m == null || m.getIntValue("group") != INVITE) {
            return Reply.fail("邀请不存在");
        }
        if (m.getIntValue("status") != 1) {
            return Reply.fail("该邀请已处理");
        }
        m.put("is_read", 1);
        if (req.integer("type", 0) == 2) {
            m.put("status", 3);
            return Reply.ok("已拒绝", null);
        }
        if (req.integer("type", 0) != 1) {
            return Reply.fail("操作类型错误");
        }
        if (AccountApi.inCity(user)) {
            m.put("status", 4);
            return Reply.fail("您已加入别的城池");
        }
        JSONObject city = db().find("cities", "id", m.getString("chengchi_id"));
        if (city == null) {
            return Reply.fail("城池不存在");
        }
        JSONArray members = city.getJSONArray("members");
        if (members == null) {
            city.put("members", members = new JSONArray());
        }
        if (!members.contains(user.getIntValue("id"))) {
            members.add(user.getIntValue("id"));
        }
        user.put("chengchi_id", city.getIntValue("id"));
        user.put("chengchi_name", city.getString("name"));
        user.put("is_chengchi", "1");
        user.put("chengchi_type", "城民");
        m.put("status", 2);
        for (JSONObject other : messages(user, INVITE)) {
            if (other.getIntValue("status") == 1) {
                other.put("status", 4);
            }
        }
        AccountApi.addMessage(city.getIntValue("lord_id"), 2, "新成员入城", user.getString("nickname") + "已接受邀请加入" + city.getString("name") + "。")
                .fluentPut("chengchi_id", city.getIntValue("id")).put("from_user_id", user.getIntValue("id"));
        return Reply.ok("已加入" + city.getString("name"), null);
    }
}
