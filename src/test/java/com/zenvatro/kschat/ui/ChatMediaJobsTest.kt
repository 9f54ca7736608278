/*
 * Robolectric tests for the chat's media messages: photo, video, voice, file, place, the picture
 * history, and resending an unsent message. Before each test, the FileProvider cache and the app's
 * upload queue are cleared. The test then signs in, connects one PeerClient, grants permissions
 * and opens a ChatActivity with that peer; afterwards the peer is closed. Each test picks media
 * through the "+" panel (tapPanel or pick, which answers the activity started for a result) and
 * reads what the app sent with sentByApp. peerSends has the peer send messages back. rowView binds
 * a row straight from the adapter, so its views can be clicked without layout. Uploaded URLs are
 * fetched to compare bytes, and /proc/self/fd shows whether a downloaded file was left open.
 */
package com.zenvatro.kschat.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.PeerClient
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.ChatRecordAdapter
import com.zenvatro.kschat.lastToast
import com.zenvatro.kschat.next
import com.zenvatro.kschat.signIn
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.waitUntil
import kotlinx.android.synthetic.main.activity_navmap.*
import kotlinx.android.synthetic.main.activity_record_video.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** The media jobs of a chat: 13800000001 in the app, 13800000002 as the peer on the chat socket. */
@RunWith(RobolectricTestRunner::class)
class ChatMediaJobsTest {
    /**
     * A new peer for each test, created after sign-in and closed in close.
     */
    private lateinit var peer: PeerClient
    private lateinit var chat: ChatActivity
    /**
     * Kept so the voice test can destroy the chat and check what leaving it resets.
     */
    private lateinit var screen: org.robolectric.android.controller.ActivityController<ChatActivity>
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through listView on every use, so it is always the adapter the current chat shows.
     */
    private val adapter get() = chat.listView.adapter as ChatRecordAdapter

    @Before
    fun openChat() {
        // FileProvider keeps the folders of the first test that used it; each test has its own
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        // the upload queue is the app's one for all chats: none left over from the test before
        com.zenvatro.kschat.request.CoreChatManager.getInstance().apply { uploadList.clear(); uploading = false }
        // The app's socket must be up before the peer connects and before the chat opens.
        signIn("13800000001")
        waitUntil("chat login") { MyApp.tcpConnected }
        peer = PeerClient("13800000002")
        // Granted up front so camera, microphone, storage and location checks never stop a panel
        // action; the voice test later denies RECORD_AUDIO itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = Intent(app, ChatActivity::class.java)
            .putExtra(ChatActivity.PARAM_FRIEND_INFO, FriendInfo(peer.uid, null, "peer", peer.uid))
        screen = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        chat = screen.get()
    }

    @After
    fun close() = peer.close()

    /**
     * The default content is the 64 bytes 0 to 63; it matters only where bytes are compared after
     * an upload or download.
     */
    private fun file(name: String, bytes: ByteArray = ByteArray(64) { it.toByte() }) =
        File(app.filesDir, name).apply { writeBytes(bytes) }

    /**
     * An all-black JPEG of the given size, so the width-to-height ratio can be checked in
     * imageScale.
     */
    private fun jpeg(name: String, w: Int, h: Int) =
        File(app.filesDir, name).apply { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", this) }

    /** Taps the chat's "+" panel item; gives the activity it started for a result. */
    private fun tapPanel(index: Int): Intent {
        // The index is the item's place in the panel. The tests use 0 for a camera photo, 1 for
        // the album, 2 for video, 3 for files and 4 for a place.
        chat.btnContainer.getChildAt(index).findViewById<ImageView>(R.id.icc_picView).performClick()
        // Runs the clicks posted to the main looper before the started activities are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(chat).nextStartedActivityForResult
        // Drains the plain started-activity queue, so later next and peek calls see only what
        // happens after this tap.
        while (shadowOf(chat).nextStartedActivity != null) continue
        return started.intent
    }

    /** Taps the chat's "+" panel item; answers the activity it started for a result with data. */
    private fun pick(index: Int, data: Intent): Intent =
        tapPanel(index).also { shadowOf(chat).receiveResult(it, Activity.RESULT_OK, data) }

    /** The next message the app sent to the peer; the app's main thread runs meanwhile. */
    private fun sentByApp(): Map<*, *> {
        var got: com.zenvatro.kschat.socket.ChatCommand? = null
        // A throw from await counts as nothing yet. The loop retries through waitUntil rather than
        // blocking inside await.
        waitUntil("a message at the peer") { got = runCatching { peer.await(7, 0) }.getOrNull(); got != null }
        // Numbers come back as Double, hence 1.0 and 3000.0 in the checks.
        return Gson().fromJson(got!!.json, Map::class.java)
    }

    /** The peer sends this message body back to the app; gives the row it shows. */
    private fun peerSends(body: Map<String, Any?>): ChatMessage {
        // nanoTime gives each call its own guid, so several sends in one test never collide.
        val guid = "peer-" + System.nanoTime()
        // The keys of the right-hand map win, so guid, receiveUid and sendUid override any in
        // body.
        peer.send(7, body + mapOf("guid" to guid, "receiveUid" to MyApp.userInfo!!.uid, "sendUid" to peer.uid))
        waitUntil("the received row") { adapter.data!!.any { it.id == guid } }
        return adapter.data!!.first { it.id == guid }
    }

    /**
     * A null convertView makes the adapter inflate and bind a fresh row that is never attached to
     * the ListView.
     */
    private fun rowView(msg: ChatMessage): View = adapter.getView(adapter.data!!.indexOf(msg), null, chat.listView)

    /**
     * Newest row sent by the app user; throws NoSuchElementException if there is none.
     */
    private fun lastOwnRow(): ChatMessage = adapter.data!!.last { it.sendUserId == MyApp.userInfo!!.uid }

    /** The files this process holds open now. */
    private fun openFiles() = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }

    @Test
    fun cameraPhotoIsUploadedSentAndOpensInTheViewerAtItsPicture() {
        // The photo is 30 wide by 40 high, so imageScale is 40 / 30 as a Float, which is
        // "1.3333334".
        val started = pick(0, Intent().putExtra("uri", jpeg("photo.jpg", 30, 40).path))
        assertEquals(RecordVideoActivity::class.java.name, started.component!!.className)
        val sent = sentByApp()
        assertEquals(1.0, sent["msgType"])
        assertEquals("[图片]", sent["msg"])
        assertEquals("1.3333334", sent["imageScale"])
        val url = sent["ftpname"] as String
        // Fetching the ftpname shows the upload really reached the file server.
        assertTrue(URL(url).readBytes().isNotEmpty())
        val own = lastOwnRow()
        // The own row's ftpName turns into the uploaded URL once the upload is done.
        waitUntil("the row's url") { own.ftpName == url }
        // the peer answers with a picture of its own: the viewer opens each at its own picture
        val received = peerSends(mapOf("msg" to "[图片]", "msgType" to 1, "ftpname" to url + "?peer", "imageScale" to "1.0"))
        rowView(received).findViewById<ImageView>(R.id.ci_imgView).performClick()
        val viewer = chat.next(ImagePickerActivity::class.java)
        // list, chatMsgList and imageIndex line up, so the opened picture belongs to the tapped
        // message.
        assertEquals(url + "?peer", viewer.list[viewer.imageIndex])
        assertEquals(received.id, viewer.chatMsgList!![viewer.imageIndex].id)
        // okView shows the position counted from one. For example, index 1 of 2 reads "2/2".
        assertEquals("${viewer.imageIndex + 1}/${viewer.list.size}", viewer.okView.text.toString())
    }

    @Test
    fun recordedVideoGoesWithItsThumbnailAndPlaysOnBothSides() {
        val video = file("clip.mp4")
        // the camera screen's shutter records with the system's camera app, which gives no frame here
        val request = tapPanel(2)
        // The camera screen is built from the chat's own request intent, so its result can later
        // be returned to that request.
        val camera = Robolectric.buildActivity(RecordVideoActivity::class.java, request).setup().get()
        camera.arv_jCameraView.getChildAt(1).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val capture = shadowOf(camera).nextStartedActivity
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        // The capture comes back as the file's Uri; the camera screen then finishes with its own
        // result.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        waitUntil("the recorded video") { camera.isFinishing }
        // The camera screen's result code and intent are handed to the chat as the answer to its
        // request.
        shadowOf(chat).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        val sent = sentByApp()
        assertEquals(3.0, sent["msgType"])
        assertEquals("[视频]", sent["msg"])
        assertEquals("0.75", sent["imageScale"])
        // The uploaded thumbnail must decode as a bitmap.
        val thumbnail = URL(sent["thumName"] as String).readBytes()
        assertTrue(android.graphics.BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.size) != null)
        val url = sent["ftpname"] as String
        // The uploaded video is byte-for-byte the recorded file.
        assertTrue(video.readBytes().contentEquals(URL(url).readBytes()))
        rowView(lastOwnRow()).findViewById<View>(R.id.ci_videoLayout).performClick()
        // The sender plays its video from a local path holding the same bytes.
        val own = chat.next(ShowVideoActivity::class.java).intent.getStringExtra(ShowVideoActivity.SHOW_VIDEO_PATH)!!
        assertTrue(video.readBytes().contentEquals(File(own).readBytes()))
        // on the receiving side the video is downloaded first, then played
        val other = peerSends(mapOf("msg" to "[视频]", "msgType" to 3, "ftpname" to "$url?again", "thumName" to sent["thumName"]))
        val received = peerSends(mapOf("msg" to "[视频]", "msgType" to 3, "ftpname" to url, "thumName" to sent["thumName"]))
        val row = rowView(received)
        row.findViewById<View>(R.id.ci_videoLayout).performClick()
        // its row is scrolled away and reused for another video meanwhile: that one shows no progress of this download
        adapter.getView(adapter.data!!.indexOf(other), row, chat.listView)
        // peek, not next, leaves the started player intent queued for chat.next below.
        waitUntil("the download") { shadowOf(chat).peekNextStartedActivity() != null }
        val path = shadowOf(chat).peekNextStartedActivity().getStringExtra(ShowVideoActivity.SHOW_VIDEO_PATH)!!
        assertTrue(video.readBytes().contentEquals(File(path).readBytes()))
        // The reused view's ProgressImageView field stays 0, so the first download's progress
        // never reached it.
        assertEquals(0, com.zenvatro.kschat.ui.custom.ProgressImageView::class.java.getDeclaredField("progress")
            .apply { isAccessible = true }.getInt(row.findViewById(R.id.ci_thumView)))
        // played, sent to the background and back: its surface goes and comes again, and the player goes on
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(2000, 0))
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE")   // as a device's player
        // The property is set only while chat.next builds the player screen, and the finally
        // clears it so later players keep the default.
        val player = try { chat.next(ShowVideoActivity::class.java) } finally { System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior") }
        val surface = player.findViewById<android.view.SurfaceView>(R.id.as_surfaceView).holder
        // Created, destroyed and created again stands for going to the background and back; the
        // screen must not finish.
        player.surfaceCreated(surface)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        player.surfaceDestroyed(surface)
        player.surfaceCreated(surface)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(!player.isFinishing)
        // a video gone from the disk, or one that cannot be read, is refused with a message
        ShadowMediaPlayer.addException(DataSource.toDataSource(file("bad.mp4").path), java.io.IOException("unreadable"))
        for (gone in listOf(File(app.filesDir, "gone.mp4").path, File(app.filesDir, "bad.mp4").path)) {
            val refused = Robolectric.buildActivity(ShowVideoActivity::class.java,
                Intent(app, ShowVideoActivity::class.java).putExtra(ShowVideoActivity.SHOW_VIDEO_PATH, gone)).setup().get()
            refused.surfaceCreated(refused.findViewById<android.view.SurfaceView>(R.id.as_surfaceView).holder)
            assertEquals("视频无法播放", lastToast())
            assertTrue(refused.isFinishing)
        }
    }

    @Test
    fun heldVoiceIsSentPlaysAndTurnsToTextButATapIsRefused() {
        // Switches to voice mode, so speakPressLayout takes the presses.
        chat.voiceModeBtn.performClick()
        // Each press is a single event at (5, 5) inside the layout, stamped with the current
        // uptime.
        fun press(action: Int) = chat.speakPressLayout.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5f, 5f, 0))
        press(MotionEvent.ACTION_DOWN)
        // path is set once recording has started and names the file the recording goes to.
        waitUntil("recording") { chat.path != null }
        // what the microphone would have written: an AMR-NB file of 60 frames of silence
        File(chat.path!!).writeBytes("#!AMR\n".toByteArray() + ByteArray(60 * 13) { if (it % 13 == 0) 0x04 else 0 })
        val voice = chat.path!!
        // recordTime counts seconds as a Float; the text shown later expects 1.2.
        waitUntil("1.2 s of recording") { chat.recordTime >= 1.2f }
        press(MotionEvent.ACTION_UP)
        val sent = sentByApp()
        assertEquals(2.0, sent["msgType"])
        assertEquals("[语音]", sent["msg"])
        assertTrue((sent["ftpname"] as String).endsWith(".amr"))
        val own = lastOwnRow()
        // realName keeps the local recording path, so the sender plays its own file.
        assertEquals(voice, own.realName)
        // tap to play: the playing animation runs
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(1200, 0))
        val row = rowView(own)
        row.findViewById<View>(R.id.ci_msgLayout).performClick()
        assertTrue((row.findViewById<ImageView>(R.id.ci_voiceView).drawable as AnimationDrawable).isRunning)
        // playerMap is keyed by message id.
        assertTrue(adapter.playerMap[own.id]!!.player.isPlaying)
        // speech to text from the long-press menu, shown under the message
        row.findViewById<View>(R.id.ci_msgLayout).performLongClick()
        // Child 1 of the voice message's menu grid is the speech-to-text item.
        chat.chatMoreMenuPop.gridLayout.getChildAt(1).performClick()
        waitUntil("the text") { own.audioText != null }
        assertEquals("（语音 1.2 秒）", rowView(own).findViewById<TextView>(R.id.ci_audioTextView).text.toString())
        // the peer's voice is fetched first, and the fetched copy is not left open
        val theirs = peerSends(mapOf("msg" to "[语音]", "msgType" to 2, "ftpname" to sent["ftpname"]))
        rowView(theirs).findViewById<View>(R.id.ci_msgLayout).performLongClick()
        chat.chatMoreMenuPop.gridLayout.getChildAt(1).performClick()
        waitUntil("their text") { theirs.audioText != null }
        // The fetched voice is saved under tempAudioDir by the name subFileName takes from its
        // URL; its canonical path must not be among the open descriptors.
        assertFalse(File(CommonUtil.tempAudioDir + CommonUtil.subFileName(sent["ftpname"] as String)).canonicalPath in openFiles())
        // a press with the microphone refused records nothing: nothing is sent, not even the last voice again
        val rows = adapter.count
        // With the microphone denied, one press and release must send nothing.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        press(MotionEvent.ACTION_DOWN)
        press(MotionEvent.ACTION_UP)
        // The wait for another code-7 command is expected to fail, meaning no voice, old or new,
        // reached the peer.
        assertTrue(runCatching { waitUntil("a second voice", 3) { runCatching { peer.await(7, 0) }.isSuccess } }.isFailure)
        assertEquals(rows, adapter.count)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // a tap too short to be a recording is refused
        press(MotionEvent.ACTION_DOWN)
        // A new recording has a new path, distinct from the last voice.
        waitUntil("recording") { chat.path != voice && chat.path != null }
        // A header with no frames makes a recording too short to send.
        File(chat.path!!).writeBytes("#!AMR\n".toByteArray())
        press(MotionEvent.ACTION_UP)
        assertEquals("录制时间太短", lastToast())
        // Runs anything posted after the refusal before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(rows, adapter.count)
        // leaving the chat takes the device out of the call mode and speaker it was put in
        val audio = app.getSystemService(android.media.AudioManager::class.java)
        // Playing the voice left the device in MODE_IN_CALL.
        assertEquals(android.media.AudioManager.MODE_IN_CALL, audio.mode)
        // Destroying the chat resets the mode to normal and the speaker to off.
        screen.pause().stop().destroy()
        assertEquals(android.media.AudioManager.MODE_NORMAL, audio.mode)
        assertTrue(!audio.isSpeakerphoneOn)
    }

    @Test
    fun pickedFileIsSentWithNameAndSizeDownloadedAndOpenedOnTheOtherSide() {
        // 3000 bytes, so filesize can be checked exactly.
        val doc = file("report.pdf", ByteArray(3000) { 7 })
        // The picker's answer is a SELECTED_DOCS list holding one file Uri.
        pick(3, Intent().putParcelableArrayListExtra("SELECTED_DOCS", arrayListOf(Uri.fromFile(doc))))
        val sent = sentByApp()
        assertEquals(5.0, sent["msgType"])
        assertEquals("report.pdf", sent["msg"])
        assertEquals(3000.0, sent["filesize"])
        // a reply quoting the file, not downloaded here yet: its quote downloads and opens that file
        val reply = peerSends(mapOf("msg" to "收到", "msgType" to 0,
            "quote" to Gson().toJson(mapOf("msgType" to 5, "url" to sent["ftpname"], "msg" to "report.pdf"))))
        rowView(reply).findViewById<View>(R.id.ci_quoteLayout).performClick()
        waitUntil("the quoted file") { shadowOf(app).peekNextStartedActivity() != null }
        // The MIME type comes from the .pdf name.
        assertEquals("application/pdf", shadowOf(app).nextStartedActivity.type)
        // Deleting the quote's download means the row's own click has no local copy to start from.
        File(CommonUtil.tempFilesDir + CommonUtil.subFileName(sent["ftpname"] as String)).delete()
        val received = peerSends(mapOf("msg" to "report.pdf", "msgType" to 5, "ftpname" to sent["ftpname"], "filesize" to 3000))
        val row = rowView(received)
        assertEquals("report.pdf", row.findViewById<TextView>(R.id.ci_messageView).text.toString())
        // The size text is formatFileSize(3000), whatever its wording.
        assertEquals(CommonUtil.formatFileSize(3000), row.findViewById<TextView>(R.id.ci_fileSizeView).text.toString())
        row.findViewById<View>(R.id.ci_msgLayout).performClick()
        // peek leaves the intent queued for nextStartedActivity below.
        waitUntil("the download") { shadowOf(app).peekNextStartedActivity() != null }
        // the downloaded file is not left open, nor the chat's own download model's copy
        assertFalse(File(CommonUtil.tempFilesDir + CommonUtil.subFileName(sent["ftpname"] as String)).canonicalPath in openFiles())
        val copy = File(app.filesDir, "copy.pdf")
        // The download model reports the saved path through downloadFile.
        chat.fileNetViewModel.downloadFileByOkhttp(sent["ftpname"] as String, copy)
        waitUntil("the copy") { chat.fileNetViewModel.downloadFile.value == copy.path }
        assertFalse(copy.canonicalPath in openFiles())
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        // The opened content, read through its Uri, equals the picked file.
        assertTrue(doc.readBytes().contentEquals(app.contentResolver.openInputStream(open.data!!)!!.readBytes()))
    }

    @Test
    fun aFileTheServerDoesNotHaveIsNeitherKeptNorOpened() {
        // A path the file server does not have.
        val missing = com.zenvatro.kschat.BuildConfig.BaseHttpUrl + "files/missing.pdf"
        val saved = File(CommonUtil.tempFilesDir + "missing.pdf")
        rowView(peerSends(mapOf("msg" to "missing.pdf", "msgType" to 5, "ftpname" to missing, "filesize" to 10)))
            .findViewById<View>(R.id.ci_msgLayout).performClick()
        waitUntil("the failure") { lastToast() == "下载失败" }
        // After the failure toast, no viewer was started and no file was left behind.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null && !saved.exists())
        // nor by the fetch before a voice turns to text, nor by the chat's own download model
        assertFalse(com.zenvatro.kschat.request.CoreChatManager.getInstance().downloadFileByOkhttpSync(missing, saved) || saved.exists())
        chat.fileNetViewModel.downloadFileByOkhttp(missing, saved)
        // The model reports the failure through requestError.
        waitUntil("the failure") { chat.fileNetViewModel.requestError.value == "下载失败" }
        assertFalse(saved.exists())
    }

    @Test
    fun placeIsSentWithItsMapPictureOpensCentredOnItAndNavigatesByIntent() {
        // jwd is "longitude,latitude". The map picture is 40 by 20, given with its width and
        // height.
        val started = pick(4, Intent().putExtra("desc", "昆明市-翠湖公园").putExtra("jwd", "102.70,25.05")
            .putExtra("path", jpeg("map.jpg", 40, 20).path).putExtra("width", 40).putExtra("height", 20))
        assertEquals(LocationActivity::class.java.name, started.component!!.className)
        val sent = sentByApp()
        assertEquals(4.0, sent["msgType"])
        assertEquals("[位置]", sent["msg"])
        // lonlat is passed on unchanged from jwd.
        assertEquals("102.70,25.05", sent["lonlat"])
        assertEquals("昆明市-翠湖公园", sent["locdes"])
        assertTrue(URL(sent["ftpname"] as String).readBytes().isNotEmpty())
        waitUntil("the row") { adapter.data!!.any { it.messageType == 4 } }
        // the device itself is elsewhere: its fix must not take the map away from the shared place
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
                latitude = 24.88; longitude = 102.83; time = System.currentTimeMillis() })
        rowView(lastOwnRow()).findViewById<View>(R.id.ci_locationLayout).performClick()
        val map = chat.next(NavMapActivity::class.java)
        assertEquals("昆明市-翠湖公园", map.an_descView.text.toString())
        waitUntil("the first fix") { true }
        // The map centers on the shared place: latitude 25.05 and longitude 102.70, read from jwd,
        // within 1e-4.
        assertEquals(25.05, map.aMap.cameraPosition.target.latitude, 1e-4)
        assertEquals(102.70, map.aMap.cameraPosition.target.longitude, 1e-4)
        map.an_navView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as com.zenvatro.kschat.ui.custom.CommonItemListDialog
        val rows = dialog.container!!.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        // The navigation dialog's rows are TextViews, and one is picked by its label.
        rows.first { (it as? TextView)?.text == "高德地图" }.performClick()
        val nav = shadowOf(map).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, nav.action)
        // The navigation URI carries lat=25.05 and lon=102.7, the trailing zero dropped by
        // Double's text form.
        assertTrue(nav.dataString!!.contains("lat=25.05") && nav.dataString!!.contains("lon=102.7"))
    }

    @Test
    fun historyOfTheChatShowsItsPicturesAndVideos() {
        // An album pick answers with the picture's Uri as data.
        pick(1, Intent().setData(Uri.fromFile(jpeg("album.jpg", 20, 20))))
        val image = sentByApp()["ftpname"] as String
        // The video URL is made from the image's by its extension.
        val video = image.replace(".jpg", ".mp4")
        peerSends(mapOf("msg" to "[视频]", "msgType" to 3, "ftpname" to video))
        // A text message, which must not appear in the picture history.
        peerSends(mapOf("msg" to "hello", "msgType" to 0))
        val history = Robolectric.buildActivity(ImageRecordActivity::class.java,
            Intent(app, ImageRecordActivity::class.java).putExtra("chaterUid", peer.uid)).setup().get()
        val grid = history.findViewById<RecyclerView>(R.id.air_recyclerView)
        val shown = { (grid.adapter as com.zenvatro.kschat.adapter.BaseRecyclerAdapter<*>).itemList.map { (it as ChatMessage).ftpName } }
        waitUntil("the history") { shown().containsAll(listOf(image, video)) }
        // An explicit measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition finds none.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The viewer opens on the same URLs in the same order as the grid.
        assertEquals(shown(), history.next(ImagePickerActivity::class.java).list)
    }

    @Test
    fun anUnsentMediaMessageIsResentWithItsFileWhenTheChatOpensAgain() {
        val url = "http://127.0.0.9:19702/files/resent.jpg"
        // createChatBody builds an own message to the peer; the block fills in a picture message
        // that has never been sent.
        val msg = com.zenvatro.kschat.request.CoreChatManager.getInstance().createChatBody(FriendInfo(peer.uid, null, "peer", peer.uid), false) {
            message = "[图片]"; messageType = 1; ftpName = url; imageScale = "0.5"
            // sent a while ago: the first page holds what came before this second
            receiveTime = java.text.SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis() - 5000)
        }
        // Stored from a side thread; get() waits for it to finish.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit { MyApp.addChatMessage(msg) }.get()
        // A second chat screen on the same intent; its opening finds the unsent message and sends
        // it again.
        Robolectric.buildActivity(ChatActivity::class.java, chat.intent).setup()
        val sent = sentByApp()
        // The resend keeps the stored guid, file URL and imageScale.
        assertEquals(msg.id, sent["guid"])
        assertEquals(url, sent["ftpname"])
        assertEquals("0.5", sent["imageScale"])
    }

    @Test
    fun aVideoWhoseThumbnailFailsToUploadStillGoesButAPlaceWithoutItsPictureDoesNot() {
        // A place whose picture file does not exist must not be sent.
        pick(4, Intent().putExtra("desc", "nowhere").putExtra("jwd", "1.0,2.0").putExtra("path", File(app.filesDir, "none.jpg").path))
        // A video whose thumbnail file does not exist.
        pick(2, Intent().putExtra("uri", file("clip2.mp4").path).putExtra("thumUri", File(app.filesDir, "none.jpg").path)
            .putExtra("width", 40).putExtra("height", 30))
        // The first message the peer gets is the video, so the place never went out.
        val sent = sentByApp()
        assertEquals(3.0, sent["msgType"])
        // With its thumbnail failed, the video goes without a thumName.
        assertEquals(null, sent["thumName"])
        assertTrue((sent["ftpname"] as String).endsWith(".mp4"))
    }
}
