// Backend stand-in: its state (users, tokens, friends, groups, messages, offline queues...) and the JSON views the app reads.
package com.zenvatro.kschat.server;

import static com.zenvatro.kschat.server.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in knows. Callers hold the lock of this object while they read or change it
 * (the HTTP and the netty threads share it).
 */
class State {

    static class Org {
        String orgUid, orgName;
    }

    static class Dept {
        String deptUid, orgUid, deptName;
    }

    /** A user's place in a department; major 1 is the main one. */
    static class Post {
        String deptUid, office;
        int major;
    }

    static class User {
        String uid, loginName, password, name, pic, sign;
        int sex, isAdmin;
        List<Post> posts;
        String phoneToken, phoneType, factory;
    }

    static class App {
        String uid, name, path;
    }

    static class Banner {
        String description;
        int inUse;
    }

    static class Version {
        String phoneType, updateDate, file;
        int versionNo;
    }

    /** The data file. */
    static class Seed {
        List<Org> orgs;
        List<Dept> depts;
        List<User> users;
        List<App> apps;
        Banner banner;
        Version version;
    }

    static class Token {
        String uid;
        long issued, expires;
    }

    static class Member {
        String uid, remark;
        boolean manager;
    }

    static class Group {
        String uid, name, pic, notice, comment, labelName, typeName, owner;
        boolean dissolved;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    static class Message {
        String guid, sendUid, receiveUid, groupUid;
        JsonObject json;
        /** Group messages: who was sent it, and who read it when. */
        final List<String> recipients = new ArrayList<>();
        final Map<String, String> readBy = new HashMap<>();
    }

    /** One command waiting in a user's offline queue. */
    static class Item {
        int cmd;
        String body;
        /** True: stays until the app acks its guid with 9; false: dropped once written. */
        boolean acked;
    }

    /** A conversation as one user sees it: the frequent-contact counter and the mute flag. */
    static class Recent {
        String type, message;
        int hotCount, disturb;
    }

    static class Collect {
        String owner;
        JsonObject json;
    }

    static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;
    private static final DateTimeFormatter SIG = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    final Seed seed;
    final File files;
    private final File tokenFile;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens;
    /** phone → code sent and still unused */
    final Map<String, String> smsCodes = new HashMap<>();
    /** uid → friend uid → my remark for the friend */
    final Map<String, Map<String, String>> friends = new HashMap<>();
    /** "from|to" → the remark the requester gave the other side, while the request waits */
    final Map<String, String> requests = new HashMap<>();
    /** uid → uids followed */
    final Map<String, LinkedHashSet<String>> follows = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Message> messages = new HashMap<>();
    /** uid → guid → item, in the order queued */
    final Map<String, LinkedHashMap<String, Item>> outbox = new HashMap<>();
    /** uid → peer or group uid → conversation */
    final Map<String, Map<String, Recent>> recents = new HashMap<>();
    final List<Collect> collects = new ArrayList<>();
    /** uid → its logged-in chat connection */
    final Map<String, ChatSocket.Conn> online = new HashMap<>();

    State(File data, File dir) throws IOException {
        seed = Backend.GSON.fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) {
            // Without a picture of their own, users get a generated one from the pages server.
            if (u.pic == null) {
                u.pic = Backend.PAGE_BASE + "/img/" + u.uid + ".png";
            }
            users.put(u.uid, u);
        }
        files = new File(dir, "files");
        files.mkdirs();
        // The update's file, so a download of the version's url gets an answer (its bytes are a placeholder).
        File apk = new File(files, seed.version.file);
        if (!apk.exists()) {
            Files.write(apk.toPath(), ("kschat " + seed.version.versionNo).getBytes(StandardCharsets.UTF_8));
        }
        tokenFile = new File(dir, "tokens.json");
        tokens = tokenFile.exists()
                ? Backend.GSON.fromJson(new String(Files.readAllBytes(tokenFile.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<HashMap<String, Token>>() { }.getType())
                : new HashMap<>();
    }

    static long millis() {
        return Instant.now().toEpochMilli();
    }

    // ---- accounts and tokens

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.loginName.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user of a token that exists and has not expired, else null. */
    User byToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null || t.expires < millis() ? null : users.get(t.uid);
    }

    String issueToken(User u) {
        String token = Backend.uuid().replace("-", "");
        Token t = new Token();
        t.uid = u.uid;
        tokens.put(token, t);
        renewToken(token);
        return token;
    }

    void renewToken(String token) {
        Token t = tokens.get(token);
        t.issued = millis();
        t.expires = t.issued + TOKEN_LIFE;
        saveTokens();
    }

    void saveTokens() {
        try {
            Files.write(tokenFile.toPath(), Backend.GSON.toJson(tokens).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** AppToken; sigUntil in a form java.util.Date(String) parses. */
    JsonObject appToken(String token) {
        Token t = tokens.get(token);
        return obj("signal", null, "principal", t.uid, "token", token, "expire", t.expires,
                "sigFrom", sig(t.issued), "sigUntil", sig(t.expires), "credentials", null);
    }

    private static String sig(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(SIG);
    }

    /** Uses up the code sent to phone; false when it is not that code. */
    boolean takeSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    // ---- organisations

    Org org(String orgUid) {
        for (Org o : seed.orgs) {
            if (o.orgUid.equals(orgUid)) {
                return o;
            }
        }
        return null;
    }

    Dept dept(String deptUid) {
        for (Dept d : seed.depts) {
            if (d.deptUid.equals(deptUid)) {
                return d;
            }
        }
        return null;
    }

    static Post major(User u) {
        for (Post p : u.posts) {
            if (p.major == 1) {
                return p;
            }
        }
        return u.posts.get(0);
    }

    List<User> usersOfDept(String deptUid) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (post(u, deptUid) != null) {
                list.add(u);
            }
        }
        return list;
    }

    static Post post(User u, String deptUid) {
        for (Post p : u.posts) {
            if (p.deptUid.equals(deptUid)) {
                return p;
            }
        }
        return null;
    }

    int usersOfOrg(String orgUid) {
        int n = 0;
        for (User u : users.values()) {
            for (Post p : u.posts) {
                if (dept(p.deptUid).orgUid.equals(orgUid)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    // ---- views of a user

    /** UserInfo, with the office and department of post; password only where the app keeps it. */
    JsonObject userInfo(User u, Post post, String password) {
        Post major = major(u);
        Dept majorDept = dept(major.deptUid);
        Org majorOrg = org(majorDept.orgUid);
        Dept dept = dept(post.deptUid);
        return obj("uid", u.uid, "userUid", u.uid, "userName", u.name, "name", u.name, "password", password,
                "loginName", u.loginName, "isAdmin", u.isAdmin, "pic", u.pic, "userPic", u.pic, "sign", u.sign,
                "sex", u.sex, "orgUid", dept.orgUid, "orgName", org(dept.orgUid).orgName, "deptUid", dept.deptUid,
                "deptName", dept.deptName, "major", post.major, "office", post.office, "majorOffice", major.office,
                "majorOrgUid", majorOrg.orgUid, "majorOrgName", majorOrg.orgName, "majorDeptName", majorDept.deptName,
                "list", posts(u));
    }

    JsonObject userInfo(User u) {
        return userInfo(u, major(u), null);
    }

    /** MutliDepartInfo list. */
    JsonArray posts(User u) {
        JsonArray list = new JsonArray();
        for (Post p : u.posts) {
            Dept d = dept(p.deptUid);
            list.add(obj("orgUid", d.orgUid, "orgName", org(d.orgUid).orgName, "deptUid", d.deptUid,
                    "deptName", d.deptName, "office", p.office, "major", p.major));
        }
        return list;
    }

    String orgName(User u) {
        return org(dept(major(u).deptUid).orgUid).orgName;
    }

    String deptName(User u) {
        return dept(major(u).deptUid).deptName;
    }

    /** SearchUserInfo of target as me sees it. */
    JsonObject searchInfo(User target, User me) {
        return obj("uid", target.uid, "userName", target.name, "majorOffice", major(target).office,
                "majorOrgName", orgName(target), "majorDeptName", deptName(target), "sign", target.sign,
                "pic", target.pic, "userLoginName", target.loginName, "friendShip", isFriend(me.uid, target.uid),
                "focusShip", follows(me.uid).contains(target.uid), "self", target == me, "list", posts(target));
    }

    /** FriendInfo of friend for me. */
    JsonObject friendInfo(User me, User friend, String comment) {
        return obj("uid", me.uid + "-" + friend.uid, "friendPic", friend.pic, "friendName", friend.name,
                "friendUid", friend.uid, "comment", comment, "userUid", me.uid, "majorOrgName", orgName(friend),
                "majorDeptName", deptName(friend), "majorOffice", major(friend).office, "isGroup", false);
    }

    // ---- friends and follows

    Map<String, String> friendsOf(String uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    boolean isFriend(String a, String b) {
        return friendsOf(a).containsKey(b);
    }

    LinkedHashSet<String> follows(String uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    // ---- groups

    void addMember(Group g, String uid) {
        Member m = new Member();
        m.uid = uid;
        g.members.put(uid, m);
    }

    /** Sets uid's nickname in g and tells the other members (46). */
    void nickname(Group g, String uid, String remark) {
        g.members.get(uid).remark = remark;
        for (String member : g.members.keySet()) {
            if (!member.equals(uid)) {
                push(member, 46, obj("guid", Backend.uuid(), "groupUid", g.uid, "remarkName", remark, "sendUid", uid));
            }
        }
    }

    /** GroupInfoDetail; remark is me's nickname in the group. */
    JsonObject groupDetail(Group g, User me) {
        JsonArray list = new JsonArray();
        for (Member m : g.members.values()) {
            User u = users.get(m.uid);
            list.add(obj("uid", u.uid, "pic", u.pic, "userUid", u.uid, "userName", u.name, "remark", m.remark,
                    "owner", u.uid.equals(g.owner), "manager", m.manager));
        }
        Member mine = g.members.get(me.uid);
        return obj("uid", g.uid, "comment", g.comment, "remark", mine == null ? null : mine.remark, "name", g.name,
                "labelName", g.labelName, "typeName", g.typeName, "createUser", g.owner, "pic", g.pic,
                "userCount", g.members.size(), "notice", g.notice, "list", list, "isTop", false);
    }

    // ---- chat delivery

    /** A command the app acks (9): queued for uid until the ack, written now when uid is online. */
    void push(String uid, int cmd, JsonObject body) {
        queue(uid, cmd, body.get("guid").getAsString(), Backend.GSON.toJson(body), true);
    }

    /** Queued like push but dropped once written, for the commands the app doesn't ack. */
    void queue(String uid, int cmd, String guid, String body, boolean acked) {
        ChatSocket.Conn conn = online.get(uid);
        if (conn != null && conn.synced) {
            conn.write(cmd, body);
            if (!acked) {
                return;
            }
        }
        Item item = new Item();
        item.cmd = cmd;
        item.body = body;
        item.acked = acked;
        outbox.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(guid, item);
    }

    /** A command only a live connection gets (no ack, nothing queued). */
    void live(String uid, int cmd, JsonObject body) {
        ChatSocket.Conn conn = online.get(uid);
        if (conn != null) {
            conn.write(cmd, Backend.GSON.toJson(body));
        }
    }

    /** Writes uid's whole queue, in order, to conn. */
    void flush(String uid, ChatSocket.Conn conn) {
        LinkedHashMap<String, Item> items = outbox.get(uid);
        if (items == null) {
            return;
        }
        for (Iterator<Item> it = items.values().iterator(); it.hasNext(); ) {
            Item item = it.next();
            conn.write(item.cmd, item.body);
            if (!item.acked) {
                it.remove();
            }
        }
    }

    void drop(String uid, String guid) {
        LinkedHashMap<String, Item> items = outbox.get(uid);
        if (items != null) {
            items.remove(guid);
        }
    }

    Recent recent(String uid, String peer, String type) {
        Recent r = recents.computeIfAbsent(uid, k -> new LinkedHashMap<>()).computeIfAbsent(peer, k -> new Recent());
        r.type = type;
        return r;
    }
}
