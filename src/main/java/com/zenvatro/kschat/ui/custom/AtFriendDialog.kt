/*
 * Bottom dialog that lists group members so the user can pick one to mention. Callers fill it
 * through setFriendDatas, which also stores a start and end position. Tapping a row passes that
 * member and both positions to onSingleSelect, then dismisses the dialog. The window spans the
 * full width and 85 percent of the height.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.GroupDetailUser
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.loadUrlWithRoundLoadDrawable
import com.zenvatro.kschat.util.allHeight
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip

/**
 * onSingleSelect gets the chosen member, startPos and endPos; when it is null, a tap only
 * dismisses the dialog.
 */
class AtFriendDialog(context: Context, val onSingleSelect: ((GroupDetailUser,Int,Int) -> Unit)? = null) :
        Dialog(context, R.style.comment_dialog) {

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.dialog_atuser, null)
    val adapter by lazy {
        BaseRecyclerAdapter(R.layout.item_depart, arrayListOf<GroupDetailUser>(), { itemView, itemData, position ->
            val icon = itemView.findViewById<ImageView>(R.id.id_iconView)
            icon.loadUrlWithRoundLoadDrawable(itemData.pic ?: "", R.mipmap.icon_head_default, MultiTransformation(CenterCrop(), RoundedCorners(itemView.context.dip(8))))
            val title = itemView.findViewById<TextView>(R.id.id_nameView)
            // A remark, when present, is shown in place of the user name.
            title.text = itemData.remark ?: itemData.userName
            itemView.findViewById<TextView>(R.id.id_countView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.id_arrowView).visibility = View.GONE
            // startPos and endPos are read at tap time, so a row reports the values from the
            // latest setFriendDatas call, not those from when it was bound.
            itemView.clickWithTrigger {
                onSingleSelect?.invoke(itemData,startPos,endPos)
                dismiss()
            }
        })
    }
    var recyclerView: RecyclerView
    var startPos = 0
    var endPos = 0
    init {
        setContentView(rootView)
        recyclerView = rootView.findViewById(R.id.da_recyclcerView)
        val title = rootView.findViewById<TextView>(R.id.ct_titleView)
        title.text = "选择要提醒的人"
        val window = window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, context.allHeight(0.85F))
        window.setGravity(Gravity.BOTTOM) //底部
        // An empty bitmap drawable replaces the default window background.
        window.setBackgroundDrawable(BitmapDrawable())
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
    }

    /**
     * Replaces the listed members and stores start and end, which each later tap reports to
     * onSingleSelect unchanged.
     */
    fun setFriendDatas(list: List<GroupDetailUser>,start:Int,end:Int) {
        adapter.setData(list)
        startPos = start
        endPos = end
    }
}
