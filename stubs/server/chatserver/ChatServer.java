/*
 * Stand-in for the app's chat server, which can't be had here, and for the push REST endpoint
 * that cn.garvotec.server.BaiduPush posts to. A small working server on the JDK's own HTTP server:
 * accounts, friendships, friend requests and groups live in memory, seeded from accounts.txt
 * beside this file, and each answer is made from the request and that state.
 *
 * Run from the project's root: java stubs/server/chatserver/ChatServer.java PORT
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatServer {
    static final Path DIR = Paths.get("stubs/server");
    static final String APP = "/BaiduPushSys/BaiduPushApp.ashx";
    static final String APK = "/apkdown/WXZ/garvotec/";

    public static class Account {
        public String code, pwd, name, gender, remark, sign, userId, channelId;
        public final Set<String> friends = new LinkedHashSet<>();
        public final Set<String> requests = new LinkedHashSet<>();
    }

    public static class Group {
        public String id, name, tag;
        public final Set<String> members = new LinkedHashSet<>();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** By tag. */
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** The version that version.xml offers; the data file sets it. */
    public String version;
    String updateInfo;
    int pushRequests;
    HttpServer http;

    public static void main(String[] args) throws IOException {
        ChatServer server = start(Integer.parseInt(args[0]));
        System.out.println("chat server on " + server.url());
    }

    public static ChatServer start(int port) throws IOException {
        ChatServer server = new ChatServer();
        server.load();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** The base URL the app takes as its url extra. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    void load() throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("accounts.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("version")) {
                version = f[1];
                updateInfo = f[2];
            } else if (f[0].equals("account")) {
                Account a = new Account();
                a.code = f[1];
                a.pwd = f[2];
                a.name = f[3];
                a.gender = f[4];
                a.remark = f[5];
                a.sign = f[6];
                accounts.put(a.code, a);
            } else if (f[0].equals("friend")) {
                befriend(f[1], f[2]);
            }
        }
    }

    void befriend(String a, String b) {
        accounts.get(a).friends.add(b);
        accounts.get(b).friends.add(a);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.equals(APP)) {
            reply(ex, 200, "application/json", json(act(p.getOrDefault("act", ""), p)));
        } else if (path.equals(APK + "version.xml")) {
            String apk = "http://" + ex.getRequestHeaders().getFirst("Host") + APK + "garvotec.apk";
            reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>"
                    + version + "</version><url>" + apk + "</url><updateInfo>" + updateInfo
                    + "</updateInfo></update>");
        } else if (path.equals(APK + "garvotec.apk")) {
            reply(ex, 200, "application/vnd.android.package-archive",
                    Files.readAllBytes(DIR.resolve("garvotec.apk")));
        } else if (path.startsWith("/avatar/")) {
            reply(ex, 200, "image/png", Files.readAllBytes(DIR.resolve("avatar.png")));
        } else if (path.startsWith("/rest/2.0/channel/")) {
            System.out.println("push " + path + " " + p);
            reply(ex, 200, "application/json", json(Map.of("request_id", ++pushRequests)));
        } else {
            reply(ex, 404, "text/plain", "not found: " + path);
        }
    }

    Map<String, Object> act(String act, Map<String, String> p) {
        Account me = accounts.get(p.get("HengYuCode"));
        boolean signedIn = me != null && me.pwd.equals(p.get("pwd"));
        switch (act) {
            case "SignLogin":
                if (me == null) {
                    return status(0, "账号不存在");
                }
                if (!signedIn) {
                    return status(0, "密码错误");
                }
                me.userId = p.get("UserId");
                me.channelId = p.get("ChannelId");
                return status(1, "登录成功");
            case "GetOneUserAvatarImage":
                return me == null ? status(0, "账号不存在") : Map.of("avatarimageURL", avatar(me));
            case "GetGroup":
                List<Object> mine = new ArrayList<>();
                for (Group g : groups.values()) {
                    if (g.members.contains(p.get("HengYuCode"))) {
                        mine.add(Map.of("ID", g.id, "TBTagNameTmp", g.name, "TBTag", g.tag));
                    }
                }
                return Map.of("items", mine);
            case "GroupDetail":
                List<Object> members = new ArrayList<>();
                Group group = groups.get(p.get("TBTag"));
                for (String code : group == null ? Set.<String>of() : group.members) {
                    Account a = accounts.get(code);
                    members.add(Map.of("HengYuCode", code, "username", a.name, "TBTagName",
                            group.name, "avatarimageURL", avatar(a)));
                }
                return Map.of("items", members);
            case "CreateGroup":
                return createGroup(p);
            case "ExitGroup":
                Account from = accounts.get(p.get("fromHengYuCode"));
                Group left = groups.get(p.get("TBTag"));
                if (from == null || !from.pwd.equals(p.get("fromHYCpwd")) || left == null
                        || !left.members.remove(p.get("DeleteHengYuCode"))) {
                    return status(0, "退出失败");
                }
                return status(1, "已退出群");
            default:
                break;
        }
        if (!signedIn) {
            return status(0, "账号或密码错误");
        }
        switch (act) {
            case "GetFriends":
                List<Object> items = new ArrayList<>();
                for (String code : me.friends) {
                    Account f = accounts.get(code);
                    items.add(Map.of("username", f.name, "FriendHYCode", f.code, "gender", f.gender,
                            "avatarimageURL", avatar(f), "userNameRemark", f.remark,
                            "Signature", f.sign));
                }
                return Map.of("items", items);
            case "AddFriends":
                Account other = accounts.get(p.get("addHengYuCode"));
                if (other == null) {
                    return status(0, "账号不存在");
                }
                if (me.friends.contains(other.code)) {
                    return status(0, "已经是好友");
                }
                other.requests.add(me.code);
                System.out.println("friend request " + me.code + " -> " + other.code);
                return status(1, "已发送好友请求");
            case "Success":
                Account requester = accounts.get(p.get("requestHYCode"));
                if (requester == null) {
                    return status(0, "账号不存在");
                }
                me.requests.remove(requester.code);
                befriend(me.code, requester.code);
                return status(1, "已添加好友");
            case "DeleteFriends":
                String friend = p.get("FriendHYCode");
                if (!me.friends.remove(friend)) {
                    return status(0, "不是好友");
                }
                accounts.get(friend).friends.remove(me.code);
                return status(1, "已删除好友");
            default:
                return status(0, "未知的请求: " + act);
        }
    }

    /** A new group, or more members for group TBTag. */
    public Map<String, Object> createGroup(Map<String, String> p) {
        Group g = groups.get(p.get("TBTag"));
        if (g == null) {
            if (!accounts.containsKey(p.get("fromHengYuCode"))) {
                return status(0, "账号不存在");
            }
            g = new Group();
            g.id = String.valueOf(groups.size() + 1);
            g.tag = "group" + g.id;
            g.name = p.get("TBTagName");
            groups.put(g.tag, g);
        }
        for (String code : p.getOrDefault("toHengYuCodes", "").split(",")) {
            if (accounts.containsKey(code)) {
                g.members.add(code);
            }
        }
        Map<String, Object> r = status(1, "群" + g.name + "有" + g.members.size() + "人");
        r.put("TBTag", g.tag);
        return r;
    }

    static String avatar(Account a) {
        return "avatar/" + a.code + ".png";
    }

    static Map<String, Object> status(int status, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("msg", msg);
        return r;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return m;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object item : (List<?>) o) {
                b.append(b.length() > 1 ? "," : "").append(json(item));
            }
            return b.append(']').toString();
        }
        if (o instanceof Number) {
            return o.toString();
        }
        return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
