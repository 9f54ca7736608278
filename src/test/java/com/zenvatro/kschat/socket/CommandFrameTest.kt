/*
 * Round-trips three ChatCommand frames, one with multi-byte JSON and one with null json, through
 * fill() and ClientDecoder. The bytes are fed in uneven chunks to check that the decoder
 * reassembles the frames in order with nothing left over.
 */
package com.zenvatro.kschat.socket

import com.zenvatro.kschat.socket.core.ClientDecoder
import org.jboss.netty.buffer.ChannelBuffers
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CommandFrameTest {
    private fun frame(id: Int, json: String?) = ChatCommand(id).apply { setJson(json) }

    @Test
    fun framesWrittenByFillComeBackWholeThroughClientDecoderWhateverTheChunking() {
        val sent = listOf(frame(27, "u-1001"), frame(7, """{"msg":"你好，世界","guid":"g1"}"""), frame(9, null))
        val bytes = ChannelBuffers.dynamicBuffer()
        sent.forEach { it.fill(bytes) }
        val decoder = DecoderEmbedder<ChatCommand>(ClientDecoder(Command.MAX_COMMAND_LENGTH, 2, 4))
        // a socket hands over arbitrary pieces: a frame split in several reads, several frames in one read
        var at = 0
        // Chunk sizes run 1, 4, 7, 3, 6, 9, 5, 8, 4, 7 and so on, so frames are both split across
        // reads and merged into one read.
        for (size in generateSequence(1) { it % 7 + 3 }) {
            if (at >= bytes.writerIndex()) break
            val n = minOf(size, bytes.writerIndex() - at)
            // copy() gives each chunk its own bytes, so the decoder never shares the source
            // buffer.
            decoder.offer(bytes.slice(at, n).copy())
            at += n
        }
        sent.forEach { expected ->
            val got = decoder.poll()
            assertEquals(expected.commandId, got.commandId)
            assertEquals(expected.json, got.json)
            assertEquals(expected.sendTime, got.receivedTime) // the header time, read back by CommandFactory
        }
        // A null here shows that no extra frame was decoded.
        assertNull(decoder.poll())
    }
}
