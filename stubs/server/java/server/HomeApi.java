package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.str;

/**
 * Part of the server replacement. Home paths: banners and yesterday's figures, the home article list (table articles of
 * data/account.json), strategy articles and the rule articles that the hashrate screens open.
 * <p>
 * Tables (data/home.json): banners {id, ads_pos_id, sort, title, img, url}; strategy_categories {id, name};
 * strategies {id, category_id, title, desc, img, url, create_time}; rule_articles {id, title, url, content}.
 */
public class HomeApi {
    static void register(AppServer s) {
        s.route("/api/home/index", HomeApi::index);
        s.route("/api/home/article_list", HomeApi::articles);
        s.route("/api/strategy/list", HomeApi::strategies);
        s.route("/api/home/article_info", HomeApi::articleInfo);
    }

    /** Banners of the position in data; yesterday's market and is_apply (a lord's city has pending applications) beside it. */
    private static Object index(Req req) {
        int position = req.integer("ads_pos_id", 1);
        List<JSONObject> banners = db().where("banners", b -> b.getIntValue("ads_pos_id") == position);
        banners.sort(Comparator.comparingInt(b -> b.getIntValue("sort")));
        JSONArray data = new JSONArray();
        for (JSONObject b : banners) {
            data.add(new JSONObject(true).fluentPut("id", b.getIntValue("id")).fluentPut("title", b.getString("title"))
                    .fluentPut("img", b.getString("img")).fluentPut("url", b.getString("url")));
        }
        JSONObject day = BtcApi.latestDay();
        JSONObject market = new JSONObject(true);
        if (day != null) {
            market.put("date", day.getString("date"));
            market.put("btc_num", day.getString("t_num"));
            market.put("btc_price", day.getString("price"));
            market.put("btc_profit", BtcApi.tProfit(day));
        }
        JSONObject user = req.user();
        JSONObject city = user == null ? null : AccountApi.cityOf(user);
        boolean lord = city != null && city.getIntValue("lord_id") == user.getIntValue("id");
        boolean pending = lord && !db().where("applications", a -> a.getIntValue("chengchi_id") == city.getIntValue("id")
                && a.getIntValue("status") == 1).isEmpty();
        Reply reply = Reply.ok(data);
        reply.body.put("yesterday_market", market);
        reply.body.put("is_apply", pending ? 1 : 0);
        return reply;
    }

    /** A page of the category's articles, newest first, with picture, source (the category) and page url. */
    private static Object articles(Req req) {
        JSONObject category = db().find("article_categories", "id", req.str("category_id"));
        if (category == null) {
            return Reply.fail("文章分类不存在");
        }
        List<JSONObject> rows = db().where("articles", a -> a.getIntValue("category_id") == category.getIntValue("id"));
        rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        return AccountApi.paged(rows, req, a -> new JSONObject(true).fluentPut("id", a.getIntValue("id"))
                .fluentPut("title", a.getString("title")).fluentPut("desc", str(a, "desc"))
                .fluentPut("img", str(a, "img").isEmpty() ? "https://img.app.example/article/" + a.getIntValue("id") + ".png" : a.getString("img"))
                .fluentPut("source", category.getString("name"))
                .fluentPut("url", "https://www.service.example/article/" + a.getIntValue("id") + ".html"));
    }

    private static Object strategies(Req req) {
        JSONObject category = db().find("strategy_categories", "id", req.str("category_id"));
        if (category == null) {
            return Reply.fail("攻略分类不存在");
        }
        List<JSONObject> rows = db().where("strategies", a -> a.getIntValue("category_id") == category.getIntValue("id"));
        rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        return AccountApi.paged(rows, req, a -> new JSONObject(true).fluentPut("id", a.getIntValue("id"))
                .fluentPut("title", a.getString("title")).fluentPut("desc", a.getString("desc"))
                .fluentPut("img", a.getString("img")).fluentPut("url", a.getString("url")));
    }

    private static Object articleInfo(Req req) {
        JSONObject article = db().find("rule_articles", "id", req.str("id"));
        return article == null ? Reply.fail("文章不存在") : Reply.ok(article);
    }
}
