/*
 * Robolectric tests of favourites. Messages built in memory are saved from a ChatActivity's
 * long-press menu or multi-select panel, then found in CollectListActivity, its tabs, the detail
 * screen and search. A random tag goes into every text and URL, so this test's items can be told
 * apart in the shared favourites list by searching each item's Gson JSON. Each save first sets
 * collectState to false and then waits for it to turn true, the only sign here that the save
 * finished. Rows are made by creating and binding view holders directly, so rows off screen can be
 * read too.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.R
import com.zenvatro.kschat.lastToast
import com.zenvatro.kschat.next
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.custom.MutilMsgControlPannel
import com.zenvatro.kschat.ui.fragment.ImagePickerFragment
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.waitUntil
import kotlinx.android.synthetic.main.activity_collect_detail.*
import kotlinx.android.synthetic.main.activity_collect_list.*
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FavouritesJobsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own 8-character tag.
     */
    private val tag = UUID.randomUUID().toString().take(8)
    private val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    private fun chat() = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
        .putExtra(ChatActivity.PARAM_FRIEND_INFO, FriendInfo("u-1004", null, "刘洋", "u-1004"))).setup().get()

    /**
     * The url fills both ftpName and thumName. Every message gets fileSize 3, which comes back as
     * filesize 3.0 and as 3秒 in later checks. Type 4 also gets coordinates, with the text used as
     * the place description.
     */
    private fun msg(type: Int, text: String, url: String? = null) = ChatMessage().apply {
        id = UUID.randomUUID().toString(); messageType = type; message = text; ftpName = url; thumName = url
        sendUserId = "u-1004"; sendnc = "刘洋"; receiveTime = "20260101120000"; fileSize = 3
        if (type == 4) { lonlat = "120.1,30.2"; locdes = text }
    }

    /**
     * Calls the long-press action directly, then taps the popup grid entry with that title. first
     * throws if no entry has the title.
     */
    private fun ChatActivity.menu(m: ChatMessage, title: String) {
        ShowMessageMenuAction(this)(m, listView, 0)
        val grid = chatMoreMenuPop.gridLayout
        (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.first { it.text == title }.performClick()
    }

    private fun ChatActivity.collect(m: ChatMessage) {
        // The reset makes the wait below see this save, not a true left by an earlier one.
        collectViewModel.collectState.value = false
        menu(m, "收藏")
        waitUntil("the favourite saved") { collectViewModel.collectState.value == true }
    }

    /** Checks the messages in multi-select, then taps the panel's 收藏. */
    private fun ChatActivity.collectChecked(vararg ms: ChatMessage) {
        collectViewModel.collectState.value = false
        // Each message is checked through its own 多选 menu entry. With no messages, the panel is
        // still tapped, which the empty-selection test relies on.
        multiCheckMode(true)
        ms.forEach { menu(it, "多选") }
        Thread.sleep(650)
        (findViewById<MutilMsgControlPannel>(R.id.ac_mutilPanel).getChildAt(1)).performClick()
    }

    /**
     * The suspend upload runs on a plain thread that is joined, so the network call stays off the
     * test thread. The URL is the data field of the response body.
     */
    private fun upload(name: String): String {
        var url = ""
        thread {
            url = runBlocking {
                object : RestHelper {}.requestMain.uploadFile(MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", name, "data".toRequestBody("application/octet-stream".toMediaType())).build())
            }.body()!!.data!!
        }.join()
        return url
    }

    /**
     * Waits until some item carries this test's tag, so the favourites saved just before are
     * loaded.
     */
    private fun list(send: Boolean = false) = Robolectric.buildActivity(CollectListActivity::class.java,
        Intent(app, CollectListActivity::class.java).putExtra("send", send)).setup().get()
        .also { a -> waitUntil("the favourites") { a.collectListAdapter.dataSource.any { tag in Gson().toJson(it) } } }

    /**
     * Creates and binds a holder for position i outside layout. The view is not attached to the
     * list, but its click listeners are bound.
     */
    private fun RecyclerView.row(i: Int): View {
        val a = adapter!!
        @Suppress("UNCHECKED_CAST")
        return (a as RecyclerView.Adapter<RecyclerView.ViewHolder>).createViewHolder(this, a.getItemViewType(i))
            .also { a.bindViewHolder(it, i) }.itemView
    }

    /**
     * A space follows each TextView's text, so substring checks cannot match across two
     * neighbouring texts.
     */
    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + " "
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /**
     * Picks the first item whose JSON contains text and builds its row.
     */
    private fun CollectListActivity.rowOf(text: String) =
        acl_recyclerView.row(collectListAdapter.dataSource.indexOfFirst { text in Gson().toJson(it) })

    private fun okDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dcs_okBtn).performClick()

    @Test
    fun aTextCollectedFromTheChatMenuIsShownInTheFavourites() {
        signIn("13800000003")
        chat().collect(msg(0, "文本$tag"))
        assertEquals("收藏成功", lastToast())
        val row = texts(list().rowOf("文本$tag"))
        // The row text doubles as the failure message.
        assertTrue(row, "文本$tag" in row && "刘洋" in row)
    }

    @Test
    fun eachKindIsFiledUnderItsTabMultiSelectMergesAndAnEmptySelectionSavesNothing() {
        signIn("13800000003")
        val chat = chat()
        chat.collect(msg(1, "[图片]", "http://x/$tag.jpg"))
        chat.collect(msg(3, "[视频]", "http://x/$tag.mp4"))
        chat.collect(msg(5, "报告$tag.pdf", "http://x/$tag.pdf"))
        chat.collect(msg(2, "[语音]", "http://x/$tag.amr"))
        chat.collect(msg(4, "地点$tag"))
        // Two texts picked in multi-select become one favourite holding both.
        chat.collectChecked(msg(0, "甲$tag"), msg(0, "乙$tag"))
        waitUntil("the merged favourite") { chat.collectViewModel.collectState.value == true }
        var crash: Throwable? = null
        // Records any uncaught exception thrown while an empty selection is tapped; it must stay
        // null.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        chat.collectChecked()
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(null, crash)
        val l = list()
        // Six items: five single kinds plus the one merged record.
        waitUntil { l.collectListAdapter.dataSource.count { tag in Gson().toJson(it) } == 6 }
        assertEquals(2, l.collectListAdapter.dataSource.first { "甲$tag" in Gson().toJson(it) }.likeList!!.size)
        assertTrue(texts(l.rowOf("甲$tag")).let { "甲$tag" in it && "乙$tag" in it })
        // Each triple holds a tab index, the item type every row on it shares and the msgTypes of
        // this test's items there. Tab 1 (type 0) holds voice, location and the merged text; tab 2
        // holds image and video; tab 3 holds the file.
        for ((tab, type, kinds) in listOf(Triple(1, 0, listOf("2", "4", "0")), Triple(2, 1, listOf("1", "3")), Triple(3, 2, listOf("5")))) {
            l.acl_tabLayout.getTabAt(tab)!!.select()
            waitUntil("tab $tab") { l.collectListAdapter.dataSource.let { d -> d.isNotEmpty() && d.all { it.type == type } } }
            val mine = l.collectListAdapter.dataSource.filter { tag in Gson().toJson(it) }
            assertEquals(kinds.toSet(), mine.map { it.likeList!![0].msgType }.toSet())
        }
    }

    @Test
    fun aLongPressDeletesAFavourite() {
        signIn("13800000003")
        chat().apply { collect(msg(0, "删$tag")); collect(msg(0, "留$tag")) }
        val l = list()
        // Long press opens the popup, its first entry deletes, and the dialog confirms.
        l.rowOf("删$tag").performLongClick()
        val pop = shadowOf(app).latestPopupWindow.contentView
        pop.findViewById<ViewGroup>(R.id.plm_container).getChildAt(0).performClick()
        okDialog()
        waitUntil("the row gone") { l.collectListAdapter.dataSource.none { "删$tag" in Gson().toJson(it) } }
        // A new activity proves the deletion was stored, not just dropped from the open adapter.
        val again = Robolectric.buildActivity(CollectListActivity::class.java).setup().get()
        waitUntil { again.collectListAdapter.dataSource.any { "留$tag" in Gson().toJson(it) } }
        assertTrue(again.collectListAdapter.dataSource.none { "删$tag" in Gson().toJson(it) })
    }

    @Test
    fun theDetailShowsEachKindPlaysVoiceAndOpensVideoFileImageLocationAndNestedRecords() {
        signIn("13800000003")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val chat = chat()
        // Real uploads give URLs the detail screen can fetch when a row is opened.
        val video = upload("$tag.mp4")
        val file = upload("$tag.pdf")
        val voice = upload("$tag.amr")
        // The JSON of a CollectItemData becomes the text of a type 7 message, which makes a record
        // nested in the merged one.
        val inner = Gson().toJson(CollectItemData(null, null, "u-1004", "刘洋", 0, null, listOf()))
        chat.collect(msg(3, "[视频]", video))
        chat.collect(msg(5, "报告$tag.pdf", file))
        chat.collect(msg(2, "[语音]", voice))
        chat.collectChecked(msg(0, "正文$tag"), msg(4, "地点$tag"), msg(1, "[图片]", "http://x/$tag.jpg"), msg(7, inner))
        waitUntil { chat.collectViewModel.collectState.value == true }
        val l = list()
        fun detail(text: String): CollectDetailActivity {
            l.rowOf(text).performClick()
            return l.next(CollectDetailActivity::class.java)
        }
        // click picks the view to tap inside row i. The started intent is consumed, so the next
        // call waits for a new one.
        fun CollectDetailActivity.open(i: Int, click: (View) -> View): Intent {
            click(acd_recyclerView.row(i)).performClick()
            var started: Intent? = null
            waitUntil("row $i opens") { shadowOf(this).nextStartedActivity?.also { started = it } != null }
            return started!!
        }
        assertEquals(ShowVideoActivity::class.java.name,
            detail(video).open(0) { it.findViewById<ImageView>(R.id.ic_imageView) }.component!!.className)
        assertEquals(Intent.ACTION_VIEW, detail(file).open(0) { it.findViewById<ViewGroup>(R.id.icd_container).getChildAt(0) }.action)
        // Registers the local path the voice is played from, with a 1000 ms duration and no
        // preparing delay, so ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CommonUtil.tempAudioDir + CommonUtil.subFileName(voice)), ShadowMediaPlayer.MediaInfo(1000, 0))
        val speech = detail(voice)
        val voiceRow = speech.acd_recyclerView.row(0)
        // 3秒 matches the fileSize of 3 that msg gives every message.
        assertTrue("3秒" in texts(voiceRow))
        voiceRow.findViewById<ViewGroup>(R.id.icd_container).getChildAt(0).performClick()
        waitUntil("the voice plays") { speech.auRecorder.player.isPlaying }
        val record = detail("正文$tag")
        assertTrue("正文$tag" in texts(record.acd_recyclerView.row(0)))
        // The location row starts its screen with the place text under "desc".
        assertEquals("地点$tag", record.open(1) { it.findViewById<ViewGroup>(R.id.icd_container).getChildAt(0) }.getStringExtra("desc"))
        assertEquals(ImagePickerActivity::class.java.name, record.open(2) { it.findViewById<ViewGroup>(R.id.icd_container).getChildAt(0) }.component!!.className)
        // The nested record's row opens another detail screen.
        assertEquals(CollectDetailActivity::class.java.name, record.open(3) { it }.component!!.className)
        // the record's row reused for the text: a tap on it opens nothing
        @Suppress("UNCHECKED_CAST")
        val a = record.acd_recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A holder made for the nested row at position 3 is bound again to the text at 0. Its tap
        // must start nothing, so no listener may carry over from the earlier bind.
        val reused = a.createViewHolder(record.acd_recyclerView, a.getItemViewType(3)).also { a.bindViewHolder(it, 3) }
        a.bindViewHolder(reused, 0)
        reused.itemView.performClick()
        assertEquals(null, shadowOf(record).nextStartedActivity)
    }

    @Test
    fun searchMatchesNameOrContentAndInSendModeReturnsThePick() {
        signIn("13800000003")
        chat().collect(msg(0, "找$tag"))
        val s = Robolectric.buildActivity(SearchCollectListActivity::class.java,
            Intent(app, SearchCollectListActivity::class.java).putExtra("send", true)).setup().get()
        waitUntil("the list") { s.collectViewModel.collectList.value != null }
        val input = s.findViewById<EditText>(R.id.as_inputEdit)
        val button = s.findViewById<TextView>(R.id.as_cancelView)
        // The cancel view serves as the search button. The pause comes between typing and the tap.
        fun search(key: String) { input.setText(key); Thread.sleep(650); button.performClick() }
        search("找$tag")
        assertEquals(listOf("找$tag"), s.collectListAdapter.dataSource.map { it.likeList!![0].message })
        search("无$tag")
        assertEquals(0, s.collectListAdapter.dataSource.size)
        // A search on the sender's name must also find the item, along with any others from that
        // sender.
        search("刘洋")
        val i = s.collectListAdapter.dataSource.indexOfFirst { "找$tag" in Gson().toJson(it) }
        assertTrue(i >= 0)
        // In send mode a tap asks for confirmation, then returns the favourite under "collect"
        // with RESULT_OK.
        s.findViewById<RecyclerView>(R.id.acl_recyclerView).row(i).performClick()
        okDialog()
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        assertEquals("找$tag", (shadowOf(s).resultIntent.getSerializableExtra("collect") as CollectItemData).likeList!![0].message)
    }

    @Test
    fun aFavouriteIsSentIntoTheChatButASingleVoiceIsRefused() {
        signIn("13800000003")
        PeerClient("13800000004").use { peer ->
            val chat = chat()
            chat.collect(msg(2, "[语音]", "http://x/$tag.amr"))
            chat.collect(msg(5, "发$tag.pdf", "http://x/$tag.pdf"))
            // Menu entry 5 starts the favourites list for a result. Built from that intent, the
            // list gets its send mode from it.
            ChatMenuAction(5, chat)(ImageView(chat))
            val request = shadowOf(chat).nextStartedActivityForResult
            val l = Robolectric.buildActivity(CollectListActivity::class.java, request.intent).setup().get()
            waitUntil { l.collectListAdapter.dataSource.any { "发$tag" in Gson().toJson(it) } }
            // A favourite holding only a voice message is refused with a toast and returns
            // nothing.
            l.rowOf("$tag.amr").performClick()
            assertEquals("不能发送语音消息", lastToast())
            l.rowOf("发$tag").performClick()
            okDialog()
            assertTrue(l.isFinishing)
            // Feeding the result back to the chat makes it send the file to the peer.
            shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(l).resultIntent)
            // Other chat messages may reach the peer first, so they are skipped until the file's
            // own message arrives.
            while (true) {
                val got = Gson().fromJson(peer.await(7).json, Map::class.java)
                if (got["msg"] == "发$tag.pdf") { assertEquals(3.0, got["filesize"]); break }
            }
        }
    }

    @Test
    fun theImageViewersFavouriteSavesTheImage() {
        signIn("13800000003")
        val chat = chat()
        chat.collectViewModel.collectState.value = false
        // Opens the viewer for one image, with the message it belongs to.
        CommonUtil.imageBrower(chat, 0, listOf("http://x/看$tag.jpg"), listOf(msg(1, "[图片]", "http://x/看$tag.jpg")))
        val viewer = chat.next(ImagePickerActivity::class.java)
        (viewer.supportFragmentManager.fragments[0] as ImagePickerFragment).cropImageView.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.collectView).performClick()
        waitUntil("the favourite saved") { chat.collectViewModel.collectState.value == true }
        // The image is stored with msgType "1", like images saved from the chat.
        assertEquals("1", list().collectListAdapter.dataSource.first { "看$tag" in Gson().toJson(it) }.likeList!![0].msgType)
        // its 下载 with a copy that cannot be written, a file standing where the photo folder goes: told, no crash
        val photos = File(app.getExternalFilesDir(null) ?: app.filesDir, "photo")
        photos.deleteRecursively()
        // A plain file is written where the folder belongs, so no directory can be made at that
        // path.
        photos.writeText("")
        try {
            // A real upload lets the download run until the save step, where it has to fail.
            CommonUtil.imageBrower(chat, 0, listOf(upload("$tag.jpg")), listOf(msg(1, "[图片]")))
            val saver = chat.next(ImagePickerActivity::class.java)
            (saver.supportFragmentManager.fragments[0] as ImagePickerFragment).cropImageView.performLongClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.downloadView).performClick()
            waitUntil("the failed save") { lastToast() == "保存失败" }
        } finally {
            // Removing the blocking file in finally keeps it from reaching later tests.
            photos.delete()
        }
    }
}
