/*
 * Robolectric tests that drive the contacts screens from start to end. Each test signs in one
 * phone number and clicks through real activities, while PeerClient connections act as the other
 * users by sending and awaiting numbered socket messages. Helpers find rows and texts in view
 * trees and wait on late state with waitUntil. They also read the friend-request table off the
 * main thread and follow started activities with next. Every test begins signed out, so each one
 * makes the friendships it needs itself. A test ends any old friendship before it asks, so that
 * what earlier tests left cannot change the outcome.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.R
import com.zenvatro.kschat.lastToast
import com.zenvatro.kschat.next
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.socket.orm.entity.FriendRegist
import com.zenvatro.kschat.ui.fragment.ContactFragment
import com.zenvatro.kschat.vm.FriendsViewModel
import com.zenvatro.kschat.startSignedOut
import com.zenvatro.kschat.waitUntil
import kotlinx.android.synthetic.main.activity_addfriend.*
import kotlinx.android.synthetic.main.activity_choose_friend.*
import kotlinx.android.synthetic.main.activity_friendinfo.*
import kotlinx.android.synthetic.main.activity_vali_friend.*
import kotlinx.android.synthetic.main.item_choose_friend.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.greenrobot.eventbus.EventBus
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Clicks run at once on the test thread, but socket replies and database writes land later, so
 * each one is polled for with waitUntil and never assumed done after a click.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsJobsTest {
    /** Each test starts signed out: no socket, database or subscriber left over from an earlier test. */
    @Before
    fun signedOut() = startSignedOut()
    /** As Android hands it to another activity: through a Parcel, so no list is shared with the sender. */
    private fun Intent.parcelled(): Intent = Parcel.obtain().let { p -> writeToParcel(p, 0); p.setDataPosition(0); Intent.CREATOR.createFromParcel(p) }
    /**
     * Tests that wait for pushed requests or chat messages use this; tests that only drive screens
     * call signIn alone.
     */
    private fun online(phone: String) = signIn(phone).also { waitUntil("chat login") { MyApp.tcpConnected } }
    /**
     * Sends a type 7 chat message to whoever is signed in, with a fresh guid. userInfo must be
     * set, or the !! throws.
     */
    private fun PeerClient.say(msg: String) = send(7, mapOf("guid" to guid(), "receiveUid" to MyApp.userInfo!!.uid, "msg" to msg, "msgType" to 0))
    /**
     * A new FriendsActivity is built so the list is read afresh. A null value means the list is
     * not loaded yet, and an empty one means there are no friends, so the wait is on null only.
     */
    private fun friendOf(uid: String) = Robolectric.buildActivity(FriendsActivity::class.java).setup().get().let { f ->
        waitUntil("the friends") { f.friendsViewModel.friendsList.value != null }
        f.friendsViewModel.friendsList.value!!.any { it.friendUid == uid }
    }
    /**
     * Blocks the caller until block has run on its own thread, which keeps database calls off the
     * test's main thread. A failure inside comes back wrapped in an ExecutionException.
     */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()
    /**
     * Only valid after a sign-in: both chatDB and the signed-in uid are dereferenced with !!.
     */
    private fun regists() = offMain { MyApp.chatDB!!.friendRegistDao().getFriendRegist(MyApp.userInfo!!.uid!!) }
    private fun guid() = UUID.randomUUID().toString()

    /**
     * Collects the text of every TextView depth-first in child order, so a row can be matched by
     * what it shows without knowing its ids.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
    /**
     * Returns the first view in depth-first order whose text equals the given text exactly. The
     * inner runCatching turns a miss in one child's subtree into null, so the search moves on to
     * the next child; only a miss in the whole tree throws.
     */
    private fun View.withText(text: String): View = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { runCatching { g.getChildAt(it).withText(text) }.getOrNull() } }
        ?: throw AssertionError("no view shows $text")
    /**
     * Waits until the adapter has at least n items and at least n children are laid out. Positions
     * without a bound holder are dropped by mapNotNull, so list indexes match adapter positions
     * only while every earlier row is on screen.
     */
    private fun RecyclerView.rows(n: Int): List<View> {
        waitUntil("$n rows") { (adapter?.itemCount ?: 0) >= n && childCount >= n }
        return (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }
    /**
     * Several list activities here share this recycler id, so one helper serves all of them.
     */
    private fun Activity.list(): RecyclerView = findViewById(R.id.ad_recyclcerView)
    /**
     * Only peeks, so the start stays queued for a later next, nextStartedActivity or open call.
     */
    private fun Activity.started(): Intent {
        waitUntil("a started activity") { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).peekNextStartedActivity()
    }
    /**
     * started() serves only as the wait; the activity itself comes from next(type).
     */
    private fun <T : Activity> Activity.open(type: Class<T>): T = started().let { next(type) }
    /**
     * Reads messages of type id one at a time and drops each until pred accepts one. Gson parses
     * untyped JSON numbers as Double, which is why the tests compare against 6.0 and 3.0.
     */
    private fun PeerClient.awaitMap(id: Int, pred: (Map<*, *>) -> Boolean): Map<*, *> {
        while (true) Gson().fromJson(await(id).json, Map::class.java).let { if (pred(it)) return it }
    }
    /**
     * Taps the second bottom tab, then waits for all six menu rows. Tests rely on their positions:
     * 0 holds the new-request badge and list, 1 the organisation, 2 my departments and 5 the
     * followed users.
     */
    private fun contactTab(main: MainActivity): ContactFragment {
        main.bottomLayout.getChildAt(1).performClick()
        val tab = main.contactFragment as ContactFragment
        waitUntil("the menu") { tab.menuLayout.childCount == 6 }
        return tab
    }
    /** A fresh friend request (17) from peer to uid, after ending any friendship (19). */
    private fun ask(peer: PeerClient, uid: String, msg: String) {
        peer.send(19, mapOf("friendUid" to uid))
        peer.send(17, mapOf("guid" to guid(), "sendUid" to peer.uid, "friendUid" to uid, "msg" to msg))
    }
    /** a asks b, b agrees: both are friends on the stand-in. */
    private fun befriend(a: PeerClient, b: PeerClient) {
        ask(a, b.uid, "hi")
        // b must hold the request before it answers. Awaiting on both sides afterwards means the
        // friendship is settled before the caller closes either client.
        b.await(17)
        b.send(18, mapOf("guid" to guid(), "friendUid" to a.uid, "agree" to true, "msg" to "ok"))
        b.await(33)
        a.await(18)
    }

    @Test
    fun friendListIsSortedByPinyinLetterAndATapOpensTheChat() {
        val li = PeerClient("13800000002")
        // Each peer is closed right after befriending, so only the stored friendships remain when
        // the app signs in.
        listOf("13800000001", "13800000003", "13800000004").forEach { PeerClient(it).use { p -> befriend(p, li) } }
        li.close()
        val main = signIn("13800000002")
        val friends = Robolectric.buildActivity(FriendsActivity::class.java).setup().get()
        val rows = friends.list().rows(3)
        // Rows follow the first pinyin letter of each name, so the expected order is L, W, Z
        // whatever order the friendships were made in.
        assertEquals(listOf("刘洋", "王芳", "张伟"), friends.adapter.itemList.map { it.friendName })
        assertEquals(listOf("L", "W", "Z"), friends.adapter.itemList.map { it.sortLetters })
        // rows[2] is the Z entry. Its tap starts the chat with that friend's FriendInfo under
        // param_friend_info.
        rows[2].performClick()
        assertEquals("u-1001", (friends.started().getSerializableExtra("param_friend_info") as FriendInfo).friendUid)
        main.finish()
    }

    @Test
    fun searchByPhoneOrQrOpensTheProfileAndAnUnknownPhoneSaysSo() {
        val main = signIn("13800000001")
        val tab = contactTab(main)
        // The + on the contacts tab opens a popup, and its add-friend entry opens the search
        // dialog.
        tab.addView.performClick()
        waitUntil("the + menu") { main.friendMorePop.isShowing }
        main.friendMorePop.addFriendView.performClick()
        val dialog = main.searchFriendDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.dsf_inputEdit).setText("13900000009")
        dialog.findViewById<View>(R.id.dsf_mainKeySearchLayout).performClick()
        // An unknown phone number shows the empty tip and starts no activity.
        waitUntil("the not-found tip") { dialog.findViewById<View>(R.id.dsf_emptyTipView).isShown }
        Thread.sleep(600) // the search row takes one tap per 600 ms (clickWithTrigger)
        dialog.findViewById<EditText>(R.id.dsf_inputEdit).setText("13800000004")
        dialog.findViewById<View>(R.id.dsf_mainKeySearchLayout).performClick()
        // A known number opens the profile, which shows the name, the organisation fields and the
        // add button.
        val profile = main.open(FriendInfoActivity::class.java)
        assertEquals("刘洋", profile.af_userNameView.text)
        assertTrue(profile.af_container.texts().containsAll(listOf("示例分局", "业务科", "科员")))
        assertTrue(profile.af_addFriendView.isShown)
        // a scanned user code: Base64 JSON {type, key}
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        main.friendMorePop.scanLayout.performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        // The start is recorded both as a for-result start and as a plain start. Consuming the
        // plain one too keeps the later peek from seeing the scanner instead of the profile.
        shadowOf(main).nextStartedActivity
        // NO_WRAP keeps the code on one line. It is handed back under "result", where the
        // scanner's answer is read from.
        val code = Base64.encodeToString(Gson().toJson(mapOf("type" to "FRIEND", "key" to "u-1002")).toByteArray(), Base64.NO_WRAP)
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("result", code))
        waitUntil("the profile") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("李娜", main.open(FriendInfoActivity::class.java).af_userNameView.text)
    }

    @Test
    fun friendRequestSentWithRemarkAndTheAnswerShowsInTheRequestList() {
        val main = signIn("13800000003")
        PeerClient("13800000004").use { peer ->
            peer.send(19, mapOf("friendUid" to MyApp.userInfo!!.uid))
            main.friendsViewModel.queryFriend("13800000004")
            val profile = main.open(FriendInfoActivity::class.java)
            profile.af_addFriendView.performClick()
            val add = profile.open(AddFriendActivity::class.java)
            add.aa_remarkEdit.setText("我是王芳")
            add.findViewById<View>(R.id.ct_okView).performClick()
            // Filtered on the remark, because the peer may receive other requests first.
            peer.awaitMap(17) { it["msg"] == "我是王芳" }
            waitUntil("the reply") { add.isFinishing }
            assertEquals("发送好友申请成功", lastToast())
            waitUntil("the request stored") { regists().isNotEmpty() }
            // operatState is 0 while a request waits. The agreeing answer moves it to 1, and the
            // refusal test shows 2.
            assertEquals(0, regists()[0].operatState)
            peer.send(18, mapOf("guid" to guid(), "friendUid" to MyApp.userInfo!!.uid, "agree" to true, "msg" to "回复：好"))
            waitUntil("the answer stored") { regists()[0].operatState == 1 }
            val list = Robolectric.buildActivity(FriendRegistsActivity::class.java).setup().get()
            // The request list row shows the answered state, not the pending one.
            assertEquals("已添加", list.list().rows(1)[0].findViewById<TextView>(R.id.im_stateView).text)
        }
    }

    @Test
    fun followFromTheProfileListsTheUserAndUnfollowRemovesHim() {
        val main = signIn("13800000001")
        main.friendsViewModel.queryFriendByUid("u-1003")
        val profile = main.open(FriendInfoActivity::class.java)
        // Not selected means the user is not followed yet.
        assertFalse(profile.af_focusView.isSelected)
        profile.af_focusView.performClick()
        val tab = contactTab(main)
        // Menu row 5 opens the followed-users list.
        tab.menuLayout.getChildAt(5).performClick()
        var focus = main.open(FocusUsersActivity::class.java)
        focus.list().rows(1)
        assertEquals(listOf("王芳"), focus.adapter.itemList.map { it.focusName })
        Thread.sleep(700)
        profile.af_focusView.performClick()
        // A new activity reads the list again rather than relying on the open one to update after
        // the unfollow.
        focus = Robolectric.buildActivity(FocusUsersActivity::class.java).setup().get()
        waitUntil("the empty list") { focus.userOperateViewModel.focusUserList.value?.isEmpty() == true }
    }

    @Test
    fun organisationUnitsDepartmentsMembersAndMyDepartmentsLeadToTheChat() {
        val main = signIn("13800000001")
        val tab = contactTab(main)
        // Menu row 1 leads from organisation units to departments, then members. A member's tap
        // starts the chat with that member's FriendInfo.
        tab.menuLayout.getChildAt(1).performClick()
        val emps = main.open(EmpsActivity::class.java)
        emps.list().rows(2).first { "示例机构" in it.texts() }.performClick()
        val departs = emps.next(DepartsActivity::class.java)
        departs.list().rows(3).first { "财务处" in it.texts() }.performClick()
        val users = departs.next(DepartUsersActivity::class.java)
        users.list().rows(1)[0].performClick()
        assertEquals("u-1003", (users.started().getSerializableExtra("param_friend_info") as FriendInfo).friendUid)
        tab.menuLayout.getChildAt(2).performClick()
        val mine = main.open(DepartsActivity::class.java)
        // rows(2) is only the wait; the names are read from the adapter in its order.
        assertEquals(listOf("办公室", "综合科"), mine.list().rows(2).let { mine.adapter.itemList.map { it.deptName } })
        mine.list().rows(2)[1].performClick()
        assertTrue(mine.next(DepartUsersActivity::class.java).list().rows(1)[0].texts().contains("张伟"))
    }

    @Test
    fun pinyinLettersAndTheirOrder() {
        val vm = FriendsViewModel()
        // Chinese and Latin names give their upper-case first letter; digits and null give "#".
        assertEquals(listOf("Z", "L", "T", "#", "#"), listOf("张伟", "刘洋", "tom", "123", null).map { vm.getSortLetter(it) })
        val list = mutableListOf("#", "Z", "A", null, "L").map { FriendInfo(null, null, it, sortLetters = it) }.toMutableList()
        // Sorts in place: letters come first from A to Z, and the "#" and null entries follow.
        // Their order is left unasserted by take(3).
        vm.sortFriendByABC(list)
        assertEquals(listOf("A", "L", "Z"), list.take(3).map { it.sortLetters })
    }

    @Test
    fun refusalIsShownAndAnAnswerToAnotherRequestLeavesTheShownOneAlone() {
        signIn("13800000002")
        PeerClient("13800000003").use { peer ->
            ask(peer, MyApp.userInfo!!.uid!!, "hi")
            waitUntil("the request stored") { regists().isNotEmpty() }
            val info = regists()[0]
            // The stored request reaches the screen through the "info" extra, as the request list
            // would pass it.
            val vali = Robolectric.buildActivity(ValiFriendActivity::class.java,
                Intent().putExtra("info", info)).setup().get()
            // the answer to somebody else's request
            offMain { org.greenrobot.eventbus.EventBus.getDefault().post(com.zenvatro.kschat.AgreeAddFriendReply(
                "ok", null, true, null, null, null, guid(), null, true, "u-1004", null, "")) }
            waitUntil("idle") { true }
            assertEquals(0, vali.friendRegist.operatState)
            assertTrue(vali.avf_agreeView.isShown)
            // Refusing sends 18 with agree false. The screen stays open, shows the refusal in the
            // reply field and stores state 2.
            vali.avf_disAgreeView.performClick()
            assertEquals(false, peer.awaitMap(18) { it["friendUid"] == peer.uid }["agree"])
            waitUntil("the refusal shown") { vali.avf_replyEdit.text.toString() == "已拒绝 拒绝好友申请" }
            assertFalse(vali.isFinishing)
            assertEquals(2, regists()[0].operatState)
        }
    }

    @Test @Config(qualifiers = "h900dp")   // the six menu rows leave no room for the list on the default screen
    fun contactsTabShowsTheNewFriendsBadgeAndFrequentContactsAndATapOpensTheChat() {
        val main = online("13800000001")
        PeerClient("13800000002").use { peer ->
            ask(peer, MyApp.userInfo!!.uid!!, "hi")
            // The request goes to the badge and the chat message to frequent contacts. Both must
            // be stored before the client closes.
            peer.say("你好")
            peer.await(8)
            waitUntil("the request stored") { regists().isNotEmpty() }
        }
        val tab = contactTab(main)
        waitUntil("the badge") { tab.menuLayout.getChildAt(0).findViewById<View>(R.id.ip_ovalTipView).isShown }
        // The badge counts the single pending request.
        assertEquals("1", tab.menuLayout.getChildAt(0).findViewById<TextView>(R.id.ip_ovalTipView).text)
        // The peer that chatted appears among the frequent contacts, and its row's tap starts the
        // chat.
        val row = tab.recyclerView.rows(1)[0]
        assertTrue("李娜" in row.texts())
        row.performClick()
        assertEquals("u-1002", (main.started().getSerializableExtra("param_friend_info") as FriendInfo).friendUid)
    }

    @Test
    fun anIncomingRequestIsListedWithTheBadgeAndAcceptedWithAReplyOpensTheChat() {
        val main = online("13800000002")
        PeerClient("13800000003").use { peer ->
            ask(peer, MyApp.userInfo!!.uid!!, "我是王芳")
            waitUntil("the request stored") { regists().isNotEmpty() }
            val tab = contactTab(main)
            waitUntil("the badge") { tab.menuLayout.getChildAt(0).findViewById<View>(R.id.ip_ovalTipView).isShown }
            tab.menuLayout.getChildAt(0).performClick()
            val list = main.open(FriendRegistsActivity::class.java)
            val row = list.list().rows(1)[0]
            // The row joins the sender's name and remark, and offers the accept action.
            assertTrue(row.texts().containsAll(listOf("王芳：我是王芳", "接受")))
            row.performClick()
            val vali = list.open(ValiFriendActivity::class.java)
            vali.avf_replyEdit.setText("欢迎")
            vali.avf_agreeView.performClick()
            // The reply typed by the user is sent with a "回复：" prefix.
            assertEquals("回复：欢迎", peer.awaitMap(18) { it["agree"] == true }["msg"])
            // Accepting finishes the validation screen and makes the request list start the chat
            // with the new friend.
            waitUntil("the chat") { shadowOf(list).peekNextStartedActivity() != null && vali.isFinishing }
            assertEquals(peer.uid, (list.started().getSerializableExtra("param_friend_info") as FriendInfo).friendUid)
            // Accepting also sends the peer a fixed greeting as a chat message of msgType 6.
            assertEquals(6.0, peer.awaitMap(7) { it["msg"] == "我们已经是朋友啦！" }["msgType"])
            assertTrue(friendOf(peer.uid))
        }
    }

    @Test
    fun deletingAFriendFromTheChatSettingsEndsTheFriendshipAndClosesTheChat() {
        // Two peer clients stand for both users, so the friendship exists before the app signs in
        // as one of them.
        PeerClient("13800000001").use { me -> PeerClient("13800000004").use { befriend(it, me) } }
        online("13800000001")
        val friend = FriendInfo("u-1004", null, "刘洋", "u-1004")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("param_friend_info", friend)).setup().get()
        val settings = Robolectric.buildActivity(PersonSettingActivity::class.java, Intent().putExtra("param_friend_info", friend)).setup().get()
        lateinit var button: View
        // The button is found by its text. runCatching turns a not-yet-built view tree into
        // another retry.
        waitUntil("the delete button") { runCatching { button = settings.window.decorView.withText("删除好友") }.isSuccess }
        button.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dcs_okBtn).performClick()
        // Deleting must close both the settings screen and the open chat with the former friend.
        waitUntil("closed") { settings.isFinishing && chat.isFinishing }
        assertEquals("删除成功", lastToast())
        assertFalse(friendOf("u-1004"))
        PeerClient("13800000004").use { peer ->   // the other side may ask again: no longer friends
            ask(peer, "u-1001", "again")
            assertEquals(true, peer.awaitMap(29) { true }["flag"])
        }
    }

    @Test
    fun thePickerListsRecentChatsAndTakesTheFriendsSubPickersChoice() {
        PeerClient("13800000001").use { me -> PeerClient("13800000003").use { befriend(it, me) } }
        online("13800000001")
        PeerClient("13800000002").use { peer ->
            peer.say("在吗")
            peer.await(8)
        }
        // The chat from the other peer must be stored as a session before the picker reads its
        // sessions.
        waitUntil("the session stored") { offMain { MyApp.chatDB!!.chatDao().getSessionMessage("u-1001") }.isNotEmpty() }
        val controller = Robolectric.buildActivity(ChooseFriendActivity::class.java,
            Intent().putExtra("selectedUsers", arrayListOf("u-1001"))).setup()
        assertEquals("李娜", controller.get().acf_recyclerView.rows(1)[0].icf_nameView.text)
        // turned: the kept sessions come again, then are read once more, and each is listed once
        val shown = controller.get().baseRecyclerAdapter.itemList.map { it.friendUid }
        val kept = controller.get().chatViewModel.chatSessions.value
        // Recreating makes the picker receive the kept sessions again and then read them once
        // more. The wait checks that the second read came in, and the comparison checks that no
        // friend was listed twice.
        val picker = controller.recreate().get()
        waitUntil("the sessions read again") { picker.chatViewModel.chatSessions.value !== kept }
        assertEquals(shown, picker.baseRecyclerAdapter.itemList.map { it.friendUid })
        picker.acf_chooseByOrgView.performClick()
        assertEquals(EmpsActivity::class.java.name, shadowOf(picker).nextStartedActivityForResult.intent.component!!.className)
        picker.acf_chooseByGroupView.performClick()
        // The group entry starts the department picker in its choosing mode.
        assertTrue(shadowOf(picker).nextStartedActivityForResult.intent.getBooleanExtra("DEPARTS_CHOOSE_MODE", false))
        picker.acf_chooseByFriendView.performClick()
        val req = shadowOf(picker).nextStartedActivityForResult
        // Passing the intent through a parcel gives the sub-picker its own copy of the selected
        // list, as a real start would.
        val friends = Robolectric.buildActivity(FriendsActivity::class.java, req.intent.parcelled()).setup().get()
        friends.list().rows(1)[0].performClick()
        friends.findViewById<View>(R.id.ct_okView).performClick()
        // The sub-picker's choice, handed back, makes the main picker finish with the chosen users
        // under "users".
        shadowOf(picker).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(friends).resultIntent.parcelled())
        assertTrue(picker.isFinishing)
        @Suppress("UNCHECKED_CAST")
        assertTrue((shadowOf(picker).resultIntent.getSerializableExtra("users") as ArrayList<FriendInfo>).isNotEmpty())
    }
}
