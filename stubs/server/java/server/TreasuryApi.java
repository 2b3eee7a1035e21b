package server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.now;
import static server.AccountApi.str;
import static server.CityApi.*;

/** Part of the server replacement. Castle challenge, auction, city treasury (coffers), the user's vault in a city (bank) and city income paths. */
public class TreasuryApi {

    static void register(AppServer s) {
        s.route("/api/chengchi/chatelain_pk_list", TreasuryApi::challengers);
        s.route("/api/chengchi/chatelain_pk", TreasuryApi::challenge);
        s.route("/api/chengchi/past_chatelain_list", req -> {
            JSONObject city = cityOf(req, "chengchi_id", req.requireUser());
            if (city == null) {
                return no("城池不存在");
            }
            List<JSONObject> rows = db().where("chatelains", c -> c.getIntValue("chengchi_id") == city.getIntValue("id"));
            rows.sort(Comparator.comparing((JSONObject c) -> str(c, "month")).reversed());
            return AccountApi.paged(rows, req, c -> person(city, user(c.get("user_id")))
                    .fluentPut("month_fmt", String.valueOf(Integer.parseInt(str(c, "month").substring(5)))).fluentPut("point", c.getIntValue("point")));
        });
        s.route("/api/auction/get_user", TreasuryApi::bids);
        s.route("/api/auction/up_price", TreasuryApi::bid);
        s.route("/api/coffers/get_info", TreasuryApi::coffers);
        s.route("/api/coffers/earnings", req -> {
            int uid = req.requireUser().getIntValue("id");
            return AccountApi.paged(newest(db().where("earnings", e -> e.getIntValue("user_id") == uid), "create_time"), req, e -> obj(
                    "id", e.getIntValue("id"), "create_time", fmt(e.getLongValue("create_time")), "amount", str(e, "amount"),
                    "type", str(e, "type"), "tongban_balance", str(e, "tongban_balance"), "cash", str(e, "cash"),
                    "remark", str(e, "remark"), "sales_sn", str(e, "sales_sn")));
        });
        s.route("/api/coffers/dividend", TreasuryApi::dividendChart);
        s.route("/api/bank/get_info", TreasuryApi::vault);
        s.route("/api/bank/earnings", req -> vaultRows(req, "earnings", "amount"));
        s.route("/api/bank/dividend", req -> vaultRows(req, "dividends", "tongban"));
        s.route("/api/chengchi/income_list", TreasuryApi::income);
    }

    /** A user as the challenge screens show them. */
    private static JSONObject person(JSONObject city, JSONObject u) {
        u = u == null ? new JSONObject() : u;
        int role = role(city, u.getIntValue("id"));
        return obj("id", u.getIntValue("id"), "nickname", str(u, "nickname"), "avatar", str(u, "avatar"), "vip", u.getIntValue("vip"),
                "type", role, "typename", roleName(role), "tongpai", money(u.getDoubleValue("tongpai")));
    }

    /** The city's challengers, most tongpai first; maxtp is the first of them, or the lord when there is none. */
    private static Object challengers(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        if (city == null) {
            return no("城池不存在");
        }
        List<JSONObject> rows = db().where("challenges", c -> c.getIntValue("chengchi_id") == city.getIntValue("id"));
        rows.sort(Comparator.comparingDouble((JSONObject c) -> user(c.get("user_id")).getDoubleValue("tongpai"))
                .thenComparingInt(c -> c.getIntValue("point")).reversed());
        JSONObject mine = rows.stream().filter(c -> c.getIntValue("user_id") == user.getIntValue("id")).findFirst().orElse(null);
        JSONObject me = person(city, user).fluentPut("is_election", mine == null ? 0 : 1)
                .fluentPut("ranking", mine == null ? "未上榜" : String.valueOf(rows.indexOf(mine) + 1))
                .fluentPut("point", mine == null ? 0 : mine.getIntValue("point")).fluentPut("month", LocalDate.now().getMonthValue());
        JSONObject top = person(city, user(rows.isEmpty() ? city.get("lord_id") : rows.get(0).get("user_id")));
        return with(Reply.ok(obj("user", me, "maxtp", top, "list", map(slice(rows, req), c -> person(city, user(c.get("user_id")))
                .fluentPut("num", rows.indexOf(c) + 1).fluentPut("point", c.getIntValue("point"))))), "total_counts", rows.size());
    }

    private static Object challenge(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        int uid = user.getIntValue("id");
        if (city == null || !isMember(city, user)) {
            return no("只有城池成员才能参与挑战");
        }
        if (role(city, uid) == 1) {
            return no("城主无需参与挑战");
        }
        if (db().where("challenges", c -> c.getIntValue("chengchi_id") == city.getIntValue("id") && c.getIntValue("user_id") == uid).size() > 0) {
            return no("您已参与本次挑战");
        }
        db().insert("challenges", obj("chengchi_id", city.getIntValue("id"), "user_id", uid, "point", 0, "create_time", now()));
        dynamic(city, user.getString("nickname") + "发起了城主挑战");
        return Reply.ok("参与挑战成功", null);
    }

    private static JSONObject auction(Req req) {
        return db().find("auctions", "id", req.str("auction_id"));
    }

    /** The auction's bids, highest first (领先 then 出局). */
    private static Object bids(Req req) {
        req.requireUser();
        JSONObject auction = auction(req);
        if (auction == null) {
            return no("竞拍不存在");
        }
        List<JSONObject> rows = db().where("auction_bids", b -> b.getIntValue("auction_id") == auction.getIntValue("id"));
        rows.sort(Comparator.comparingDouble((JSONObject b) -> b.getDoubleValue("cash")).reversed());
        return with(Reply.ok(obj("id", auction.getIntValue("id"), "title", str(auction, "title"), "price", money(auction.getDoubleValue("price")),
                "status", auction.getIntValue("status") == 1 ? "竞拍中" : "已结束", "list", map(slice(rows, req), b -> {
                    JSONObject u = user(b.get("user_id"));
                    return obj("user_id", b.getIntValue("user_id"), "nickname", u == null ? "" : str(u, "nickname"),
                            "avatar", u == null ? "" : str(u, "avatar"), "status", rows.indexOf(b) == 0 ? "领先" : "出局",
                            "cash", money(b.getDoubleValue("cash")), "create_time_fmt", fmt(b.getLongValue("create_time")));
                }))), "total_counts", rows.size());
    }

    /** Paid (cash, or tongban for type "1"): the price rises by amount and becomes the user's bid. */
    private static Object bid(Req req) {
        JSONObject user = req.requireUser();
        JSONObject auction = auction(req);
        double amount = req.number("amount");
        if (auction == null) {
            return no("竞拍不存在");
        }
        if (auction.getIntValue("status") != 1) {
            return no("竞拍已结束");
        }
        if (!(amount > 0)) {
            return no("请输入正确的加价金额");
        }
        Reply unpaid = pay(user, req, amount, field(req));
        if (unpaid != null) {
            return unpaid;
        }
        String price = money(auction.getDoubleValue("price") + amount);
        auction.put("price", price);
        JSONObject mine = db().where("auction_bids", b -> b.getIntValue("auction_id") == auction.getIntValue("id")
                && b.getIntValue("user_id") == user.getIntValue("id")).stream().findFirst()
                .orElseGet(() -> db().insert("auction_bids", obj("auction_id", auction.getIntValue("id"), "user_id", user.getIntValue("id"))));
        mine.put("cash", price);
        mine.put("create_time", now());
        return Reply.ok("加价成功", obj("auction_id", auction.getIntValue("id"), "price", price));
    }

    private static double glory(JSONObject city) {
        return sum(db().where("coffers", c -> c.getIntValue("chengchi_id") == city.getIntValue("id")), "tongban");
    }

    /** Predicted dividend of treasury rows: tongban times the profit rate of each city's level. */
    private static double predict(List<JSONObject> rows) {
        double total = 0;
        for (JSONObject row : rows) {
            JSONObject city = city(row.get("chengchi_id"));
            total += city == null ? 0 : row.getDoubleValue("tongban") * level(city.getIntValue("level")).getIntValue("user_profit") / 100;
        }
        return total;
    }

    /** info: the user's share of all treasuries; list: the cities by treasury size. */
    private static Object coffers(Req req) {
        int uid = req.requireUser().getIntValue("id");
        List<JSONObject> mine = db().where("coffers", c -> c.getIntValue("user_id") == uid);
        double held = sum(mine, "tongban");
        double all = sum(db().where("coffers", c -> true), "tongban");
        List<JSONObject> cities = db().where("cities", c -> true);
        cities.sort(Comparator.comparingDouble(TreasuryApi::glory).reversed());
        return with(Reply.ok(obj("info", mine.isEmpty() ? new JSONObject() : obj("tongban", money(held),
                "occupies", money(all <= 0 ? 0 : held * 100 / all), "predict", money(predict(mine))),
                "list", map(slice(cities, req), c -> obj("id", c.getIntValue("id"), "logo", str(c, "avatar"), "name", c.getString("name"),
                        "info", str(c, "intro"), "level", c.getIntValue("level"), "glory", money(glory(c)))))), "total_counts", cities.size());
    }

    /** The user's dividends summed per month, oldest first, for the chart. */
    private static Object dividendChart(Req req) {
        int uid = req.requireUser().getIntValue("id");
        List<JSONObject> rows = db().where("dividends", d -> d.getIntValue("user_id") == uid);
        Map<String, Double> months = new TreeMap<>();
        rows.forEach(d -> months.merge(str(d, "month"), d.getDoubleValue("tongban"), Double::sum));
        List<JSONObject> list = new java.util.ArrayList<>();
        months.forEach((m, t) -> list.add(obj("month", m.length() > 5 ? m.substring(5) + "月" : m, "status", "已发放", "tongban", money(t))));
        return Reply.ok(obj("sum_tongban", money(sum(rows, "tongban")), "list", list));
    }

    /** The user's vault in the city asked for (or their default city). */
    private static Object vault(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        if (city == null) {
            return no("城池不存在");
        }
        List<JSONObject> mine = db().where("coffers", c -> c.getIntValue("user_id") == user.getIntValue("id")
                && c.getIntValue("chengchi_id") == city.getIntValue("id"));
        double held = sum(mine, "tongban");
        double all = glory(city);
        return Reply.ok(obj("chengchi_id", city.getIntValue("id"), "name", city.getString("name"), "tongban", money(held),
                "occupies", money(all <= 0 ? 0 : held * 100 / all), "predict", money(predict(mine))));
    }

    private static Object vaultRows(Req req, String table, String amount) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        if (city == null) {
            return no("城池不存在");
        }
        return AccountApi.paged(newest(db().where(table, r -> r.getIntValue("user_id") == user.getIntValue("id")
                && r.getIntValue("chengchi_id") == city.getIntValue("id")), "create_time"), req, r -> obj("id", r.getIntValue("id"),
                "create_time", fmt(r.getLongValue("create_time")), "amount", str(r, amount)));
    }

    /** type 1: the city's income rows; type 2: members without income. Sums beside data. */
    private static Object income(Req req) {
        JSONObject user = req.requireUser();
        JSONObject city = cityOf(req, "chengchi_id", user);
        if (city == null || !isMember(city, user)) {
            return no("您不是该城池成员");
        }
        List<JSONObject> income = newest(db().where("city_income", i -> i.getIntValue("chengchi_id") == city.getIntValue("id")), "create_time");
        Reply reply;
        if (req.integer("type", 1) == 2) {
            List<JSONObject> idle = memberUsers(city);
            idle.removeIf(u -> income.stream().anyMatch(i -> i.getIntValue("user_id") == u.getIntValue("id")));
            reply = AccountApi.paged(idle, req, u -> obj("id", u.getIntValue("id"), "nickname", str(u, "nickname"),
                    "create_time", fmt(u.getLongValue("create_time")), "mobile", str(u, "mobile").replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2")));
        } else {
            reply = AccountApi.paged(income, req, i -> {
                JSONObject u = user(i.get("user_id"));
                return obj("id", i.getIntValue("id"), "nickname", u == null ? "" : str(u, "nickname"), "create_time", fmt(i.getLongValue("create_time")),
                        "amount", String.valueOf(i.getIntValue("amount")), "cash", money(i.getDoubleValue("cash")));
            });
        }
        with(reply, "chengchi_tongban_sum", (int) sum(income, "amount"));
        return with(reply, "chengchi_user_count", members(city).size());
    }
}
