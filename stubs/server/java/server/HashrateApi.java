package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;

import static server.AccountApi.db;
import static server.AccountApi.money;
import static server.AccountApi.now;
import static server.AccountApi.time;

/**
 * Part of the server replacement. Hashrate paths: the market by section, product detail and buyers, order, coupons, payment, my
 * hashrate and its earnings; /api/hashrate/market gives the latest bitcoin price (data/btc.json).
 * <p>
 * Tables (data/hashrate.json): hashrate_cycles {id, name, days}; hashrate_sections {id, name, start_days,
 * end_days (days from server start, turned into start_time/end_time)}; hashrate_products {id, section_id,
 * cycle_id, price, residual, profit (per T), nums, sold (T), content}; hashrate_orders {id, order_no, user_id,
 * product_id, amount, price, total_price, paid_price, status 0 unpaid | 1 paid, user_coupon_id?, created_at};
 * hashrate_profits {id, order_id, days_ago (turned into date), btc}; user_coupons {id, user_id, cycle_id,
 * discount (折), max_money, valid_until, status 0 unused | 1 used}.
 * A section sells between start_time and end_time; its products are delivered the day after it ends.
 */
public class HashrateApi {
    private static final long DAY = 86400;

    static void register(AppServer s) {
        long base = now() - 60; // a minute before start, so that no countdown falls on a whole day
        for (JSONObject section : db().where("hashrate_sections", x -> true)) {
            section.putIfAbsent("start_time", base + section.getLongValue("start_days") * DAY);
            section.putIfAbsent("end_time", base + section.getLongValue("end_days") * DAY);
        }
        for (JSONObject order : db().where("hashrate_orders", x -> true)) {
            order.putIfAbsent("created_at", base + order.getLongValue("created_days") * DAY);
        }
        for (JSONObject profit : db().where("hashrate_profits", x -> true)) {
            profit.putIfAbsent("date", LocalDate.now().minusDays(profit.getIntValue("days_ago")).toString());
        }
        s.route("/api/hashrate/market", HashrateApi::market);
        s.route("/api/hashrate/list", HashrateApi::list);
        s.route("/api/hashrate/detail", HashrateApi::detail);
        s.route("/api/hashrate/order_logs", HashrateApi::orderLogs);
        s.route("/api/hashrate/order", HashrateApi::order);
        s.route("/api/hashrate/chooice_coupon", HashrateApi::coupons);
        s.route("/api/hashrate/coupon_list", HashrateApi::myCoupons);
        s.route("/api/hashrate/amount", HashrateApi::amount);
        s.route("/api/hashrate/order_pay", HashrateApi::pay);
        s.route("/api/btc/orders_list", HashrateApi::myOrders);
        s.route("/api/btc/profit_logs", HashrateApi::profits);
    }

    // ---- helpers ----

    /** 1 not yet on sale, 2 on sale, 3 ended. */
    private static int status(JSONObject section) {
        long t = now();
        return t < section.getLongValue("start_time") ? 1 : t < section.getLongValue("end_time") ? 2 : 3;
    }

    private static JSONObject section(JSONObject product) {
        return db().find("hashrate_sections", "id", product.getString("section_id"));
    }

    private static JSONObject cycle(JSONObject product) {
        return db().find("hashrate_cycles", "id", product.getString("cycle_id"));
    }

    private static int surplus(JSONObject product) {
        return Math.max(0, product.getIntValue("nums") - product.getIntValue("sold"));
    }

    private static String date(long seconds) {
        return time(seconds, "yyyy-MM-dd");
    }

    /** The delivery day: the day after the section ends. */
    private static LocalDate effect(JSONObject product) {
        return LocalDate.parse(date(section(product).getLongValue("end_time"))).plusDays(1);
    }

    private static JSONObject product(Object id) {
        return db().find("hashrate_products", "id", id);
    }

    private static JSONObject ownOrder(JSONObject user, String field, Object value) {
        JSONObject order = db().find("hashrate_orders", field, value);
        return order != null && order.getIntValue("user_id") == user.getIntValue("id") ? order : null;
    }

    private static List<JSONObject> paidOrders(java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> rows = db().where("hashrate_orders", o -> o.getIntValue("status") == 1 && test.test(o));
        rows.sort((a, b) -> Long.compare(b.getLongValue("created_at"), a.getLongValue("created_at")));
        return rows;
    }

    /** Why the coupon can't be used on this product, or null when it can. */
    private static String couponError(JSONObject user, JSONObject coupon, JSONObject product) {
        if (coupon == null || coupon.getIntValue("user_id") != user.getIntValue("id")) {
            return "优惠券不存在";
        }
        if (coupon.getIntValue("status") != 0) {
            return "优惠券已使用";
        }
        if (expired(coupon)) {
            return "优惠券已过期";
        }
        return coupon.getIntValue("cycle_id") == product.getIntValue("cycle_id") ? null : "该优惠券不适用于此算力";
    }

    /** The price after the coupon: the discount (in 折) takes off at most max_money. */
    private static double discounted(double total, JSONObject coupon) {
        double off = total * (1 - coupon.getDoubleValue("discount") / 10);
        return total - Math.min(off, coupon.getDoubleValue("max_money"));
    }

    // ---- market ----

    private static Object market(Req req) {
        JSONObject day = BtcApi.latestDay();
        if (day == null) {
            return Reply.fail("暂无行情");
        }
        return Reply.ok(new JSONObject(true).fluentPut("usdt", day.getString("usdt")).fluentPut("cny", day.getString("price"))
                .fluentPut("high", day.getString("high")).fluentPut("date", day.getString("date")));
    }

    /** Sections on sale first, then those to come, then the ended ones (latest first); each with its products. */
    private static Object list(Req req) {
        List<JSONObject> sections = db().where("hashrate_sections", x -> true);
        int[] rank = {0, 1, 0, 2};
        sections.sort(Comparator.<JSONObject>comparingInt(x -> rank[status(x)])
                .thenComparing(Comparator.<JSONObject>comparingLong(x -> x.getLongValue("end_time")).reversed()));
        return AccountApi.paged(sections, req, section -> {
            int status = status(section);
            long left = status == 1 ? section.getLongValue("start_time") - now()
                    : status == 2 ? section.getLongValue("end_time") - now() : 0;
            JSONArray products = new JSONArray();
            for (JSONObject p : db().where("hashrate_products", p -> p.getIntValue("section_id") == section.getIntValue("id"))) {
                products.add(new JSONObject(true).fluentPut("id", p.getIntValue("id")).fluentPut("cycle_name", cycle(p).getString("name"))
                        .fluentPut("effect_time", effect(p).toString()).fluentPut("residual", p.getString("residual"))
                        .fluentPut("price", p.getString("price")).fluentPut("profit", p.getString("profit"))
                        .fluentPut("rate", p.getIntValue("sold") * 100 / Math.max(1, p.getIntValue("nums")) + "%")
                        .fluentPut("surplus", String.valueOf(surplus(p))).fluentPut("nums", p.getIntValue("nums")));
            }
            return new JSONObject(true).fluentPut("id", section.getIntValue("id")).fluentPut("name", section.getString("name"))
                    .fluentPut("status", String.valueOf(status))
                    .fluentPut("status_text", status == 1 ? "距开售还有" : status == 2 ? "距结束还有" : "已结束")
                    .fluentPut("time", (int) Math.min(Integer.MAX_VALUE, left))
                    .fluentPut("enddate", time(section.getLongValue("end_time"), "yyyy-MM-dd HH:mm"))
                    .fluentPut("format_time", new JSONObject(true).fluentPut("yourday", left / DAY).fluentPut("yourhour", left % DAY / 3600)
                            .fluentPut("yourmin", left % 3600 / 60).fluentPut("yoursecond", left % 60))
                    .fluentPut("data", products);
        });
    }

    private static Object detail(Req req) {
        JSONObject p = product(req.str("id"));
        if (p == null) {
            return Reply.fail("算力不存在");
        }
        return Reply.ok(new JSONObject(true).fluentPut("id", p.getIntValue("id")).fluentPut("name", section(p).getString("name"))
                .fluentPut("cycle_id", p.getIntValue("cycle_id")).fluentPut("cycle_name", cycle(p).getString("name"))
                .fluentPut("price", p.getString("price")).fluentPut("residual", p.getString("residual"))
                .fluentPut("profit", p.getString("profit")).fluentPut("effect_time", effect(p).toString())
                .fluentPut("rate", p.getIntValue("sold") * 100 / Math.max(1, p.getIntValue("nums")) + "%")
                .fluentPut("surplus", surplus(p)).fluentPut("nums", p.getIntValue("nums")).fluentPut("content", p.getString("content")));
    }

    private static Object orderLogs(Req req) {
        int id = req.integer("id", -1);
        return AccountApi.paged(paidOrders(o -> o.getIntValue("product_id") == id), req, o -> {
            JSONObject buyer = db().find("users", "id", o.getString("user_id"));
            return new JSONObject(true).fluentPut("create_time", time(o.getLongValue("created_at"), "yyyy-MM-dd HH:mm"))
                    .fluentPut("mobile", buyer == null ? "" : buyer.getString("mobile")).fluentPut("amount", o.getIntValue("amount"));
        });
    }

    // ---- order and payment ----

    /** Makes an unpaid order of amount T of a product on sale; the stock is taken at payment. */
    private static Object order(Req req) {
        JSONObject user = req.requireUser();
        JSONObject p = product(req.str("id"));
        int amount = req.integer("amount", 0);
        if (p == null) {
            return Reply.fail("算力不存在");
        }
        if (status(section(p)) != 2) {
            return Reply.fail(status(section(p)) == 1 ? "本期算力尚未开售" : "本期算力已结束");
        }
        if (amount < 1 || amount > surplus(p)) {
            return Reply.fail(surplus(p) == 0 ? "该算力已售罄" : "购买数量需在1-" + surplus(p) + "T之间");
        }
        JSONObject o = new JSONObject(true);
        o.put("order_no", "");
        o.put("user_id", user.getIntValue("id"));
        o.put("product_id", p.getIntValue("id"));
        o.put("amount", amount);
        o.put("price", p.getString("price"));
        o.put("total_price", money(amount * p.getDoubleValue("price")));
        o.put("status", 0);
        o.put("created_at", now());
        db().insert("hashrate_orders", o);
        o.put("order_no", "HR" + time(now(), "yyyyMMdd") + String.format("%04d", o.getIntValue("id")));
        return Reply.ok(new JSONObject(true).fluentPut("id", o.getIntValue("id")).fluentPut("order_no", o.getString("order_no"))
                .fluentPut("price", o.getString("price")).fluentPut("amount", amount).fluentPut("total_price", o.getString("total_price"))
                .fluentPut("residual", money(amount * p.getDoubleValue("residual"))).fluentPut("profit", money(amount * p.getDoubleValue("profit")))
                .fluentPut("periods_name", section(p).getString("name")).fluentPut("cycle_name", cycle(p).getString("name"))
                .fluentPut("effect_time", effect(p).toString()).fluentPut("cash", money(user.getDoubleValue("cash"))));
    }

    private static boolean expired(JSONObject coupon) {
        return LocalDate.parse(coupon.getString("valid_until")).isBefore(LocalDate.now());
    }

    /** The user's unused, unexpired coupons for the cycle. */
    private static Object coupons(Req req) {
        JSONObject user = req.requireUser();
        int cycleId = req.integer("hashrate_cycle_id", -1);
        return couponPage(req, db().where("user_coupons", c -> c.getIntValue("user_id") == user.getIntValue("id")
                && c.getIntValue("status") == 0 && c.getIntValue("cycle_id") == cycleId && !expired(c)));
    }

    /** My coupons: status 0 the unused ones still valid, 1 the unused ones that expired. */
    private static Object myCoupons(Req req) {
        JSONObject user = req.requireUser();
        boolean old = req.integer("status", 0) == 1;
        return couponPage(req, db().where("user_coupons", c -> c.getIntValue("user_id") == user.getIntValue("id")
                && c.getIntValue("status") == 0 && expired(c) == old));
    }

    private static Reply couponPage(Req req, List<JSONObject> rows) {
        return AccountApi.paged(rows, req, c -> new JSONObject(true).fluentPut("id", c.getIntValue("id"))
                .fluentPut("discount", c.getString("discount")).fluentPut("max_money", c.getString("max_money"))
                .fluentPut("cycle_name", db().find("hashrate_cycles", "id", c.getString("cycle_id")).getString("name"))
                .fluentPut("validity", "有效期至" + c.getString("valid_until")));
    }

    private static Object amount(Req req) {
        JSONObject user = req.requireUser();
        JSONObject o = ownOrder(user, "id", req.str("order_id"));
        if (o == null || o.getIntValue("status") != 0) {
            return Reply.fail("订单不存在或已支付");
        }
        JSONObject coupon = db().find("user_coupons", "id", req.str("user_coupon_id"));
        String error = couponError(user, coupon, product(o.getString("product_id")));
        if (error != null) {
            return Reply.fail(error);
        }
        return Reply.ok(new JSONObject(true).fluentPut("total_price", o.getString("total_price"))
                .fluentPut("actual_price", money(discounted(o.getDoubleValue("total_price"), coupon))));
    }

    /** Pays an unpaid order from cash (with the coupon, when sent): the stock, cash and coupon are spent. */
    private static Object pay(Req req) {
        JSONObject user = req.requireUser();
        JSONObject o = ownOrder(user, "order_no", req.str("order_no"));
        if (o == null || o.getIntValue("status") != 0) {
            return Reply.fail("02", "订单不存在或已支付");
        }
        JSONObject p = product(o.getString("product_id"));
        if (status(section(p)) != 2 || o.getIntValue("amount") > surplus(p)) {
            return Reply.fail("02", "算力库存不足或本期已结束");
        }
        double due = o.getDoubleValue("total_price");
        JSONObject coupon = null;
        if (!req.str("user_coupon_id").isEmpty()) {
            coupon = db().find("user_coupons", "id", req.str("user_coupon_id"));
            String error = couponError(user, coupon, p);
            if (error != null) {
                return Reply.fail("02", error);
            }
            due = Double.parseDouble(money(discounted(due, coupon)));
        }
        Reply denied = MeApi.pay(user, req.str("password"), due);
        if (denied != null) {
            return denied;
        }
        p.put("sold", p.getIntValue("sold") + o.getIntValue("amount"));
        if (coupon != null) {
            coupon.put("status", 1);
            o.put("user_coupon_id", coupon.getIntValue("id"));
        }
        o.put("paid_price", money(due));
        o.put("status", 1);
        o.put("created_at", now());
        return Reply.ok("支付成功", new JSONObject(true).fluentPut("order_no", o.getString("order_no"))
                .fluentPut("amount", o.getIntValue("amount")).fluentPut("cycle_name", cycle(p).getString("name"))
                .fluentPut("delivery", effect(p).toString()).fluentPut("paid_price", o.getString("paid_price"))
                .fluentPut("cash", user.getString("cash")));
    }

    // ---- my hashrate ----

    private static double mined(JSONObject order) {
        return db().where("hashrate_profits", x -> x.getIntValue("order_id") == order.getIntValue("id"))
                .stream().mapToDouble(x -> x.getDoubleValue("btc")).sum();
    }

    private static Object myOrders(Req req) {
        JSONObject user = req.requireUser();
        return AccountApi.paged(paidOrders(o -> o.getIntValue("user_id") == user.getIntValue("id")), req, o -> {
            JSONObject p = product(o.getString("product_id"));
            LocalDate effect = effect(p);
            return new JSONObject(true).fluentPut("order_no", o.getString("order_no")).fluentPut("cycle_name", cycle(p).getString("name"))
                    .fluentPut("amount", o.getIntValue("amount")).fluentPut("btc", BtcApi.btc(mined(o)))
                    .fluentPut("btc_price", o.getString("paid_price")).fluentPut("create_time", effect.toString())
                    .fluentPut("deadline", effect.plusDays(cycle(p).getIntValue("days")).toString());
        });
    }

    /** The user's daily earnings, newest first; btc_price is that day's value in CNY. */
    private static Object profits(Req req) {
        JSONObject user = req.requireUser();
        List<JSONObject> rows = db().where("hashrate_profits", x -> {
            JSONObject o = db().find("hashrate_orders", "id", x.getString("order_id"));
            return o != null && o.getIntValue("user_id") == user.getIntValue("id");
        });
        rows.sort((a, b) -> b.getString("date").compareTo(a.getString("date")) != 0 ? b.getString("date").compareTo(a.getString("date"))
                : Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
        return AccountApi.paged(rows, req, x -> {
            JSONObject o = db().find("hashrate_orders", "id", x.getString("order_id"));
            JSONObject day = db().find("btc_daily", "date", x.getString("date"));
            double price = day == null ? BtcApi.price() : day.getDoubleValue("price");
            return new JSONObject(true).fluentPut("order_no", o.getString("order_no")).fluentPut("create_time", x.getString("date"))
                    .fluentPut("work_power", String.valueOf(o.getIntValue("amount"))).fluentPut("btc", x.getString("btc"))
                    .fluentPut("btc_price", money(x.getDoubleValue("btc") * price));
        });
    }
}
