package com.zenvatro.kschat.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.convertDateFromTimeStamp
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.setFaceText
import com.zenvatro.kschat.socket.orm.SessionRecordPojo
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.DateFormatDaysAgo
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip

class MessageAdapter(
    var dataSource: MutableList<SessionRecordPojo>,
    var onSessionClick: ((SessionRecordPojo) -> Unit)? = null,
    var onSessionLongClick: ((SessionRecordPojo, View) -> Unit)? = null
) : RecyclerView.Adapter<MessageAdapter.MessageHolder>() {

    val ovalColor = Color.parseColor("#FF455E")

    /**
     * Higher setTopTime comes first. Equal setTopTime falls back to newest timeMillis first. For
     * example, setTopTime 5 sorts before 0, and with both at 0, timeMillis 200 sorts before 100.
     * Sorts in place, then redraws every row.
     */
    fun sortSessionMsgs(){
        dataSource.sortWith(Comparator { m1, m2 ->
            val result: Int = if (m1.setTopTime == m2.setTopTime) {
                m2.timeMillis.compareTo(m1.timeMillis)
            } else {
                m2.setTopTime.compareTo(m1.setTopTime)
            }
            result
        })
        notifyDataSetChanged()
    }

    /**
     * Copies into the existing dataSource list instead of reassigning it. The list passed to the
     * constructor is therefore emptied and refilled too.
     */
    fun setSessionData( list:List<SessionRecordPojo>){
        dataSource.clear()
        dataSource.addAll( list)

        sortSessionMsgs()
    }
    class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headView: ImageView = itemView.findViewById(R.id.im_headView)
        val countView: TextView = itemView.findViewById(R.id.im_countView)
        val nameView: TextView = itemView.findViewById(R.id.im_nameView)
        val timeView: TextView = itemView.findViewById(R.id.im_timeView)
        val contentView: TextView = itemView.findViewById(R.id.im_contentView)
        val ringView: ImageView = itemView.findViewById(R.id.im_ringView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return MessageHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: MessageHolder, position: Int) {

        val itemInfo = dataSource[position]
        holder.headView.loadUrlWithRoundLoadDrawable(
            itemInfo.headPic ?: "",
            R.mipmap.icon_head_default,
            MultiTransformation(
                CenterCrop(),
                RoundedCorners(holder.contentView.context.dip(6))
            )
        )
        holder.nameView.text = itemInfo.sessionName
        holder.timeView.text = DateFormatDaysAgo.formatAgoNew(itemInfo.receiveTime?.convertDateFromTimeStamp())
        holder.countView.text = itemInfo.cnt.toString()

        // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
        // shift.
        holder.countView.visibility = if (itemInfo.cnt == 0) View.INVISIBLE else View.VISIBLE
        holder.countView.background =
            CommonUtil.createOvalDrawable(ovalColor)
        holder.ringView.visibility =
            if (itemInfo.disturb == 1) View.VISIBLE else View.INVISIBLE
        // 消息分为文字和通知
        /*
         * 消息显示格式：[人名]: 内容
         * 被@时前面加上"[有人@我]"并标红色
         * 最新消息的时间需要转小时和天*/
        val msgType = itemInfo.msgType
        // The "name: " prefix is added only when msgType is 1 and lastUserName is known.
        val preText = if (msgType == 1 && itemInfo.lastUserName != null) {
            itemInfo.lastUserName + ": "
        } else {
            ""
        }
        // Only lastMessageType 0 shows the raw text. Other types show their description from
        // MessageType.
        val contentText =
            if (itemInfo.lastMessageType == 0) itemInfo.lastMessage else MessageType.getTypeDesc(
                itemInfo.lastMessageType
            )
        // A null atMsgCnt counts as 0. A mention takes precedence over a saved draft.
        if (((itemInfo.atMsgCnt) ?: 0) > 0) {
            val spannableStringBuilder =
                holder.contentView.setFaceText("[有人@我]$preText$contentText")
            val foregroundColorSpan = ForegroundColorSpan(Color.RED)
            // The span covers indices 0 to 6, exactly the six characters of "[有人@我]". Changing
            // that tag means changing this end index.
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.contentView.text = spannableStringBuilder

        } else {
            // A draft is looked up by session id and shown only when it is non-empty.
            val spanableInfo = MyApp.chatTempTextMap[itemInfo.id]

            if(spanableInfo!=null && spanableInfo.isNotEmpty()){
                holder.contentView.text = "[草稿]"

                holder.contentView.append(spanableInfo)
                // The combined text is read back from the view so the red span can be applied over
                // it.
                val spanableStr = holder.contentView.text
                val spannableStringBuilder = SpannableString(spanableStr)
                val foregroundColorSpan = ForegroundColorSpan(Color.RED)
                // End index 4 matches the four characters of "[草稿]".
                spannableStringBuilder.setSpan(
                    foregroundColorSpan,
                    0,
                    4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                holder.contentView.text = spannableStringBuilder
            }else {
                val text =
                    holder.contentView.setFaceText(preText + contentText)
                holder.contentView.text = text
            }

        }

        holder.itemView.clickWithTrigger {
            onSessionClick?.invoke(itemInfo)
        }
        holder.itemView.setOnLongClickListener {
            onSessionLongClick?.invoke(itemInfo, it)

            // Returning true consumes the long press, so the click action does not also fire.
            true
        }

        // Set on every bind so recycled rows do not keep a pinned row's grey. Pinned sessions
        // (setTopTime > 0) get #f8f8f8, others white, and both press to #eeeeee.
        holder.itemView.background =
            if (itemInfo.setTopTime > 0)
                    createColorPressDrawable(
                        holder.contentView.context,
                        Color.parseColor("#f8f8f8"), Color.parseColor("#eeeeee")
                    )
                    else
                        createColorPressDrawable(
                            holder.contentView.context,
                            Color.WHITE, Color.parseColor("#eeeeee")
                        )

    }

}
