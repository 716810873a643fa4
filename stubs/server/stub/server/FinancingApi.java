package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's financing backend "福乐宝" (ApiUrl.FLB, paths .../finacing/regular/...): the
 * products, the user's statistics, buying a holding from the wallet with the pay password (at least 1000),
 * holdings by status (0 not started, 1 running, 2 done) and cancelling one not yet started. Calls carry
 * only the userid parameter. A holding starts the next day at 00:00 and at expiry pays back principal and
 * interest (money × rate / 365 × days) into the PayApi wallet.
 */
public class FinancingApi {

    /** The product list: depositid, regulartime (days), depositname, interestrate (annual fraction), status. */
    private static final Object[][] PRODUCTS = {
            {1, 30, "福乐宝30天", "0.05"},
            {2, 90, "福乐宝90天", "0.06"},
            {3, 180, "福乐宝180天", "0.07"},
    };

    /** Holdings of every user, newest first. */
    private static final List<Map<String, Object>> holdings = new ArrayList<>();
    private static int nextId = 1;

    static void register(StubServer server) {
        synchronized (FinancingApi.class) {
            holdings.clear();
        }
        route(server, "regular/deposit", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] p : PRODUCTS) {
                list.add(product(p));
            }
            return reply(0, "ok", list);
        });
        route(server, "regular/statistics", r -> {
            PayApi.Wallet w = wallet(r);
            BigDecimal buy = zero(), expected = zero(), gained = zero();
            for (Map<String, Object> h : mine(w, null)) {
                if ((int) h.get("status") == 2) {
                    gained = gained.add((BigDecimal) h.get("interest"));
                } else {
                    buy = buy.add((BigDecimal) h.get("money"));
                    expected = expected.add((BigDecimal) h.get("interest"));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("buyamount", buy);
            data.put("anticipatedincome", expected);
            data.put("gaingains", gained);
            return reply(0, "ok", data);
        });
        route(server, "regular/regular", r -> {
            PayApi.Wallet w = wallet(r);
            if ("GET".equals(r.method)) {
                Integer status = r.param("status") == null ? null : Integer.valueOf(r.param("status"));
                List<Map<String, Object>> list = mine(w, status);
                int rows = r.param("rows") == null ? 10 : Integer.parseInt(r.param("rows"));
                int page = r.param("page") == null ? 1 : Math.max(1, Integer.parseInt(r.param("page")));
                int from = Math.min(list.size(), (page - 1) * rows);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + rows))));
                return reply(0, "ok", data);
            }
            Object[] product = null;
            for (Object[] p : PRODUCTS) {
                product = String.valueOf(p[0]).equals(r.param("depositid")) ? p : product;
            }
            BigDecimal money = PayApi.amount(r.param("money"));
            String error = PayApi.checkPassword(w, r.param("password"));
            if (error == null && product == null) {
                error = "产品不存在";
            } else if (error == null && money.compareTo(new BigDecimal(1000)) < 0) {
                error = "起投金额1000元起";
            } else if (error == null && w.money.compareTo(money) < 0) {
                error = "余额不足";
            }
            if (error != null) {
                return reply(1, error, null);
            }
            w.money = w.money.subtract(money);
            PayApi.current.record(w, "消费", 0, 1, money);
            int days = (int) product[1];
            BigDecimal rate = new BigDecimal((String) product[3]);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("purchasedid", nextId++);
            h.put("userid", w.userId);
            h.put("depositid", product[0]);
            h.put("depositname", product[2]);
            h.put("startdate", fmt.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, days);
            h.put("expirationdate", fmt.format(c.getTime()));
            h.put("interestrate", rate);
            h.put("regulartime", days);
            h.put("interest", money.multiply(rate).multiply(new BigDecimal(days))
                    .divide(new BigDecimal(365), 2, RoundingMode.HALF_UP));
            h.put("money", money);
            h.put("status", 0);
            holdings.add(0, h);
            return reply(0, "购买成功", null);
        });
        route(server, "regular/regular/*", r -> {
            PayApi.Wallet w = wallet(r);
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            for (Map<String, Object> h : mine(w, 0)) {
                if (String.valueOf(h.get("purchasedid")).equals(id)) {
                    holdings.remove(h);
                    w.money = w.money.add((BigDecimal) h.get("money"));
                    PayApi.current.record(w, "福乐宝退回", 0, 0, (BigDecimal) h.get("money"));
                    return reply(0, "已取消", null);
                }
            }
            return reply(1, "只能取消未开始的福乐宝", null);
        });
    }

    private static void route(StubServer server, String key, StubServer.Route route) {
        server.route(key, r -> {
            synchronized (PayApi.current) {
                synchronized (FinancingApi.class) {
                    return route.handle(r);
                }
            }
        });
    }

    /** The userid's wallet (made on first sight, as FLB calls carry no session). */
    private static PayApi.Wallet wallet(StubServer.Request r) {
        PayApi.Wallet w = PayApi.current.wallet(r.param("userid"));
        settle(PayApi.current, w);
        return w;
    }

    /** The wallet's holdings, with the status (and payout) brought up to date; status null = all. */
    private static List<Map<String, Object>> mine(PayApi.Wallet w, Integer status) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> h : holdings) {
            if (w.userId.equals(h.get("userid")) && (status == null || status.equals(h.get("status")))) {
                list.add(h);
            }
        }
        return list;
    }

    /** Moves the wallet's holdings on by the clock; a holding that ends pays principal + interest. */
    static void settle(PayApi pay, PayApi.Wallet w) {
        String now = PayApi.now();
        synchronized (FinancingApi.class) {
            for (Map<String, Object> h : holdings) {
                if (!w.userId.equals(h.get("userid")) || (int) h.get("status") == 2) {
                    continue;
                }
                if (now.compareTo((String) h.get("expirationdate")) >= 0) {
                    BigDecimal interest = (BigDecimal) h.get("interest");
                    h.put("status", 2);
                    w.money = w.money.add((BigDecimal) h.get("money")).add(interest);
                    w.shouyi = w.shouyi.add(interest);
                    pay.record(w, "收益", 0, 0, interest);
                    Map<String, Object> income = new LinkedHashMap<>();
                    income.put("incometimeFmt", h.get("expirationdate"));
                    income.put("myshouyi", interest);
                    w.incomes.add(0, income);
                } else if (now.compareTo((String) h.get("startdate")) >= 0) {
                    h.put("status", 1);
                }
            }
        }
    }

    private static Map<String, Object> product(Object[] p) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("depositid", p[0]);
        row.put("regulartime", p[1]);
        row.put("depositname", p[2]);
        row.put("interestrate", new BigDecimal((String) p[3]));
        row.put("status", 1);
        return row;
    }

    private static BigDecimal zero() {
        return BigDecimal.ZERO.setScale(2);
    }

    private static Map<String, Object> reply(int status, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }
}
