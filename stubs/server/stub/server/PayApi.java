/*
 * Keeps every wallet, session, red packet and order in memory on one instance: register makes the
 * newest instance the one the static test hooks act on, and each route handler runs while holding
 * that instance's lock, as the hooks do, so no two of them run at the same time. Handlers find the
 * calling wallet through caller, check the pay password and funds, change the BigDecimal balances,
 * and add record rows at the front of the wallet's lists, so the records routes list the newest
 * first.
 */
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's pay backend (ApiUrl.PAY, reached under any prefix: /LLWL, /pay, /app, /api):
 * wallet session (users/login), balance and points, pay password, cards, withdrawals, transfers, red
 * packets, records, Alipay top-up orders (app/pay) and shop orders. Replies use {"status",...} or, for
 * reds/*, transfer/send and app/pay, {"code",...}; 1002 means "log in first". Money is kept in BigDecimal
 * with 2 decimals. Starting balances come from the system properties stub.balance (cash) and stub.beans
 * (points), both default 0; stub.beanRate is the points bought with one yuan (default 1). Money only comes
 * in through an Alipay order that a test marks paid with {@link #markPaid(String)}.
 */
public class PayApi {

    static final String COOKIE = "JSESSIONID";
    private static final Random RANDOM = new Random();

    /** The PayApi of the last created server: what the test hooks and FinancingApi act on. */
    static PayApi current;

    static class Wallet {
        final String userId;
        BigDecimal money;
        BigDecimal beans;
        BigDecimal shouyi = BigDecimal.ZERO.setScale(2);
        String password;
        final List<Map<String, Object>> transactions = new ArrayList<>();
        final List<Map<String, Object>> transfers = new ArrayList<>();
        final List<Map<String, Object>> reds = new ArrayList<>();
        final List<Map<String, Object>> incomes = new ArrayList<>();
        final List<Map<String, Object>> cards = new ArrayList<>();

        Wallet(String userId) {
            this.userId = userId;
            money = amount(System.getProperty("stub.balance", "0"));
            beans = amount(System.getProperty("stub.beans", "0"));
        }
    }

    static class Red {
        String id, sender, message;
        int isavg, type, number;
        BigDecimal total;
        final List<BigDecimal> shares = new ArrayList<>();
        final List<Map<String, Object>> taken = new ArrayList<>();
    }

    private final Map<String, Wallet> wallets = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Red> redPackets = new HashMap<>();
    /** Alipay orders by id: userId, totalPay, type, orderId (shop), paid, used. */
    private final Map<String, Map<String, Object>> payOrders = new HashMap<>();
    /** Shop orders by id: userId, total, paid. */
    private final Map<String, Map<String, Object>> shopOrders = new HashMap<>();
    private int nextId = 1;

    static void register(StubServer server) {
        PayApi pay = new PayApi();
        current = pay;
        pay.routes(server);
    }

    /** Test hook (the Alipay notify): marks an app/pay order paid and credits what it bought. */
    public static void markPaid(String orderId) {
        PayApi pay = current;
        synchronized (pay) {
            Map<String, Object> order = pay.payOrders.get(orderId);
            if (order == null || Boolean.TRUE.equals(order.get("paid"))) {
                return;
            }
            order.put("paid", true);
            Wallet w = pay.wallet((String) order.get("userId"));
            BigDecimal total = (BigDecimal) order.get("totalPay");
            if ("1".equals(order.get("type"))) {
                w.money = w.money.add(total);
                pay.record(w, "充值", 0, 0, total);
            } else if ("2".equals(order.get("type"))) {
                BigDecimal beans = total.multiply(beanRate()).setScale(2, RoundingMode.DOWN);
                w.beans = w.beans.add(beans);
                pay.record(w, "充值", 1, 0, beans);
            }
        }
    }

    /** Test hook (the shop site): creates a shop order of userId and returns its id. */
    public static String addShopOrder(String userId, String total) {
        PayApi pay = current;
        synchronized (pay) {
            String id = String.valueOf(pay.nextId++);
            Map<String, Object> order = new HashMap<>();
            order.put("userId", userId);
            order.put("total", amount(total));
            order.put("paid", false);
            pay.shopOrders.put(id, order);
            return id;
        }
    }

    private void route(StubServer server, String key, StubServer.Route route) {
        server.route(key, request -> {
            synchronized (this) {
                return route.handle(request);
            }
        });
    }

    private void routes(StubServer server) {
        route(server, "users/login", r -> {
            String uid = r.param("userId");
            if (uid == null || uid.isEmpty()) {
                return status(1, "缺少userId", null);
            }
            wallet(uid);
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, uid);
            r.setCookie(COOKIE, token);
            return status(0, "登录成功", null);
        });
        route(server, "payment", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return status(1002, "请先登录", null);
            }
            return w.password == null ? status(0, "未设置支付密码", null) : status(1, "已设置支付密码", null);
        });
        route(server, "payment/*", r -> {
            if (caller(r) == null) {
                return status(1002, "请先登录", null);
            }
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            return wallets.containsKey(id) ? status(0, "ok", null) : status(1, "收款用户不存在", null);
        });
        route(server, "payment/myBalance", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return status(1002, "请先登录", null);
            }
            FinancingApi.settle(this, w);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userId", Long.parseLong(w.userId));
            data.put("bean", w.beans);
            data.put("myshouyi", w.shouyi);
            data.put("totalMoney", w.money);
            data.put("totalShouyi", w.shouyi);
            return status(0, "ok", data);
        });
        route(server, "payment/password", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return status(1002, "请先登录", null);
            }
            String error = checkPassword(w, r.param("payPassword"));
            return error == null ? status(0, "密码正确", null) : status(1, error, null);
        });
        route(server, "payment/newpassword", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return status(1002, "请先登录", null);
            }
            String pwd = r.param("payPassword");
            if (pwd == null || pwd.isEmpty()) {
                return status(1, "密码不能为空", null);
            }
            w.password = pwd;
            return status(0, "支付密码设置成功", null);
        });
        route(server, "payment/beans", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return status(1002, "请先登录", null);
            }
            String error = checkPassword(w, r.param("password"));
            BigDecimal beans = amount(r.param("beans"));
            if (error == null && beans.signum() <= 0) {
                error = "请输入正确数量";
            }
            BigDecimal cost = beans.divide(beanRate(), 2, RoundingMode.UP);
            if (error == null && w.money.compareTo(cost) < 0) {
                error = "余额不足";
            }
            if (error != null) {
                return status(1, error, null);
            }
            w.money = w.money.subtract(cost);
            w.beans = w.beans.add(beans);
            record(w, "余额充值积分", 0, 1, cost);
            record(w, "余额充值积分", 1, 0, beans);
            return status(0, "充值成功", null);
        });
        route(server, "cardMessage/cardMessages", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return status(1002, "请先登录", null);
            }
            if ("GET".equals(r.method)) {
                return status(0, "ok", page(w.cards, r));
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("cardMessageId", nextId++);
            card.put("cardMessageName", r.param("cardMessageName"));
            card.put("cardMessageType", Integer.parseInt(r.param("cardMessageType")));
            card.put("cardMessageAddress", r.param("cardMessageAddress"));
            card.put("cardMessageNo", r.param("cardMessageNo"));
            card.put("userId", w.userId);
            w.cards.add(card);
            return status(0, "添加成功", null);
        });
        route(server, "cardMessage/cardMessages/*", r -> {
            int id = Integer.parseInt(r.path.substring(r.path.lastIndexOf('/') + 1));
            Wallet w = caller(r);
            for (Wallet owner : wallets.values()) {
                for (Map<String, Object> card : owner.cards) {
                    if (card.get("cardMessageId").equals(id)) {
                        // 没有会话时只认已登录过的卡主本人
                        if (w != owner && (w != null || r.cookies.containsKey(COOKIE) || !sessions.containsValue(owner.userId))) {
                            return w == null ? status(1002, "请先登录", null) : status(1, "无权删除", null);
                        }
                        owner.cards.remove(card);
                        return status(0, "删除成功", null);
                    }
                }
            }
            return status(1, "账户不存在", null);
        });
        route(server, "takeMoney/takeMoneys", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return status(1002, "请先登录", null);
            }
            String error = checkPassword(w, r.param("password"));
            boolean ownCard = false;
            for (Map<String, Object> card : w.cards) {
                ownCard |= String.valueOf(card.get("cardMessageId")).equals(r.param("cardMessageId"));
            }
            BigDecimal sum = amount(r.param("takeMoneySum"));
            // 类型0扣提现金额的1‰手续费
            BigDecimal fee = "0".equals(r.param("takeMoneyType"))
                    ? sum.divide(new BigDecimal(1000), 2, RoundingMode.UP) : BigDecimal.ZERO;
            if (error == null && !ownCard) {
                error = "请选择银行卡";
            } else if (error == null && sum.signum() <= 0) {
                error = "请输入正确金额";
            } else if (error == null && w.money.compareTo(sum.add(fee)) < 0) {
                error = "余额不足";
            }
            if (error != null) {
                return status(1, error, null);
            }
            w.money = w.money.subtract(sum.add(fee));
            record(w, "提现", 0, 1, sum.add(fee));
            return status(0, "提现申请已提交", null);
        });
        route(server, "transfer/send", this::transfer);
        route(server, "reds/send", this::sendRed);
        route(server, "reds/open", r -> {
            Wallet w = caller(r);
            Red red = redPackets.get(r.param("rid"));
            if (w == null || red == null) {
                return w == null ? code(1002, "请先登录", null) : code(1, "红包不存在", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isget", share(red, w.userId) == null && red.taken.size() < red.number ? 0 : 1);
            data.put("isavg", red.isavg);
            return code(0, "ok", data);
        });
        route(server, "reds/get", r -> {
            Wallet w = caller(r);
            Red red = redPackets.get(r.param("rid"));
            if (w == null || red == null) {
                return w == null ? code(1002, "请先登录", null) : code(1, "红包不存在", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if (share(red, w.userId) != null || red.taken.size() >= red.number) {
                data.put("isget", 1);
                return code(0, red.taken.size() >= red.number ? "红包已领完" : "已领取过", data);
            }
            BigDecimal got = red.shares.get(red.taken.size());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userid", w.userId);
            row.put("money", got);
            row.put("createTimeFmt", now());
            red.taken.add(row);
            if (red.type == 1) {
                w.money = w.money.add(got);
            } else {
                w.beans = w.beans.add(got);
            }
            redRecord(w, red, 1, got);
            record(w, "领红包", red.type == 1 ? 0 : 1, 0, got);
            data.put("isget", 0);
            data.put("money", got);
            return code(0, "领取成功", data);
        });
        route(server, "reds/detail", r -> {
            Wallet w = caller(r);
            Red red = redPackets.get(r.param("rid"));
            if (w == null || red == null) {
                return w == null ? code(1002, "请先登录", null) : code(1, "红包不存在", null);
            }
            BigDecimal used = BigDecimal.ZERO.setScale(2);
            for (Map<String, Object> row : red.taken) {
                used = used.add((BigDecimal) row.get("money"));
            }
            BigDecimal mine = share(red, w.userId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userid", red.sender);
            data.put("message", red.message);
            data.put("total", mine == null ? "" : mine.toPlainString());
            data.put("usenumber", red.taken.size());
            data.put("number", red.number);
            data.put("usemoney", used);
            data.put("money", red.total);
            data.put("type", red.type);
            data.put("recordlist", red.taken);
            return code(0, "ok", data);
        });
        route(server, "records/transaction", r -> records(r, "transactions"));
        route(server, "records/transfer", r -> records(r, "transfers"));
        route(server, "records/reds", r -> records(r, "reds"));
        route(server, "records/income", r -> records(r, "incomes"));
        route(server, "app/pay", r -> {
            Wallet w = caller(r);
            if (w == null) {
                return code(1002, "请先登录", null);
            }
            BigDecimal total = amount(r.param("totalPay"));
            if (total.signum() <= 0) {
                return code(1, "金额不正确", null);
            }
            String id = "A" + (nextId++);
            Map<String, Object> order = new HashMap<>();
            order.put("userId", w.userId);
            order.put("totalPay", total);
            order.put("type", r.param("type"));
            order.put("orderId", r.param("orderId"));
            order.put("paid", false);
            payOrders.put(id, order);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payInfo", "out_trade_no=\"" + id + "\"&total_fee=\"" + total.toPlainString()
                    + "\"&subject=\"type" + r.param("type") + "\"");
            return code(0, "ok", data);
        });
        route(server, "order/orders/*", r -> {
            Wallet w = caller(r);
            Map<String, Object> order = shopOrders.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (w == null || order == null || !w.userId.equals(order.get("userId"))) {
                return w == null ? status(1002, "请先登录", null) : status(1, "订单不存在", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", ((BigDecimal) order.get("total")).toPlainString());
            data.put("paid", order.get("paid"));
            return status(0, "ok", data);
        });
        route(server, "order/payorders/*", r -> {
            Wallet w = caller(r);
            String orderId = r.path.substring(r.path.lastIndexOf('/') + 1);
            Map<String, Object> order = shopOrders.get(orderId);
            if (w == null || order == null || !w.userId.equals(order.get("userId"))) {
                return w == null ? status(1002, "请先登录", null) : status(1, "订单不存在", null);
            }
            if (Boolean.TRUE.equals(order.get("paid"))) {
                return status(1, "订单已支付", null);
            }
            BigDecimal total = (BigDecimal) order.get("total");
            if ("2".equals(r.param("paypattern"))) {
                // 支付宝付款：须有本订单已付的支付宝订单
                Map<String, Object> paid = paidOrder(w.userId, "3", orderId, total);
                if (paid == null) {
                    return status(1, "未支付", null);
                }
                paid.put("used", true);
            } else {
                String error = checkPassword(w, r.param("pwd"));
                if (error == null && w.money.compareTo(total) < 0) {
                    error = "余额不足";
                }
                if (error != null) {
                    return status(1, error, null);
                }
                w.money = w.money.subtract(total);
                record(w, "消费", 0, 1, total);
            }
            order.put("paid", true);
            return status(0, "支付成功", null);
        });
    }

    private Object transfer(StubServer.Request r) {
        Wallet w = caller(r);
        if (w == null) {
            return code(1002, "请先登录", null);
        }
        Wallet to = wallets.get(r.param("reUserId"));
        int type = Integer.parseInt(r.param("type"));
        BigDecimal money = amount(r.param("money"));
        boolean alipay = "1".equals(r.param("payType"));
        Map<String, Object> order = null;
        String error = null;
        if (to == null) {
            error = "收款用户不存在";
        } else if (to == w) {
            error = "不支持给自己转账";
        } else if (money.signum() <= 0) {
            error = "请输入正确金额";
        } else if (alipay) {
            // 支付宝转账：钱来自一笔已付的支付宝订单（type 5）
            order = paidOrder(w.userId, "5", null, money);
            error = order == null ? "未支付" : null;
        } else {
            error = checkPassword(w, r.param("payPassword"));
            if (error == null && (type == 1 ? w.money : w.beans).compareTo(money) < 0) {
                error = type == 1 ? "余额不足" : "积分不足";
            }
        }
        if (error != null) {
            return code(1, error, null);
        }
        if (order != null) {
            order.put("used", true);
        } else if (type == 1) {
            w.money = w.money.subtract(money);
        } else {
            w.beans = w.beans.subtract(money);
        }
        if (type == 1) {
            to.money = to.money.add(money);
        } else {
            to.beans = to.beans.add(money);
        }
        String id = String.valueOf(nextId++);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("type", type);
        row.put("money", type == 1 ? money : BigDecimal.ZERO);
        row.put("bean", type == 1 ? BigDecimal.ZERO : money);
        row.put("message", r.param("message"));
        row.put("userId", w.userId);
        row.put("reUserId", to.userId);
        row.put("createTimeFmt", now());
        w.transfers.add(0, row);
        if (order == null) {
            record(w, "转账", type == 1 ? 0 : 1, 1, money);
        }
        record(to, "转账", type == 1 ? 0 : 1, 0, money);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("type", type);
        data.put("money", money.toPlainString());
        data.put("message", r.param("message"));
        return code(0, "转账成功", data);
    }

    private Object sendRed(StubServer.Request r) {
        Wallet w = caller(r);
        if (w == null) {
            return code(1002, "请先登录", null);
        }
        int type = Integer.parseInt(r.param("type"));
        int num = Integer.parseInt(r.param("num"));
        BigDecimal total = amount(r.param("money"));
        long cents = total.movePointRight(2).longValue();
        String error = checkPassword(w, r.param("payPassword"));
        if (error == null && (num < 1 || cents < num)) {
            error = "单个红包金额不能少于0.01";
        } else if (error == null && (type == 1 ? w.money : w.beans).compareTo(total) < 0) {
            error = type == 1 ? "余额不足" : "积分不足";
        }
        if (error != null) {
            return code(1, error, null);
        }
        if (type == 1) {
            w.money = w.money.subtract(total);
        } else {
            w.beans = w.beans.subtract(total);
        }
        Red red = new Red();
        red.id = String.valueOf(nextId++);
        red.sender = w.userId;
        red.message = r.param("message");
        red.isavg = Integer.parseInt(r.param("isavg"));
        red.type = type;
        red.number = num;
        red.total = total;
        // 拼手气（isavg 1）每份至少0.01，其余随机分；普通红包均分，余数给前几份
        long[] parts = new long[num];
        long left = cents;
        for (int i = 0; i < num; i++) {
            parts[i] = red.isavg == 1 ? 1 : cents / num + (i < cents % num ? 1 : 0);
            left -= parts[i];
        }
        while (red.isavg == 1 && left > 0) {
            long add = 1 + (long) (RANDOM.nextDouble() * Math.min(left, 2 * cents / num));
            parts[RANDOM.nextInt(num)] += Math.min(add, left);
            left -= Math.min(add, left);
        }
        for (long part : parts) {
            red.shares.add(BigDecimal.valueOf(part, 2));
        }
        redPackets.put(red.id, red);
        redRecord(w, red, 0, total);
        record(w, "发红包", type == 1 ? 0 : 1, 1, total);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", red.id);
        data.put("message", red.message);
        data.put("isavg", red.isavg);
        data.put("type", type);
        return code(0, "发送成功", data);
    }

    /** One page of a record list, newest first, limited to [start, end) when given. */
    private Object records(StubServer.Request r, String list) {
        Wallet w = caller(r);
        if (w == null) {
            return status(1002, "请先登录", null);
        }
        FinancingApi.settle(this, w);
        List<Map<String, Object>> rows = "transactions".equals(list) ? w.transactions
                : "transfers".equals(list) ? w.transfers : "reds".equals(list) ? w.reds : w.incomes;
        String start = r.param("start"), end = r.param("end"), type = r.param("type");
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            String time = String.valueOf(row.containsKey("createTimeFmt") ? row.get("createTimeFmt") : row.get("incometimeFmt"));
            if ((start == null || time.compareTo(start) >= 0) && (end == null || time.compareTo(end) < 0)
                    && (type == null || type.equals(String.valueOf(row.get("type"))))) {
                picked.add(row);
            }
        }
        return status(0, "ok", page(picked, r));
    }

    /** {"list":[...]} holding page `page` (1-based; 0 counts as 1) of `rows` rows. */
    private static Map<String, Object> page(List<Map<String, Object>> all, StubServer.Request r) {
        int rows = r.param("rows") == null ? 20 : Integer.parseInt(r.param("rows"));
        int page = r.param("page") == null ? 1 : Math.max(1, Integer.parseInt(r.param("page")));
        int from = Math.min(all.size(), (page - 1) * rows);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows))));
        return data;
    }

    /** A paid, unused Alipay order of userId with this type, amount and (for shop orders) order id. */
    private Map<String, Object> paidOrder(String userId, String type, String orderId, BigDecimal total) {
        for (Map<String, Object> order : payOrders.values()) {
            if (userId.equals(order.get("userId")) && type.equals(order.get("type")) && Boolean.TRUE.equals(order.get("paid"))
                    && !Boolean.TRUE.equals(order.get("used")) && total.compareTo((BigDecimal) order.get("totalPay")) == 0
                    && (orderId == null || orderId.equals(order.get("orderId")))) {
                return order;
            }
        }
        return null;
    }

    /**
     * The calling wallet: the session cookie's user (a userId/userid parameter must then name the same
     * user), else the user named by userId/userid if that user has logged in; null means 1002.
     */
    Wallet caller(StubServer.Request r) {
        String uid = r.param("userId") != null ? r.param("userId") : r.param("userid");
        String token = r.cookies.get(COOKIE);
        String user = token == null ? null : sessions.get(token);
        if (user == null) {
            user = uid != null && sessions.containsValue(uid) ? uid : null;
        } else if (uid != null && !uid.equals(user)) {
            user = null;
        }
        return user == null ? null : wallets.get(user);
    }

    Wallet wallet(String userId) {
        Wallet w = wallets.get(userId);
        if (w == null) {
            w = new Wallet(userId);
            wallets.put(userId, w);
        }
        return w;
    }

    /** null when the pay password (upper-case MD5 hex; compared ignoring case) matches, else the message. */
    static String checkPassword(Wallet w, String pwd) {
        if (w.password == null) {
            return "请先设置支付密码";
        }
        return w.password.equalsIgnoreCase(pwd) ? null : "密码错误";
    }

    /** A transaction record: type 0 cash / 1 points, reType 0 income / 1 expense; the amount is in money. */
    void record(Wallet w, String remark, int type, int reType, BigDecimal amount) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("remark", remark);
        row.put("type", type);
        row.put("reType", reType);
        row.put("money", amount);
        row.put("bean", type == 1 ? amount : BigDecimal.ZERO);
        row.put("createTimeFmt", now());
        w.transactions.add(0, row);
    }

    /** A red packet record: type 0 sent, 1 grabbed, 2 returned; redtype 1 cash / 2 points. */
    private static void redRecord(Wallet w, Red red, int type, BigDecimal amount) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", red.id);
        row.put("type", type);
        row.put("redtype", red.type);
        row.put("money", red.type == 1 ? amount : BigDecimal.ZERO);
        row.put("bean", red.type == 1 ? BigDecimal.ZERO : amount);
        row.put("createTimeFmt", now());
        w.reds.add(0, row);
    }

    private static BigDecimal share(Red red, String userId) {
        for (Map<String, Object> row : red.taken) {
            if (userId.equals(row.get("userid"))) {
                return (BigDecimal) row.get("money");
            }
        }
        return null;
    }

    private static Map<String, Object> status(int status, String msg, Object data) {
        return envelope("status", status, msg, data);
    }

    private static Map<String, Object> code(int code, String msg, Object data) {
        return envelope("code", code, msg, data);
    }

    private static Map<String, Object> envelope(String key, int value, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, value);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    /** An amount as sent (the text of an EditText); anything not a number counts as 0. */
    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.DOWN);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    private static BigDecimal beanRate() {
        return new BigDecimal(System.getProperty("stub.beanRate", "1"));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
