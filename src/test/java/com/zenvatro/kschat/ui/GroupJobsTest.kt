/*
 * Robolectric tests drive the app's group screens against a live chat backend, with PeerClient
 * sockets standing in for the other members. Each networked test signs in through online(),
 * creates a group either as a peer (peerGroup) or as the app user (myGroup), then clicks through
 * the activities. Robolectric does not launch activities, so started intents are popped with
 * opened/forResult/next, and results are fed back by hand through answer. Outcomes are checked
 * three ways: on screen, in frames the peers receive, and through the server (detail) or the local
 * database (db). settle and waitUntil give the asynchronous socket, HTTP and database work time to
 * land.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.GroupDetailUser
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.R
import com.zenvatro.kschat.google.zxing.CaptureActivity
import com.zenvatro.kschat.request.RequestMain
import com.zenvatro.kschat.request.RetrofitFactory
import com.zenvatro.kschat.socket.ChatCommand
import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting
import com.zenvatro.kschat.ui.custom.CommonItemListDialog
import com.zenvatro.kschat.ui.custom.SlideSwitch
import com.zenvatro.kschat.util.CommonUtil
import kotlinx.android.synthetic.main.activity_group_setting.*
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import com.zenvatro.kschat.lastToast
import com.zenvatro.kschat.next
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.waitUntil
import kotlinx.android.synthetic.main.activity_depart.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GroupJobsTest {
    /**
     * Signs in, then blocks until the chat socket reports connected, so that later sends and
     * awaits are not lost.
     */
    private fun online(phone: String = "13800000001"): MainActivity {
        val main = signIn(phone)
        waitUntil("the chat login") { MyApp.tcpConnected }
        settle()
        return main
    }

    /**
     * Each round runs the main looper's tasks due within 50 ms, then sleeps 50 ms of real time so
     * background threads can progress too; the default 1000 ms gives 20 rounds, and settle(2000)
     * gives 40.
     */
    private fun settle(ms: Long = 1000) = repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50)
    }

    /**
     * Parses a received command's JSON into an untyped map, so fields are read with casts such as
     * as String.
     */
    private fun json(cmd: ChatCommand) = Gson().fromJson(cmd.json, Map::class.java)

    /** A group the peer creates with itself as owner and the given members; its uid. */
    private fun peerGroup(peer: PeerClient, name: String, vararg members: String): String {
        // The peer's own uid goes first, followed by the extra members; every uid is wrapped as a
        // map with a userUid entry.
        val users = (listOf(peer.uid) + members).map { mapOf("userUid" to it) }
        peer.send(21, mapOf("guid" to name, "name" to name, "groupPic" to "", "userList" to users))
        // Waits for command 21 on the peer's own socket and takes the new group's uid from it.
        return json(peer.await(21))["groupUid"] as String
    }

    /** As the app's user, on the app's socket. */
    private fun myGroup(peer: PeerClient, name: String, vararg members: String): String {
        val users = (listOf(MyApp.userInfo!!.uid) + members).map { mapOf("userUid" to it) }
        MyApp.chatServer!!.createGroup(mapOf("guid" to name, "name" to name, "groupPic" to "", "userList" to users))
        // The uid is read from what the peer receives, so every caller passes that peer among the
        // members; otherwise the await has nothing to return.
        return json(peer.await(21))["groupUid"] as String
    }

    /**
     * Runs the block on a new single-thread executor and blocks until it finishes. Any exception
     * it throws comes back wrapped by Future.get.
     */
    private fun <T> db(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    /**
     * Calls the group-detail endpoint synchronously. A missing body or data throws at the !!,
     * which fails the test.
     */
    private fun detail(gid: String) = runBlocking {
        RetrofitFactory.getInstance().getService(RequestMain::class.java).getGroupInfoDetail(gid).body()!!.data!!
    }

    /**
     * Collects the text of every TextView under v, depth-first in child order; EditText counts
     * because it is a TextView.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opened from the group chat's title button. */
    private fun settings(gid: String, name: String, members: Int): GroupSettingActivity {
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("param_friend_info",
                FriendInfo(gid, "", name, gid)).putExtra("param_group_id", true)).setup().get()
        chat.findViewById<View>(R.id.ct_okView).performClick()
        val settings = chat.next(GroupSettingActivity::class.java)
        waitUntil("the members") { settings.aps_memberCntView.text == "${members}人" }
        settle()
        return settings
    }

    /**
     * Returns the first member-grid cell whose texts include name. Throws if no cell matches.
     */
    private fun cell(s: GroupSettingActivity, name: String) =
            (0 until s.aps_gridLayout.childCount).map { s.aps_gridLayout.getChildAt(it) }.first { name in texts(it) }

    /**
     * A settings row matches either through its ip_nameView label or, when it is a bare TextView,
     * through its own text.
     */
    private fun row(s: GroupSettingActivity, name: String) =
            (0 until s.aps_container.childCount).map { s.aps_container.getChildAt(it) }.first { (it.findViewById<TextView>(R.id.ip_nameView) ?: it as? TextView)?.text == name }

    /**
     * Pops the next started activity and asserts its class, so each call consumes exactly one
     * intent.
     */
    private fun Activity.opened(type: Class<*>) =
            shadowOf(this).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

    /**
     * Same check for a start-for-result; returns the request intent, which answer then needs.
     */
    private fun Activity.forResult(type: Class<*>) =
            shadowOf(this).nextStartedActivityForResult.intent.also { assertEquals(type.name, it.component!!.className) }

    /**
     * Delivers RESULT_OK with result to the activity as if the request had come back.
     */
    private fun Activity.answer(request: Intent, result: Intent) = shadowOf(this).receiveResult(request, Activity.RESULT_OK, result)

    /**
     * Confirms whichever dialog was shown most recently.
     */
    private fun clickDialogOk() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dcs_okBtn).performClick()

    @Test
    fun groupListShowsEachGroupOnceAndOpensItsChat() {
        PeerClient("13800000002").use { peer ->
            online()
            val gid = peerGroup(peer, "list-${System.nanoTime()}", "u-1001")
            val controller = Robolectric.buildActivity(GroupsActivity::class.java).setup()
            waitUntil("the group") { controller.get().adapter.itemList.any { it.groupUid == gid } }
            // Recreating the screen reloads the list; the count below then proves the group was
            // not added a second time.
            controller.recreate()
            settle(2000)
            val groups = controller.get()
            assertEquals(1, groups.adapter.itemList.count { it.groupUid == gid })
            val row = groups.adapter.itemList.indexOfFirst { it.groupUid == gid }
            // Taps the group's row by adapter position, so the RecyclerView must already have laid
            // it out.
            groups.ad_recyclcerView.layoutManager!!.findViewByPosition(row)!!.performClick()
            val chat = groups.opened(ChatActivity::class.java)
            assertEquals(gid, (chat.getSerializableExtra("param_friend_info") as FriendInfo).friendUid)
            assertTrue(chat.getBooleanExtra("param_group_id", false))
        }
    }

    @Test
    fun createGroupUploadsItsPictureAndMembersGetTheSession() {
        PeerClient("13800000002").use { peer ->
            val main = online()
            // Storage permissions are granted up front so the creation flow can go on to upload
            // the group picture.
            shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            main.friendMorePop.createGroupView.performClick()
            val pick = main.forResult(ChooseFriendActivity::class.java)
            // Answers the friend picker with a single chosen friend, the peer.
            main.answer(pick, Intent().putExtra("users", arrayListOf(FriendInfo(peer.uid, "", "李娜", peer.uid))))
            val create = main.next(CreateGroupInfoActivity::class.java)
            val name = "new-${System.nanoTime()}"
            create.findViewById<EditText>(R.id.acg_nameEdit).setText(name)
            create.findViewById<View>(R.id.ct_okView).performClick()
            waitUntil("the group") { create.isFinishing }
            assertEquals("创建成功", lastToast())
            val session = json(peer.await(21))
            assertEquals(name, session["name"])
            // A groupPic containing a slash shows that a picture path was filled in, not left
            // empty.
            assertTrue((session["groupPic"] as String).contains("/"))
            val gid = session["groupUid"] as String
            // The server lists the creator first, then the chosen member.
            assertEquals(listOf(MyApp.userInfo!!.uid, peer.uid), detail(gid).list.map { it.userUid })
            // The owner's local session record is written asynchronously, so this polls it.
            waitUntil("the owner's session") { db { MyApp.chatDB!!.chatDao().getSessionRecord(gid, MyApp.userInfo!!.uid!!) } != null }
        }
    }

    @Test
    fun scanningAGroupCodeJoinsTheGroupAndOpensItsChat() {
        PeerClient("13800000002").use { peer ->
            val main = online()
            val gid = peerGroup(peer, "qr-${System.nanoTime()}")
            shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
            main.friendMorePop.scanLayout.performClick()
            val scan = main.forResult(CaptureActivity::class.java)
            // Drains any other activities started so far, so that the next started activity can
            // only come from the scan result.
            while (shadowOf(main).nextStartedActivity != null) Unit
            // The scan result is Base64 (NO_WRAP) of a JSON object of type GROUP keyed by the
            // group uid.
            val code = Base64.encodeToString("""{"type":"GROUP","key":"$gid"}""".toByteArray(), Base64.NO_WRAP)
            main.answer(scan, Intent().putExtra("result", code))
            waitUntil("the group's card") { shadowOf(main).peekNextStartedActivity() != null }
            val ready = main.next(ReadyAddGroupActivity::class.java)
            // The peer created the group alone, so the card shows a count of one.
            assertEquals("人数：1", ready.findViewById<TextView>(R.id.ard_countView).text)
            ready.findViewById<View>(R.id.ard_okView).performClick()
            waitUntil("the join") { ready.isFinishing }
            assertEquals("加入成功", lastToast())
            assertEquals(gid, (shadowOf(ready).nextStartedActivity.getSerializableExtra("param_friend_info") as FriendInfo).friendUid)
            // Joining sends the group a command-24 message whose encoded text announces the app
            // user joining.
            assertEquals("张伟加入群聊", CommonUtil.decode(json(peer.await(24))["msg"] as String))
        }
    }

    @Test
    fun groupSettingsRenameRetypeNicknameCodeAndClear() {
        PeerClient("13800000002").use { peer ->
            online()
            val gid = myGroup(peer, "set-${System.nanoTime()}", peer.uid)
            val s = settings(gid, "set", 2)
            // The first grid cell holds the owner label and the app user's display name.
            assertEquals(listOf("群主", "张伟"), texts(s.aps_gridLayout.getChildAt(0)))
            cell(s, "李娜").performClick()
            waitUntil("the profile") { shadowOf(s).peekNextStartedActivity() != null }
            s.opened(FriendInfoActivity::class.java)

            row(s, "群名称").performClick()
            val rename = s.forResult(ModifyEditActivity::class.java)
            s.answer(rename, Intent().putExtra("result", "改名"))
            assertEquals("改名", s.aps_nameView.text)
            assertEquals("张伟将群名称改为\"改名\"", CommonUtil.decode(json(peer.await(24))["msg"] as String))

            row(s, "群类型").performClick()
            (ShadowDialog.getLatestDialog() as CommonItemListDialog).container!!.getChildAt(2).performClick()
            // Checks the new type and the earlier rename together, so one wait covers both saves.
            waitUntil("the saved type") { detail(gid).let { it.typeName == "内部群" && it.name == "改名" } }

            row(s, "我在本群昵称").performClick()
            val nick = s.forResult(ModifyEditActivity::class.java)
            s.answer(nick, Intent().putExtra("result", "小张"))
            val remark = json(peer.await(46))
            // Setting the in-group nickname sends command 46, which carries the nickname and the
            // app user's uid.
            assertEquals("小张" to MyApp.userInfo!!.uid, remark["remarkName"] to remark["sendUid"])

            row(s, "群二维码").performClick()
            s.opened(QRCodeAccountActivity::class.java)

            row(s, "清空聊天记录").performClick()
            clickDialogOk()
            assertEquals("清除聊天记录成功", lastToast())
        }
    }

    @Test
    fun pinAndMuteShowAsStoredAndChange() {
        PeerClient("13800000002").use { peer ->
            online()
            val gid = myGroup(peer, "pin-${System.nanoTime()}", peer.uid)
            val me = MyApp.userInfo!!.uid!!
            // Seeds the stored notify setting before the screen opens, so the switches start out
            // showing the stored values.
            db { MyApp.chatDB!!.msgNotifySettingDao().updateMsgNotifySetting(MsgNotifySetting(123L, 0, gid, me)) }
            val s = settings(gid, "pin", 2)
            // Reads the stored pair of pin time and disturb flag; the wait messages include the
            // current value, to show what was stored when a wait fails.
            val stored = { db { MyApp.chatDB!!.msgNotifySettingDao().getMsgNotifySetting(gid)!! }.let { it.setTopTime to it.disturb } }
            row(s, "置顶聊天").findViewById<SlideSwitch>(R.id.ip_arrowView).performClick()
            // The first switch click is expected to clear the pin time to 0 and leave disturb at
            // 0.
            waitUntil("unpinned, was ${stored()}") { stored() == 0L to 0 }
            row(s, "消息免打扰").findViewById<SlideSwitch>(R.id.ip_arrowView).performClick()
            // The second click sets disturb to 1 and leaves the cleared pin time alone.
            waitUntil("muted, was ${stored()}") { stored() == 0L to 1 }
        }
    }

    @Test
    fun theOwnerAddsAndRemovesMembersAndTheListsFollow() {
        PeerClient("13800000002").use { li -> PeerClient("13800000003").use { wang ->
            online()
            val gid = myGroup(li, "add-${System.nanoTime()}", li.uid)
            val s = settings(gid, "add", 2)
            cell(s, "添加").performClick()
            val choose = s.forResult(ChooseFriendActivity::class.java)
            s.answer(choose, Intent().putExtra("users", arrayListOf(FriendInfo(wang.uid, "", "王芳", wang.uid))))
            // The added member is told through command 21 on its own socket.
            assertEquals(gid, json(wang.await(21))["groupUid"])
            waitUntil("the new member") { s.aps_memberCntView.text == "3人" }

            cell(s, "删除").performClick()
            val pick = s.forResult(GroupUserDelActivity::class.java)
            // Robolectric does not start the requested activity, so it is built from the request
            // intent itself.
            val del = Robolectric.buildActivity(GroupUserDelActivity::class.java, pick).setup().get()
            // The removal list holds only the two other members, not the owner.
            assertEquals(listOf("李娜", "王芳"), del.baseRecyclerAdapter.itemList.map { it.userName })
            // Position 1 is the second of the two members.
            del.findViewById<RecyclerView>(R.id.agud_recyclerView).layoutManager!!.findViewByPosition(1)!!.performClick()
            del.findViewById<View>(R.id.ct_okView).performClick()
            // Hands the delete screen's result back to settings, as the system would on return.
            s.answer(pick, shadowOf(del).resultIntent)
            // The removed member receives command 100 naming its own uid.
            assertEquals(wang.uid, json(wang.await(100))["userUid"])
            waitUntil("the removal") { s.aps_memberCntView.text == "2人" }
            assertEquals("移除成功", lastToast())
            assertEquals(listOf(MyApp.userInfo!!.uid, li.uid), detail(gid).list.map { it.userUid })
        } }
    }

    @Test
    fun aPickedMemberStaysPickedWhenItsRowIsReusedWhileScrolling() {
        val members = ArrayList((1..30).map { GroupDetailUser("g", null, "m-$it", "成员$it", null, false, false) })
        // Builds the delete screen offline, with 30 dummy members, so the list is long enough to
        // scroll.
        val del = Robolectric.buildActivity(GroupUserDelActivity::class.java, Intent().putExtra(GroupUserDelActivity.GROUP_USER_LIST, members)).setup().get()
        val list = del.findViewById<RecyclerView>(R.id.agud_recyclerView)
        list.layoutManager!!.findViewByPosition(0)!!.performClick()
        // Scrolling far down and back up makes the RecyclerView reuse the first row's view.
        list.scrollBy(0, 10000)
        list.scrollBy(0, -10000)
        // The pick must still be held by uid in selectUsers after the row is reused.
        assertEquals(listOf("m-1"), del.selectUsers.map { it.userUid })
    }

    @Test
    fun theOwnerHandsTheGroupOnThenLeavesAndDissolvesAnother() {
        PeerClient("13800000002").use { li -> PeerClient("13800000003").use { wang ->
            online()
            val gid = myGroup(li, "own-${System.nanoTime()}", li.uid, wang.uid)
            val s = settings(gid, "own", 3)
            row(s, "群主转让").performClick()
            val pick = s.forResult(GroupUserChooseActivity::class.java)
            val choose = Robolectric.buildActivity(GroupUserChooseActivity::class.java, pick).setup().get()
            // Taps the row at the adapter position of the chosen member.
            choose.findViewById<RecyclerView>(R.id.agud_recyclerView).layoutManager!!.findViewByPosition(choose.baseRecyclerAdapter.itemList.indexOfFirst { it.userUid == wang.uid })!!.performClick()
            choose.findViewById<View>(R.id.ct_okView).performClick()
            s.answer(pick, shadowOf(choose).resultIntent)
            // The new owner receives command 49 once the transfer goes through.
            wang.await(49)
            waitUntil("the new owner") { texts(s.aps_gridLayout.getChildAt(0)) == listOf("群主", "王芳") }
            // Now that the user is no longer owner, only the leave action is offered, not
            // dissolve.
            assertTrue("退出群聊" in texts(s.aps_container) && "解散群聊" !in texts(s.aps_container))

            row(s, "退出群聊").performClick()
            clickDialogOk()
            waitUntil("the exit") { s.isFinishing }
            assertEquals("已退出群聊", lastToast())
            // The server's member list no longer contains the app user.
            assertFalse(MyApp.userInfo!!.uid in detail(gid).list.map { it.userUid })

            // A second group is used, with the app user as owner, so that dissolve can be offered.
            val gone = myGroup(li, "end-${System.nanoTime()}", li.uid)
            val s2 = settings(gone, "end", 2)
            row(s2, "解散群聊").performClick()
            clickDialogOk()
            waitUntil("the dissolve") { s2.isFinishing }
            assertEquals("解散群聊成功", lastToast())
            // Dissolving sends command 23 with the group's uid to the remaining member.
            assertEquals(gone, json(li.await(23))["groupUid"])
            waitUntil("the owner's session gone") { db { MyApp.chatDB!!.chatDao().getSessionRecord(gone, MyApp.userInfo!!.uid!!) } == null }
        } }
    }

    @Test
    fun removedOrDissolvedMembersCanNoLongerWrite() {
        PeerClient("13800000002").use { peer ->
            online()
            val me = MyApp.userInfo!!.uid!!
            // Each pair is a case code and the notice the disabled input should then show: 1
            // removes the user, and 2 dissolves the group.
            for ((type, notice) in listOf(1 to "您已被移除群聊", 2 to "该群已解散")) {
                val gid = peerGroup(peer, "out-$type-${System.nanoTime()}", me)
                settle()
                val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("param_friend_info",
                        FriendInfo(gid, "", "out", gid)).putExtra("param_group_id", true)).setup().get()
                val edit = chat.findViewById<EditText>(R.id.ac_editView)
                // Input is enabled while the user is still a member; this wait makes sure the chat
                // finished loading first.
                waitUntil("the open chat") { edit.isEnabled }
                // The peer, as owner, removes the app user by command 22 with type 1, or dissolves
                // the group by command 23.
                if (type == 1) peer.send(22, mapOf("guid" to gid, "groupUid" to gid, "type" to 1, "userList" to listOf(mapOf("userUid" to me))))
                else peer.send(23, mapOf("guid" to gid, "groupUid" to gid))
                waitUntil("the closed input") { !edit.isEnabled }
                // The disabled input field shows the notice as its text.
                assertEquals(notice, edit.text.toString())
            }
        }
    }

    @Test
    fun ownerOnlyActionsAndTheInternalTypeNeedsAnOutsider() {
        PeerClient("13800000002").use { peer ->
            online()
            // The peer owns this group and the app user is only a member.
            val gid = peerGroup(peer, "member-${System.nanoTime()}", MyApp.userInfo!!.uid!!)
            val s = settings(gid, "member", 2)
            assertEquals(listOf("群主", "李娜"), texts(s.aps_gridLayout.getChildAt(0)))
            assertFalse("删除" in texts(s.aps_gridLayout))
            row(s, "群名称").performClick()
            // For a member, tapping the name row starts no editor.
            assertNull(shadowOf(s).nextStartedActivity)
            // Of the three owner and member actions, only leaving the group is offered.
            assertEquals(listOf("退出群聊"), texts(s.aps_container).filter { it in listOf("群主转让", "解散群聊", "退出群聊") })
        }
        // Builds the create screen with one friend from the given org and counts its type options
        // as half the dialog container's children.
        val types = { org: String? ->
            val create = Robolectric.buildActivity(CreateGroupInfoActivity::class.java, Intent().putExtra("users",
                    arrayListOf(FriendInfo("u-1002", "", "李娜", "u-1002", majorOrgName = org)))).setup().get()
            create.typeDialog.container!!.childCount / 2
        }
        // A friend from the user's own org gives one option, while a friend from another org gives
        // two.
        assertEquals(1, types(MyApp.userInfo!!.orgName))
        assertEquals(2, types("示例分局"))
    }
}
