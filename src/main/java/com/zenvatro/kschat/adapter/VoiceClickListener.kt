/*
 * Handles taps on a voice message in the chat list. It first stops the clip of whichever row the
 * adapter marks as selected, then either collapses the tapped row to its static icon or selects it
 * and starts the playing animation. Each message gets one player, cached in playerMap by message
 * id and reused on later taps. The openPlayer closure is handed with this listener to
 * PlayPermissionCallback after storage permissions are requested.
 */
package com.zenvatro.kschat.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.View
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.R
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.util.MyAudioRecorder

class VoiceClickListener(
    val adapter: ChatRecordAdapter,
    val position: Int,
    val holder: ChatRecordAdapter.ChatHolder,
    val isReceive: Boolean,
    val source: ChatMessage,
    val localFileName: String,
    val downLoadFileName: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        //原选中播放的，先停掉
        if (adapter.selectIndex >= 0) {
            // The lookup uses the previously selected row's id, which may belong to a different
            // message than source.
            if (adapter.playerMap.containsKey(adapter.getItem(adapter.selectIndex).id)) {
                if (adapter.playerMap[adapter.getItem(adapter.selectIndex).id]!!.player.isPlaying) {
                    adapter.playerMap[adapter.getItem(adapter.selectIndex).id]!!.player.stop()
                }
            }
        }
        // A second tap on the selected row toggles it off; for example, selectIndex 3 and position
        // 3 become -1.
        if (adapter.selectIndex == position) {
            //收回
            adapter.selectIndex = -1
            adapter.notifyDataSetChanged()
            holder.voiceView!!.setImageResource(if (!isReceive) R.mipmap.voice_self_play3 else R.mipmap.voice_friend_play3)
            return
        }
        adapter.selectIndex = position
        adapter.notifyDataSetChanged()
        holder.voiceView!!.setImageResource(if (!isReceive) R.drawable.voice_anim_self else R.drawable.voice_anim_friend)
        // The cast depends on the animation resource set just above; a static mipmap here would
        // fail the cast.
        val animationDrawable = holder.voiceView!!.drawable as AnimationDrawable
        animationDrawable.start()
        val openPlayer: (String) -> Unit = { filePath: String ->
            if (!adapter.playerMap.containsKey(
                    source.id
                )
            ) {
                val audioRecorder = MyAudioRecorder(filePath)
                // If the message has no id, this throws.
                adapter.playerMap[source.id!!] = audioRecorder
            }
            adapter.playerMap[source.id]!!.open(
                filePath
            ) {
                // When playback ends, the selection is cleared and the icon returns to its last
                // static frame.
                adapter.selectIndex = -1
                animationDrawable.stop()
                holder.voiceView!!.setImageResource(if (!isReceive) R.mipmap.voice_self_play3 else R.mipmap.voice_friend_play3)
            }
        }
        XXPermissions.with(
            adapter.ctx
        )
            .permission(
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.READ_EXTERNAL_STORAGE
            )
            .request(PlayPermissionCallback(this, openPlayer))
    }
}
