package com.zenvatro.kschat.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.AlwaysChatUser
import com.zenvatro.kschat.R
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.dip

/**
 * Binds each AlwaysChatUser to an item_contact row. dataSource is a plain var, so assigning a new
 * list does not refresh the view; callers must notify the adapter themselves.
 */
class ContactAdapter(
    var dataSource: MutableList<AlwaysChatUser>,
    val onItemClick: ((AlwaysChatUser) -> Unit)? = null
) : RecyclerView.Adapter<ContactAdapter.ContactHolder>() {

    val ovalColor = Color.parseColor("#FF455E")

    class ContactHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.im_nameView)
        val contentView: TextView = itemView.findViewById(R.id.im_contentView)
        val headView: ImageView = itemView.findViewById(R.id.im_headView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        return ContactHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        val userInfo = dataSource[position]
        holder.nameView.text = userInfo.sendName
        holder.contentView.text =
            CommonUtil.stringAdds(userInfo.majorOrgName, userInfo.majorDeptName)
        // A null sendPic is passed as an empty string, with icon_head_default as the placeholder.
        // The avatar is center-cropped, then rounded by 6dp converted to pixels.
        holder.headView.loadUrlWithRoundLoadDrawable(
            userInfo.sendPic ?: "",
            R.mipmap.icon_head_default,
            MultiTransformation(
                CenterCrop(),
                RoundedCorners(holder.headView.context.dip(6))
            )
        )
        // Rows are recycled, so the listener is replaced on every bind to capture this position's
        // user.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(userInfo)
        }
    }
}
