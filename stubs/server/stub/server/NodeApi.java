package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's "node" REST backend (ApiUrl.HOST, .../api/...): accounts and SMS codes, profiles,
 * friends, groups, favourites, sticker lists, sensitive words, moments ("circles"), system settings and feedback,
 * kept in memory. Every reply is {"ResponseCode":10000,"ResponseMessage":..,"ResponseData":..}; after
 * login each call must carry the userid + tokenid pair from user/login (else 10009).
 * Accounts: UserId is an int from 10001 up (also the IM user name), LoginName is the phone; GroupId is
 * a numeric string from 200001 up, never given twice in one JVM (a device keeps the groups it saw, and
 * user ids start again with each server). SMS codes are random; a test reads them with lastCode(phone).
 */
public class NodeApi {

    /** 一个需要登录的接口 */
    interface Authed {
        Object handle(StubServer.Request req, User me) throws Exception;
    }

    /** 资料里可由 updatemydetail 修改的字段，名称与应答字段相同 */
    static final List<String> PROFILE_KEYS = Arrays.asList("LoginName", "NickName", "FaceName", "Sex", "Country",
            "Province", "City", "Email", "Address", "Signature", "CircleBackground", "Fxid");

    static class User {
        int id;
        String password;
        String token;
        int version = 1;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final Set<Integer> friends = new LinkedHashSet<>();
        final List<Map<String, Object>> favs = new ArrayList<>();
        final List<Map<String, Object>> emotions = new ArrayList<>();
        int picVersion;
    }

    /** 我对某个好友的设置：备注、朋友圈权限 */
    static class Relation {
        String comment = "";
        int myCircle;
        int himCircle;
        int version;
    }

    static class Group {
        String id;
        String name = "";
        String notice = "";
        int owner;
        int version = 1;
        /** 成员 id → 群昵称 */
        final Map<Integer, String> members = new LinkedHashMap<>();
        final Map<Integer, Integer> memberVersions = new HashMap<>();
    }

    private static volatile NodeApi current;
    /** 群的创建与成员变化经 IM 中继告知各成员（如真实后端通知 IM 云） */
    private StubServer server;

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Relation> relations = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Set<String> storedEmotions = new HashSet<>();
    private final List<Map<String, Object>> circles = new ArrayList<>();
    private final List<String[]> invitations = new ArrayList<>();
    private int nextUserId = 10001;
    private static int nextGroupId = 200001;
    private int nextId = 1;

    /** 敏感词、第三方服务、开机广告与安卓版本：服务端配置，启动命令或测试可填写 */
    public final List<String> sensitiveWords = new ArrayList<>();
    public final List<Map<String, Object>> thirdServices = new ArrayList<>();
    public final List<Map<String, Object>> adverts = new ArrayList<>();
    public final Map<String, Object> androidRelease = new LinkedHashMap<>();
    /** 收到的意见反馈（sendFaceback，HTConstant.HOST 下的接口）：UserId 与 Content */
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();

    public static NodeApi register(StubServer server) {
        NodeApi api = new NodeApi();
        api.server = server;
        api.androidRelease.put("Version", 0);
        api.androidRelease.put("DownloadUrl", "");
        api.androidRelease.put("MD5", "");
        api.routes(server);
        current = api;
        return api;
    }

    /** The node API of the last server made by StubServer.create(). */
    public static NodeApi current() {
        return current;
    }

    /** The last SMS code the server issued for this phone (any action), or null. */
    public static String lastCode(String phone) {
        synchronized (current) {
            return current.lastCodes.get(phone);
        }
    }

    /** Member ids of a group (owner first), empty when there is no such group. */
    public static List<String> groupMembers(String groupId) {
        synchronized (current) {
            Group g = current.groups.get(groupId);
            List<String> ids = new ArrayList<>();
            if (g != null) {
                for (int id : g.members.keySet()) {
                    ids.add(String.valueOf(id));
                }
            }
            return ids;
        }
    }

    private void open(StubServer server, String key, StubServer.Route route) {
        server.route(key, req -> {
            // 在锁内转成文本，发送时不再读取存储
            synchronized (this) {
                return JSON.toJSONString(route.handle(req));
            }
        });
    }

    private void authed(StubServer server, String key, Authed route) {
        open(server, key, req -> {
            User me = users.get(toInt(req.param("userid")));
            if (me == null || me.token == null || !me.token.equals(req.param("tokenid"))) {
                return fail(10009, "登录已失效，请重新登录");
            }
            return route.handle(req, me);
        });
    }

    private void routes(StubServer s) {
        open(s, "user/getcode", this::getCode);
        open(s, "user/checkcode", this::checkCode);
        open(s, "user/register", this::registerUser);
        open(s, "user/login", this::login);
        open(s, "user/find", this::find);
        open(s, "user/advertising", req -> ok(list("DataList", adverts)));
        open(s, "system/android", req -> ok(androidRelease));
        authed(s, "system/thirdservice", (req, me) -> ok(list("DataList", thirdServices)));
        authed(s, "msg/getsensitivewords", (req, me) -> ok(list("Words", sensitiveWords)));
        authed(s, "sendFaceback", (req, me) -> {
            feedbacks.add(map("UserId", me.id, "Content", req.param("content")));
            return ok(null);
        });
        authed(s, "user/getmydetail", this::myDetail);
        authed(s, "user/updatemydetail", this::updateMyDetail);
        authed(s, "user/invite", (req, me) -> {
            invitations.add(new String[]{req.param("fromphone"), req.param("tophone")});
            return ok(null);
        });
        authed(s, "user/getfriendids", this::friendIds);
        authed(s, "user/getfriendslist", this::friendVersions);
        authed(s, "user/getfriendsdetail", this::friendDetails);
        authed(s, "search/searchfriend", this::search);
        authed(s, "search/retrieve", this::match);
        authed(s, "user/setfriendcomment", this::friendComment);
        authed(s, "user/handlefriend", this::handleFriend);
        authed(s, "circle/circleavailable", this::circlePermission);
        authed(s, "group/creategroup", this::createGroup);
        authed(s, "group/quitgroup", this::quitGroup);
        authed(s, "group/getgrouplist", this::groupList);
        authed(s, "group/getgroupinfo", this::groupInfo);
        authed(s, "group/invitegroup", this::applyGroup);
        authed(s, "group/handleuser", this::handleGroupUser);
        authed(s, "group/getgroupuserlist", this::groupUserVersions);
        authed(s, "group/getgroupuserdetail", this::groupUserDetails);
        authed(s, "group/updategroupname", this::groupName);
        authed(s, "group/updatenotice", this::groupNotice);
        authed(s, "group/updatemycomment", this::groupMyComment);
        authed(s, "msg/collectmsg", this::collect);
        authed(s, "msg/getcollectmsg", (req, me) -> ok(list("DataList", me.favs)));
        authed(s, "msg/deletecollectmsg", this::deleteCollect);
        authed(s, "upload/checkimage", (req, me) ->
                ok(map("IsNotExist", storedEmotions.contains(req.param("md5")) ? 0 : 1)));
        authed(s, "upload/addimage", this::addEmotion);
        authed(s, "upload/getimage", (req, me) -> ok(list("DataList", me.emotions)));
        authed(s, "upload/getpicversion", (req, me) -> ok(map("PicVersion", me.picVersion)));
        authed(s, "circle/handlemycircle", this::handleCircle);
        authed(s, "circle/getcircles", this::circleList);
        authed(s, "circle/getfriendcircle", this::friendCircles);
        authed(s, "circle/agreecircle", this::agreeCircle);
        authed(s, "circle/disscusscircle", this::discussCircle);
    }

    // ---------------------------------------------------------------- 注册、登录、验证码

    private Object getCode(StubServer.Request req) {
        String phone = req.param("mobilenum");
        String action = req.param("action");
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail(-2, "手机号格式不正确");
        }
        boolean exists = byLoginName(phone) != null;
        if (("0".equals(action) || "1".equals(action)) && exists) {
            return fail(1024, "手机号已被注册");
        }
        if (("2".equals(action) || "3".equals(action)) && !exists) {
            return fail(1025, "手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + action, code);
        lastCodes.put(phone, code);
        // The code is only written to standard output here, and a test reads it back with
        // lastCode. No text message goes to the phone, unlike a real SMS verification service,
        // which delivers the code to the handset.
        System.out.println("NodeApi: SMS code for " + phone + " (action " + action + "): " + code);
        return ok(null);
    }

    private Object checkCode(StubServer.Request req) {
        String key = req.param("mobilenum") + "/" + req.param("action");
        String code = codes.get(key);
        if (code == null || !code.equals(req.param("vertifycode"))) {
            return fail(1026, "验证码错误");
        }
        codes.remove(key);
        verified.add(key);
        return ok(null);
    }

    private Object registerUser(StubServer.Request req) {
        String phone = req.param("mobilenum");
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail(-2, "手机号格式不正确");
        }
        if (byLoginName(phone) != null) {
            return fail(1024, "手机号已被注册");
        }
        String code = codes.get(phone + "/0");
        if (code == null || !code.equals(req.param("vertifycode"))) {
            return fail(1026, "验证码错误");
        }
        codes.remove(phone + "/0");
        User u = new User();
        u.id = nextUserId++;
        u.password = req.param("password");
        u.token = newToken();
        for (String key : PROFILE_KEYS) {
            u.profile.put(key, "");
        }
        u.profile.put("LoginName", phone);
        String nick = req.param("NickName");
        u.profile.put("NickName", nick == null || nick.isEmpty() ? phone : nick);
        if (req.param("FaceName") != null) {
            u.profile.put("FaceName", req.param("FaceName"));
        }
        u.profile.put("UserLevel", 0);
        u.profile.put("IsStu", 0);
        users.put(u.id, u);
        return ok(map("UserId", u.id, "TokenId", u.token, "FaceName", u.profile.get("FaceName"), "NickName", u.profile.get("NickName"), "Version", u.version));
    }

    private Object login(StubServer.Request req) {
        String name = req.param("userid");
        User u = users.get(toInt(name));
        if (u == null) {
            u = byLoginName(name);
        }
        if (u == null) {
            return fail(-1, "用户不存在");
        }
        if (u.password == null || !u.password.equalsIgnoreCase(req.param("password"))) {
            return fail(-2, "密码错误");
        }
        u.token = newToken();
        return ok(map("UserId", u.id, "TokenId", u.token, "FaceName", u.profile.get("FaceName"),
                "NickName", u.profile.get("NickName"), "Version", u.version, "IsStu", u.profile.get("IsStu")));
    }

    private Object find(StubServer.Request req) {
        String phone = req.param("mobilenum");
        User u = byLoginName(phone);
        if (u == null) {
            return fail(1025, "手机号未注册");
        }
        if (!verified.remove(phone + "/2") && !verified.remove(phone + "/3")) {
            return fail(1026, "请先验证手机号");
        }
        u.password = req.param("password");
        return ok(null);
    }

    // ---------------------------------------------------------------- 我的资料

    private Object myDetail(StubServer.Request req, User me) {
        Map<String, Object> d = new LinkedHashMap<>(me.profile);
        d.put("UserId", me.id);
        d.put("Version", me.version);
        return ok(list("DataList", Arrays.asList(d)));
    }

    private Object updateMyDetail(StubServer.Request req, User me) {
        String phone = req.param("LoginName");
        if (phone != null && byLoginName(phone) != null && byLoginName(phone) != me) {
            return fail(1024, "手机号已被注册");
        }
        for (String key : PROFILE_KEYS) {
            if (req.param(key) != null) {
                me.profile.put(key, req.param(key));
            }
        }
        me.version++;
        return ok(null);
    }

    // ---------------------------------------------------------------- 好友

    private Object friendIds(StubServer.Request req, User me) {
        List<String> ids = new ArrayList<>();
        for (int id : me.friends) {
            ids.add(String.valueOf(id));
        }
        return ok(list("DataList", ids));
    }

    private Object friendVersions(StubServer.Request req, User me) {
        List<Object> out = new ArrayList<>();
        for (int id : ids(req.param("friends"))) {
            if (me.friends.contains(id)) {
                out.add(map("FriendId", id, "Version", users.get(id).version + relation(me.id, id).version));
            }
        }
        return ok(list("DataList", out));
    }

    private Object friendDetails(StubServer.Request req, User me) {
        List<Object> out = new ArrayList<>();
        for (int id : ids(req.param("friends"))) {
            User u = users.get(id);
            if (u != null) {
                Relation r = relation(me.id, id);
                Map<String, Object> d = details(u, r);
                d.put("FriendComment", r.comment);
                d.put("NoDisturb", 0);
                out.add(d);
            }
        }
        return ok(list("DataList", out));
    }

    private Object search(StubServer.Request req, User me) {
        String text = req.param("friendstr");
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (text != null && !text.isEmpty() && (String.valueOf(u.id).equals(text)
                    || text.equals(u.profile.get("LoginName")) || text.equals(u.profile.get("Fxid")))) {
                out.add(contactInfo(me, u));
            }
        }
        return ok(list("DataList", out));
    }

    private Object match(StubServer.Request req, User me) {
        Set<String> phones = new HashSet<>(Arrays.asList(String.valueOf(req.param("friendstr")).split("[/,]")));
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (phones.contains(u.profile.get("LoginName"))) {
                out.add(contactInfo(me, u));
            }
        }
        return ok(list("DataList", out));
    }

    private Object friendComment(StubServer.Request req, User me) {
        User friend = users.get(toInt(req.param("friendid")));
        if (friend == null) {
            return fail(10009, "用户不存在");
        }
        Relation r = relation(me.id, friend.id);
        r.comment = req.param("comment") == null ? "" : req.param("comment");
        r.version++;
        return ok(null);
    }

    private Object handleFriend(StubServer.Request req, User me) {
        User friend = users.get(toInt(req.param("friendid")));
        if (friend == null || friend == me) {
            return fail(10009, "用户不存在");
        }
        if ("1".equals(req.param("action"))) {
            me.friends.remove(friend.id);
            friend.friends.remove(me.id);
        } else {
            me.friends.add(friend.id);
            friend.friends.add(me.id);
        }
        return ok(null);
    }

    private Object circlePermission(StubServer.Request req, User me) {
        User friend = users.get(toInt(req.param("friendid")));
        if (friend == null) {
            return fail(10009, "用户不存在");
        }
        Relation r = relation(me.id, friend.id);
        int value = toInt(req.param("circleavailable"));
        if ("1".equals(req.param("type"))) {
            r.himCircle = value;
        } else {
            r.myCircle = value;
        }
        r.version++;
        return ok(null);
    }

    // ---------------------------------------------------------------- 群组

    private Object createGroup(StubServer.Request req, User me) {
        Group g = new Group();
        g.id = String.valueOf(nextGroupId++);
        g.owner = me.id;
        g.members.put(me.id, "");
        for (int id : ids(req.param("memberstr"))) {
            if (users.containsKey(id)) {
                g.members.put(id, "");
            }
        }
        groups.put(g.id, g);
        List<String> others = new ArrayList<>();
        for (int id : g.members.keySet()) {
            if (id != me.id) {
                others.add(String.valueOf(id));
            }
        }
        ImRelay.of(server).createGroup(g.id, g.name, String.valueOf(me.id), others);
        return ok(map("GroupId", g.id));
    }

    private Object quitGroup(StubServer.Request req, User me) {
        Group g = groups.get(req.param("groupid"));
        if (g == null || !g.members.containsKey(me.id)) {
            return fail(10009, "群不存在");
        }
        if (g.owner == me.id) {
            groups.remove(g.id);
            ImRelay.of(server).destroyGroup(g.id);
        } else {
            g.members.remove(me.id);
            g.version++;
            ImRelay.of(server).removeMember(g.id, String.valueOf(me.id));
        }
        return ok(map("GroupId", g.id));
    }

    private Object groupList(StubServer.Request req, User me) {
        List<Object> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(me.id)) {
                Map<String, Object> d = groupInfo(g);
                d.put("GroupOwner", String.valueOf(g.owner));
                out.add(d);
            }
        }
        return ok(list("DataList", out));
    }

    private Object groupInfo(StubServer.Request req, User me) {
        Group g = groups.get(req.param("groupid"));
        return g == null ? fail(10009, "群不存在") : ok(map("GroupInfo", groupInfo(g)));
    }

    private Object applyGroup(StubServer.Request req, User me) {
        Group g = groups.get(req.param("groupid"));
        if (g == null) {
            return fail(10009, "群不存在");
        }
        if (!g.members.containsKey(me.id)) {
            g.members.put(me.id, "");
            g.version++;
            ImRelay.of(server).addMembers(g.id, null, Collections.singletonList(String.valueOf(me.id)));
        }
        return ok(null);
    }

    private Object handleGroupUser(StubServer.Request req, User me) {
        Group g = groups.get(req.param("groupid"));
        if (g == null || !g.members.containsKey(me.id)) {
            return fail(10009, "群不存在");
        }
        boolean remove = "1".equals(req.param("action"));
        if (remove && g.owner != me.id) {
            return fail(10009, "只有群主可以移除成员");
        }
        List<String> added = new ArrayList<>();
        for (int id : ids(req.param("friendid"))) {
            if (remove && id != g.owner) {
                g.members.remove(id);
                ImRelay.of(server).removeMember(g.id, String.valueOf(id));
            } else if (!remove && users.containsKey(id) && !g.members.containsKey(id)) {
                g.members.put(id, "");
                added.add(String.valueOf(id));
            }
        }
        ImRelay.of(server).addMembers(g.id, String.valueOf(me.id), added);
        g.version++;
        return ok(map("MemberId", req.param("friendid")));
    }

    private Object groupUserVersions(StubServer.Request req, User me) {
        Group g = groups.get(req.param("groupid"));
        List<Object> out = new ArrayList<>();
        // 群已解散时返回空表，客户端据此删除本地群；非成员也看得到成员（扫码入群前显示人数）
        if (g != null) {
            for (int id : g.members.keySet()) {
                out.add(map("FriendId", id, "Version", memberVersion(g, id)));
            }
        }
        return ok(list("DataList", out));
    }

    private Object groupUserDetails(StubServer.Request req, User me) {
        Group g = groups.get(req.param("groupid"));
        if (g == null) {
            return fail(10009, "群不存在");
        }
        List<Object> out = new ArrayList<>();
        for (int id : ids(req.param("friends"))) {
            if (g.members.containsKey(id)) {
                Map<String, Object> d = details(users.get(id), relation(me.id, id));
                d.put("Version", memberVersion(g, id));
                d.put("UserComment", g.members.get(id));
                out.add(d);
            }
        }
        Map<String, Object> data = map("GroupId", g.id);
        data.put("DataList", out);
        return ok(data);
    }

    private Object groupName(StubServer.Request req, User me) {
        Group g = memberGroup(req, me);
        if (g == null) {
            return fail(10009, "群不存在");
        }
        g.name = req.param("groupname");
        g.version++;
        ImRelay.of(server).renameGroup(g.id, g.name);
        return ok(map("GroupName", g.name));
    }

    private Object groupNotice(StubServer.Request req, User me) {
        Group g = memberGroup(req, me);
        if (g == null) {
            return fail(10009, "群不存在");
        }
        g.notice = req.param("notice");
        g.version++;
        return ok(null);
    }

    private Object groupMyComment(StubServer.Request req, User me) {
        Group g = memberGroup(req, me);
        if (g == null) {
            return fail(10009, "群不存在");
        }
        g.members.put(me.id, req.param("comment") == null ? "" : req.param("comment"));
        g.memberVersions.merge(me.id, 1, Integer::sum);
        return ok(null);
    }

    // ---------------------------------------------------------------- 收藏、表情

    private Object collect(StubServer.Request req, User me) {
        JSONArray items = JSON.parseArray(req.param("data"));
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject body = item.getJSONObject("body");
            String msgId = item.getString("msgId");
            me.favs.removeIf(f -> f.get("MsgGuid").equals(msgId));
            Map<String, Object> f = map("Id", String.valueOf(nextId++), "UserId", me.id);
            f.put("MsgGuid", msgId);
            f.put("MsgType", item.getIntValue("msgType"));
            f.put("MsgTime", item.getString("msgTime"));
            f.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            f.put("FromUser", toInt(item.getString("from")));
            f.put("ToUser", item.getString("to"));
            f.put("Content", body == null || body.getString("content") == null ? "" : body.getString("content"));
            f.put("Body", body == null ? "{}" : body.toJSONString());
            f.put("ChatType", item.getIntValue("chatType"));
            f.put("Ext", item.getJSONObject("ext") == null ? "{}" : item.getJSONObject("ext").toJSONString());
            me.favs.add(0, f);
        }
        return ok(null);
    }

    private Object deleteCollect(StubServer.Request req, User me) {
        // 客户端传的是消息 id（MsgGuid），也接受收藏 Id
        String id = req.param("id");
        boolean removed = me.favs.removeIf(f -> f.get("MsgGuid").equals(id) || f.get("Id").equals(id));
        return removed ? ok(null) : fail(10009, "收藏不存在");
    }

    private Object addEmotion(StubServer.Request req, User me) {
        String md5 = req.param("md5");
        me.emotions.removeIf(e -> e.get("MD5").equals(md5));
        me.emotions.add(map("MD5", md5, "PicName", req.param("picname") == null ? "" : req.param("picname")));
        storedEmotions.add(md5);
        me.picVersion++;
        return ok(null);
    }

    // ---------------------------------------------------------------- 朋友圈

    private Object handleCircle(StubServer.Request req, User me) {
        if ("1".equals(req.param("action"))) {
            Map<String, Object> c = circle(req.param("circleid"));
            if (c == null || !c.get("UserId").equals(me.id)) {
                return fail(-1, "动态不存在");
            }
            circles.remove(c);
            return ok(null);
        }
        Map<String, Object> c = map("CircleId", String.valueOf(nextId++), "UserId", me.id);
        c.put("NickName", me.profile.get("NickName"));
        c.put("FaceName", me.profile.get("FaceName"));
        c.put("Content", req.param("content") == null ? "" : req.param("content"));
        c.put("Images", req.param("images") == null ? "" : req.param("images"));
        c.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.put("AgreeData", new ArrayList<>());
        c.put("CommentData", new ArrayList<>());
        circles.add(0, c);
        return ok(map("CircleId", c.get("CircleId")));
    }

    private Object circleList(StubServer.Request req, User me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : circles) {
            if (canSee(me, (Integer) c.get("UserId"))) {
                out.add(c);
            }
        }
        return ok(list("DataList", out));
    }

    private Object friendCircles(StubServer.Request req, User me) {
        int friend = toInt(req.param("friendid"));
        List<Object> out = new ArrayList<>();
        if (canSee(me, friend)) {
            for (Map<String, Object> c : circles) {
                if (c.get("UserId").equals(friend)) {
                    out.add(c);
                }
            }
        }
        return ok(list("DataList", out));
    }

    @SuppressWarnings("unchecked")
    private Object agreeCircle(StubServer.Request req, User me) {
        Map<String, Object> c = circle(req.param("circleid"));
        if (c == null || !canSee(me, (Integer) c.get("UserId"))) {
            return fail(-1, "动态不存在");
        }
        List<Map<String, Object>> agrees = (List<Map<String, Object>>) c.get("AgreeData");
        agrees.removeIf(a -> a.get("UserId").equals(me.id));
        if (!"1".equals(req.param("action"))) {
            agrees.add(map("UserId", me.id, "NickName", me.profile.get("NickName")));
        }
        return ok(map("AgreeData", agrees));
    }

    @SuppressWarnings("unchecked")
    private Object discussCircle(StubServer.Request req, User me) {
        Map<String, Object> c = circle(req.param("circleid"));
        if (c == null || !canSee(me, (Integer) c.get("UserId"))) {
            return fail(-1, "动态不存在");
        }
        List<Map<String, Object>> comments = (List<Map<String, Object>>) c.get("CommentData");
        if ("1".equals(req.param("action"))) {
            String id = req.param("id");
            if (!comments.removeIf(m -> m.get("Id").equals(id) && (m.get("UserId").equals(me.id)
                    || c.get("UserId").equals(me.id)))) {
                return fail(-1, "评论不存在");
            }
        } else {
            Map<String, Object> m = map("Id", String.valueOf(nextId++), "UserId", me.id);
            m.put("NickName", me.profile.get("NickName"));
            m.put("TargetId", req.param("targetid") == null ? "" : req.param("targetid"));
            m.put("Comment", req.param("comment"));
            m.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            comments.add(m);
        }
        return ok(map("CommentData", comments));
    }

    /** 自己的动态总能看到；好友的动态在双方都没有关闭权限时可见 */
    private boolean canSee(User me, int author) {
        return author == me.id || me.friends.contains(author)
                && relation(author, me.id).myCircle == 0 && relation(me.id, author).himCircle == 0;
    }

    private Map<String, Object> circle(String id) {
        for (Map<String, Object> c : circles) {
            if (c.get("CircleId").equals(id)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 工具

    private User byLoginName(String name) {
        for (User u : users.values()) {
            if (u.profile.get("LoginName").equals(name)) {
                return u;
            }
        }
        return null;
    }

    private Relation relation(int me, int other) {
        return relations.computeIfAbsent(me + "/" + other, k -> new Relation());
    }

    private Group memberGroup(StubServer.Request req, User me) {
        Group g = groups.get(req.param("groupid"));
        return g != null && g.members.containsKey(me.id) ? g : null;
    }

    private int memberVersion(Group g, int id) {
        return users.get(id).version + g.memberVersions.getOrDefault(id, 0);
    }

    /** 资料加上我对他的朋友圈设置（好友详情与群成员详情共用） */
    private Map<String, Object> details(User u, Relation r) {
        Map<String, Object> d = new LinkedHashMap<>(u.profile);
        d.put("FriendId", u.id);
        d.put("MyCircleAvailable", r.myCircle);
        d.put("HimCircleAvailable", r.himCircle);
        d.put("Version", u.version + r.version);
        return d;
    }

    private Map<String, Object> contactInfo(User me, User u) {
        Relation r = relation(me.id, u.id);
        Map<String, Object> d = details(u, r);
        d.put("Version", String.valueOf(d.get("Version")));
        d.put("FriendComment", r.comment);
        return d;
    }

    private Map<String, Object> groupInfo(Group g) {
        Map<String, Object> d = map("GroupId", g.id, "GroupName", g.name);
        d.put("Version", g.version);
        d.put("GroupOwner", g.owner);
        d.put("GroupNotice", g.notice);
        d.put("Public", 0);
        d.put("Approval", 0);
        d.put("NoDisturb", 0);
        return d;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static List<Integer> ids(String joined) {
        List<Integer> ids = new ArrayList<>();
        if (joined != null) {
            for (String s : joined.split("/")) {
                if (!s.trim().isEmpty()) {
                    ids.add(toInt(s.trim()));
                }
            }
        }
        return ids;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> list(String key, List<?> items) {
        return map(key, new ArrayList<>(items));
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = map("ResponseCode", 10000, "ResponseMessage", "成功");
        reply.put("ResponseData", data == null ? new LinkedHashMap<>() : data);
        return reply;
    }

    static Map<String, Object> fail(int code, String message) {
        return map("ResponseCode", code, "ResponseMessage", message);
    }
}
