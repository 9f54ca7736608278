/*
 * Acts as a second chat user against Backend over a raw TCP socket. A daemon thread reads the
 * socket, decodes frames with ClientDecoder and queues the commands. The constructor logs in with
 * command 1, waits for reply 2 and then sends 4. await() drains the queue, acking guid-bearing
 * commands with 9 and dropping those it is not waiting for, while send() encodes and writes frames
 * from any thread.
 */
package com.zenvatro.kschat

import com.google.gson.Gson
import com.zenvatro.kschat.server.Backend
import com.zenvatro.kschat.socket.ChatCommand
import com.zenvatro.kschat.socket.Command
import com.zenvatro.kschat.socket.core.ClientDecoder
import org.jboss.netty.buffer.ChannelBuffers
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The other side of a chat in tests: a user of the backend stand-in on the chat socket, speaking the app's own frames. */
class PeerClient(val phone: String, password: String = "123456") : AutoCloseable {
    private val socket = Backend.startOnce().let { Socket(BuildConfig.BaseTcpHost, BuildConfig.BaseTcpPort) }
    /**
     * This is declared before init, so it already exists when the reader thread starts putting
     * commands into it.
     */
    private val received = LinkedBlockingQueue<ChatCommand>()
    val uid: String

    init {
        thread(isDaemon = true) {
            val decoder = DecoderEmbedder<ChatCommand>(ClientDecoder(Command.MAX_COMMAND_LENGTH, 2, 4))
            val buffer = ByteArray(8192)
            val input = socket.getInputStream()
            while (true) {
                // A read error is treated like end of stream and ends the thread.
                val n = try { input.read(buffer) } catch (e: Exception) { -1 }
                if (n < 0) break
                decoder.offer(ChannelBuffers.copiedBuffer(buffer, 0, n))
                // One read can hold several frames or only part of one; this loop drains every
                // frame the decoder has completed.
                while (true) received.put(decoder.poll() ?: break)
            }
        }
        send(1, Gson().toJson(LoginReqInfo(phone, password, "")))
        val login = Gson().fromJson(await(2).json, LoginResult::class.java)
        check(login.success) { "peer $phone could not log in" }
        // userModel!! throws if a successful login carries no user.
        uid = login.userModel!!.uid
        // as the app does after its login: fetch what waits offline, and be told of new messages from then on
        send(4, mapOf("userUid" to uid))
    }

    fun send(id: Int, json: String) {
        val out = ChannelBuffers.dynamicBuffer()
        ChatCommand(id).apply { setJson(json) }.fill(out)
        // A fresh dynamic buffer starts at index 0, so writerIndex is the frame's length. The lock
        // keeps two frames from interleaving on the stream.
        synchronized(socket) { socket.getOutputStream().write(out.array(), out.arrayOffset(), out.writerIndex()) }
    }

    fun send(id: Int, body: Map<String, Any?>) = send(id, Gson().toJson(body))

    /** The next command with this id (others are skipped); guid-carrying commands are acked with 9, as the app does. */
    fun await(id: Int, seconds: Long = 15): ChatCommand {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            val left = end - System.nanoTime()
            // After the deadline the remaining time is negative; maxOf turns it into a zero wait,
            // so poll returns at once and the error is thrown.
            val cmd = received.poll(maxOf(left, 0), TimeUnit.NANOSECONDS) ?: throw AssertionError("$phone got no command $id")
            // JSON that does not parse, or is not an object, gives null, so nothing is acked.
            val guid = runCatching { Gson().fromJson(cmd.json, Map::class.java)["guid"] as? String }.getOrNull()
            if (guid != null && cmd.commandId != 8 && cmd.commandId != 2) send(9, mapOf("guid" to guid, "flag" to "OK"))
            // Non-matching commands are acked if needed but dropped, not kept for a later await.
            if (cmd.commandId == id) return cmd
        }
    }

    override fun close() = socket.close()
}
