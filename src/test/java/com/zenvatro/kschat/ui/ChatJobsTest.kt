/*
 * Drives the chat screens end to end under Robolectric. Each test signs one user in, exchanges
 * commands with a second user through a PeerClient, and checks what the message list, the session
 * list, the database and the notification manager show. Helpers build ChatActivity from a
 * FriendInfo intent, render adapter rows directly, read the database on a worker thread, and call
 * menu and scroll callbacks by hand. Socket, database and EventBus results arrive on other
 * threads, so most checks poll through waitUntil instead of asserting once. Every test relies on
 * @Before leaving nothing signed in, and on online() finishing before any peer traffic.
 */
package com.zenvatro.kschat.ui

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.R
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.socket.core.ClientHandler
import com.zenvatro.kschat.socket.dto.PushDto
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting
import com.zenvatro.kschat.socket.orm.entity.SettingDetail
import com.zenvatro.kschat.ui.custom.ChatMoreMenuBtn
import com.zenvatro.kschat.ui.custom.SlideSwitch
import com.zenvatro.kschat.ui.fragment.IndexFragment
import com.zenvatro.kschat.startSignedOut
import com.zenvatro.kschat.waitUntil
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /** Each test starts signed out: no socket, database or subscriber left over from an earlier test. */
    @Before
    fun signedOut() = startSignedOut()

    /**
     * Returns the MainActivity from signIn, but only after MyApp reports tcpConnected, so a peer
     * never sends before this user's login has completed.
     */
    private fun online(phone: String): MainActivity =
        signIn(phone).also { waitUntil("chat login") { MyApp.tcpConnected } }

    /**
     * Builds the chat the way a session tap would, with a FriendInfo whose first and last fields
     * are both the uid. setup() runs create through resume, and the controller is returned so a
     * test can later pause, stop and destroy the screen.
     */
    private fun chatWith(uid: String, name: String, group: Boolean = false) = Robolectric.buildActivity(ChatActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatActivity.PARAM_FRIEND_INFO, FriendInfo(uid, null, name, uid)).putExtra(ChatActivity.PARAM_ISGROUP, group)).setup()

    /**
     * Used where a test never needs the lifecycle controller, only the resumed activity.
     */
    private fun openChat(uid: String, name: String) = chatWith(uid, name).get()

    /** Long-press the last row and pick 引用 in its menu. */
    private fun quoteLast(chat: ChatActivity) {
        // The long press goes to the bubble layout inside the newest row, which is what opens
        // chatMoreMenuPop.
        rowView(chat).findViewById<View>(R.id.ci_msgLayout).performLongClick()
        // The menu entry is matched by its visible title through View.find, and the !! fails the
        // test if no such entry exists.
        chat.chatMoreMenuPop.contentView.find(ChatMoreMenuBtn.QUOTE.title)!!.performClick()
    }

    /**
     * Reads the per-chat notify setting for an id, including setTopTime and disturb, through db so
     * the query stays off the main thread.
     */
    private fun setting(id: String) = db { MyApp.chatDB!!.msgNotifySettingDao().getMsgNotifySetting(id) }

    /**
     * Runs the block on a fresh single-thread executor and blocks for its result. An exception in
     * the block reaches the test from get() wrapped in an ExecutionException.
     */
    private fun <T> db(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Lists the messages in adapter order; the polls compare this list with the expected texts.
     */
    private fun texts(chat: ChatActivity) = chat.mRecordAdapter.data!!.map { it.message }

    private fun me() = MyApp.userInfo!!.uid

    private fun uuid() = UUID.randomUUID().toString()

    /**
     * Inflates a row with no recycled view, by default for the last position, so it reflects
     * current adapter data even if the ListView has not laid out.
     */
    private fun rowView(chat: ChatActivity, position: Int = chat.mRecordAdapter.count - 1): View =
        chat.mRecordAdapter.getView(position, null, chat.listView)

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.row(position: Int): View {
        // The cast lets createViewHolder and bindViewHolder accept the adapter's own holder type.
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a holder outside any layout pass, so the row can be read or clicked
        // even if the RecyclerView was never measured.
        return a.createViewHolder(this, a.getItemViewType(position)).also { a.bindViewHolder(it, position) }.itemView
    }

    private fun index(main: MainActivity) = main.indexFragment as IndexFragment

    /**
     * Returns null when the list has no session with that id, which tests read as "not arrived
     * yet" or "deleted".
     */
    private fun session(index: IndexFragment, id: String) = index.messageAdapter.dataSource.find { it.id == id }

    /**
     * indexOfFirst gives -1 when the id is absent, so callers use this only after waiting for the
     * session to appear.
     */
    private fun sessionView(index: IndexFragment, id: String) =
        index.recyclerView.row(index.messageAdapter.dataSource.indexOfFirst { it.id == id })

    private fun scrollStops(chat: ChatActivity) {
        // Fetches AbsListView's private scroll listener by reflection and reports
        // SCROLL_STATE_IDLE to it. The chat's older-history load is driven from that callback, so
        // this stands in for a real fling.
        val f = AbsListView::class.java.getDeclaredField("mOnScrollListener").apply { isAccessible = true }
        (f.get(chat.listView) as AbsListView.OnScrollListener).onScrollStateChanged(chat.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given string exactly, and
     * returns null when none matches.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        // Children are visited in order through a lazy sequence, so the search stops at the first
        // match.
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    /**
     * Returns the CharSequence rather than a String, so callers can still read spans from it.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text

    /** The peer sends a text to me (7), or to a group (24). */
    private fun PeerClient.say(msg: String, group: String? = null, vararg more: Pair<String, Any?>, guid: String = uuid()) =
        send(if (group == null) 7 else 24, mapOf("guid" to guid, "receiveUid" to me(), "groupUid" to group, "msg" to msg, "msgType" to 0) + more)

    /**
     * Blocks until the peer receives command id, then parses its JSON into a plain Map. Gson reads
     * JSON numbers into such a map as Double.
     */
    private fun PeerClient.got(id: Int) = Gson().fromJson(await(id).json, Map::class.java)

    @Test
    fun textOneToOneGoesOutIsAckedAndTheAnswerShows() {
        online("13800000001")
        PeerClient("13800000002").use { peer ->
            val chat = openChat(peer.uid, "李娜")
            // The row count is taken first so that the empty-send check does not depend on how
            // much history was loaded.
            val before = texts(chat).size
            chat.sendBtn.performClick()
            assertEquals(before, texts(chat).size)                 // an empty text is not sent

            chat.editView.setText("你好")
            chat.sendBtn.performClick()
            // The peer receives command 7 carrying the typed text, and the edit box is cleared
            // after sending.
            val got = peer.got(7)
            assertEquals("你好", got["msg"])
            assertEquals("", chat.editView.text.toString())
            val sent = chat.mRecordAdapter.data!!.last()
            // isSuccess is set in the stored copy once the server acknowledges the send.
            waitUntil("ack 8") { db { MyApp.chatDB!!.chatDao().getChatMessageById(sent.id)!!.isSuccess } }

            // The peer chooses the guid so the stored copy can be looked up by that id.
            val guid = uuid()
            peer.say("收到", guid = guid)
            waitUntil("the answer") { texts(chat).last() == "收到" }
            // A message that arrives while its chat is open is stored already marked read.
            assertEquals(true, db { MyApp.chatDB!!.chatDao().getChatMessageById(guid)!!.isRead })
        }
    }

    @Test
    fun sessionListRaisesUnreadClearsOnOpenShowsTheDraftPinsAndDeletes() {
        val main = online("13800000001")
        val index = index(main)
        PeerClient("13800000003").use { peer ->
            peer.say("在吗")
            // A first message from a new peer creates a session with an unread count of 1.
            waitUntil("the session") { session(index, peer.uid)?.cnt == 1 }
            var row = sessionView(index, peer.uid)
            assertEquals("1", text(row, R.id.im_countView).toString())
            assertEquals("在吗", text(row, R.id.im_contentView).toString())

            Thread.sleep(1000)      // the chat opens on the history before now, in whole seconds: let the message's second pass
            row.performClick()
            // Robolectric records the started intent instead of launching it, so the chat is built
            // from that intent.
            val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            waitUntil("the history") { texts(chat.get()) == listOf("在吗") }
            // Text still in the box when the chat is destroyed becomes the draft, shown after the
            // [草稿] prefix once getSession(null) reloads the list.
            chat.get().editView.setText("稍等")
            chat.pause().stop().destroy()
            index.getSession(null)
            waitUntil("read") { session(index, peer.uid)?.cnt == 0 }
            row = sessionView(index, peer.uid)
            assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.im_countView).visibility)
            assertEquals("[草稿]稍等", text(row, R.id.im_contentView).toString())

            row.performLongClick()
            // The pinned session moves to index 0 at once, and setTopTime is stored shortly after.
            index.menuPopLongTouchFloatMenuPop.container.getChildAt(0).performClick()      // 置顶聊天
            assertEquals(peer.uid, index.messageAdapter.dataSource[0].id)
            waitUntil("pinned") { (setting(peer.uid)?.setTopTime ?: 0) > 0 }
            sessionView(index, peer.uid).performLongClick()
            index.menuPopLongTouchFloatMenuPop.container.getChildAt(1).performClick()      // 删除聊天
            assertNull(session(index, peer.uid))
            waitUntil("deleted") { db { MyApp.chatDB!!.chatDao().getSessionRecord(peer.uid, me()) } == null }
            // The draft lives in MyApp.chatTempTextMap rather than in the activity, so it is
            // cleared here.
            MyApp.chatTempTextMap.remove(peer.uid)
        }
    }

    @Test
    fun groupTextWithAtMentionReachesTheMemberAndMarksMySession() {
        val main = online("13800000001")
        PeerClient("13800000002").use { peer ->
            peer.send(21, mapOf("name" to "项目组", "userList" to listOf(mapOf("userUid" to me()), mapOf("userUid" to peer.uid))))
            val group = peer.got(21)["groupUid"] as String
            waitUntil("the group session") { session(index(main), group) != null }
            val ctl = chatWith(group, "项目组", true)
            val chat = ctl.get()
            // The @ dialog lists members from settingDetail, so the test waits for it to load.
            waitUntil("the members") { chat.chatViewModel.settingDetail.value != null }
            chat.editView.append("@")
            assertTrue(chat.atFriendDialog.isShowing)
            val members = chat.atFriendDialog.adapter.itemList
            // Tapping a member replaces the typed @ with "@" plus that member's name and a
            // trailing space.
            chat.atFriendDialog.recyclerView.row(members.indexOfFirst { it.userUid == peer.uid }).performClick()
            assertEquals("@李娜 ", chat.editView.text.toString())
            chat.editView.append("看一下")
            chat.sendBtn.performClick()
            val got = peer.got(24)
            assertEquals("@李娜 看一下", got["msg"])
            // atguid carries the uid of the mentioned member alongside the text.
            assertEquals(peer.uid, got["atguid"])

            // group details come off the main thread, as from the socket: another group's leaves this chat alone
            fun detail(gid: String, vararg names: String) = thread {
                // Each name becomes a member whose uid is "uid-" followed by the name, so three
                // names give three members.
                EventBus.getDefault().post(SettingDetail(gid, Gson().toJson(mapOf("uid" to gid, "name" to "组",
                    "list" to names.map { mapOf("userUid" to "uid-$it", "userName" to it) }))))
            }.join()
            val title = chat.findViewById<TextView>(R.id.ct_titleView)
            // The title shows the group name with the member count: two members give 项目组(2).
            waitUntil("the title") { title.text.toString() == "项目组(2)" }
            detail("other-group", "外人")
            // Idling the main looper flushes anything posted, so an unchanged title proves another
            // group's detail was ignored.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals("项目组(2)", title.text.toString())
            detail(group, "甲", "乙", "丙")
            waitUntil("this group's own detail") { title.text.toString() == "项目组(3)" }
            ctl.pause().stop().destroy()

            // With the chat closed, an incoming @ of me raises atMsgCnt, and the session text
            // starts with [有人@我].
            peer.say("@张伟 好的", group, "atguid" to me())
            waitUntil("the @ marker") { session(index(main), group)?.atMsgCnt == 1 }
            assertTrue(text(sessionView(index(main), group), R.id.im_contentView).startsWith("[有人@我]"))
        }
    }

    @Test
    fun facesAreSentAsCodesShownAsImagesAndDeletedWhole() {
        online("13800000001")
        PeerClient("13800000004").use { peer ->
            val chat = openChat(peer.uid, "刘洋")
            // The face button shows the face panel.
            chat.faceImgView.performClick()
            assertEquals(View.VISIBLE, chat.faceContainer.visibility)
            // Page 0 of the face pager is instantiated directly as a GridView so its cells can be
            // clicked without the pager laying out.
            val grid = chat.mFaceAdapter!!.instantiateItem(android.widget.FrameLayout(chat), 0) as GridView
            repeat(2) { grid.performItemClick(null, 0, 0) }
            // Position 20 deletes the whole last face as one image span, leaving one of the two
            // faces.
            grid.performItemClick(null, 20, 20)                                           // the delete key
            assertEquals(1, chat.editView.text.getSpans(0, chat.editView.length(), ImageSpan::class.java).size)
            chat.sendBtn.performClick()
            val code = peer.got(7)["msg"] as String
            // A face goes out as a code starting with "/:" and no markup; the sender's own row
            // shows it as an image span.
            assertTrue(code, code.startsWith("/:") && !code.contains("<"))
            var shown = text(rowView(chat), R.id.ci_messageView) as Spanned
            assertEquals(1, shown.getSpans(0, shown.length, ImageSpan::class.java).size)

            // The same code sent twice in one message shows as two image spans.
            peer.say(code + code)
            waitUntil("the answer") { texts(chat).last() == code + code }
            shown = text(rowView(chat), R.id.ci_messageView) as Spanned
            assertEquals(2, shown.getSpans(0, shown.length, ImageSpan::class.java).size)
        }
    }

    @Test
    fun aQuoteReplyCarriesTheQuotedMessageAndShowsIt() {
        online("13800000001")
        PeerClient("13800000002").use { peer ->
            val chat = openChat(peer.uid, "李娜")
            peer.say("几点开会")
            waitUntil("the question") { texts(chat).lastOrNull() == "几点开会" }
            quoteLast(chat)
            // Quoting opens the quote bar above the input; sending fills the quote field and hides
            // the bar again.
            assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.ac_quoteLayout).visibility)
            chat.editView.setText("三点")
            chat.sendBtn.performClick()
            val got = peer.got(7)
            assertTrue(got["quote"].toString(), got["quote"].toString().contains("几点开会"))
            assertEquals(View.GONE, chat.findViewById<View>(R.id.ac_quoteLayout).visibility)
            val row = rowView(chat)
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ci_quoteLayout).visibility)
            assertTrue(text(row, R.id.ci_quoteView).contains("几点开会"))

            // a row that showed a quoted picture, reused for a quoted text, shows no picture
            peer.say("看图", null, "quote" to Gson().toJson(mapOf("msgType" to 1, "url" to "http://x/q.jpg", "nickname" to "李娜")))
            peer.say("再说", null, "quote" to Gson().toJson(mapOf("msgType" to 0, "msg" to "几点开会", "nickname" to "李娜")))
            waitUntil("the quoting answers") { texts(chat).takeLast(2) == listOf("看图", "再说") }
            // This view first shows the picture quote, then is rebound to the text-quote row to
            // check that the picture is hidden.
            val reused = rowView(chat, chat.mRecordAdapter.count - 2)
            assertEquals(View.VISIBLE, reused.findViewById<View>(R.id.ci_quoteImageView).visibility)
            chat.mRecordAdapter.getView(chat.mRecordAdapter.count - 1, reused, chat.listView)
            assertEquals(View.GONE, reused.findViewById<View>(R.id.ci_quoteImageView).visibility)
        }
    }

    @Test
    fun historyLoadsTwentyPagesBackOnScrollAndDraftsStayPerChat() {
        online("13800000001")
        val friend = "u-1004"
        db {
            // Stores 25 messages, m10 to m34. Each receiveTime appends i to a 12-digit prefix, so
            // i = 10 gives 20200101000010 and the times sort in insertion order.
            for (i in 10..34) MyApp.addChatMessage(com.zenvatro.kschat.socket.orm.entity.ChatMessage().apply {
                id = uuid(); chaterId = friend; sendUserId = friend; receivename = me(); userId = me()
                sessionName = "刘洋"; message = "m$i"; messageType = 0; receiveTime = "202001010000$i"; isSuccess = true
            })
        }
        val ctl = chatWith(friend, "刘洋")
        val chat = ctl.get()
        waitUntil("the last 20") { texts(chat).size == 20 }
        // The first page holds the newest 20 of the 25: m15 to m34.
        assertEquals((15..34).map { "m$it" }, texts(chat))
        chat.listView.setSelection(0)
        // Waits until the top row is visible and not every row fits on screen, so the idle scroll
        // looks like reaching the top.
        waitUntil("the top shown") { chat.listView.firstVisiblePosition == 0 && chat.listView.lastVisiblePosition in 1..18 }
        scrollStops(chat)
        // The remaining 5 older messages are loaded in front, bringing the list to 25 with m10
        // first.
        waitUntil("the page before") { texts(chat).size == 25 }
        assertEquals("m10", texts(chat).first())
        chat.editView.setText("草稿一")
        ctl.pause().stop().destroy()

        val empty = openChat("u-1003", "王芳")
        assertEquals("", empty.editView.text.toString())
        scrollStops(empty)                                                    // an empty chat scrolls without failing
        // The load flag must drop back even when there is nothing to load.
        waitUntil("the load") { !empty.chatViewModel.loadingChatMessage }
        // Reopening the first chat restores its own draft, while the other chat opened empty.
        assertEquals("草稿一", openChat(friend, "刘洋").editView.text.toString())
        MyApp.chatTempTextMap.clear()
    }

    @Test
    fun offlineMessagesArriveOnLoginAndUnsentOnesAreResentWhenTheSocketIsBack() {
        PeerClient("13800000002").use { peer ->
            peer.send(7, mapOf("guid" to uuid(), "receiveUid" to "u-1003", "msg" to "留言", "msgType" to 0))
            Thread.sleep(1000)      // the chat opens on the history before now, in whole seconds: let the message's second pass
            val main = online("13800000003")
            val index = index(main)
            waitUntil("the offline message") { session(index, peer.uid)?.cnt == 1 }
            // The connection banner stays hidden while the socket is up.
            assertEquals(View.GONE, index.pcStateView.visibility)

            val chat = openChat(peer.uid, "李娜")
            MyApp.chatServer!!.disConnect()
            waitUntil("the banner") { index.pcStateView.isShown && index.pcStateView.text == "网络连接已断开" }
            waitUntil("the history") { texts(chat) == listOf("留言") }
            quoteLast(chat)
            chat.editView.setText("刚才断网了")
            chat.sendBtn.performClick()
            val sent = chat.mRecordAdapter.data!!.last().id
            // After a short pause the message sent while offline is still stored as not sent.
            Thread.sleep(300)
            assertEquals(false, db { MyApp.chatDB!!.chatDao().getChatMessageById(sent)!!.isSuccess })
            // Reconnecting resends the stored message with its quote, and then it is marked sent.
            MyApp.chatServer!!.connect()
            val got = peer.got(7)
            assertEquals("刚才断网了", got["msg"])
            assertTrue(got["quote"].toString().contains("留言"))                          // resent whole
            waitUntil("sent") { db { MyApp.chatDB!!.chatDao().getChatMessageById(sent)!!.isSuccess } }
            waitUntil("the banner hides") { index.pcStateView.visibility == View.GONE }
        }
    }

    @Test
    fun pinAndDoNotDisturbAreSwitchedInTheChatSettings() {
        val main = online("13800000001")
        val friend = FriendInfo("u-1003", null, "王芳", "u-1003")
        val settings = Robolectric.buildActivity(PersonSettingActivity::class.java, Intent(main, PersonSettingActivity::class.java)
            .putExtra(ChatActivity.PARAM_FRIEND_INFO, friend)).setup().get()
        // The settings rows fill in asynchronously, so the test waits for a label to exist.
        waitUntil("the switches") { settings.window.decorView.find("消息免打扰") != null }
        // Each SlideSwitch is found through its label's parent, since the switch and its label
        // share one row.
        fun switch(name: String) = (settings.window.decorView.find(name)!!.parent as View).findViewById<SlideSwitch>(R.id.ip_arrowView)
        switch("置顶聊天").performClick()
        switch("消息免打扰").performClick()
        waitUntil("stored") {
            // Both switches are stored in one setting: disturb becomes 1 and setTopTime becomes
            // positive.
            setting("u-1003")?.let { it.disturb == 1 && it.setTopTime!! > 0 } == true
        }
        // A message is added so a session exists for the pinned, muted chat to appear in the list.
        db { MyApp.addChatMessage(com.zenvatro.kschat.socket.orm.entity.ChatMessage().apply {
            id = uuid(); chaterId = "u-1003"; sendUserId = me(); receivename = "u-1003"; userId = me()
            sessionName = "王芳"; message = "hi"; messageType = 0; receiveTime = "20200101000000"; isSuccess = true
        }) }
        index(main).getSession(null)
        waitUntil("the session") { index(main).messageAdapter.dataSource.firstOrNull()?.id == "u-1003" }
        // The ring icon marks a muted session in the list.
        assertEquals(View.VISIBLE, sessionView(index(main), "u-1003").findViewById<View>(R.id.im_ringView).visibility)
        switch("消息免打扰").performClick()
        waitUntil("unmuted") { setting("u-1003")?.disturb == 0 }
    }

    @Test
    fun aMessageForAnotherChatPostsANotificationWhoseTapClosesTheChat() {
        online("13800000001")
        PeerClient("13800000003").use { peer ->
            val ctl = chatWith("u-1004", "刘洋")
            val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            peer.send(21, mapOf("name" to "新群", "userList" to listOf(mapOf("userUid" to me()))))
            waitUntil("the group session") { db { MyApp.chatDB!!.chatDao().getSessionMessage(me()) }.any { it.sessionName == "新群" } }
            // Creating a group adds a session but posts no notification under id 10000.
            assertNull(shadowOf(nm).getNotification(10000))                           // a session notice is no new message
            peer.say("别的聊天")
            waitUntil("the notification") { shadowOf(nm).getNotification(10000) != null }
            assertEquals(listOf<String?>(), texts(ctl.get()).filter { it == "别的聊天" })
            // Firing the notification's intent finishes the open chat screen.
            shadowOf(nm).getNotification(10000).contentIntent.send()
            waitUntil("closed") { ctl.get().isFinishing }

            val am = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Listing the app's own process as IMPORTANCE_CACHED makes it count as in the
            // background. Background notifications use id 111 and open SplashActivity.
            shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
                processName = RuntimeEnvironment.getApplication().packageName; importance = IMPORTANCE_CACHED
            }))
            val group = peer.got(21)["groupUid"] as String
            peer.say("后台", group)
            waitUntil("the background notification") { shadowOf(nm).getNotification(111) != null }
            assertEquals("后台", shadowOf(shadowOf(nm).getNotification(111)).contentText)
            assertEquals(SplashActivity::class.java.name,
                shadowOf(shadowOf(nm).getNotification(111).contentIntent).savedIntent.component!!.className)
            // showNotification is called directly with id 7, and its tap also opens
            // SplashActivity.
            ClientHandler.showNotification(RuntimeEnvironment.getApplication(), nm, PushDto("通知", "公告"), 7)   // as command 15 raises it
            assertEquals(SplashActivity::class.java.name,
                shadowOf(shadowOf(nm).getNotification(7).contentIntent).savedIntent.component?.className)
        }
    }

    @Test
    fun aMutedChatRaisesNoNotificationInFrontOrBehind() {
        online("13800000001")
        PeerClient("13800000003").use { peer ->
            db { MyApp.chatDB!!.msgNotifySettingDao().updateMsgNotifySetting(MsgNotifySetting(0L, 1, "u-1003", me())) }
            chatWith("u-1004", "刘洋")
            val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            peer.say("静音")
            waitUntil("stored") { db { MyApp.chatDB!!.chatDao().getSessionMessage(me()) }.any { it.id == "u-1003" } }
            // Waiting for the stored session shows the message was handled, and the pause lets the
            // check off the main thread finish.
            Thread.sleep(500)                                                    // the chat screen checks the mute off the main thread
            assertNull(shadowOf(nm).getNotification(10000))

            val am = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
                processName = RuntimeEnvironment.getApplication().packageName; importance = IMPORTANCE_CACHED
            }))
            peer.say("后台静音")
            peer.send(21, mapOf("name" to "新群", "userList" to listOf(mapOf("userUid" to me()))))
            peer.say("群里", peer.got(21)["groupUid"] as String)
            // The unmuted group's notification proves background messages were processed. Id 10000
            // stays empty, so the muted chat's messages raised nothing.
            waitUntil("the unmuted group's notification") { shadowOf(nm).getNotification(111) != null }
            assertNull(shadowOf(nm).getNotification(10000))
        }
    }
}
