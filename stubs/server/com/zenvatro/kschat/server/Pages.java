// Backend stand-in: the web pages (port 19703) the app opens in its WebView, the app-centre pages and their images.
package com.zenvatro.kschat.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Pages {

    private final State state;

    private Pages(State state) {
        this.state = state;
    }

    static void start(State state) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Backend.HOST, Backend.PAGE_PORT), 0);
        server.createContext("/", new Pages(state)::answer);
        server.setExecutor(Backend.daemonPool());
        server.start();
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            String name = path.substring(5, path.length() - 4);
            send(ex, 200, "image/png", name.equals("banner") ? png(name, 360, 640) : png(name, 96, 96));
            return;
        }
        String html;
        switch (path) {
            case "/agreement/":
                html = page("服务条款", "<p>欢迎使用昆政信。昆政信是示例机构内部使用的即时通讯工具，仅供机构工作人员办公沟通使用。</p>"
                        + "<p>使用者应遵守国家法律法规和机构保密规定，不得传播违法、涉密或与工作无关的信息。</p>"
                        + "<p>账号由机构统一开设，请妥善保管登录密码，因个人保管不善造成的损失由使用者承担。</p>");
                break;
            case "/private/":
                html = page("隐私政策", "<p>昆政信仅收集提供服务所必需的信息：手机号、姓名、所在机构与部门、头像、签名，以及您发送的消息和文件。</p>"
                        + "<p>消息在送达对方前暂存于服务器，送达后服务器只保留撤回与已读统计所需的记录。</p>"
                        + "<p>我们不会向机构以外的任何第三方提供您的个人信息。</p>");
                break;
            case "/about/":
                html = page("关于昆政信", "<p>昆政信：示例机构的工作沟通平台，支持单聊、群聊、通讯录、收藏和应用中心。</p>");
                break;
            case "/blog/":
                html = page("更新日志", "<p>版本号 " + state.seed.version.versionNo + "（" + state.seed.version.updateDate + "）：</p>"
                        + "<ul><li>语音转文字</li><li>群消息已读统计</li><li>消息撤回与引用回复</li></ul>");
                break;
            default:
                html = appPage(path, ex.getRequestURI().getRawQuery());
        }
        if (html == null) {
            send(ex, 404, "text/html;charset=UTF-8", page("404", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An app-centre page; the app adds ?token=..., which names the user shown. */
    private String appPage(String path, String query) {
        String token = query == null || !query.startsWith("token=") ? null
                : URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8);
        synchronized (state) {
            for (State.App a : state.seed.apps) {
                if (a.path.equals(path)) {
                    State.User u = state.byToken(token);
                    return page(a.name, u == null ? "<p>未登录，请从昆政信应用中心打开。</p>"
                            : "<p>" + u.name + "（" + state.orgName(u) + " " + state.deptName(u) + "），您好。</p>"
                            + "<p>" + a.name + "暂无新内容。</p>");
                }
            }
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    /** A PNG of one colour, taken from the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
