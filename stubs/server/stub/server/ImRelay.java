package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Hyphenate (Easemob) IM cloud, which can't be had here: the IM relay the
 * com.hyphenate stand-in client talks to (http://im.relay.example/im/..., routes "im/*").
 * Accounts are made at their first login (the password given then is the account's); each account
 * has an event queue that /im/poll long-polls (messages, commands, contact and group events), kept
 * while it is offline. A newer login of the same account pushes the older session out (code 206).
 * The IM server's admin removes an account with /im/admin/remove (user): the account and its queue
 * are gone, and its session gets the user-removed disconnect (code 207).
 * Contacts: add/accept/decline/delete and a blacklist (a blacklisted sender's messages are dropped).
 * Groups are made and changed by the app's own backend through the public methods below (as the
 * real backend does with the IM cloud); clients join, let applicants in and list their groups.
 * Attachments are uploaded to /im/upload and served from /im/file/{id} (the id percent-encoded in the URL).
 */
public class ImRelay {
    private static final String FILES = "http://im.relay.example/im/file/";
    private static final Map<StubServer, ImRelay> relays = Collections.synchronizedMap(new WeakHashMap<StubServer, ImRelay>());

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Tokens of the sessions whose account was removed. */
    private final Set<String> removed = ConcurrentHashMap.newKeySet();
    private final Map<String, BlockingQueue<JSONObject>> queues = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> invitations = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> blacklists = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> groups = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static void register(StubServer server) {
        ImRelay relay = new ImRelay();
        relays.put(server, relay);
        server.route("im/login", relay::login)
                .route("im/logout", relay::logout)
                .route("im/admin/remove", relay::remove)
                .route("im/poll", relay::poll)
                .route("im/send", relay::send)
                .route("im/upload", relay::upload)
                .route("im/file/*", r -> relay.files.get(java.net.URI.create(r.tail).getPath().substring("im/file/".length())))
                .route("im/contact/add", r -> relay.contact(r, "add"))
                .route("im/contact/accept", r -> relay.contact(r, "accept"))
                .route("im/contact/decline", r -> relay.contact(r, "decline"))
                .route("im/contact/delete", r -> relay.contact(r, "delete"))
                .route("im/blacklist/add", r -> relay.blacklist(r, true))
                .route("im/blacklist/remove", r -> relay.blacklist(r, false))
                .route("im/blacklist", relay::blacklist)
                .route("im/groups", relay::groups)
                .route("im/group/join", r -> relay.join(r, false))
                .route("im/group/accept", r -> relay.join(r, true))
                .route("im/group/decline", relay::decline);
    }

    /** The relay of a server, for the backend parts that create and change groups. */
    public static ImRelay of(StubServer server) {
        return relays.get(server);
    }

    private static JSONObject ok() {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        return reply;
    }

    private static JSONObject error(int code, String text) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("error", text);
        return reply;
    }

    private static JSONObject event(String kind, String call, Object... pairs) {
        JSONObject event = new JSONObject();
        event.put("kind", kind);
        event.put("call", call);
        for (int i = 0; i < pairs.length; i += 2) {
            event.put((String) pairs[i], pairs[i + 1]);
        }
        return event;
    }

    private void push(String user, JSONObject event) {
        queues.computeIfAbsent(user, u -> new LinkedBlockingQueue<>()).add(event);
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }

    /** The account of a live session, or null. */
    private String user(StubServer.Request r) {
        String token = r.param("token");
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(token)) {
                return e.getKey();
            }
        }
        return null;
    }

    private Object login(StubServer.Request r) {
        String user = r.param("user");
        String password = r.param("password");
        if (user == null || user.isEmpty()) {
            return error(101, "user name is empty");
        }
        if (!passwords.computeIfAbsent(user, u -> password).equals(password)) {
            return error(202, "wrong password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(user, token);
        JSONObject reply = ok();
        reply.put("token", token);
        return reply;
    }

    private Object logout(StubServer.Request r) {
        String user = user(r);
        if (user != null) {
            sessions.remove(user);
        }
        return ok();
    }

    /** The admin's removal of an account: its password, session and waiting events are gone. */
    private Object remove(StubServer.Request r) {
        String user = r.param("user");
        passwords.remove(user);
        queues.remove(user);
        String token = sessions.remove(user);
        if (token != null) {
            removed.add(token);
        }
        return ok();
    }

    /** Why a token has no session: its account was removed (207), or it logged out or in elsewhere (206). */
    private JSONObject ended(StubServer.Request r) {
        return removed.contains(r.param("token")) ? error(207, "user removed")
                : error(206, "session ended or logged in elsewhere");
    }

    /** Waits up to 20 s for the account's events; a session no longer current gets code 206 (or 207). */
    private Object poll(StubServer.Request r) throws InterruptedException {
        String user = user(r);
        if (user == null) {
            return ended(r);
        }
        BlockingQueue<JSONObject> queue = queues.computeIfAbsent(user, u -> new LinkedBlockingQueue<>());
        List<JSONObject> events = new ArrayList<>();
        for (int waited = 0; waited < 20 && queue.isEmpty(); waited++) {
            JSONObject first = queue.poll(1, TimeUnit.SECONDS);
            if (first != null) {
                events.add(first);
                break;
            }
            if (user(r) == null) {
                return ended(r);
            }
        }
        queue.drainTo(events);
        JSONObject reply = ok();
        reply.put("events", events);
        return reply;
    }

    /** Delivers a message to its receiver, or to every other member of its group. */
    private Object send(StubServer.Request r) {
        String user = user(r);
        if (user == null) {
            return error(201, "not logged in");
        }
        JSONObject message = JSON.parseObject(r.param("message"));
        message.put("from", user);
        message.put("msgTime", System.currentTimeMillis());
        String to = message.getString("to");
        List<String> receivers = new ArrayList<>();
        if ("Chat".equals(message.getString("chatType"))) {
            if (!set(blacklists, to).contains(user)) {
                receivers.add(to);
            }
        } else {
            JSONObject group = groups.get(to);
            if (group == null || !members(group).contains(user)) {
                return error(602, "not a member of group " + to);
            }
            receivers.addAll(members(group));
            receivers.remove(user);
        }
        for (String receiver : receivers) {
            push(receiver, event("message", "received", "message", message));
        }
        JSONObject reply = ok();
        reply.put("msgTime", message.getLongValue("msgTime"));
        return reply;
    }

    private Object upload(StubServer.Request r) throws Exception {
        if (user(r) == null) {
            return error(201, "not logged in");
        }
        String id = UUID.randomUUID().toString().replace("-", "") + "-" + r.param("name");
        files.put(id, r.body);
        JSONObject reply = ok();
        reply.put("url", FILES + java.net.URLEncoder.encode(id, "UTF-8").replace("+", "%20"));
        reply.put("secret", UUID.randomUUID().toString());
        return reply;
    }

    private Object contact(StubServer.Request r, String action) {
        String me = user(r);
        String other = r.param("user");
        if (me == null) {
            return error(201, "not logged in");
        }
        switch (action) {
            case "add":
                set(invitations, other).add(me);
                push(other, event("contact", "invited", "user", me, "reason", r.param("reason")));
                break;
            case "accept":
                if (!set(invitations, me).remove(other)) {
                    return error(404, "no invitation from " + other);
                }
                set(friends, me).add(other);
                set(friends, other).add(me);
                push(other, event("contact", "accepted", "user", me));
                push(other, event("contact", "added", "user", me));
                push(me, event("contact", "added", "user", other));
                break;
            case "decline":
                if (!set(invitations, me).remove(other)) {
                    return error(404, "no invitation from " + other);
                }
                push(other, event("contact", "declined", "user", me));
                break;
            default:
                set(friends, me).remove(other);
                set(friends, other).remove(me);
                push(other, event("contact", "deleted", "user", me));
        }
        return ok();
    }

    private Object blacklist(StubServer.Request r, boolean add) {
        String me = user(r);
        if (me == null) {
            return error(201, "not logged in");
        }
        if (add) {
            set(blacklists, me).add(r.param("user"));
        } else {
            set(blacklists, me).remove(r.param("user"));
        }
        return ok();
    }

    private Object blacklist(StubServer.Request r) {
        String me = user(r);
        if (me == null) {
            return error(201, "not logged in");
        }
        JSONObject reply = ok();
        reply.put("users", new ArrayList<>(set(blacklists, me)));
        return reply;
    }

    private Object groups(StubServer.Request r) {
        String me = user(r);
        if (me == null) {
            return error(201, "not logged in");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject group : groups.values()) {
            if (members(group).contains(me)) {
                mine.add(group);
            }
        }
        JSONObject reply = ok();
        reply.put("groups", mine);
        return reply;
    }

    /** A member joins (asyncJoinGroup), or the owner lets an applicant in (asyncAcceptApplication). */
    private Object join(StubServer.Request r, boolean byOwner) {
        String me = user(r);
        JSONObject group = groups.get(r.param("groupId"));
        if (me == null) {
            return error(201, "not logged in");
        }
        if (group == null) {
            return error(600, "no group " + r.param("groupId"));
        }
        String groupId = group.getString("groupId");
        if (!byOwner) {
            addMembers(groupId, null, Collections.singletonList(me));
        } else if (!me.equals(group.getString("owner"))) {
            return error(603, "only the owner lets members in");
        } else {
            String user = r.param("user");
            addMembers(groupId, null, Collections.singletonList(user));
            push(user, event("group", "requestToJoinAccepted", "groupId", groupId,
                    "groupName", group.getString("groupName"), "accepter", me));
        }
        return ok();
    }

    /** The owner turns an applicant away; the applicant hears onRequestToJoinDeclined. */
    private Object decline(StubServer.Request r) {
        String me = user(r);
        JSONObject group = groups.get(r.param("groupId"));
        if (me == null) {
            return error(201, "not logged in");
        }
        if (group == null || !me.equals(group.getString("owner"))) {
            return error(603, "only the owner turns applicants away");
        }
        push(r.param("user"), event("group", "requestToJoinDeclined", "groupId", group.getString("groupId"),
                "groupName", group.getString("groupName"), "decliner", me));
        return ok();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> members(JSONObject group) {
        return (Set<String>) group.get("members");
    }

    // ---- for the app's own backend (group routes), as it would call the IM cloud ----

    /** Makes a group; each member but the owner is told it was added (group invitations are accepted at once). */
    public synchronized void createGroup(String groupId, String name, String owner, Collection<String> members) {
        JSONObject group = new JSONObject(new LinkedHashMap<String, Object>());
        group.put("groupId", groupId);
        group.put("groupName", name);
        group.put("description", "");
        group.put("owner", owner);
        group.put("maxUserCount", 2000);
        group.put("members", Collections.synchronizedSet(new LinkedHashSet<>(Collections.singleton(owner))));
        groups.put(groupId, group);
        addMembers(groupId, owner, members);
    }

    /**
     * Adds members: an inviter's invitees hear onAutoAcceptInvitationFromGroup, members joining by
     * themselves (inviter null) nothing; the members already there hear onMemberJoined.
     */
    public synchronized void addMembers(String groupId, String inviter, Collection<String> users) {
        JSONObject group = groups.get(groupId);
        for (String user : users) {
            if (!members(group).add(user)) {
                continue;
            }
            for (String member : members(group)) {
                if (!member.equals(user)) {
                    push(member, event("group", "memberJoined", "groupId", groupId, "member", user));
                }
            }
            if (inviter != null) {
                push(user, event("group", "autoAccept", "groupId", groupId, "inviter", inviter, "reason", ""));
            }
        }
    }

    /**
     * A member leaves or is removed by the owner; the backend made the change, so the member hears
     * onUserRemoved either way, and the rest hear onMemberExited.
     */
    public synchronized void removeMember(String groupId, String user) {
        JSONObject group = groups.get(groupId);
        if (!members(group).remove(user)) {
            return;
        }
        push(user, event("group", "userRemoved", "groupId", groupId, "groupName", group.getString("groupName")));
        for (String member : members(group)) {
            push(member, event("group", "memberExited", "groupId", groupId, "member", user));
        }
    }

    /** Renames a group; later notices name it so. */
    public synchronized void renameGroup(String groupId, String name) {
        groups.get(groupId).put("groupName", name);
    }

    /** Dissolves a group; every member, the owner too (the backend dissolved it), hears onGroupDestroyed. */
    public synchronized void destroyGroup(String groupId) {
        JSONObject group = groups.remove(groupId);
        for (String member : members(group)) {
            push(member, event("group", "groupDestroyed", "groupId", groupId, "groupName", group.getString("groupName")));
        }
    }
}
