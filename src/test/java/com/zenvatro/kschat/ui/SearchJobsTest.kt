package com.zenvatro.kschat.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.R
import com.zenvatro.kschat.SearchUserInfo
import com.zenvatro.kschat.next
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    private val tag = UUID.randomUUID().toString().take(8)
    private fun guid() = UUID.randomUUID().toString()

    private fun SearchActivity.search(key: String): List<Map<String, List<Any>>> {
        findViewById<EditText>(R.id.as_inputEdit).setText(key)
        if (!key.startsWith("消息") || searchResourceType == SearchActivity.PARAMS_SEARCH_ALL) {
            waitUntil("results for $key") { searchResultAdapter.itemList.isNotEmpty() }
        }
        return searchResultAdapter.itemList.toList()
    }

    private fun dbHas(key: String): Boolean {
        var n = 0
        thread { n = MyApp.chatDB!!.chatDao().getSearchAllMessages(MyApp.userInfo?.uid ?: "", key)?.size ?: 0 }.join()
        return n > 0
    }

    @Test
    fun globalSearchFromTheSessionsTabFindsMessagesAndFriendsAndContactSearchOnlyFriends() {
        // 刘洋 asks 王芳 to be friends, 王芳 agrees, then 刘洋 writes to her while she is away
        PeerClient("13800000004").use { liu ->
            liu.send(17, mapOf("guid" to guid(), "friendUid" to "u-1003", "msg" to "你好", "remarkName" to ""))
            liu.await(29)
            PeerClient("13800000003").use { wang ->
                wang.send(18, mapOf("guid" to guid(), "friendUid" to "u-1004", "agree" to true, "msg" to "通过好友申请"))
                wang.await(33)
            }
            liu.send(7, mapOf("guid" to guid(), "receiveUid" to "u-1003", "msg" to "消息$tag", "msgType" to 0))
            liu.await(8)
        }
        val main = signIn("13800000003")
        waitUntil("the message stored") { dbHas("消息$tag") }
        waitUntil("the friends cached") { "刘洋" in main.friendsShareRef }

        main.findViewById<View>(R.id.fi_searchView).performClick()
        val all = main.next(SearchActivity::class.java)
        val found = all.search("消息$tag")
        assertEquals(listOf("聊天记录"), found.map { it.keys.first() })
        assertEquals(listOf("消息$tag"), found[0].values.first().map { (it as ChatMessage).message })
        val rv = all.findViewById<RecyclerView>(R.id.ad_recyclcerView)
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 0) }.itemView
        val line = row.findViewById<ViewGroup>(R.id.isg_container).getChildAt(0)
        assertEquals("消息$tag", line.findViewById<TextView>(R.id.im_contentView).text.toString())
        line.performClick()
        val opened = shadowOf(all).nextStartedActivity
        assertEquals("u-1004", (opened.getSerializableExtra(ChatActivity.PARAM_FRIEND_INFO) as FriendInfo).friendUid)
        assertEquals("20", opened.getStringExtra(ChatActivity.PARAM_QUERYTIME)!!.take(2))

        val friends = all.search("刘洋")
        assertTrue(found.toString(), friends.any { it.keys.first() == "联系人" && it.values.first().any { f -> (f as FriendInfo).friendName == "刘洋" } })

        val contacts = Robolectric.buildActivity(SearchActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("searchType", SearchActivity.PARAMS_SEARCH_FRIENDS)).setup().get()
        assertEquals(listOf("联系人"), contacts.search("刘").map { it.keys.first() })
        assertEquals(0, contacts.search("消息$tag").size)
        assertEquals(View.VISIBLE, contacts.findViewById<View>(R.id.ad_emptyView).visibility)
    }
    @Test
    fun searchFriendFindsAUserByPhoneOrSaysNoneWasFound() {
        signIn("13800000003")
        val s = Robolectric.buildActivity(SearchFriendActivity::class.java).setup().get()
        s.findViewById<View>(R.id.asf_inputLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fun query(key: String) {
            dialog.findViewById<EditText>(R.id.dsf_inputEdit).setText(key)
            Thread.sleep(650)
            dialog.findViewById<View>(R.id.dsf_mainKeySearchLayout).performClick()
        }
        query("13899999999")
        waitUntil("not found") { dialog.findViewById<View>(R.id.dsf_emptyTipView).visibility == View.VISIBLE }
        query("13800000004")
        var started: Intent? = null
        waitUntil("the user") { shadowOf(s).nextStartedActivity?.also { started = it } != null }
        assertEquals(AddFriendActivity::class.java.name, started!!.component!!.className)
        assertEquals("u-1004", (started!!.getSerializableExtra("info") as SearchUserInfo).uid)
    }
}
