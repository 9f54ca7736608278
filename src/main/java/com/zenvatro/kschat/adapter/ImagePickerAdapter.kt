package com.zenvatro.kschat.adapter

import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.ui.fragment.ImagePickerFragment

class ImagePickerAdapter(
    fragmentManager: FragmentManager,
    val imageListUrls: List<String>,
    val chatMsgList: List<ChatMessage>? = null,
    val bgColor : Int? = Color.BLACK
) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
    override fun getItem(position: Int): Fragment {
        val imageUrl = imageListUrls[position]
        // When chatMsgList is given, it is indexed by the same position, so it must hold at least
        // as many entries as imageListUrls.
        val chatMessage = chatMsgList?.let { chatMsgList[position] }
        // bgColor must not be null here, or this throws.
        return ImagePickerFragment.newInstance(imageUrl,chatMessage, bgColor!!)
    }

    override fun getCount(): Int {
        return imageListUrls.size
    }

}
