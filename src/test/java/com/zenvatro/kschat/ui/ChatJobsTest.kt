package com.zenvatro.kschat.ui

import android.content.Intent
import com.google.gson.Gson
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private fun online(phone: String): MainActivity =
        signIn(phone).also { waitUntil("chat login") { MyApp.tcpConnected } }

    private fun openChat(uid: String, name: String, group: Boolean = false): ChatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatActivity.PARAM_FRIEND_INFO, FriendInfo(uid, null, name, uid))
            .putExtra(ChatActivity.PARAM_ISGROUP, group)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun <T> db(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    private fun texts(chat: ChatActivity) = chat.mRecordAdapter.data!!.map { it.message }

    @Test
    fun textOneToOneGoesOutIsAckedAndTheAnswerShows() {
        online("13800000001")
        PeerClient("13800000002").use { peer ->
            val chat = openChat(peer.uid, "李娜")
            val before = texts(chat).size
            chat.sendBtn.performClick()
            assertEquals(before, texts(chat).size)                 // an empty text is not sent

            chat.editView.setText("你好")
            chat.sendBtn.performClick()
            val got = Gson().fromJson(peer.await(7).json, Map::class.java)
            assertEquals("你好", got["msg"])
            assertEquals("", chat.editView.text.toString())
            val sent = chat.mRecordAdapter.data!!.last()
            waitUntil("ack 8") { db { MyApp.chatDB!!.chatDao().getChatMessageById(sent.id)!!.isSuccess } }

            val guid = UUID.randomUUID().toString()
            peer.send(7, mapOf("guid" to guid, "receiveUid" to MyApp.userInfo!!.uid, "msg" to "收到", "msgType" to 0))
            waitUntil("the answer") { texts(chat).last() == "收到" }
            assertEquals(true, db { MyApp.chatDB!!.chatDao().getChatMessageById(guid)!!.isRead })
        }
    }
}
