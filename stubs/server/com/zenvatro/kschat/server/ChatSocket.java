// Backend stand-in: the TCP chat server (port 19701), framed by the app's own socket classes.
package com.zenvatro.kschat.server;

import static com.zenvatro.kschat.server.Backend.obj;
import static com.zenvatro.kschat.server.Backend.uuid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvatro.kschat.server.State.Group;
import com.zenvatro.kschat.server.State.Message;
import com.zenvatro.kschat.server.State.User;
import com.zenvatro.kschat.socket.ChatCommand;
import com.zenvatro.kschat.socket.Command;
import com.zenvatro.kschat.socket.core.ClientDecoder;
import com.zenvatro.kschat.socket.core.ClientEncoder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * Each connection gets a pipeline of the app's ClientDecoder (frames in, ChatCommand out) and
 * ClientEncoder, then a {@link Conn}. Commands are handled under the state's lock.
 */
class ChatSocket {

    private static final String[] TYPE_TEXT = {null, "[图片]", "[语音]", "[视频]", "[位置]", "[文件]", null, "[聊天记录]"};

    static void start(State state) {
        ServerBootstrap bootstrap = new ServerBootstrap(
                new NioServerSocketChannelFactory(Backend.daemonPool(), Backend.daemonPool()));
        bootstrap.setPipelineFactory(() -> Channels.pipeline(
                new ClientDecoder(Command.MAX_COMMAND_LENGTH, 2, 4), new ClientEncoder(), new Conn(state)));
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);
        bootstrap.bind(new InetSocketAddress(Backend.HOST, Backend.CHAT_PORT));
    }

    /** One client connection; uid is set by a good login, synced once the app asked for its queue (4). */
    static class Conn extends SimpleChannelUpstreamHandler {
        private final State state;
        private Channel channel;
        private String uid;
        boolean synced;

        Conn(State state) {
            this.state = state;
        }

        ChannelFuture write(int cmd, String body) {
            ChatCommand command = new ChatCommand(cmd);
            command.setJson(body);
            ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
            command.fill(buffer);
            return channel.write(buffer);
        }

        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channel = ctx.getChannel();
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            synchronized (state) {
                if (uid != null && state.online.get(uid) == this) {
                    state.online.remove(uid);
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            Backend.log("chat connection: " + e.getCause());
            e.getChannel().close();
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            ChatCommand command = (ChatCommand) e.getMessage();
            int id = command.getCommandId();
            synchronized (state) {
                // Before a login only the login and the keep-alive count; 27's body is a bare uid.
                if (id == 27 || uid == null && id != 1) {
                    if (id == 27 && uid != null) {
                        System.setProperty("backend.keepAlive." + uid, String.valueOf(Long.getLong("backend.keepAlive." + uid, 0) + 1));
                    }
                    return;
                }
                JsonElement json = JsonParser.parseString(command.getJson());
                JsonObject in = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
                switch (id) {
                    case 1: login(in); break;
                    case 4: synced = true; state.flush(uid, this); break;
                    case 9: state.drop(uid, str(in, "guid")); break;
                    case 7: case 24: message(id == 24, in); break;
                    case 26: case 28: recall(in); break;
                    case 44: readPrivate(in); break;
                    case 45: readGroup(in); break;
                    case 17: friendRequest(in); break;
                    case 18: friendReply(in); break;
                    case 19: deleteFriend(in); break;
                    case 21: createGroup(in); break;
                    case 22: changeMembers(in); break;
                    case 23: dissolve(in); break;
                    case 46: nickname(in); break;
                    case 47: transfer(in); break;
                    case 101: state.recent(uid, str(in, "groupUid"), "group").disturb = bool(in, "flag") ? 1 : 0; break;
                    case 102: state.recent(uid, str(in, "receiveUid"), "friend").disturb = bool(in, "flag") ? 1 : 0; break;
                    default: Backend.log("chat: command " + id + " ignored");
                }
            }
        }

        private void login(JsonObject in) {
            User u = state.byPhone(str(in, "username"));
            if (u == null || !u.password.equals(str(in, "password"))) {
                write(2, Backend.GSON.toJson(obj("success", false, "msg", "手机号或密码错误")));
                return;
            }
            // This connection was another user until now: that user is no longer online here.
            if (uid != null && state.online.get(uid) == this) {
                state.online.remove(uid);
            }
            Conn old = state.online.put(u.uid, this);
            if (old != null && old != this) {
                old.uid = null;
                old.write(3, Backend.GSON.toJson(obj("guid", uuid(), "msg", "账号在其他设备登录")))
                        .addListener(ChannelFutureListener.CLOSE);
            }
            uid = u.uid;
            synced = false;
            u.phoneType = str(in, "phonetype");
            u.factory = str(in, "factory");
            write(2, Backend.GSON.toJson(obj("success", true, "msg", "", "userModel", state.userInfo(u))));
        }

        private User me() {
            return state.users.get(uid);
        }

        /** The sender fields of an S→C notice about what this user did. */
        private JsonObject from(JsonObject o) {
            User me = me();
            o.addProperty("sendUid", uid);
            o.addProperty("sendname", me.loginName);
            o.addProperty("sendnc", me.name);
            o.addProperty("rectime", Backend.now("yyyy-MM-dd HH:mm:ss"));
            return o;
        }

        /** 7 and 24: store, relay to the peer or the members, ack the sender with 8. */
        private void message(boolean group, JsonObject in) {
            String guid = str(in, "guid");
            if (guid == null) {
                return;
            }
            if (state.messages.containsKey(guid)) {
                write(8, guid);
                return;
            }
            int type = in.has("msgType") ? in.get("msgType").getAsInt() : 0;
            // The app resends a media message without its file fields; only the one after the upload counts.
            if (type >= 1 && type <= 5 && empty(str(in, "ftpname"))) {
                return;
            }
            User me = me();
            in.addProperty("sendUid", uid);
            fill(in, "sendname", me.loginName);
            fill(in, "sendnc", me.name);
            fill(in, "sendPic", me.pic);
            fill(in, "majorDeptName", state.orgName(me));
            fill(in, "majorDeptName2", state.deptName(me));
            in.remove("realname");
            in.remove("unReadUserCnt");
            if (str(in, "rectime") == null || !str(in, "rectime").matches("\\d{14}")) {
                in.addProperty("rectime", Backend.now("yyyyMMddHHmmss"));
            }
            Message m = new Message();
            m.guid = guid;
            m.sendUid = uid;
            m.json = in;
            if (group) {
                Group g = state.groups.get(str(in, "groupUid") != null ? str(in, "groupUid") : str(in, "receiveUid"));
                if (g == null || g.dissolved || !g.members.containsKey(uid)) {
                    return;
                }
                m.groupUid = g.uid;
                in.addProperty("groupUid", g.uid);
                in.addProperty("groupName", g.name);
                in.addProperty("groupPic", g.pic);
                for (String member : g.members.keySet()) {
                    if (!member.equals(uid)) {
                        m.recipients.add(member);
                        state.push(member, 24, in);
                    }
                }
            } else {
                User peer = state.users.get(str(in, "receiveUid"));
                if (peer == null) {
                    return;
                }
                // A groupUid would make the receiving app file it as a group message.
                in.remove("groupUid");
                in.remove("groupName");
                in.remove("groupPic");
                fill(in, "receiveName", peer.name);
                fill(in, "receivePic", peer.pic);
                m.receiveUid = peer.uid;
                state.push(peer.uid, 7, in);
                String text = type == 0 || type == 6 ? str(in, "msg") : type < TYPE_TEXT.length ? TYPE_TEXT[type] : "";
                for (String[] pair : new String[][] {{uid, peer.uid}, {peer.uid, uid}}) {
                    State.Recent r = state.recent(pair[0], pair[1], "friend");
                    r.hotCount++;
                    r.message = text;
                }
            }
            state.messages.put(guid, m);
            write(8, guid);
        }

        /** 26 and 28: the sender takes a message back; everyone who has it (the sender too) is told. */
        private void recall(JsonObject in) {
            Message m = state.messages.get(str(in, "lastMessageGUid"));
            if (m == null || !m.sendUid.equals(uid)) {
                return;
            }
            m.json.addProperty("msgType", 999);
            in.addProperty("sendUid", uid);
            fill(in, "guid", uuid());
            if (m.groupUid == null) {
                state.push(m.receiveUid, 26, in);
                state.push(uid, 26, in);
            } else {
                for (String member : state.groups.get(m.groupUid).members.keySet()) {
                    state.push(member, 28, in);
                }
            }
        }

        /** 44: this user read receiveUid's private messages; that user is told. */
        private void readPrivate(JsonObject in) {
            String other = str(in, "receiveUid");
            if (state.users.containsKey(other)) {
                String guid = str(in, "guid") != null ? str(in, "guid") : uuid();
                JsonObject out = obj("guid", guid, "sendUid", uid, "receiveUid", other);
                state.queue(other, 44, guid, Backend.GSON.toJson(out), false);
            }
        }

        /** 45: this user read receiveUid's messages in groupUid; kept for the read list, and that user is told. */
        private void readGroup(JsonObject in) {
            String other = str(in, "receiveUid");
            Group g = state.groups.get(str(in, "groupUid"));
            if (g == null || !g.members.containsKey(uid) || !state.users.containsKey(other)) {
                return;
            }
            String now = Backend.now("yyyy-MM-dd HH:mm:ss");
            for (Message m : state.messages.values()) {
                if (g.uid.equals(m.groupUid) && other.equals(m.sendUid) && m.recipients.contains(uid)) {
                    m.readBy.putIfAbsent(uid, now);
                }
            }
            state.push(other, 45, obj("guid", uuid(), "sendUid", uid, "groupUid", g.uid, "receiveUid", other));
        }

        /** 17: forwarded to friendUid (17); the requester learns whether it went out (29). */
        private void friendRequest(JsonObject in) {
            String to = str(in, "friendUid");
            String reason = !state.users.containsKey(to) ? "用户不存在" : uid.equals(to) ? "不能添加自己"
                    : state.isFriend(uid, to) ? "已经是好友" : null;
            JsonObject reply = obj("flag", reason == null, "msg", reason == null ? "" : reason, "guid", str(in, "guid"),
                    "sendUid", uid, "friendUid", to);
            if (reason == null) {
                state.requests.put(uid + "|" + to, str(in, "remarkName"));
                User me = me();
                JsonObject forward = in.deepCopy();
                forward.addProperty("sendUid", uid);
                forward.addProperty("sendname", me.loginName);
                forward.addProperty("sendnc", me.name);
                forward.addProperty("userPic", me.pic);
                forward.addProperty("guid", uuid());
                state.push(to, 17, forward);
            }
            state.live(uid, 29, reply);
        }

        /** 18: this user answers friendUid's request; the requester gets 18, this user 33. */
        private void friendReply(JsonObject in) {
            User asker = state.users.get(str(in, "friendUid"));
            if (asker == null) {
                return;
            }
            String remark = state.requests.remove(asker.uid + "|" + uid);
            if (bool(in, "agree")) {
                state.friendsOf(asker.uid).put(uid, remark == null ? "" : remark);
                state.friendsOf(uid).put(asker.uid, "");
            }
            User me = me();
            in.addProperty("sendUid", uid);
            in.addProperty("sendname", me.loginName);
            in.addProperty("sendnc", me.name);
            in.addProperty("friendPic", asker.pic);
            in.addProperty("friendUserName", asker.name);
            JsonObject answer = in.deepCopy();
            answer.addProperty("guid", uuid());
            state.push(asker.uid, 18, answer);
            in.addProperty("flag", true);
            in.addProperty("reject", "");
            state.live(uid, 33, in);
        }

        /** 19: the friendship goes both ways; the requester gets 31. */
        private void deleteFriend(JsonObject in) {
            String other = str(in, "friendUid");
            boolean was = state.friendsOf(uid).remove(other) != null;
            was |= other != null && state.friendsOf(other).remove(uid) != null;
            state.push(uid, 31, from(obj("flag", was, "guid", uuid(), "friendUid", other)));
        }

        /** The group session notice (21): how a group shows up in a member's session list. */
        private JsonObject session(Group g) {
            return obj("guid", uuid(), "groupUid", g.uid, "name", g.name, "groupPic", g.pic,
                    "rectime", Backend.now("yyyy-MM-dd HH:mm:ss"), "owner", g.owner);
        }

        private void createGroup(JsonObject in) {
            Group g = new Group();
            g.uid = str(in, "groupUid") == null || state.groups.containsKey(str(in, "groupUid")) ? uuid() : str(in, "groupUid");
            g.owner = uid;
            g.name = str(in, "name");
            g.pic = str(in, "groupPic");
            g.notice = str(in, "notice");
            g.typeName = str(in, "typename") != null ? str(in, "typename") : "普通群";
            state.addMember(g, uid);
            for (String member : listed(in)) {
                state.addMember(g, member);
            }
            state.groups.put(g.uid, g);
            for (String member : g.members.keySet()) {
                state.push(member, 21, session(g));
            }
        }

        /** 22: type 0 adds (invite, or join by QR code), type 1 removes (by the owner or a manager, or leave). */
        private void changeMembers(JsonObject in) {
            Group g = state.groups.get(str(in, "groupUid"));
            int type = in.has("type") ? in.get("type").getAsInt() : 0;
            List<String> listed = listed(in);
            boolean self = listed.size() == 1 && listed.get(0).equals(uid);
            boolean allowed = g != null && !g.dissolved && (type == 0 ? self || g.members.containsKey(uid)
                    : self ? !uid.equals(g.owner)
                    : (uid.equals(g.owner) || g.members.containsKey(uid) && g.members.get(uid).manager) && !listed.contains(g.owner));
            if (!allowed) {
                state.push(uid, 30, from(obj("guid", uuid(), "type", type, "groupUid", str(in, "groupUid"), "flag", false,
                        "msg", str(in, "msg"), "userList", in.has("userList") ? in.get("userList") : new JsonArray())));
                return;
            }
            List<String> changed = new ArrayList<>();
            List<String> told = new ArrayList<>(g.members.keySet());
            for (String member : listed) {
                if (type == 0 && !g.members.containsKey(member)) {
                    state.addMember(g, member);
                    told.add(member);
                    changed.add(member);
                } else if (type == 1 && g.members.remove(member) != null) {
                    changed.add(member);
                }
            }
            JsonArray userList = new JsonArray();
            for (String member : changed) {
                User u = state.users.get(member);
                userList.add(obj("userPic", u.pic, "userName", u.name, "userUid", u.uid));
            }
            JsonObject notice = from(obj("guid", uuid(), "type", type, "groupUid", g.uid, "flag", true,
                    "msg", str(in, "msg"), "userList", userList));
            // Nobody added or removed: only the requester hears of it.
            for (String member : changed.isEmpty() ? List.of(uid) : told) {
                state.push(member, 30, notice);
            }
            for (String member : changed) {
                state.push(member, 100, obj("userUid", member, "groupUid", g.uid, "guid", uuid(), "type", type, "sendUid", uid));
                if (type == 0) {
                    state.push(member, 21, session(g));
                }
            }
            for (String member : g.members.keySet()) {
                state.live(member, 22, obj("groupUid", g.uid));
            }
        }

        /** 23: the owner dissolves the group; 34 answers the owner, 23 tells every member. */
        private void dissolve(JsonObject in) {
            Group g = state.groups.get(str(in, "groupUid"));
            boolean ok = g != null && !g.dissolved && uid.equals(g.owner);
            state.push(uid, 34, from(obj("flag", ok, "guid", uuid(), "groupUid", str(in, "groupUid"))));
            if (ok) {
                g.dissolved = true;
                for (String member : g.members.keySet()) {
                    state.push(member, 23, obj("groupUid", g.uid, "sendUid", uid, "guid", uuid()));
                }
            }
        }

        /** 46: this member's nickname in the group. */
        private void nickname(JsonObject in) {
            Group g = state.groups.get(str(in, "groupUid"));
            if (g != null && g.members.containsKey(uid)) {
                state.nickname(g, uid, str(in, "remarkName"));
            }
        }

        /** 47: the owner hands the group to receiveUid; both get 49, the members 22. */
        private void transfer(JsonObject in) {
            Group g = state.groups.get(str(in, "groupUid"));
            String to = str(in, "receiveUid");
            boolean ok = g != null && !g.dissolved && uid.equals(g.owner) && g.members.containsKey(to) && !uid.equals(to);
            JsonObject reply = obj("flag", ok, "groupUid", str(in, "groupUid"), "receiveUid", to);
            state.live(uid, 49, reply);
            if (ok) {
                g.owner = to;
                state.live(to, 49, reply);
                for (String member : g.members.keySet()) {
                    state.live(member, 22, obj("groupUid", g.uid));
                }
            }
        }

        /** The known uids of userList[].userUid. */
        private List<String> listed(JsonObject in) {
            List<String> list = new ArrayList<>();
            if (in.has("userList")) {
                for (JsonElement e : in.getAsJsonArray("userList")) {
                    String u = str(e.getAsJsonObject(), "userUid");
                    if (state.users.containsKey(u) && !list.contains(u)) {
                        list.add(u);
                    }
                }
            }
            return list;
        }
    }

    /** A string member, or null when it is missing or not a plain value. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void fill(JsonObject o, String key, String value) {
        if (empty(str(o, key))) {
            o.addProperty(key, value);
        }
    }
}
