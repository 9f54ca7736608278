/*
 * Shows each saved item in a RecyclerView as a card with the sender name and creation time, and
 * builds a content preview below it. `setData`, `addData` and `clearData` change `dataSource`,
 * which is the same list the caller passed in, and then refresh every row. `onBindViewHolder`
 * first decodes a single forwarded chat record into the item it carries. It then inflates a text,
 * location, audio, image, video or file layout into the holder's detail container, chosen by the
 * item type (0, 1 or 2) and its records. Clicks and long clicks go to the constructor callbacks
 * with the item as it was bound.
 */
package com.zenvatro.kschat.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.gson.Gson
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.R
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.loadUrl
import com.zenvatro.kschat.setFaceText
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.dip
import com.zenvatro.kschat.util.clickWithTrigger

/**
 *收藏列表
 */
class CollectListAdapter(val dataSource: MutableList<CollectItemData>,
                         val onClick:(CollectItemData)->Unit,
                         val onLongClick:(CollectItemData,View)->Unit)
    : RecyclerView.Adapter<CollectListAdapter.CollectHolder>() {

    /**
     * Clears the list and lets `addData` append and refresh. If `dataSource` itself is passed in,
     * it is emptied before `addAll` reads it, so the list ends up empty.
     */
    fun setData(list:List<CollectItemData>){
        dataSource.clear()
        addData(list)
    }
    /**
     * Appends without removing anything, then refreshes the whole list, so every visible row
     * rebinds, not only the new ones.
     */
    fun addData(list:List<CollectItemData>){
        dataSource.addAll(list)
        notifyDataSetChanged()
    }
    fun clearData(){
        dataSource.clear()
        notifyDataSetChanged()
    }

    /**
     * Caches the header text view and the container that `onBindViewHolder` refills with a freshly
     * inflated preview on every bind.
     */
    class CollectHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        val collectUserTimeView = itemView.findViewById<TextView>(R.id.icl_collectUserTimeView)
        val msgDetailLayout = itemView.findViewById<LinearLayout>(R.id.icl_msgDetailLayout)
    }

    /**
     * Inflates against the parent with attachToRoot false, so the parent's layout params apply
     * while RecyclerView does the attaching itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectHolder {
        return CollectHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_collect_list,parent,false))
    }

    /**
     * The count reads `dataSource` directly, so a caller that changes the shared list must also
     * trigger a notify.
     */
    override fun getItemCount() = dataSource.size

    override fun onBindViewHolder(holder: CollectHolder, position: Int) {
        var data = dataSource[position]
        holder.collectUserTimeView.text = data.fromName+"  "+data.createTime
        // Holders are recycled, so the previous row's preview must be removed first; otherwise
        // previews would pile up in one row.
        holder.msgDetailLayout.removeAllViews()

        // Builds a new background on each bind from white and the `gray_ccc` resource colour.
        holder.itemView.background = createColorPressDrawable(
            holder.itemView.context,
            Color.WHITE,
            holder.itemView.context.getResColor(R.color.gray_ccc)
        )
        // The callbacks capture the item before any JSON unwrapping below, so click handlers get
        // the outer record, not the decoded inner one.
        var itemInfoData = data
        // Returning true consumes the long press, so the normal click is not delivered as well.
        holder.itemView.setOnLongClickListener {
            onLongClick.invoke(itemInfoData,holder.itemView)
            true
        }
        holder.itemView.clickWithTrigger {
            onClick.invoke(itemInfoData)
        }

        // `itemData` may be replaced by the decoded inner item. Everything below renders from it,
        // while the header above keeps the outer sender and time.
        var itemData = data
        // A single forwarded chat record (msgType 7) carries the collected item as JSON
        if(itemData.type == 0){
            // The unwrap needs exactly one record, of chat-record type, with a non-empty message.
            // The decoded item's own type then picks the branch below. Gson throws on malformed
            // JSON, and nothing here catches it.
            var tmpList = itemData.likeList
            if(tmpList !=null && tmpList.size == 1 && tmpList[0].msgType.toInt() == MessageType.MESSAGE_TYPE_CHATRECORD &&
                !tmpList[0].message.isNullOrEmpty()){
                itemData = Gson().fromJson(tmpList[0].message,CollectItemData::class.java)
            }
        }
        // Types other than 0, 1 and 2 add no preview, so only the header line shows.
        when(itemData.type){
            0->{//聊天记录
                var mChatRecords = itemData.likeList
                // A null or empty record list leaves the detail area empty.
                if(mChatRecords !=null && mChatRecords.isNotEmpty()) {
                    if(mChatRecords.size == 1){
                        var message =  mChatRecords[0]
                        // `msgType` is text turned into a number. A non-numeric value makes
                        // `toInt` throw a `NumberFormatException`. Single records of types other
                        // than text, location and audio show no preview.
                        when(message.msgType.toInt()){
                            MessageType.MESSAGE_TYPE_TEXT->{
                                var tmpView = LayoutInflater.from(holder.itemView.context).inflate(
                                    R.layout.item_collect_text,
                                    null
                                )
                                var nameView = tmpView.findViewById<TextView>(R.id.ict_nameView)
                                // The name line is hidden because the card header already shows
                                // the sender.
                                nameView.visibility = View.GONE
                                var contentView = tmpView.findViewById<TextView>(R.id.ict_contentView)
                                contentView.setFaceText(message.message)
                                holder.msgDetailLayout.addView(tmpView)
                            }
                            MessageType.MESSAGE_TYPE_LOCATION->{
                                var tmpView= LayoutInflater.from(holder.itemView.context).inflate(
                                    R.layout.item_collect_location,
                                    null
                                )
                                var imageView = tmpView.findViewById<ImageView>(R.id.ict_imageView)
                                var contentView = tmpView.findViewById<TextView>(R.id.ict_contentView)
                                contentView.text = message.message
                                contentView.gravity = Gravity.CENTER_VERTICAL
                                contentView.textSize = 18f
                                // A null url is passed as an empty string, along with the `pic_zw`
                                // resource and `CenterCrop`.
                                imageView.loadUrl(message.url.orEmpty(),R.mipmap.pic_zw,CenterCrop())
                                holder.msgDetailLayout.addView(tmpView)
                            }
                            MessageType.MESSAGE_TYPE_AUDIO->{
                                var tmpView = LayoutInflater.from(holder.itemView.context).inflate(
                                    R.layout.item_collect_audio,
                                    null
                                )
                                var contentView = tmpView.findViewById<TextView>(R.id.ict_contentView)
                                var contentLayout = tmpView.findViewById<LinearLayout>(R.id.ict_containerLayout)
                                // White background from `createGradientDrawable`, using 6dp
                                // converted to pixels by `dip`.
                                contentLayout.background = CommonUtil.createGradientDrawable(
                                    Color.WHITE,
                                    holder.itemView.context.dip(6))
                                // The record's `filesize` is followed by an apostrophe; for
                                // example, a filesize of 12 shows as `12'`.
                                contentView.text = "${message.filesize}'"
                                contentView.gravity = Gravity.CENTER_VERTICAL
                                contentView.textSize = 18f

                                holder.msgDetailLayout.addView(tmpView)
                            }
                            else->{}
                        }
                    }else{
                        // Two or more records share one card: an optional thumbnail plus up to two
                        // name and content lines.
                        var tmpView = LayoutInflater.from(holder.itemView.context).inflate(
                            R.layout.item_collect_image_text,
                            null
                        )
                        var imageLayout = tmpView.findViewById<RelativeLayout>(R.id.ic_imageLayout)
                        var imageView = tmpView.findViewById<ImageView>(R.id.ic_imageView)
                        var playView = tmpView.findViewById<ImageView>(R.id.ic_playView)
                        var chatRecordLayout = tmpView.findViewById<LinearLayout>(R.id.ic_chatRecordLayout)
                        // The play icon is hidden because this combined card never marks a video.
                        playView.visibility = View.GONE
                        // The thumbnail comes from the first record whose `msgType` equals the
                        // string "1" exactly. The search covers the whole list, not just the two
                        // lines shown.
                        var image = mChatRecords.find { it.msgType == "1" }
                        if(image == null){
                            // With no matching record, the whole image area is hidden and only the
                            // text lines remain.
                            imageLayout.visibility = View.GONE
                        }else{
                            imageView.loadUrl(image.url.orEmpty(),R.mipmap.pic_zw, CenterCrop())
                        }
                        // Only the first two records get a line. For example, with five records
                        // two lines show, but the thumbnail may come from any of the five.
                        mChatRecords.take(2).forEach {
                            var recordView = LayoutInflater.from(holder.itemView.context).inflate(
                                R.layout.item_collect_text,
                                null
                            )
                            var nameView = recordView.findViewById<TextView>(R.id.ict_nameView)
                            var contentView = recordView.findViewById<TextView>(R.id.ict_contentView)
                            nameView.text = it.name
                            // Text is shown as-is. Image, audio, video and chat-record entries
                            // show a description from `MessageType.getTypeDesc`. Location and file
                            // entries show their message text. Other types leave the content view
                            // as inflated.
                            when(it.msgType.toInt()){
                                MessageType.MESSAGE_TYPE_TEXT->{
                                    contentView.setFaceText(it.message)
                                }
                                MessageType.MESSAGE_TYPE_IMAGE->{
                                    contentView.text = MessageType.getTypeDesc(1)
                                }
                                MessageType.MESSAGE_TYPE_AUDIO->{
                                    contentView.text = MessageType.getTypeDesc(2)
                                }
                                MessageType.MESSAGE_TYPE_VIDEO->{
                                    contentView.text = MessageType.getTypeDesc(3)
                                }
                                MessageType.MESSAGE_TYPE_LOCATION->{
                                    contentView.text = it.message
                                }
                                MessageType.MESSAGE_TYPE_FILE->{
                                    contentView.text = it.message
                                }
                                MessageType.MESSAGE_TYPE_CHATRECORD->{
                                    contentView.text = MessageType.getTypeDesc(7)
                                }
                            }
                            // Each line goes into the card's inner layout; the finished card is
                            // added to the holder once, after the loop.
                            chatRecordLayout.addView(recordView)
                        }
                        holder.msgDetailLayout.addView(tmpView)
                    }
                }
            }
            1->{//图片／视频
                var mChatRecords = itemData.likeList
                if(mChatRecords !=null && mChatRecords.isNotEmpty()) {
                    // Only a list with exactly one record gets a preview; longer lists leave the
                    // area empty.
                    if(mChatRecords.size == 1){
                        var message =  mChatRecords[0]
                        var tmpView = LayoutInflater.from(holder.itemView.context).inflate(
                            R.layout.item_collect_image_text,
                            null
                        )
                        var imageView = tmpView.findViewById<ImageView>(R.id.ic_imageView)
                        var playView = tmpView.findViewById<ImageView>(R.id.ic_playView)
                        var chatRecordLayout = tmpView.findViewById<LinearLayout>(R.id.ic_chatRecordLayout)
                        // A video is recognised only by a url ending in ".mp4" (case-sensitive).
                        // It loads `thumImage` and keeps the play icon visible; a null url falls
                        // to the image branch.
                        if(message.url?.endsWith(".mp4") == true){
                            imageView.loadUrl(message.thumImage.orEmpty(),R.mipmap.pic_zw,CenterCrop())
                        }else{
                            // Images hide the play icon and load the url itself.
                            playView.visibility = View.GONE
                            imageView.loadUrl(message.url.orEmpty(),R.mipmap.pic_zw,CenterCrop())
                        }
                        holder.msgDetailLayout.addView(tmpView)
                    }
                }
            }
            2->{//文件
                var mChatRecords = itemData.likeList
                if(mChatRecords !=null && mChatRecords.isNotEmpty()) {
                    if(mChatRecords.size == 1){
                        var view = LayoutInflater.from(holder.itemView.context).inflate(
                            R.layout.item_collect_file,
                            null
                        )
                        var fileTypeView = view.findViewById<ImageView>(R.id.icf_fileTypeImageView)
                        var fileNameView = view.findViewById<TextView>(R.id.icf_fileNameView)
                        // The file name shown is the record's `message` text.
                        fileNameView.text = mChatRecords[0].message
                        // The extension is whatever follows the last dot of the url. For example,
                        // ".../report.docx" gives "docx" and the Word icon. Matching is
                        // case-sensitive, so "PDF" gets the generic icon. A url with no dot yields
                        // the whole url, which also falls to the generic icon, and a null url does
                        // the same.
                        var fileType = mChatRecords[0].url?.substringAfterLast(".")
                        when(fileType){
                            "pdf"->fileTypeView.setImageResource(R.mipmap.icon_filetype_pdf)
                            "ppt"->fileTypeView.setImageResource(R.mipmap.icon_filetype_ppt)
                            "pptx"->fileTypeView.setImageResource(R.mipmap.icon_filetype_ppt)
                            "doc"->fileTypeView.setImageResource(R.mipmap.icon_filetype_word)
                            "docx"->fileTypeView.setImageResource(R.mipmap.icon_filetype_word)
                            "xls"->fileTypeView.setImageResource(R.mipmap.icon_filetype_excel)
                            "xlsx"->fileTypeView.setImageResource(R.mipmap.icon_filetype_excel)
                            "txt"->fileTypeView.setImageResource(R.mipmap.icon_filetype_txt)
                            else -> fileTypeView.setImageResource(R.mipmap.icon_filetype_other)
                        }
                        // The file card is added only after its icon is set, so each single-record
                        // file item shows exactly one card.
                        holder.msgDetailLayout.addView(view)
                    }
                }
            }
        }
    }

}
