/*
 * Robolectric tests that drive the chat screen end to end, while one or two PeerClient connections
 * act as other users on the chat socket. The app signs in first. A peer sends with `say`, and
 * `arrived` waits until those messages are stored and their second has passed. Only then does
 * `openChat` build a ChatActivity, so its history includes them. Helpers find a row by its text in
 * the adapter, scroll the ListView to it, and act through the long-press menu, the confirm dialog
 * or the multi-select panel. Results are checked against the adapter, the Room store (read on a
 * side thread) and the JSON of commands the peer receives. Every screen built goes into `opened`,
 * so `closeScreens` tears it down after each test.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenvatro.kschat.*
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.custom.MutilMsgControlPannel
import com.zenvatro.kschat.ui.custom.MutilPannelMenu
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ChatManageJobsTest {
    /**
     * Filled only through track; each entry is paused, stopped and destroyed once in closeScreens.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Open screens would take the next test's events; events left queued on the main looper stall EventBus. */
    @After fun closeScreens() {
        // runCatching keeps a failure on one controller from skipping the teardown of the rest.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        // Ten rounds of 50 ms of looper time and 50 ms of wall time, about half a second of each,
        // let work posted from socket threads arrive and run before the next test starts.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
    }

    /**
     * Signs in as the app user and blocks until MyApp reports the chat socket connected; every
     * test calls this before any peer connects.
     */
    private fun login() = signIn("13800000001").also { waitUntil("chat login") { MyApp.tcpConnected } }

    /**
     * Registers the controller for teardown and returns the activity itself.
     */
    private fun <T : Activity> track(c: ActivityController<T>) = c.also { opened += it }.get()

    private fun openChat(uid: String, name: String, group: Boolean = false): ChatActivity {
        // The uid and the group flag go both inside the FriendInfo and as PARAM_ISGROUP; setup()
        // runs create through resume, so the history load starts at once.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatActivity.PARAM_FRIEND_INFO, FriendInfo(uid, "", name, uid, isGroup = group))
            .putExtra(ChatActivity.PARAM_ISGROUP, group)
        return track(Robolectric.buildActivity(ChatActivity::class.java, intent).setup())
    }

    private fun <T : Activity> Activity.open(type: Class<T>): T {
        // Takes the last intent this activity started and builds the target from that very intent,
        // so the extras the app put in reach it; the `!!` throws if the intent has no component.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return track(Robolectric.buildActivity(type, intent).setup())
    }

    /** Read off the main thread, as Room wants. */
    private fun stored(guid: String): ChatMessage? {
        var r: ChatMessage? = null
        // join blocks until the query has run, so r is set before it is returned; null means no
        // row has that guid.
        thread { r = MyApp.chatDB!!.chatDao().getChatMessageById(guid) }.join()
        return r
    }

    /** A chat opened lists what came before the current second: let that second pass. */
    private fun arrived(vararg guids: String) {
        // Polls until every guid is stored, whatever order they arrive in.
        waitUntil("stored") { guids.all { stored(it) != null } }
        Thread.sleep(1000)
    }

    /**
     * Depth-first, children in index order; matches a TextView whose whole text equals `text`,
     * never a substring.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun View.clickText(text: String) {
        var v: View? = find(this, text) ?: throw AssertionError("no $text")
        // Climbs from the matched label to the nearest ancestor with a click listener, because
        // labels often sit inside a clickable row; `v!!` throws if no ancestor up to the root has
        // one.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * indexOfLast picks the newest row when several share a text; the result is -1 when none
     * matches.
     */
    private fun ChatActivity.pos(text: String) = mRecordAdapter.data!!.indexOfLast { it.message == text }
    /**
     * Callers first make sure the text is listed, because pos gives -1 otherwise.
     */
    private fun ChatActivity.item(text: String): ChatMessage = mRecordAdapter.getItem(pos(text))

    private fun ChatActivity.shown(text: String): View {
        waitUntil("$text listed") { pos(text) >= 0 }
        // setSelection only asks for a scroll; the wait lets layout put the row between the first
        // and last visible positions.
        listView.setSelection(pos(text))
        waitUntil("$text shown") { pos(text) in listView.firstVisiblePosition..listView.lastVisiblePosition }
        // Child indexes count from the first visible row. For example, item 12 with row 10 first
        // visible is child 2.
        return listView.getChildAt(pos(text) - listView.firstVisiblePosition)
    }

    private fun ChatActivity.unread(text: String) = shown(text).findViewById<TextView>(R.id.ci_unReadCntView).text.toString()

    /**
     * Long-pressing the message body opens chatMoreMenuPop; the action is then clicked by its
     * label.
     */
    private fun ChatActivity.menu(text: String, action: String) {
        shown(text).findViewById<View>(R.id.ci_msgLayout).performLongClick()
        assertTrue(chatMoreMenuPop.isShowing)
        chatMoreMenuPop.contentView.clickText(action)
    }

    private fun ChatActivity.confirm() {
        assertTrue(confirmOrCancelDialog.isShowing)
        confirmOrCancelDialog.findViewById<View>(R.id.dcs_okBtn).performClick()
    }

    /**
     * Types into editView and taps send, then waits for the newest row with this text to have
     * isSuccess set, so later steps see a sent message rather than a pending one.
     */
    private fun ChatActivity.say(text: String) {
        editView.setText(text)
        sendBtn.performClick()
        waitUntil("$text sent") { pos(text) >= 0 && item(text).isSuccess }
    }

    private fun ChatActivity.panel() = findViewById<MutilMsgControlPannel>(R.id.ac_mutilPanel)

    private fun PeerClient.say(to: String, text: String, group: Boolean = false, type: Int = 0, ftp: String? = null): String {
        // A fresh guid is returned so the test can find the stored row and match it in later
        // commands.
        val guid = UUID.randomUUID().toString()
        // Group messages go as command 24 keyed by groupUid; one-to-one messages go as command 7
        // keyed by receiveUid.
        send(if (group) 24 else 7, mapOf("guid" to guid, (if (group) "groupUid" else "receiveUid") to to, "msg" to text,
            "msgType" to type, "ftpname" to ftp))
        // Blocks until the peer receives a command with code 8, so messages sent one after another
        // are each answered before the next goes.
        await(8)
        return guid
    }

    private fun PeerClient.newGroup(vararg members: String): String {
        // Creates a group named "项目组" with the given member uids; the new groupUid is read from
        // the JSON of the code-21 reply.
        send(21, mapOf("guid" to UUID.randomUUID().toString(), "name" to "项目组", "userList" to members.map { mapOf("userUid" to it) }))
        return Gson().fromJson(await(21).json, Map::class.java)["groupUid"] as String
    }

    /**
     * Gson reads every JSON number as Double, which is why counts are compared as 7.0 and the
     * like.
     */
    private fun json(s: String) = Gson().fromJson(s, Map::class.java)

    @Test
    fun readReceiptsGoOutOnOpeningAndTurnOwnMessagesRead() {
        login()
        PeerClient("13800000002").use { peer ->
            arrived(peer.say("u-1001", "在吗"))
            val chat = openChat("u-1002", "李娜")
            // Opening the chat makes the app send a code-44 command, whose sendUid is the app
            // user.
            assertEquals("u-1001", json(peer.await(44).json)["sendUid"])
            chat.say("在的")
            peer.await(7)
            // The own message reads "未读" until the peer sends its own code-44 command back, and
            // only then turns to "已读".
            assertEquals("未读", chat.unread("在的"))
            peer.send(44, mapOf("guid" to UUID.randomUUID().toString(), "receiveUid" to "u-1001"))
            waitUntil("read") { chat.unread("在的") == "已读" }
        }
    }

    @Test
    fun groupReceiptsCountDownAndTheUnreadListShowsWhoHasNotRead() {
        login()
        PeerClient("13800000002").use { li ->
            PeerClient("13800000003").use { wang ->
                val g = li.newGroup("u-1001", "u-1003")
                arrived(li.say(g, "开会了", group = true))
                val chat = openChat(g, "项目组", group = true)
                assertEquals(g, json(li.await(45).json)["groupUid"])
                // The adapter's nameList must hold the two other members before sending, because
                // the row shows a count of them.
                waitUntil("members") { chat.mRecordAdapter.nameList.size == 2 }
                chat.say("收到请回")
                // Waiting at the third peer ensures the group message has gone out before the
                // unread count is read.
                wang.await(24)
                // Two members have not read it. After one code-45 command the count drops to one.
                assertEquals("2人未读", chat.unread("收到请回"))
                wang.send(45, mapOf("guid" to UUID.randomUUID().toString(), "receiveUid" to "u-1001", "groupUid" to g))
                waitUntil("one read") { chat.unread("收到请回") == "1人未读" }
                chat.shown("收到请回").findViewById<View>(R.id.ci_unReadCntView).performClick()
                waitUntil("the list") { chat.unReadUserDialog.isShowing }
                chat.unReadUserDialog.apply {
                    // The dialog's tabs carry the counts of both lists. The creator is the one
                    // left unread, and the third peer has read it.
                    assertEquals(listOf("未读(1)", "已读(1)"), (0..1).map { tabLayout.getTabAt(it)!!.text })
                    assertEquals("李娜", baseRecyclerAdapter.itemList.single().userNickName)
                    assertEquals("王芳", readRecyclerAdapter.itemList.single().receiveUserName)
                }
            }
        }
    }

    @Test
    fun recallWithinTheLimitShowsTheNoticeOnBothSidesAndReEditRestoresTheText() {
        login()
        PeerClient("13800000002").use { peer ->
            val theirs = peer.say("u-1001", "说错了")
            arrived(theirs)
            val chat = openChat("u-1002", "李娜")
            chat.friendInfo!!.friendPic = null                                  // a friend with no picture set
            // The peer recalls its own message by its guid with msgType 999, and that row's text
            // is replaced by the recall notice.
            peer.send(26, mapOf("lastMessageGUid" to theirs, "receiveUid" to "u-1001", "msgType" to 999))
            waitUntil("their recall") { chat.shown("说错了").findViewById<TextView>(R.id.ci_messageView).text == "对方撤回了一条消息" }
            chat.say("撤回这句")
            peer.await(7)
            val id = chat.item("撤回这句").id
            chat.menu("撤回这句", "撤回")
            // Recalling from the menu sends a code-26 command naming the recalled message's guid.
            assertEquals(id, json(peer.await(26).json)["lastMessageGUid"])
            waitUntil("recalled") { chat.item("撤回这句").messageType == 999 }
            // The recall is written to the store as well as to the row in memory.
            assertEquals(999, stored(id)!!.messageType)
            val notice = chat.shown("撤回这句").findViewById<TextView>(R.id.ci_messageView)
            assertTrue(notice.text.startsWith("你撤回了一条消息"))
            (notice.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(notice) }
            assertEquals("撤回这句", chat.editView.text.toString())

            // recall is offered for one's own sent message under 60 s old, delete otherwise
            fun menu(sender: String?, ok: Boolean, secondsAgo: Int): List<String> {
                chat.chatMoreMenuPop.initTextMsgMenuData(ChatMessage().apply {
                    sendUserId = sender; isSuccess = ok
                    // receiveTime uses the yyyyMMddHHmmss form. For example, 50 s and 70 s ago
                    // fall on either side of the 60 s limit.
                    receiveTime = SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis() - secondsAgo * 1000L)
                }, 0)
                val grid = chat.chatMoreMenuPop.gridLayout
                return (0 until grid.childCount).map { (grid.getChildAt(it) as TextView).text.toString() }
            }
            assertEquals(listOf("撤回", "复制", "转发", "引用", "收藏", "多选"), menu("u-1001", true, 50))
            // The same own, sent message 70 s old gets delete in place of recall.
            assertEquals("删除", menu("u-1001", true, 70)[0])
            // A message not marked successful is never offered recall, even at 5 s.
            assertEquals("删除", menu("u-1001", false, 5)[0])
            // A message from the other side is never offered recall.
            assertEquals("删除", menu("u-1002", true, 5)[0])
        }
    }

    @Test
    fun deletedMessagesAreGoneAfterReopeningTheChat() {
        login()
        PeerClient("13800000002").use { li ->
            fun delete(to: String, uid: String, group: Boolean, how: ChatActivity.() -> Unit) {
                // Two messages are sent: one to delete and one that shows the history still loads
                // after reopening.
                val guid = li.say(to, "删掉这条", group)
                arrived(guid, li.say(to, "留着这条", group))
                openChat(uid, "李娜", group).apply {
                    how()
                    // Deleting asks first, and nothing is removed until the confirm dialog's OK is
                    // pressed.
                    confirm()
                    waitUntil("removed") { pos("删掉这条") < 0 }
                    // Deleting also leaves multi-select mode, whichever way it was started.
                    assertFalse(mRecordAdapter.checkMode)
                }
                // The row is gone from the store, not only from the list.
                assertNull(stored(guid))
                val again = openChat(uid, "李娜", group)
                waitUntil("history") { again.pos("留着这条") >= 0 }
                assertEquals(-1, again.pos("删掉这条"))
            }
            delete("u-1001", "u-1002", false) { menu("删掉这条", "删除") }
            val g = li.newGroup("u-1001")
            // In a group the delete goes through multi-select: the long-pressed row is checked,
            // and the panel's delete acts on it.
            delete(g, g, true) { menu("删掉这条", "多选"); panel().clickText("删除") }
        }
    }

    @Test
    fun multiSelectForwardsOneByOneAndMergedAndTheRecordOpens() {
        login()
        PeerClient("13800000002").use { li ->
            PeerClient("13800000003").use { wang ->
                arrived(li.say("u-1001", "第一条"), li.say("u-1001", "第二条"))
                val chat = openChat("u-1002", "李娜")
                for (way in listOf("逐条转发", "合并转发")) {
                    Thread.sleep(700) // the panel ignores a second tap within 600 ms
                    chat.menu("第一条", "多选")
                    // Tapping a row in multi-select mode adds it; checkedMessages keeps list
                    // order, not tap order.
                    chat.shown("第二条").performClick()
                    assertEquals(listOf("第一条", "第二条"), chat.mRecordAdapter.checkedMessages.map { it.message })
                    chat.panel().clickText("转发")
                    // Forwarding first opens ChooseFriendActivity for a result; answering with one
                    // chosen user brings up the dialog where the forwarding way is picked.
                    val choose = shadowOf(chat).nextStartedActivityForResult
                    assertEquals(ChooseFriendActivity::class.java.name, choose.intent.component!!.className)
                    shadowOf(chat).receiveResult(choose.intent, Activity.RESULT_OK, Intent().putExtra("users", arrayListOf(FriendInfo("u-1003", "", "王芳", "u-1003"))))
                    ShadowDialog.getLatestDialog().window!!.decorView.clickText(way)
                    assertEquals("发送成功", lastToast())
                    // A successful forward ends multi-select mode, so the next round starts it
                    // afresh.
                    assertFalse(chat.mRecordAdapter.checkMode)
                }
                // The two one-by-one messages are compared as a set, so their order of arrival
                // does not matter.
                assertEquals(setOf("第一条", "第二条"), setOf(json(wang.await(7).json)["msg"], json(wang.await(7).json)["msg"]))
                val merged = json(wang.await(7).json)
                // The merged forward arrives last, as one message with msgType 7 whose msg is a
                // CollectItemData in JSON.
                assertEquals(7.0, merged["msgType"])
                val record = Gson().fromJson(merged["msg"] as String, CollectItemData::class.java)
                assertEquals(listOf("第一条", "第二条"), record.likeList!!.map { it.message })
                assertEquals(listOf("李娜", "李娜"), record.likeList!!.map { it.name })
                // rectime is written as yyyy-MM-dd HH:mm:ss, unlike the compact receiveTime.
                assertTrue(record.likeList!![0].rectime!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

                Thread.sleep(1000) // the chat opens on the history before now, in whole seconds: let the record's second pass
                val toWang = openChat("u-1003", "王芳")
                // The merged row is found by its raw JSON text, because that is what its message
                // field holds.
                toWang.shown(merged["msg"] as String).findViewById<View>(R.id.ci_msgLayout).performClick()
                // Tapping the record opens CollectDetailActivity, which lists the forwarded
                // messages.
                val detail = toWang.open(CollectDetailActivity::class.java)
                waitUntil("the record's messages") { find(detail.window.decorView, "第二条") != null }
            }
        }
    }

    @Test
    fun copyFavouriteAndAnEmptySelectionThatRefuses() {
        login()
        PeerClient("13800000002").use { li ->
            arrived(li.say("u-1001", "抄一下"))
            val chat = openChat("u-1002", "李娜")
            chat.menu("抄一下", "复制")
            // Copy shows its toast and puts the message text as the first clip item.
            assertEquals("已复制", lastToast())
            assertEquals("抄一下", chat.clipBoardManager.primaryClip!!.getItemAt(0).text.toString())
            chat.menu("抄一下", "收藏")
            waitUntil("favourite") { lastToast() == "收藏成功" }

            chat.menu("抄一下", "多选")
            // The long-pressed row starts out checked, so this tap unchecks it and leaves nothing
            // selected.
            chat.shown("抄一下").performClick()
            assertTrue(chat.mRecordAdapter.checkedMessages.isEmpty())
            val buttons = (0 until chat.panel().childCount).map { chat.panel().getChildAt(it) }
            // With nothing selected, every panel button is disabled.
            assertTrue(buttons.none { it.isEnabled })
            // Calling onMenuClick directly gets past the disabled buttons; with an empty selection
            // delete still opens no dialog.
            chat.panel().onMenuClick!!(MutilPannelMenu.MUTIL_PANNEL_MENU_DELETE)
            assertFalse(chat.confirmOrCancelDialog.isShowing)
            chat.shown("抄一下").performClick()
            assertTrue(buttons.all { it.isEnabled })
            // Clears the earlier "收藏成功" toast, so it cannot satisfy the next wait.
            ShadowToast.reset()
            chat.panel().clickText("收藏")
            waitUntil("favourite from the panel") { lastToast() == "收藏成功" }
            // Favouriting from the panel also ends multi-select mode.
            assertFalse(chat.mRecordAdapter.checkMode)
        }
    }

    @Test
    fun clearingAChatEmptiesItForAFriendAndForAGroup() {
        login()
        PeerClient("13800000002").use { li ->
            fun clear(guid: String, chat: ChatActivity, settings: Class<out Activity>) {
                waitUntil("listed") { chat.mRecordAdapter.data!!.any { it.id == guid } }
                // okView opens the chat's settings screen, a different activity for a friend and
                // for a group.
                chat.okView.performClick()
                val root = chat.open(settings).window.decorView
                waitUntil("settings") { find(root, "清空聊天记录") != null }
                root.clickText("清空聊天记录")
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.dcs_okBtn).performClick()
                // The list empties in the open chat itself, without reopening it.
                waitUntil("cleared") { chat.mRecordAdapter.count == 0 }
                // The cleared message is also gone from the store.
                assertNull(stored(guid))
            }
            val guid = li.say("u-1001", "清掉这些").also { arrived(it) }
            clear(guid, openChat("u-1002", "李娜"), PersonSettingActivity::class.java)
            val g = li.newGroup("u-1001")
            val gGuid = li.say(g, "群里清掉", group = true).also { arrived(it) }
            clear(gGuid, openChat(g, "项目组", group = true), GroupSettingActivity::class.java)
        }
    }

    @Test
    fun searchInsideAChatByKeywordLinksAndFilesOpensTheFoundMessage() {
        login()
        PeerClient("13800000002").use { li ->
            val text = li.say("u-1001", "会议纪要在共享盘")
            val link = li.say("u-1001", "看这个 https://example.com/doc")
            // Message type 5 with an ftpname makes this a file message, so it is found only by the
            // file search.
            val file = li.say("u-1001", "报告.pdf", type = 5, ftp = "http://example.com/报告.pdf")
            // arrived does not care about order.
            arrived(file, link, text)
            val chat = openChat("u-1002", "李娜")
            chat.okView.performClick()
            val settings = chat.open(PersonSettingActivity::class.java)
            waitUntil("settings") { find(settings.window.decorView, "搜索") != null }
            // Clicking a mode label on the settings screen starts SearchActivity; the key is then
            // typed into its input.
            fun search(mode: String, key: String) = settings.apply { window.decorView.clickText(mode) }.open(SearchActivity::class.java)
                .apply { findViewById<TextView>(R.id.as_inputEdit).text = key }
            // Results sit in the container of the recycler's first child; when nothing is laid out
            // yet the list is empty, not an error.
            fun SearchActivity.rows() = findViewById<RecyclerView>(R.id.ad_recyclcerView).getChildAt(0)
                ?.findViewById<ViewGroup>(R.id.isg_container)?.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }.orEmpty()
            fun SearchActivity.found() = rows().map { it.findViewById<TextView>(R.id.im_contentView).text.toString() }
            val byKey = search("搜索", "纪要")
            waitUntil("found") { byKey.found() == listOf("会议纪要在共享盘") }
            byKey.rows()[0].performClick()
            // Tapping a result opens a new ChatActivity positioned at that message.
            val found = byKey.open(ChatActivity::class.java)
            waitUntil("the found message") { found.pos("会议纪要在共享盘") >= 0 }

            // The link and file modes take an empty key and list every message of their kind.
            val links = search("链接", "")
            waitUntil("links") { links.found() == listOf("看这个 https://example.com/doc") }
            val files = search("文件", "")
            waitUntil("files") { files.found() == listOf("报告.pdf") }
        }
    }
}
