/*
 * Binds a list of chat messages to chat bubble rows for an Android list view, choosing one of 16
 * row layouts from each message's type and from whether the current user sent it. The data list is
 * nullable and is changed in place by the add, set, clear and refresh methods, each of which ends
 * with notifyDataSetChanged. getView reuses a row's ChatHolder from the view tag, or builds one
 * through createConvertView, and then fills it from a ChatMessagePojo. State shared across rows
 * includes checkMode with checkedMessages for multi-select, selectIndex for the audio row being
 * played, timerMap linking message ids to video progress views for updateProgress, and
 * showAudioTextMsgIds for transcription panels.
 */
package com.zenvatro.kschat.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createCheckDrawable
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.createPressDrawable
import com.zenvatro.kschat.entity.ChatToolDto
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.loadUrl
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.socket.orm.ChatMessagePojo
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.CollectDetailActivity
import com.zenvatro.kschat.ui.NavMapActivity
import com.zenvatro.kschat.ui.custom.ProgressImageView
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.MyAudioRecorder
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import com.shrek.klib.colligate.span.TextSpan
import com.shrek.klib.colligate.span.setText
import com.shrek.klib.colligate.span.style
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 消息记录adapter
 */
class ChatRecordAdapter(var ctx: Context,
                        var imageGetter: Html.ImageGetter,
                        var handler: Handler,
                        val clickUserIcon: (userId: String) -> Unit,
                        val onLongClick: (item: ChatMessage, view: View, position: Int) -> Unit,
                        val onCheckedObsever: (checks: List<ChatMessage>) -> Unit,
                        val onUnReadClick: (item: ChatMessagePojo) -> Unit,
                        val onHeaderLongClick: ((item: ChatMessage) -> Unit)? = null,
                        val onCallBackReEdit: ((content: String?) -> Unit)? = null
) : BaseAdapter(), RestHelper {

    /**
     * Bubble fill for the current user's own messages. getView also uses it when choosing the
     * shape of a friend's bubble.
     */
    val chatBgBlueColor = Color.parseColor("#1FA9F0")
    /**
     * Fill passed as the first drawable to createPressDrawable for chat record and file bubbles.
     * White is passed as the second.
     */
    val chatBgGrayColor = Color.parseColor("#eeeeee")

    /**
     * When true, getView shows each row's check box, makes a row tap toggle it, and strips click
     * and long-click handlers from the message views. Callers must refresh the list after changing
     * it so every visible row is rebound.
     */
    var checkMode = false
    var parent: ViewGroup? = null
    var inflater: LayoutInflater = LayoutInflater.from(ctx)
    /**
     * Maps a message id to the ProgressImageView that currently shows that video row. getView
     * keeps the map current and updateProgress reads it, so a download's progress reaches the
     * visible thumbnail without rebinding the row.
     */
    var timerMap: MutableMap<String, ProgressImageView?> = HashMap()

    /**
     * Recorders keyed by a string. stopAllAudio walks them and stops any whose player is playing.
     * Nothing in this class adds entries.
     */
    var playerMap: MutableMap<String, MyAudioRecorder> = HashMap()
    /**
     * Position of the audio row whose voice icon getView must not reset. With the default of -1,
     * every audio row is set back to its idle icon on each bind.
     */
    var selectIndex = -1

    /**
     * Compared with each message's sendUserId to decide send versus receive layouts and own versus
     * friend styling.
     */
    var userId: String = ""

    /**
     * Parses receiveTime strings of 14 digits, year through seconds, when getView compares
     * neighbouring rows to decide whether to show a time label.
     */
    var receiveTimeFormat = SimpleDateFormat("yyyyMMddHHmmss")

    /**
     * Messages ticked in check mode, in the order they were ticked. Membership tests use
     * ChatMessage equality, and the whole list is passed to onCheckedObsever after each change.
     */
    val checkedMessages = arrayListOf<ChatMessage>()

    /**
     * Display names keyed by sender id. When an entry exists, it replaces the message's own sendnc
     * in the name line.
     */
    val nameList = mutableMapOf<String, String>()
    /**
     * Ids of audio messages whose transcription panel getView shows. setMsgAudioText adds ids to
     * this set.
     */
    val showAudioTextMsgIds = mutableSetOf<String>()

    /**
     * Used only to size the avatar: 40 density-independent pixels, which is 120 pixels at a
     * density of 3.
     */
    var dm: DisplayMetrics = ctx.resources.displayMetrics

    init {
        // The template turns a null uid or a null userInfo into the text "null". The value is read
        // once, so a later login does not change it.
        userId = "${MyApp.userInfo?.uid}"
    }

    /**
     * Copies the transcription onto the first stored message with the same id, then marks that id
     * for display. The id is added even when no stored message matches. If audioText is still
     * empty, getView shows the loading animation in the panel instead of text.
     */
    fun setMsgAudioText(msg: ChatMessage) {
        data?.find {
            it.id == msg.id
        }?.let {
            it.audioText = msg.audioText
        }
        showAudioTextMsgIds.add(msg.id)
        notifyDataSetChanged()
    }

    /**
     * Appends a page of messages at the end. When the adapter holds no list, it adopts the
     * caller's list object itself, so later edits to that list show up here. The argument must be
     * non-null whenever a list is already held.
     */
    fun addData(data: MutableList<ChatMessage>?) {
        if (this.data != null) {
            this.data!!.addAll(data!!)
        }
        else {
            this.data = data
        }

        notifyDataSetChanged()
    }

    /**
     * Upserts by id. The first message with the same id is removed and the new one is always
     * appended last, so an update moves the message to the bottom. Example: ids [a,b,c] with a new
     * b become [a,c,b]. If data is null, the message is dropped but the list still refreshes.
     */
    fun addData(msg: ChatMessage) {
        data?.apply {
            var removeIndex = -1
            // Records only the first matching index, so any later duplicates of the same id stay
            // in the list.
            forEachIndexed { index, chatMessage ->
                if (removeIndex == -1 && chatMessage.id == msg.id) {
                    removeIndex = index
                }
            }
            if (removeIndex != -1)
                removeAt(removeIndex)
            add(msg)
        }
        notifyDataSetChanged()
    }

    /**
     * Prepends a page, for example older history, keeping the page's own order above the current
     * rows. Null handling is the same as in the appending addData.
     */
    fun addDataFirst(data: MutableList<ChatMessage>?) {
        if (this.data != null) {
            this.data!!.addAll(0, data!!)
        }
        else {
            this.data = data
        }
        notifyDataSetChanged()
    }

    /**
     * Sets ftpName on the first message with the given id. It refreshes even when no message
     * matches.
     */
    fun refreshFtpNameById(ftpName: String, itemId: String) {
        data?.find {
            it.id == itemId
        }?.let {
            it.ftpName = ftpName
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents while keeping the same list object. Because the list is cleared before
     * copying, the argument must not be the very list the adapter holds, or the result is empty.
     */
    fun setDataFirst(data: MutableList<ChatMessage>) {
        if (this.data != null) {
            this.data!!.clear()
            this.data?.addAll(data)
        }
        else {
            this.data = data
        }
        notifyDataSetChanged()
    }

    /**
     * Inserts one message at the top, creating a new one-element list when none is held.
     */
    fun addDataFirst(data: ChatMessage) {
        if (this.data != null) {
            this.data!!.add(0, data)
        }
        else {
            this.data = mutableListOf(data)
        }
        notifyDataSetChanged()
    }

    fun clearData() {
        data?.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the last message whose id equals guid. It returns 0 when data is null
     * or nothing matches, which looks the same as a match at the first row. Example: ids [x,y,x]
     * with guid x give 2; guid z gives 0.
     */
    fun searchIndexByGuid(guid: String?): Int {
        return (data?.withIndex()?.findLast { it.value.id == guid }?.index) ?: 0
    }

    /**
     * Starts as an empty list. It may become null through setters, but getCount and getItem assert
     * non-null, so it must hold a list whenever the list view queries the adapter.
     */
    var data: MutableList<ChatMessage>? = ArrayList()
    override fun getCount(): Int {
        return data!!.size
    }

    override fun getItem(position: Int): ChatMessage {
        return data!![position]
    }

    /**
     * Every row reports id 0. Row identity comes from position only.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Row layout codes. Each one must stay below getViewTypeCount, and createConvertView has a
     * case for every code.
     */
    companion object {
        const val MESSAGE_SEND_TEXT = 0
        const val MESSAGE_RECEIVE_TEXT = 1
        const val MESSAGE_SEND_IMAGE = 2
        const val MESSAGE_RECEIVE_IMAGE = 3
        const val MESSAGE_SEND_AUDIO = 4
        const val MESSAGE_RECEIVE_AUDIO = 5
        const val MESSAGE_SEND_LOCATION = 6
        const val MESSAGE_RECEIVE_LOCATION = 7
        const val MESSAGE_SEND_VIDEO = 8
        const val MESSAGE_RECEIVE_VIDEO = 9
        const val MESSAGE_SEND_FILE = 10
        const val MESSAGE_RECEIVE_FILE = 11
        const val MESSAGE_SYSTEM_MSG = 12
        const val MESSAGE_CALLBACK_MSG = 13
        const val MESSAGE_RECEIVE_RECORD_MSG = 14
        const val MESSAGE_SEND_RECORD_MSG = 15
    }

    // message types: 0 text, 1 image, 2 audio, 3 video, 4 location, 5 file, 6 system, 7 chat record, 999 recalled
    override fun getItemViewType(position: Int): Int {
        // Known types split into send and receive layouts by comparing the sender with userId.
        // System and recall messages share one centred layout, and unknown types fall back to the
        // receive-text layout.
        val item = getItem(position)
        return when (item.messageType) {
            MessageType.MESSAGE_TYPE_SYSTEM -> MESSAGE_SYSTEM_MSG
            MessageType.MESSAGE_TYPE_TEXT -> if (userId == item.sendUserId) MESSAGE_SEND_TEXT else MESSAGE_RECEIVE_TEXT
            MessageType.MESSAGE_TYPE_IMAGE -> if (userId == item.sendUserId) MESSAGE_SEND_IMAGE else MESSAGE_RECEIVE_IMAGE
            MessageType.MESSAGE_TYPE_AUDIO -> if (userId == item.sendUserId) MESSAGE_SEND_AUDIO else MESSAGE_RECEIVE_AUDIO
            MessageType.MESSAGE_TYPE_VIDEO -> if (userId == item.sendUserId) MESSAGE_SEND_VIDEO else MESSAGE_RECEIVE_VIDEO
            MessageType.MESSAGE_TYPE_CHATRECORD -> if (userId == item.sendUserId) MESSAGE_SEND_RECORD_MSG else MESSAGE_RECEIVE_RECORD_MSG
            MessageType.MESSAGE_TYPE_LOCATION -> if (userId == item.sendUserId) MESSAGE_SEND_LOCATION else MESSAGE_RECEIVE_LOCATION
            MessageType.MESSAGE_TYPE_FILE -> if (userId == item.sendUserId) MESSAGE_SEND_FILE else MESSAGE_RECEIVE_FILE
            MessageType.MESSAGE_TYPE_CALLBACK -> MESSAGE_CALLBACK_MSG
            else -> MESSAGE_RECEIVE_TEXT
        }
    }

    override fun getViewTypeCount(): Int {
        // Must equal the number of layout codes, so that the list view only hands back a recycled
        // row inflated for the same code and the cast of its tag to ChatHolder matches the layout.
        return 16
    }

    /**
     * Reuses the recycled row and its tagged holder, or inflates a fresh one, and then binds only
     * ChatMessagePojo items. Any other item returns the row unbound. Every branch must reset what
     * an earlier bind may have set, such as visibility, listeners and images, because rows are
     * recycled across messages of the same layout code.
     */
    override fun getView(position: Int, oldconvertView: View?, parent: ViewGroup?): View {
        val source = getItem(position)

        val itemViewType = getItemViewType(position)
        val holder: ChatHolder
        val convertView: View
        if (oldconvertView == null) {
            holder = ChatHolder()
            convertView = createConvertView(itemViewType, holder)!!
        }
        else {
            holder = oldconvertView.tag as ChatHolder
            convertView = oldconvertView
        }

        // Built for each bind so the long-click reports this bind's message, row and position, not
        // those of the message the recycled row showed before.
        val listener = View.OnLongClickListener {
            onLongClick(source, convertView, position)
            true
        }

        if (source is ChatMessagePojo) {
            // A non-empty groupId marks a group chat. isFriend means someone other than the
            // current user sent the message.
            val isGroup = !source.groupId.isNullOrEmpty()
            val isFriend = userId != source.sendUserId
            // The department name is combined with the sender name, and a nameList entry for the
            // sender takes priority over sendnc.
            val name = CommonUtil.stringAdds(source.majorDeptName, nameList[source.sendUserId] ?: source.sendnc)

            when (source.messageType) {
                MessageType.MESSAGE_TYPE_SYSTEM -> {
                    holder.messageView?.background = CommonUtil.createGradientDrawable(Color.WHITE, ctx.dip(6).toFloat())
                    holder.messageView?.text = source.message.toString()
                }
                MessageType.MESSAGE_TYPE_CALLBACK -> {
                    holder.messageView?.background = CommonUtil.createGradientDrawable(Color.WHITE, ctx.dip(6).toFloat())
                    // A recall by someone else names the sender in groups and uses a generic
                    // notice in one-to-one chats.
                    if (isFriend) {
                        if (isGroup) {
                            holder.messageView?.text = "${source.sendnc}撤回了一条消息"
                        }
                        else {
                            holder.messageView?.text = "对方撤回了一条消息"
                        }
                    }
                    else {
                        // The current user's own recall offers a re-edit link only for a non-empty
                        // text under 100 characters with no ftpName. Example: 99 characters get
                        // the link; 100 characters, or any message with an ftpName, get the plain
                        // notice.
                        if (source.message.isNullOrEmpty() || !source.ftpName.isNullOrEmpty() || (source.message?.length ?: 0) >= 100) {
                            holder.messageView?.text = "你撤回了一条消息"
                        }
                        else {
                            // The link part is styled by ChatRecordSpanStyler, which receives this
                            // adapter and the recalled message.
                            holder.messageView?.setText(
                                TextSpan("你撤回了一条消息  ").plus(style("重新编辑", ChatRecordSpanStyler(this, source)))
                            )
                        }
                    }
                }
                else -> {
                    // The avatar corner radius is computed from the parent's context, so getView
                    // relies on the list view passing a non-null parent.
                    holder.iconView?.loadUrlWithRoundLoadDrawable(
                        source.photoUrl ?: "",
                        R.mipmap.icon_head_default,
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(parent?.context!!.dip(6))
                        )
                    )

                    // For friends the bubble's first corner is square; for own messages the third
                    // corner is square. The other corners get this radius.
                    val radius = parent?.context!!.dip(8).toFloat()
                    if (isFriend) {
                        // Only friends' avatars open the user through clickUserIcon. For own rows
                        // the listener is cleared so a recycled friend row does not keep it.
                        holder.iconView?.clickWithTrigger {
                            source.sendUserId?.let { clickUserIcon(it) }
                        }
                        holder.msgLayout?.background = CommonUtil.createGradientDrawable(Color.WHITE, 0f, radius, radius, radius)
                        // Sender names appear only for other people in group chats.
                        if (isGroup) {
                            holder.nameView?.visibility = View.VISIBLE
                        }
                        else {
                            holder.nameView?.visibility = View.GONE
                        }
                    }
                    else {

                        holder.iconView?.setOnClickListener(null)
                        holder.nameView!!.visibility = View.GONE
                        holder.msgLayout?.background = CommonUtil.createGradientDrawable(chatBgBlueColor, radius, radius, 0f, radius)
                    }

                    // The old listener is detached before isChecked is set. Otherwise, setting the
                    // state for this message would fire a listener bound to the message the
                    // recycled row showed earlier.
                    holder.checkBox?.setOnCheckedChangeListener(null)
                    holder.checkBox?.buttonDrawable = createCheckDrawable(ctx, R.mipmap.icon_collect_checked, R.mipmap.icon_collect_unchecked)
                    if (checkMode) {
                        // tapping the row toggles its check box
                        convertView.setOnClickListener(ChatHolderCheckClick(holder))
                        holder.iconView?.setOnClickListener(null)
                        holder.iconView?.isClickable = false
                        holder.checkBox?.isChecked = checkedMessages.contains(source)
                        holder.checkBox?.visibility = View.VISIBLE
                        // Keeps checkedMessages free of duplicates and reports the whole list
                        // after every toggle.
                        holder.checkBox?.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                if (!checkedMessages.contains(source)) {
                                    checkedMessages.add(source)
                                }
                            }
                            else {
                                checkedMessages.remove(source)
                            }
                            onCheckedObsever(checkedMessages)
                        }
                    }
                    else {
                        convertView.setOnClickListener(null)
                        holder.checkBox?.visibility = View.GONE
                    }

                    // Groups show how many members have not read the message, or an all-read label
                    // at 0. One-to-one chats show only read or unread.
                    val unReadNumStr = if (isGroup) {
                        if (source.unReadUserCnt == 0) "全部已读" else "${source.unReadUserCnt}人未读"
                    }
                    else {
                        if (source.unReadUserCnt == 0) "已读" else "未读"
                    }

                    // The colour follows the count alone: any value above 0 uses the unread
                    // colour.
                    val colorId = if (source.unReadUserCnt > 0) R.color.chat_unread_color else R.color.chat_read_color
                    val unReadColor = ctx.getResColor(colorId)
                    holder.unReadCntView?.setTextColor(unReadColor)
                    // Only send layouts bind unReadCntView, so for received rows these calls do
                    // nothing through the null-safe operator.
                    holder.unReadCntView?.clickWithTrigger {
                        onUnReadClick(source)
                    }

                    // apply rather than with: the when below stays a statement, so a branch may end in an if without else.
                    holder.apply {
                        when (source.messageType) {
                            MessageType.MESSAGE_TYPE_TEXT -> {
                                holder.unReadCntView?.text = unReadNumStr

                                // In check mode the bubble gives up clicks so that the row tap set
                                // above toggles the check box.
                                if (checkMode) {
                                    msgLayout?.setOnLongClickListener(null)
                                    msgLayout?.setOnClickListener(null)
                                    msgLayout?.setLongClickable(false)
                                    msgLayout?.setClickable(false)
                                }
                                else {
                                    msgLayout?.setOnLongClickListener(listener)
                                }

                                // The quote box is shown only when quoteInfoData exists. Its
                                // thumbnail is shown only when the quoted message is an image, and
                                // it is hidden otherwise so a recycled row does not keep an old
                                // picture.
                                quoteLayout?.background = CommonUtil.createGradientDrawable(Color.parseColor("#D7D7D7"), ctx.dip(4).toFloat())
                                if (source.quoteInfoData == null)
                                    quoteLayout?.visibility = View.GONE
                                else {
                                    quoteLayout?.visibility = View.VISIBLE
                                    if (source.quoteInfoData != null) {
                                        quoteView?.text = source.quoteInfoData?.showContent ?: ""

                                        if (source.quoteInfoData?.msgType == MessageType.MESSAGE_TYPE_IMAGE) {
                                            quoteImageView?.visibility = View.VISIBLE
                                            quoteImageView?.loadUrl(source.quoteInfoData?.url ?: "")
                                        }
                                        else {
                                            quoteImageView?.visibility = View.GONE
                                        }
                                    }
                                }

                                quoteLayout?.clickWithTrigger {
                                    // Opens the quoted image, video, file or location itself.
                                    QuoteClick(this@ChatRecordAdapter, source, holder)(it)
                                }

                                // HTML-encoding comes first, so characters the user typed, such as
                                // < and &, show literally. Only after that does replaceSpecToHtml
                                // add markup using MyApp.allChatTools, and newlines become <br>
                                // because Html.fromHtml treats raw newlines as spaces. Reversing
                                // the order would escape the inserted tags. imageGetter resolves
                                // any <img> in the result.
                                val encodedMessage = source.message?.let { TextUtils.htmlEncode(it) }
                                messageView!!.text = Html.fromHtml(ChatToolDto.replaceSpecToHtml(ctx, encodedMessage, MyApp.allChatTools).replace("\n", "<br>"), imageGetter, null)
                            }
                            MessageType.MESSAGE_TYPE_CHATRECORD -> {
                                // Inside this branch, data is the parsed CollectItemData and hides
                                // the adapter's message list.
                                val data = Gson().fromJson(source.message, CollectItemData::class.java)

                                if (checkMode) {
                                    msgLayout?.setOnLongClickListener(null)
                                    msgLayout?.setOnClickListener(null)
                                    msgLayout?.setClickable(false)
                                    msgLayout?.setLongClickable(false)
                                }
                                else {
                                    msgLayout?.setOnLongClickListener(listener)
                                    // Outside check mode, a tap opens CollectDetailActivity with
                                    // the parsed record under the key "info".
                                    msgLayout?.clickWithTrigger {
                                        val intent = Intent(ctx, CollectDetailActivity::class.java)
                                        fillIntentArguments(intent, arrayOf("info" to data))
                                        ctx.startActivity(intent)
                                    }
                                }

                                // The bubble width is fixed by ctx.allWidth(0.55f), so the preview
                                // does not size itself to its text.
                                msgLayout?.layoutParams?.width = ctx.allWidth(0.55f)
                                if (isFriend) {
                                    msgLayout?.background = createPressDrawable(
                                        ctx,
                                        CommonUtil.createGradientDrawable(chatBgGrayColor, 0f, radius, radius, radius),
                                        CommonUtil.createGradientDrawable(Color.WHITE, 0f, radius, radius, radius)
                                    )
                                }
                                else {
                                    msgLayout?.background = createPressDrawable(
                                        ctx,
                                        CommonUtil.createGradientDrawable(chatBgGrayColor, radius, radius, 0f, radius),
                                        CommonUtil.createGradientDrawable(Color.WHITE, radius, radius, 0f, radius)
                                    )
                                }

                                // The preview uses the last 4 entries of likeList, one per line as
                                // name, a full-width colon, then text. Non-text entries show
                                // MessageType.getTypeDesc instead of their content. Example: 6
                                // entries preview entries 3 to 6.
                                val sb = StringBuilder()
                                data.likeList?.takeLast(4)?.forEach {
                                    if (sb.isNotEmpty())
                                        sb.append("\n")

                                    sb.append(it.name)
                                    sb.append("：")
                                    sb.append(
                                        if (it.msgType.toInt() == MessageType.MESSAGE_TYPE_TEXT) it.message
                                        else MessageType.getTypeDesc(it.msgType.toInt())
                                    )
                                }

                                // The title reads as the chat record with the record's fromName.
                                messageTitleView?.text = "与${data.fromName}的聊天记录"
                                messageView?.text = sb.toString()
                            }
                            MessageType.MESSAGE_TYPE_IMAGE -> {
                                holder.unReadCntView?.text = unReadNumStr

                                if (checkMode) {
                                    imageView?.setOnLongClickListener(null)
                                    imageView?.setOnClickListener(null)
                                    imageView?.setClickable(false)
                                    imageView?.setLongClickable(false)
                                }
                                else {
                                    imageView?.setOnLongClickListener(listener)
                                    // Builds a gallery of every image message that has an ftpName,
                                    // in list order, and opens it at this message's ftpName.
                                    // Example: names [a,b,c] with b tapped open at 1. A duplicate
                                    // name opens at its first occurrence, and a null or missing
                                    // name gives -1.
                                    imageView?.clickWithTrigger {
                                        val all = mutableListOf<String>()
                                        val allData = data?.filter {
                                            it.messageType == MessageType.MESSAGE_TYPE_IMAGE && it.ftpName != null
                                        }

                                        allData.let {
                                            it?.forEach { item ->
                                                item.ftpName?.let { ftp ->
                                                    all.add(ftp)
                                                }
                                            }
                                        }

                                        val position = all.indexOf(source.ftpName)
                                        CommonUtil.imageBrower(ctx, position, all, allData ?: listOf())
                                    }
                                }

                                msgLayout?.background = null
                                // A non-empty realName, used here as a local path, wins over the
                                // ftpName.
                                val imgPath = if (source.realName.isNullOrEmpty()) source.ftpName else source.realName

                                imageView?.loadUrlWithRoundLoadDrawable(
                                    imgPath ?: "",
                                    R.mipmap.pic_zw,
                                    MultiTransformation(
                                        CenterCrop(),
                                        RoundedCorners(ctx.dip(8))
                                    )
                                )
                            }
                            MessageType.MESSAGE_TYPE_AUDIO -> {
                                holder.unReadCntView?.text = unReadNumStr

                                // Idle voice icon, chosen by which side the bubble is on.
                                val pic = if (!isFriend) R.mipmap.voice_self_play3 else R.mipmap.voice_friend_play3
                                // netPath is where a downloaded copy of the clip is stored, under
                                // tempAudioDir. localPath prefers realName, so a clip the user
                                // recorded plays from where it was saved.
                                val netPath = CommonUtil.tempAudioDir + CommonUtil.subFileName(source.ftpName)
                                val localPath = source.realName ?: netPath

                                if (checkMode) {
                                    msgLayout?.setOnLongClickListener(null)
                                    msgLayout?.setOnClickListener(null)
                                    msgLayout?.setClickable(false)
                                    msgLayout?.setLongClickable(false)
                                }
                                else {
                                    msgLayout?.setOnLongClickListener(listener)
                                    // Plays the local recording, else the downloaded copy, downloading it first when missing.
                                    msgLayout!!.setOnClickListener(VoiceClickListener(this@ChatRecordAdapter, position, holder, isFriend, source, localPath, netPath))
                                }

                                // A bare property read with no effect on the view.
                                audioTextLayout?.background = CommonUtil.createGradientDrawable(Color.WHITE, ctx.dip(6).toFloat())
                                audioTextLayout?.layoutParams
                                // The panel shows for ids in showAudioTextMsgIds. While the
                                // transcription is empty, the loading drawable animates in place
                                // of text. The cast requires that view's drawable to be an
                                // AnimationDrawable.
                                if (showAudioTextMsgIds.contains(source.id)) {
                                    audioTextLayout?.visibility = View.VISIBLE
                                    audioTextView?.text = source.audioText

                                    if (source.audioText.isNullOrEmpty()) {
                                        audioTextLoadingView?.visibility = View.VISIBLE
                                        val ad = audioTextLoadingView?.drawable as AnimationDrawable
                                        ad.start()
                                    }
                                    else {
                                        audioTextLoadingView?.visibility = View.GONE
                                        val ad = audioTextLoadingView?.drawable as AnimationDrawable
                                        ad.stop()
                                    }
                                }
                                else {
                                    audioTextLayout?.visibility = View.GONE
                                }

                                // Shows fileSize followed by a double quote. Example: 12 gives
                                // 12".
                                messageView!!.text = "${source.fileSize}\""

                                // Recycled rows may still show another row's playing icon, so
                                // every row except the one at selectIndex is reset to its idle
                                // icon.
                                if (selectIndex != position) {     //如果不是当前正在选中的item 则恢复默认icon
                                    voiceView!!.setImageResource(pic)
                                }
                            }
                            MessageType.MESSAGE_TYPE_LOCATION -> {
                                holder.unReadCntView?.text = unReadNumStr

                                if (checkMode) {
                                    locationLayout?.setOnLongClickListener(null)
                                    locationLayout?.setOnClickListener(null)
                                    locationLayout?.setClickable(false)
                                    locationLayout?.setLongClickable(false)
                                }
                                else {
                                    locationLayout?.setOnLongClickListener(listener)

                                    // Outside check mode, a tap opens NavMapActivity with lonlat
                                    // as "jwd" and the description as "desc". A null lonlat makes
                                    // the tap do nothing.
                                    locationLayout?.clickWithTrigger {
                                        val jwd = source.lonlat
                                        jwd?.let {
                                            val intent = Intent(ctx, NavMapActivity::class.java)
                                            fillIntentArguments(intent, arrayOf("jwd" to jwd, "desc" to (source.locdes ?: "")))
                                            ctx.startActivity(intent)
                                        }
                                    }
                                }

                                msgLayout?.background = null
                                locationLayout?.layoutParams?.width = ctx.allWidth(0.6f)
                                // The location preview image comes from ftpName with rounded
                                // corners only, no centre crop.
                                imageView?.loadUrlWithRoundLoadDrawable(
                                    source.ftpName ?: "",
                                    R.mipmap.pic_zw,
                                    RoundedCorners(ctx.dip(8))
                                )
                                locationView?.background = CommonUtil.createGradientDrawable(Color.WHITE, ctx.dip(8).toFloat(), 0f, ctx.dip(8).toFloat(), 0f)
                                locationView?.text = source.locdes
                                locationLayout?.background = createColorPressDrawable(ctx, 0, Color.parseColor("#f2f2f2"))
                            }
                            MessageType.MESSAGE_TYPE_VIDEO -> {
                                holder.unReadCntView?.text = unReadNumStr

                                // Same local-versus-downloaded path rule as audio, with files
                                // stored under getVideoPath().
                                val netPath = CommonUtil.getVideoPath() + CommonUtil.subFileName(source.ftpName)
                                val localPath = source.realName ?: netPath

                                if (checkMode) {
                                    videoLayout?.setOnLongClickListener(null)
                                    videoLayout?.setOnClickListener(null)
                                    videoLayout?.setClickable(false)
                                    videoLayout?.setLongClickable(false)
                                }
                                else {
                                    videoLayout?.setOnLongClickListener(listener)
                                    videoLayout?.clickWithTrigger {
                                        // open the local video if present, otherwise the downloaded copy (downloading it first)
                                        VideoClickListener(this@ChatRecordAdapter, localPath, netPath, source, holder)(it)
                                    }
                                }

                                msgLayout?.background = null
                                if (timerMap[source.id] != thumView) {
                                    // The view bound last for a message id is kept, and a view
                                    // the list recycles for another row leaves the id it showed,
                                    // so updateProgress only writes into a view that shows this
                                    // message. A null id throws here.
                                    timerMap.values.remove(thumView)
                                    timerMap[source.id!!] = thumView
                                }

                                // Loads the thumbnail from thumName when present, with a centre
                                // crop and rounded corners.
                                if (source.thumName != null) {
                                    holder.thumView?.loadUrlWithRoundLoadDrawable(
                                        source.thumName ?: "",
                                        R.mipmap.pic_zw,
                                        MultiTransformation(
                                            CenterCrop(),
                                            RoundedCorners(ctx.dip(8))
                                        )
                                    )
                                }
                                else {
                                    // The placeholder replaces the picture of a recycled row.
                                    holder.thumView?.loadUrlWithRoundLoadDrawable("", R.mipmap.pic_zw)
                                }
                                val localFile = File(localPath)
                                val netFile = File(netPath)

                                // A finished download or a local original shows as 100. Otherwise
                                // the view starts at 0 until updateProgress pushes values for this
                                // id.
                                if (localFile.exists() || netFile.exists()) {
                                    thumView!!.setProgress(100)
                                }
                                else {
                                    thumView!!.setProgress(0)
                                }

                            }
                            MessageType.MESSAGE_TYPE_FILE -> {
                                holder.unReadCntView?.text = unReadNumStr

                                // Same local-versus-downloaded path rule, with files stored under
                                // tempFilesDir.
                                val netPath = CommonUtil.tempFilesDir + CommonUtil.subFileName(source.ftpName)
                                val localPath = source.realName ?: netPath

                                if (checkMode) {
                                    msgLayout?.setOnLongClickListener(null)
                                    msgLayout?.setOnClickListener(null)
                                    msgLayout?.setClickable(false)
                                    msgLayout?.setLongClickable(false)
                                }
                                else {
                                    msgLayout?.setOnLongClickListener(listener)
                                    msgLayout?.clickWithTrigger {
                                        // open the local file if present, otherwise the downloaded copy (downloading it first)
                                        FileOpenClick(this@ChatRecordAdapter, source, localPath, netPath)(it)
                                    }
                                }

                                msgLayout?.background = createPressDrawable(
                                    ctx,
                                    CommonUtil.createGradientDrawable(chatBgGrayColor, radius, radius, 0f, radius),
                                    CommonUtil.createGradientDrawable(Color.WHITE, radius, radius, 0f, radius)
                                )

                                // The file row shows message as its title and formats fileSize
                                // with CommonUtil.formatFileSize.
                                holder.messageView?.text = source.message
                                holder.fileSizeView?.text = CommonUtil.formatFileSize(source.fileSize)
                                holder.fileTypeView?.let { typeIcon ->
                                    val suffix = source.ftpName?.substringAfterLast(".")
                                    val resid = when (suffix) {
                                        "xls" -> R.mipmap.icon_filetype_excel
                                        "xlsx" -> R.mipmap.icon_filetype_excel
                                        "txt" -> R.mipmap.icon_filetype_txt
                                        "pdf" -> R.mipmap.icon_filetype_pdf
                                        "doc" -> R.mipmap.icon_filetype_word
                                        "docx" -> R.mipmap.icon_filetype_word
                                        "ppt" -> R.mipmap.icon_filetype_ppt
                                        "pptx" -> R.mipmap.icon_filetype_ppt
                                        else -> R.mipmap.icon_filetype_other
                                    }
                                    typeIcon.setImageResource(resid)
                                }
                            }
                            else -> {
                                // Shown for message types this adapter has no layout branch for.
                                messageView!!.text = "您的版本过低,请升级后使用"
                            }
                        }
                    }

                    // The status drawable animates while isSuccess is false and is hidden once
                    // updateMessageStatus marks the message sent. The cast requires an
                    // AnimationDrawable in every non-system layout.
                    val animaDraw = holder.errorView!!.drawable as AnimationDrawable
                    if (source.isSuccess) {
                        holder.errorView?.visibility = View.GONE
                        animaDraw.stop()
                    }
                    else {
                        holder.errorView?.visibility = View.VISIBLE
                        animaDraw.start()
                    }

                    // Stores the row's current position in the holder for code that only has the
                    // holder.
                    holder.position = position

                    //headerIcon
                    val s = 40 * dm.density
                    holder.iconView!!.layoutParams.width = s.toInt()
                    holder.iconView!!.layoutParams.height = holder.iconView!!.layoutParams.width

                    // Always consumes the long press. onHeaderLongClick fires only for other
                    // members in group chats.
                    holder.iconView!!.setOnLongClickListener {
                        if (isGroup && isFriend) {
                            onHeaderLongClick?.invoke(source)
                        }
                        true
                    }

                    holder.nameView!!.textSize = 12f
                    holder.nameView!!.gravity = Gravity.CENTER

                    // Formatters are created on each bind. Only the day part of now and of
                    // receiveTime are compared. A ParseException leaves isSameDay false, so the
                    // label falls back to the month-day form.
                    val dayFormat = SimpleDateFormat("yyyyMMdd")
                    val timeFormat = SimpleDateFormat("yyyyMMddHHmmss")
                    var isSameDay = false
                    try {
                        isSameDay = dayFormat.format(Date()) == dayFormat.format(timeFormat.parse(source.receiveTime))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    holder.timeView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)

                    if (!isSameDay) { // 时间与当前时间不在同一天
                        // Older messages show month-day with hours and minutes; today's messages
                        // show only hours and minutes.
                        holder.timeView!!.text = CommonUtil.convertTimeFormatToFormat(source.receiveTime, "yyyyMMddHHmmss", "MM-dd HH:mm")
                    }
                    else {
                        holder.timeView!!.text = CommonUtil.convertTimeFormatToFormat(source.receiveTime, "yyyyMMddHHmmss", "HH:mm")
                    }

                    // The first row always shows its time. Other rows hide it when the
                    // neighbouring message is at most 120000 ms, which is two minutes, away.
                    if (position == 0) {
                        holder.timeView!!.visibility = View.VISIBLE
                    }
                    else {
                        // When a later row exists, the difference is the later time minus this
                        // row's time. Example: 90 seconds later hides this label; 3 minutes later
                        // shows it. A later time that is earlier than this one gives a negative
                        // difference, which also hides it.
                        if (data!!.size > position + 1) {
                            try {
                                val d1 = receiveTimeFormat.parse(data!![position + 1].receiveTime)
                                val d2 = receiveTimeFormat.parse(source.receiveTime)
                                val diff = d1.time - d2.time

                                if (diff <= 2 * 60 * 1000) {
                                    holder.timeView!!.visibility = View.GONE
                                }
                                else {
                                    holder.timeView!!.visibility = View.VISIBLE
                                }

                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }
                        else {
                            // The last row compares with the row before it. A parse failure here,
                            // or above, leaves whatever visibility the recycled row had.
                            if (position > 0) {
                                try {
                                    val d1 = receiveTimeFormat.parse(data!![position - 1].receiveTime)
                                    val d2 = receiveTimeFormat.parse(source.receiveTime)
                                    val diff = d2.time - d1.time

                                    if (diff <= 2 * 60 * 1000) {
                                        holder.timeView!!.visibility = View.GONE
                                    }
                                    else {
                                        holder.timeView!!.visibility = View.VISIBLE
                                    }

                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                            }
                            else {
                                holder.timeView!!.visibility = View.VISIBLE
                            }

                        }
                    }
                    holder.nameView!!.text = name
                }

            }
        }

        return convertView
    }

    /**
     * Inflates the layout for a code and caches its subviews in the holder, then stores the holder
     * as the row's tag for reuse. Each holder field is set only when that layout has the view, so
     * the rest stay null and getView reaches them with null-safe calls. Receive layouts, for
     * example, never get unReadCntView.
     */
    private fun createConvertView(type: Int, holder: ChatHolder): View? {
        var convertView: View? = null
        try {
            when (type) {

                MESSAGE_SYSTEM_MSG, MESSAGE_CALLBACK_MSG -> {
                    // Inflating without a parent means the layout root's own layout_ attributes
                    // are not applied.
                    convertView = inflater.inflate(R.layout.chat_system_msg, null)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                }

                MESSAGE_SEND_TEXT -> {
                    convertView = inflater.inflate(R.layout.chat_send_text, null)
                    holder.quoteView = convertView.findViewById(R.id.ci_quoteView)
                    holder.quoteImageView = convertView.findViewById(R.id.ci_quoteImageView)
                    holder.quoteLayout = convertView.findViewById(R.id.ci_quoteLayout)
                    holder.unReadCntView = convertView.findViewById(R.id.ci_unReadCntView)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                }

                MESSAGE_RECEIVE_TEXT -> {
                    convertView = inflater.inflate(R.layout.chat_receive_text, null)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                    holder.quoteView = convertView.findViewById(R.id.ci_quoteView)
                    holder.quoteImageView = convertView.findViewById(R.id.ci_quoteImageView)
                    holder.quoteLayout = convertView.findViewById(R.id.ci_quoteLayout)
                }

                MESSAGE_SEND_IMAGE -> {
                    convertView = inflater.inflate(R.layout.chat_send_image, null)
                    holder.unReadCntView = convertView.findViewById(R.id.ci_unReadCntView)
                    holder.imageView = convertView.findViewById(R.id.ci_imgView)
                }

                MESSAGE_RECEIVE_IMAGE -> {
                    convertView = inflater.inflate(R.layout.chat_receive_image, null)
                    holder.imageView = convertView.findViewById(R.id.ci_imgView)
                }

                MESSAGE_SEND_AUDIO -> {
                    convertView = inflater.inflate(R.layout.chat_send_audio, null)
                    holder.voiceView = convertView.findViewById(R.id.ci_voiceView)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                    holder.audioTextView = convertView.findViewById(R.id.ci_audioTextView)
                    holder.audioTextLayout = convertView.findViewById(R.id.ci_audioTextLayout)
                    holder.audioTextLoadingView = convertView.findViewById(R.id.ci_audioTextLoadingView)
                    holder.unReadCntView = convertView.findViewById(R.id.ci_unReadCntView)
                }
                MESSAGE_RECEIVE_AUDIO -> {
                    convertView = inflater.inflate(R.layout.chat_receive_audio, null)
                    holder.voiceView = convertView.findViewById(R.id.ci_voiceView)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                    holder.audioTextView = convertView.findViewById(R.id.ci_audioTextView)
                    holder.audioTextLayout = convertView.findViewById(R.id.ci_audioTextLayout)
                    holder.audioTextLoadingView = convertView.findViewById(R.id.ci_audioTextLoadingView)
                }
                MESSAGE_SEND_LOCATION -> {
                    convertView = inflater.inflate(R.layout.chat_send_location, null)
                    holder.locationView = convertView.findViewById(R.id.ci_locationView)
                    holder.locationLayout = convertView.findViewById(R.id.ci_locationLayout)
                    holder.imageView = convertView.findViewById(R.id.ci_imageView)
                    holder.unReadCntView = convertView.findViewById(R.id.ci_unReadCntView)
                }
                MESSAGE_RECEIVE_LOCATION -> {
                    convertView = inflater.inflate(R.layout.chat_receive_location, null)
                    holder.locationView = convertView.findViewById(R.id.ci_locationView)
                    holder.imageView = convertView.findViewById(R.id.ci_imageView)
                    holder.locationLayout = convertView.findViewById(R.id.ci_locationLayout)
                }
                MESSAGE_SEND_VIDEO -> {
                    convertView = inflater.inflate(R.layout.chat_send_video, null)
                    holder.videoView = convertView.findViewById(R.id.ci_videoView)
                    holder.thumView = convertView.findViewById(R.id.ci_thumView)
                    holder.videoLayout = convertView.findViewById(R.id.ci_videoLayout)
                    holder.unReadCntView = convertView.findViewById(R.id.ci_unReadCntView)
                }
                MESSAGE_RECEIVE_VIDEO -> {
                    convertView = inflater.inflate(R.layout.chat_receive_video, null)
                    holder.videoView = convertView.findViewById(R.id.ci_videoView)
                    holder.thumView = convertView.findViewById(R.id.ci_thumView)
                    holder.videoLayout = convertView.findViewById(R.id.ci_videoLayout)
                }

                MESSAGE_SEND_FILE -> {
                    convertView = inflater.inflate(R.layout.chat_send_file, null)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                    holder.fileSizeView = convertView.findViewById(R.id.ci_fileSizeView)
                    holder.fileTypeView = convertView.findViewById(R.id.ci_fileTypeView)
                    holder.unReadCntView = convertView.findViewById(R.id.ci_unReadCntView)
                }

                MESSAGE_RECEIVE_FILE -> {
                    convertView = inflater.inflate(R.layout.chat_receive_file, null)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                    holder.fileSizeView = convertView.findViewById(R.id.ci_fileSizeView)
                    holder.fileTypeView = convertView.findViewById(R.id.ci_fileTypeView)
                }
                MESSAGE_RECEIVE_RECORD_MSG -> {
                    convertView = inflater.inflate(R.layout.chat_receive_record, null)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                    holder.messageTitleView = convertView.findViewById(R.id.ci_messageTitleView)
                }
                MESSAGE_SEND_RECORD_MSG -> {
                    convertView = inflater.inflate(R.layout.chat_send_record, null)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                    holder.messageTitleView = convertView.findViewById(R.id.ci_messageTitleView)
                }
                else -> {
                    convertView = inflater.inflate(R.layout.chat_receive_text, null)
                    holder.messageView = convertView.findViewById(R.id.ci_messageView)
                }
            }

            // Every layout except the centred system and recall one is expected to contain these
            // shared views. getView asserts several of them non-null.
            if (type != MESSAGE_SYSTEM_MSG && type != MESSAGE_CALLBACK_MSG) {
                holder.iconView = convertView!!.findViewById(R.id.ci_iconView)
                holder.nameView = convertView.findViewById(R.id.ci_nameView)
                holder.msgLayout = convertView.findViewById(R.id.ci_msgLayout)
                holder.errorView = convertView.findViewById(R.id.ci_errorView)
                holder.timeView = convertView.findViewById(R.id.ci_timeView)
                holder.checkBox = convertView.findViewById(R.id.ci_checkBoxView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        convertView!!.tag = holder

        return convertView
    }

    /**
     * Marks the first message with the id as sent and refreshes. Nothing refreshes when the id is
     * not found.
     */
    fun updateMessageStatus(guid: String?) {
        data?.find {
            it.id == guid
        }?.apply {
            isSuccess = true
            notifyDataSetChanged()
        }
    }

    /**
     * Writes the message's progress straight into the mapped thumbnail without
     * notifyDataSetChanged, so no row is rebound.
     */
    fun updateProgress(cmNew: ChatMessage) {
        // Does nothing unless a view shows a video row for this id now, because the entry is
        // created only in getView and left when the view is recycled.
        timerMap[cmNew.id]?.setProgress(cmNew.progress)
    }


    /**
     * Stops each player that is currently playing. It leaves the map entries, selectIndex and
     * voice icons as they were.
     */
    fun stopAllAudio() {
        for (s in playerMap.keys) {
            if (playerMap[s] != null) {
                if (playerMap[s]!!.player.isPlaying) {
                    playerMap[s]!!.player.stop()
                }
            }
        }
    }

    /**
     * One per inflated row, stored in its tag. It is an inner class, so each holder also refers to
     * its adapter.
     */
    inner class ChatHolder {
        var msgLayout: View? = null
        var quoteLayout: LinearLayout? = null
        var messageTitleView: TextView? = null
        var messageView: TextView? = null
        var quoteView: TextView? = null
        var quoteImageView: ImageView? = null
        var iconView: ImageView? = null
        var nameView: TextView? = null
        var timeView: TextView? = null
        var voiceView: ImageView? = null
        var imageView: ImageView? = null
        var audioTextView: TextView? = null
        var audioTextLayout: LinearLayout? = null
        var audioTextLoadingView: ImageView? = null
        var locationView: TextView? = null
        var locationLayout: View? = null
        var videoLayout: RelativeLayout? = null
        var thumView: ProgressImageView? = null
        var videoView: ImageView? = null
        var errorView: ImageView? = null
        /**
         * Set to the last bound position on every full bind, so it follows recycling.
         */
        var position: Int = 0
        var checkBox: CheckBox? = null
        var unReadCntView: TextView? = null
        var fileTypeView: ImageView? = null
        var fileSizeView: TextView? = null
    }

}
