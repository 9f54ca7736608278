// Backend stand-in: the entry point that starts the stand-in for the app's own server, and its shared helpers.
package com.zenvatro.kschat.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: the app's own server could not be had, so this one is built from what the
 * app sends and reads (request/RequestMain.kt, socket/core/ClientHandler.kt,
 * socket/imp/ChatServerImpl.kt and the DTOs beside them). It listens on the host of the system
 * property kschat.host (default 127.0.0.1):
 * <ul>
 * <li>19701, TCP chat ({@link ChatSocket}): a netty 3 server whose pipeline frames with the app's
 * own ClientDecoder / ClientEncoder / CommandFactory / ChatCommand. Login (1, answered with 2; an
 * older connection of the same user gets 3), keep-alive (27), the offline queue sent on 4 and
 * emptied by the acks (9), private (7) and group (24) messages relayed to the other side or the
 * group's members with a send ack (8), read receipts (44/45), recall (26/28), friend requests and
 * replies (17/18 → 17, 29, 18, 33), delete friend (19 → 31), groups (21, 22, 23, 46, 47 → 21, 30,
 * 100, 22, 34, 23, 46, 49) and do-not-disturb (101/102).</li>
 * <li>19702, HTTP ({@link RestApi}): every path of RequestMain.kt answered as JKRestResult JSON
 * ({@code code} 0 is success) for the user named by the {@code token} header, and the uploaded
 * files under /files/.</li>
 * <li>19703, HTTP ({@link Pages}): the pages /agreement/, /private/, /about/, /blog/, the
 * app-centre pages and the images of the icons and the banner.</li>
 * </ul>
 * {@link State} holds everything in memory, seeded from backend-data.json beside these sources
 * (read relative to the working directory, the project root for Maven; the system property
 * backend.data names another file). The token table is written to target/backend/tokens.json
 * (the folder is the system property backend.dir) so a saved login survives a restart; uploads go
 * to its files/ folder. An SMS code is printed to System.out and kept in the system property
 * backend.sms.&lt;phone&gt;.
 * <p>
 * {@link #main} starts everything and blocks. {@link #startOnce} starts it once per JVM for the
 * tests: Robolectric loads these classes again for each test class, so the "started" flag is a
 * system property, shared by every class loader, as is the last SMS code ({@link #smsCode}).
 */
public class Backend {

    static final String HOST = System.getProperty("kschat.host", "127.0.0.1");
    static final int CHAT_PORT = 19701;
    static final int REST_PORT = 19702;
    static final int PAGE_PORT = 19703;
    static final String REST_BASE = "http://" + HOST + ":" + REST_PORT;
    static final String PAGE_BASE = "http://" + HOST + ":" + PAGE_PORT;

    /** Plain Gson for the TCP bodies, as the app's ClientHandler reads them. */
    static final Gson GSON = new Gson();
    /** For the REST answers: nulls written, so "data": null is there as well as "code". */
    static final Gson GSON_NULLS = new GsonBuilder().serializeNulls().create();

    private static final String STARTED = "backend.started";
    private static final String DATA = "stubs/server/com/zenvatro/kschat/server/backend-data.json";

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        new CountDownLatch(1).await();
    }

    /** Starts the three listeners unless this JVM has already started them. */
    public static void startOnce() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                State state = new State(new File(System.getProperty("backend.data", DATA)),
                        new File(System.getProperty("backend.dir", "target/backend")));
                ChatSocket.start(state);
                RestApi.start(state);
                Pages.start(state);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(STARTED, "true");
            log("listening on " + HOST + ": chat " + CHAT_PORT + ", REST " + REST_PORT + ", pages " + PAGE_PORT);
        }
    }

    /** The last SMS code sent to phone, or null. */
    public static String smsCode(String phone) {
        return System.getProperty("backend.sms." + phone);
    }

    /** What the stand-in last saw of a user: "phoneToken" (user/updatePhoneInfo), "keepAlive" (how many 27s). */
    public static String seen(String what, String uid) {
        return System.getProperty("backend." + what + "." + uid);
    }

    static void log(String text) {
        System.out.println("[backend] " + text);
    }

    /** The current local time in pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
    static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    static String uuid() {
        return UUID.randomUUID().toString();
    }

    /** A JSON object from key, value pairs; a null value is left out by plain Gson. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** Worker threads that don't keep the JVM alive. */
    static ExecutorService daemonPool() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
    }
}
