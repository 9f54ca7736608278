/*
 * Shows one collected item, passed in the "info" intent extra, as a list of its messages
 * (likeList) in a RecyclerView. Each row binds the sender's name, avatar and time, then fills a
 * container with content for the message type: text, image, voice, video, chat record, file or
 * location. Voice, video and file rows copy their media to a local directory before use and reuse
 * that copy on later clicks. Voice playback shares one player and the playIndex field across all
 * rows, and closeAudioPlay resets both and redraws the list. A chat-record row opens another
 * instance of this screen for the nested item in its message.
 */
package com.zenvatro.kschat.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.CollectChatMessage
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.leftDrawable
import com.zenvatro.kschat.loadUrl
import com.zenvatro.kschat.loadUrlForRoundHeader
import com.zenvatro.kschat.request.CoreChatManager
import com.zenvatro.kschat.setFaceText
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.MyAudioRecorder
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.tencent.smtt.sdk.QbSdk
import kotlinx.android.synthetic.main.activity_collect_detail.*
import java.io.File

class CollectDetailActivity : BaseActivity() {

    /**
     * Adapter position of the row whose voice clip is playing, or -1 when nothing plays. Each bind
     * compares it with the row position to pick the animated or the static icon, so it must be
     * changed before the list is redrawn.
     */
    var playIndex = -1
    val playerMap: MutableMap<String, MyAudioRecorder> = HashMap()
    /**
     * One player shared by every voice row, so starting a clip always goes through the same
     * instance, and onDestroy releases it.
     */
    val auRecorder = MyAudioRecorder("")
    /**
     * Read lazily from the "info" extra on first use. The as? cast gives null when the extra is
     * missing or of another type, and onCreate then leaves the list empty.
     */
    val collectData: CollectItemData? by lazy {
        intent.getSerializableExtra("info") as? CollectItemData
    }
    private val collectDetailAdapter by lazy {
        // The bind lambda's receiver is the row view, which is why this is taken as itemView and
        // the activity has to be named as this@CollectDetailActivity. position is the row's
        // adapter position, used for voice playback state.
        BaseRecyclerAdapter(R.layout.item_collect_detail, mutableListOf<CollectChatMessage>()) { itemInfo, position ->
            val itemView = this
            itemView.findViewById<TextView>(R.id.icd_nameView).text = itemInfo.name
            itemView.findViewById<ImageView>(R.id.icd_headView).loadUrlForRoundHeader(itemInfo.pic ?: "")
            itemView.findViewById<TextView>(R.id.icd_timeView).text = itemInfo.rectime
            // Rows are recycled, so the container is cleared before the content for this type is
            // added. Otherwise old content would stack up. The row's own click, which only a chat
            // record sets, is cleared too.
            itemView.findViewById<LinearLayout>(R.id.icd_container).removeAllViews()
            itemView.setOnClickListener(null)
            // msgType is converted to Int and matched against the MessageType constants. A type
            // that matches no branch leaves the container empty, because it was cleared above.
            when(itemInfo.msgType.toInt()) {
                MessageType.MESSAGE_TYPE_TEXT -> { // 文本
                    TextView(this@CollectDetailActivity).apply {
                        setFaceText(itemInfo.message)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = 16f
                        setTextColor(Color.BLACK)
                        itemView.findViewById<LinearLayout>(R.id.icd_container).addView(this)
                    }
                }
                MessageType.MESSAGE_TYPE_IMAGE -> { // 图片
                    ImageView(this@CollectDetailActivity).run {
                        scaleType = ImageView.ScaleType.FIT_START // 按比例缩放，从左上角对齐显示
                        adjustViewBounds = true
                        // A null url is passed as an empty string, so the placeholder image is
                        // shown.
                        loadUrl(itemInfo.url ?: "", R.mipmap.pic_zw)
                        // Opens the image browser with a one-item list starting at index 0, only
                        // when the row has a url.
                        clickWithTrigger {
                            if (itemInfo.url != null) {
                                CommonUtil.imageBrower(this@CollectDetailActivity, 0, listOf(itemInfo.url))
                            }
                        }
                        itemView.findViewById<LinearLayout>(R.id.icd_container).addView(this)
                    }
                }
                MessageType.MESSAGE_TYPE_AUDIO -> { // 语音
                    // Inflated with no parent and then added to the row's container below.
                    val imageView = LayoutInflater.from(this@CollectDetailActivity).inflate(R.layout.item_collect_detail_voice, null).apply{
                        val voiceView = findViewById<ImageView>(R.id.icdv_voiceView)
                        val voiceLengthView = findViewById<TextView>(R.id.icdv_voiceLengthView)
                        val pressDrawable = createColorPressDrawable(this@CollectDetailActivity, Color.parseColor("#eeeeee"), Color.parseColor("#dddddd"), itemView.context.dip(10))
                        background = pressDrawable
                        // The filesize value is shown as a length in seconds.
                        voiceLengthView.text = "${itemInfo.filesize}秒"
                        // The icon is worked out on every bind, since recycled rows keep the last
                        // image set. For example, if row 3 is playing, only the bind at position 3
                        // starts the animation.
                        if (playIndex == position) {
                            voiceView.setImageResource(R.drawable.voice_anim_friend)
                            (voiceView.drawable as AnimationDrawable).start()
                        } else {
                            voiceView.setImageResource(R.mipmap.voice_friend_play3)
                        }
                        clickWithTrigger {
                            if (itemInfo.url != null && itemInfo.url.isNotEmpty()) {
                                // Any click while a clip plays only stops playback, even on
                                // another row. For example, with row 2 playing, a click on row 5
                                // stops row 2 and resets playIndex to -1, and a second click on
                                // row 5 starts it.
                                if (playIndex != -1) {
                                    closeAudioPlay()
                                } else {
                                    // The local copy lives in tempAudioDir under the file name cut
                                    // from the url.
                                    val playPath = CommonUtil.tempAudioDir + CommonUtil.subFileName(itemInfo.url)
                                    // Runs only once the file is on disk. It sets playIndex before
                                    // opening the player, so a redraw during playback keeps this
                                    // row animated.
                                    val showAnim = {
                                        playIndex = position
                                        voiceView.setImageResource(R.drawable.voice_anim_friend)
                                        (voiceView.drawable as AnimationDrawable).start()
                                        auRecorder.open(CommonUtil.tempAudioDir + CommonUtil.subFileName(itemInfo.url), MediaPlayer.OnCompletionListener {
                                            // On completion only this row's view is reset here.
                                            // The adapter is not notified, since the other rows
                                            // already show the static icon.
                                            playIndex = -1
                                            (voiceView.drawable as AnimationDrawable).stop()
                                            voiceView.setImageResource(R.mipmap.voice_friend_play3)
                                        })
                                    }
                                    // Storage permissions are requested on each click. Playback or
                                    // download goes ahead only when all of them are granted.
                                    // Otherwise this code does nothing.
                                    XXPermissions.with(this@CollectDetailActivity)
                                        .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                                        .request(object : OnPermissionCallback {
                                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                                if (all) {
                                                    if (!File(playPath).exists()) { // 本地不存在，才下载
                                                        // Playback is started from the download's trailing
                                                        // callback, not straight after this call.
                                                        CoreChatManager.getInstance().downloadFileByOkhttp(this@CollectDetailActivity, itemInfo.url, File(playPath), null, {
                                                            showAnim.invoke()
                                                        })
                                                    } else {
                                                        showAnim.invoke()
                                                    }
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    }
                    itemView.findViewById<LinearLayout>(R.id.icd_container).addView(imageView)
                }
                MessageType.MESSAGE_TYPE_VIDEO -> { // 视频
                    // Reuses the image-and-text layout and hides its chat-record part, so only the
                    // thumbnail and play icon show.
                    val imageView = LayoutInflater.from(this@CollectDetailActivity).inflate(R.layout.item_collect_image_text, null).apply {
                        val imageLayout: RelativeLayout = findViewById(R.id.ic_imageLayout)
                        val imageView: ImageView = findViewById(R.id.ic_imageView)
                        val playView: ImageView = findViewById(R.id.ic_playView)
                        val chatRecordLayout = findViewById<LinearLayout>(R.id.ic_chatRecordLayout)
                        chatRecordLayout.visibility = View.GONE
                        // The thumbnail is center-cropped, with the same placeholder as images
                        // when thumImage is null.
                        imageView.loadUrl(itemInfo.thumImage?: "", R.mipmap.pic_zw, CenterCrop())
                        // Without a url the thumbnail gets no click at all.
                        if (itemInfo.url != null) {
                            imageView.clickWithTrigger {
                                // 获得存储权限后播放视频
                                XXPermissions.with(this@CollectDetailActivity)
                                    .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                                    .request(object : OnPermissionCallback {
                                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                            if (all) {
                                                // Videos are cached under getVideoPath with the file
                                                // name cut from the url, and ShowVideoActivity is
                                                // opened with the local path, never the url.
                                                val localFileName = CommonUtil.getVideoPath() + CommonUtil.subFileName(itemInfo.url)
                                                if (!File(localFileName).exists()) { // 本地不存在，才下载
                                                    CoreChatManager.getInstance().downloadFileByOkhttp(this@CollectDetailActivity, itemInfo.url, File(localFileName), null, {
                                                        // Opens the player only after the download callback,
                                                        // so the path it gets points at a file that has been
                                                        // written.
                                                        val intent = Intent(this@CollectDetailActivity, ShowVideoActivity::class.java)
                                                        fillIntentArguments(intent, arrayOf(ShowVideoActivity.SHOW_VIDEO_PATH to localFileName))
                                                        this@CollectDetailActivity.startActivity(intent)
                                                    })
                                                } else {
                                                    val intent = Intent(this@CollectDetailActivity, ShowVideoActivity::class.java)
                                                    fillIntentArguments(intent, arrayOf(ShowVideoActivity.SHOW_VIDEO_PATH to localFileName))
                                                    this@CollectDetailActivity.startActivity(intent)
                                                }
                                            }
                                        }
                                    })
                            }
                        }
                    }
                    itemView.findViewById<LinearLayout>(R.id.icd_container).addView(imageView)
                }
                MessageType.MESSAGE_TYPE_CHATRECORD -> { // 聊天记录
                    TextView(this@CollectDetailActivity).apply {
                        background = createColorPressDrawable(this@CollectDetailActivity, Color.parseColor("#eeeeee"), Color.parseColor("#dddddd"))
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(itemView.context.dip(10), itemView.context.dip(5), itemView.context.dip(10), itemView.context.dip(5))
                        textSize = 16f
                        setTextColor(Color.BLACK)
                        text = MessageType.getTypeDesc(7)
                        itemView.findViewById<LinearLayout>(R.id.icd_container).addView(this)
                        // The message holds a nested CollectItemData as JSON, parsed at bind time.
                        // Gson gives null for null input, and the click then does nothing.
                        val model = Gson().fromJson(itemInfo.message, CollectItemData::class.java)
                        // The click is set on the whole row, not the label. That is why every bind
                        // first clears the row's listener. Each click opens a new instance of this
                        // screen with the nested item, so records can nest to any depth.
                        itemView.clickWithTrigger {
                            if (model != null) {
                                val intent = Intent(this@CollectDetailActivity, CollectDetailActivity::class.java)
                                fillIntentArguments(intent, arrayOf("info" to model))
                                this@CollectDetailActivity.startActivity(intent)
                            }
                        }
                    }
                }
                MessageType.MESSAGE_TYPE_FILE -> { // 文件
                    val itemClickOper = TextView(this@CollectDetailActivity)
                    itemClickOper.apply {
                        text = itemInfo.message
                        textSize = 16f
                        setTextColor(Color.BLACK)
                        gravity = Gravity.CENTER_VERTICAL
                        // Text after the last dot of the url. With no dot, substringAfterLast
                        // gives the whole url, which then falls through to the generic icon.
                        val extension = itemInfo.url?.substringAfterLast(".")
                        val imgResId = if (extension != null) {
                            // Matching is case-sensitive. For example, "report.PDF" gives "PDF",
                            // which matches no branch and shows the generic icon.
                            when (extension) {
                                "pdf" -> R.mipmap.icon_filetype_pdf
                                "txt" -> R.mipmap.icon_filetype_txt
                                "doc", "docx" -> R.mipmap.icon_filetype_word
                                "xls", "xlsx" -> R.mipmap.icon_filetype_excel
                                "ppt", "pptx" -> R.mipmap.icon_filetype_ppt
                                else -> R.mipmap.icon_filetype_other
                            }
                        } else {
                            R.mipmap.icon_filetype_other
                        }
                        // The file-type icon is drawn to the left of the message text.
                        leftDrawable(imgResId, itemView.context.dip(10))
                        clickWithTrigger {
                            val fileUrl = itemInfo.url
                            if (fileUrl != null && fileUrl.isNotEmpty()) {
                                // Files are cached in tempFilesDir under the file name cut from
                                // the url. An existing copy is opened without downloading again.
                                val filePath = CommonUtil.tempFilesDir + CommonUtil.subFileName(fileUrl)
                                if (File(filePath).exists()) {
                                    try {
                                        // Exceptions from the reader are printed and swallowed, so
                                        // a file that cannot be opened does not end the screen.
                                        QbSdk.openFileReader(this@CollectDetailActivity, filePath, null, null)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    // Unlike voice and video rows, this path requests no storage
                                    // permission before writing the download.
                                    CoreChatManager.getInstance().downloadFileByOkhttp(this@CollectDetailActivity, fileUrl, File(filePath), null, {
                                        try {
                                            QbSdk.openFileReader(this@CollectDetailActivity, filePath, null, null)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    })
                                }
                            }
                        }
                    }
                    itemView.findViewById<LinearLayout>(R.id.icd_container).addView(itemClickOper)
                }
                MessageType.MESSAGE_TYPE_LOCATION -> { // 位置
                    val containerView = LayoutInflater.from(this@CollectDetailActivity).inflate(R.layout.item_collect_location, null).apply{
                        val imageView = findViewById<ImageView>(R.id.ict_imageView)
                        val titleView = findViewById<TextView>(R.id.ict_contentView)
                        titleView.text = itemInfo.message
                        titleView.gravity = Gravity.CENTER_VERTICAL
                        titleView.textSize = 18f
                        // For locations the url is an image of the place, center-cropped into the
                        // row.
                        imageView.loadUrl(itemInfo.url?: "", R.mipmap.pic_zw, CenterCrop())
                        // The row can be clicked only when lonLat is present. NavMapActivity gets
                        // it as "jwd", with the message as "desc" or an empty string.
                        if (itemInfo.lonLat != null) { // 可以做跳转
                            clickWithTrigger {
                                val intent = Intent(this@CollectDetailActivity, NavMapActivity::class.java)
                                fillIntentArguments(intent, arrayOf(
                                    "jwd" to itemInfo.lonLat,
                                    "desc" to (itemInfo.message?: "")
                                ))
                                this@CollectDetailActivity.startActivity(intent)
                            }
                        }
                    }
                    itemView.findViewById<LinearLayout>(R.id.icd_container).addView(containerView)
                }
            }
        }
    }

    /**
     * Stops the shared player, clears playIndex and redraws every row, so whichever row was
     * animating goes back to the static icon. It is called from a voice click while something
     * plays and from onDestroy.
     */
    fun closeAudioPlay() {
        auRecorder.player.stop()
        playIndex = -1
        collectDetailAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_detail)
        setLightBar()
        ct_titleView.text = "详情"
        // The adapter is attached before data is set, and setData then fills it from the collected
        // item.
        acd_recyclerView.setHasFixedSize(true)
        acd_recyclerView.layoutManager = LinearLayoutManager(this)
        acd_recyclerView.adapter = collectDetailAdapter
        // A null item or a null likeList leaves the list empty.
        collectData?.likeList?.let {
            collectDetailAdapter.setData(it)
        }
    }

    /**
     * Stops playback so the clip does not go on after the screen closes, and frees the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeAudioPlay()
        // The player is released after closeAudioPlay has stopped it, and it is not used again
        // after this point.
        auRecorder.player.release()
    }

}
