/*
 * Flips the holder's check box on each click of whichever view this listener is attached to.
 */
package com.zenvatro.kschat.adapter

import android.view.View

internal class ChatHolderCheckClick(private val holder: ChatRecordAdapter.ChatHolder) :
    View.OnClickListener {

    override fun onClick(view: View?) {

        holder.checkBox?.isChecked = !holder.checkBox!!.isChecked
    }

}
