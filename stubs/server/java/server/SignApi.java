package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.str;

/**
 * Part of the server replacement. Daily sign-in and the video tasks (/api/media/list, also the coin shop's pay link).
 * Tables (data/sign.json): signs {id, user_id, sign_date "yyyy-MM-dd" (seed: days_ago), is_reward "0"|"1", tongban};
 * sign_rewards {id, days, tongban}: continuous days that earn coins (doubled for VIP);
 * media {id, name, video_img, video_url, video_time (seconds), click_num, tongban, status: 0 online | 1 offline};
 * media_done {id, user_id, media_id, tongban, create_time}: videos watched to the end (/api/media/finish, once each);
 * shop_orders {id, user_id, order_sn, amount, status, create_time}.
 */
public class SignApi {
    static final String SHOP_PAY = "https://www.shop.example/pay";

    static void register(AppServer s) {
        for (Object o : db().table("signs")) {
            JSONObject sign = (JSONObject) o;
            if (sign.containsKey("days_ago")) {
                sign.put("sign_date", LocalDate.now().minusDays(sign.getIntValue("days_ago")).toString());
                sign.remove("days_ago");
            }
        }
        s.route("/api/user/sign_calendar", SignApi::calendar);
        s.route("/api/user/sign_list", SignApi::signList);
        s.route("/api/user/sign_save", SignApi::save);
        s.route("/api/user/sign_task", SignApi::task);
        s.route("/api/media/list", SignApi::media);
        s.route("/api/media/detail", SignApi::mediaDetail);
        s.route("/api/media/finish", SignApi::mediaFinish);
    }

    private static List<JSONObject> signsOf(JSONObject user) {
        List<JSONObject> rows = db().where("signs", r -> r.getIntValue("user_id") == user.getIntValue("id"));
        rows.sort((a, b) -> a.getString("sign_date").compareTo(b.getString("sign_date")));
        return rows;
    }

    private static Set<String> dates(JSONObject user) {
        Set<String> dates = new TreeSet<>();
        for (JSONObject r : signsOf(user)) {
            dates.add(r.getString("sign_date"));
        }
        return dates;
    }

    /** Consecutive signed days ending on the given day. */
    private static int streak(Set<String> dates, LocalDate end) {
        int n = 0;
        while (dates.contains(end.minusDays(n).toString())) {
            n++;
        }
        return n;
    }

    /** The running streak: ending today when signed today, else ending yesterday. */
    private static int series(Set<String> dates) {
        LocalDate today = LocalDate.now();
        return dates.contains(today.toString()) ? streak(dates, today) : streak(dates, today.minusDays(1));
    }

    private static JSONObject counts(JSONObject user) {
        Set<String> dates = dates(user);
        return new JSONObject(true).fluentPut("sign_count", dates.size()).fluentPut("series_sign_count", series(dates));
    }

    private static boolean inMonth(String date, String month) {
        return date.startsWith(month);
    }

    private static Object calendar(Req req) {
        JSONObject user = req.requireUser();
        LocalDate today = LocalDate.now();
        String month = today.toString().substring(0, 7);
        JSONObject data = counts(user);
        JSONArray signs = new JSONArray();
        for (JSONObject r : signsOf(user)) {
            if (inMonth(r.getString("sign_date"), month)) {
                signs.add(new JSONObject(true).fluentPut("sign_date", r.getString("sign_date")).fluentPut("is_reward", str(r, "is_reward")));
            }
        }
        Set<String> dates = dates(user);
        boolean signedToday = dates.contains(today.toString());
        LocalDate last = signedToday ? today : today.minusDays(1);
        int streak = series(dates);
        JSONArray rewards = new JSONArray();
        for (Object o : db().table("sign_rewards")) {
            int days = ((JSONObject) o).getIntValue("days");
            String day = last.plusDays(days - streak).toString();
            if (days > streak && inMonth(day, month)) {
                rewards.add(day);
            }
        }
        data.put("sign", signs);
        data.put("reward", rewards);
        return Reply.ok(data);
    }

    private static Object signList(Req req) {
        JSONObject user = req.requireUser();
        String date = req.str("date");
        String month = date.matches("\\d{4}-\\d{2}.*") ? date.substring(0, 7) : LocalDate.now().toString().substring(0, 7);
        JSONArray list = new JSONArray();
        for (JSONObject r : signsOf(user)) {
            if (inMonth(r.getString("sign_date"), month)) {
                list.add(r);
            }
        }
        return Reply.ok(counts(user).fluentPut("sign_list", list));
    }

    private static List<JSONObject> onlineMedia() {
        return db().where("media", m -> m.getIntValue("status") == 0);
    }

    private static boolean done(JSONObject user, int mediaId) {
        return !db().where("media_done", d -> d.getIntValue("user_id") == user.getIntValue("id") && d.getIntValue("media_id") == mediaId).isEmpty();
    }

    /** The video tasks the user has still to watch: how many and the coins they pay in all. */
    private static JSONObject taskSummary(JSONObject user) {
        int coins = 0;
        int count = 0;
        for (JSONObject m : onlineMedia()) {
            if (!done(user, m.getIntValue("id"))) {
                coins += m.getIntValue("tongban");
                count++;
            }
        }
        return new JSONObject(true).fluentPut("task_nums", count).fluentPut("tongban", coins);
    }

    private static Object save(Req req) {
        JSONObject user = req.requireUser();
        LocalDate today = LocalDate.now();
        Set<String> dates = dates(user);
        if (dates.contains(today.toString())) {
            return Reply.fail("不能重复签到");
        }
        int streak = streak(dates, today.minusDays(1)) + 1;
        int coins = 0;
        for (Object o : db().table("sign_rewards")) {
            if (((JSONObject) o).getIntValue("days") == streak) {
                coins = ((JSONObject) o).getIntValue("tongban") * ("1".equals(str(user, "vip")) ? 2 : 1);
            }
        }
        JSONObject sign = new JSONObject(true);
        sign.put("user_id", user.getIntValue("id"));
        sign.put("sign_date", today.toString());
        sign.put("is_reward", coins > 0 ? "1" : "0");
        sign.put("tongban", coins);
        db().insert("signs", sign);
        user.put("tongban", money(user.getDoubleValue("tongban") + coins));
        JSONObject data = counts(user);
        JSONObject reward = new JSONObject(true);
        if (coins > 0) {
            reward.fluentPut("series_sign_count", streak).fluentPut("tongban", coins);
        }
        data.put("sign", reward);
        data.put("task", taskSummary(user));
        return Reply.ok(coins > 0 ? "签到成功，连续签到" + streak + "天奖励" + coins + "铜板" : "签到成功", data);
    }

    private static Object task(Req req) {
        JSONObject data = taskSummary(req.requireUser());
        if (data.getIntValue("task_nums") > 0) {
            data.put("info", "今日还有" + data.getIntValue("task_nums") + "个视频任务，完成可得" + data.getIntValue("tongban") + "铜板");
        } else {
            data = new JSONObject();
        }
        return Reply.ok(data);
    }

    /** With amount: a pay link of the coin shop (BitebiActivity); otherwise a page of the online videos (TaskActivity). */
    private static Object media(Req req) throws Exception {
        JSONObject user = req.requireUser();
        if (req.params.containsKey("amount")) {
            double amount = req.number("amount");
            if (!(amount > 0)) {
                return Reply.fail("请输入正确的金额");
            }
            JSONObject order = new JSONObject(true);
            order.put("user_id", user.getIntValue("id"));
            order.put("amount", money(amount));
            order.put("status", 0);
            order.put("create_time", AccountApi.now());
            db().insert("shop_orders", order);
            order.put("order_sn", "SO" + AccountApi.time(AccountApi.now(), "yyyyMMdd") + order.getIntValue("id"));
            String url = SHOP_PAY + "?order_sn=" + order.getString("order_sn") + "&amount=" + order.getString("amount");
            return Reply.ok(new JSONObject(true).fluentPut("token_url", URLEncoder.encode(url, "UTF-8")));
        }
        List<JSONObject> rows = onlineMedia();
        rows.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
        Reply reply = AccountApi.paged(rows, req, m -> new JSONObject(true).fluentPut("id", m.getIntValue("id"))
                .fluentPut("name", m.getString("name")).fluentPut("video_img", m.getString("video_img"))
                .fluentPut("video_url", m.getString("video_url")).fluentPut("video_time", m.getString("video_time"))
                .fluentPut("click_num", m.getString("click_num")).fluentPut("tongban", m.getString("tongban")));
        reply.body.put("total_counts", String.valueOf(rows.size()));
        return reply;
    }

    private static JSONObject onlineVideo(Req req) {
        JSONObject m = db().find("media", "id", req.integer("id", -1));
        return m == null || m.getIntValue("status") != 0 ? null : m;
    }

    private static Object mediaDetail(Req req) {
        JSONObject user = req.requireUser();
        JSONObject m = onlineVideo(req);
        if (m == null) {
            return Reply.fail("视频不存在");
        }
        m.put("click_num", String.valueOf(m.getIntValue("click_num") + 1));
        JSONObject data = new JSONObject(true);
        data.putAll(m);
        data.put("is_finish", done(user, m.getIntValue("id")) ? "1" : "0");
        return Reply.ok(data);
    }

    private static Object mediaFinish(Req req) {
        JSONObject user = req.requireUser();
        JSONObject m = onlineVideo(req);
        if (m == null) {
            return Reply.fail("视频不存在");
        }
        if (done(user, m.getIntValue("id"))) {
            return Reply.fail("该任务已完成");
        }
        int coins = m.getIntValue("tongban");
        db().insert("media_done", new JSONObject(true).fluentPut("user_id", user.getIntValue("id"))
                .fluentPut("media_id", m.getIntValue("id")).fluentPut("tongban", coins).fluentPut("create_time", AccountApi.now()));
        user.put("tongban", money(user.getDoubleValue("tongban") + coins));
        return Reply.ok("任务完成，获得" + coins + "铜板", new JSONObject(true).fluentPut("tongban", coins));
    }
}
