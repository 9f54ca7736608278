/*
 * Builds the ChatMoreMenuPop for a ChatActivity and handles each chosen button by type, acting on
 * the message it was opened for and its list position. Every branch reaches straight into the
 * activity's state: friendInfo, isGroup, view models, record adapter, dialog and clipboard. So
 * these must be ready before a button is handled. Some outcomes arrive later: forwarding through
 * an activity result, deletion after confirmation, audio text after a permission grant.
 */
package com.zenvatro.kschat.ui

import android.content.ClipData
import android.content.Intent
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.baseTcpMap
import com.zenvatro.kschat.fillIntentArguments
import com.zenvatro.kschat.toast
import com.zenvatro.kschat.ui.custom.ChatMoreMenuBtn
import com.zenvatro.kschat.ui.custom.ChatMoreMenuPop

/**
 * Implementing () -> ChatMoreMenuPop lets an instance serve as a popup factory; each invoke builds
 * a new popup.
 */
internal class ChatMoreMenuPopCreator(private val activity: ChatActivity) : () -> ChatMoreMenuPop {
    override fun invoke(): ChatMoreMenuPop {
        return ChatMoreMenuPop(activity){msg,type,pos->
            when(type){
                ChatMoreMenuBtn.TRANSFER_SEND->{
                    // non-text messages can only be forwarded once they have an uploaded file
                    if(msg.messageType!=MessageType.MESSAGE_TYPE_TEXT&&!(msg.ftpName?.isNotEmpty()?:false)){
                        // Returning at the lambda label only ends this click; no chooser is
                        // started.
                        return@ChatMoreMenuPop
                    }
                    val intent = Intent(activity, ChooseFriendActivity::class.java)
                    fillIntentArguments(intent, arrayOf("info" to  msg))
                    // The chosen friend comes back through the activity's result handling under
                    // REQUEST_TRANSFER_CHOOSE_FRIEND, with the message passed as the "info"
                    // argument.
                    activity.startActivityForResult(intent, activity.REQUEST_TRANSFER_CHOOSE_FRIEND)
                }
                ChatMoreMenuBtn.DELETE_MSG->{
                    activity.confirmOrCancelDialog.setContent("确认删除此消息？")
                    // Deletion runs only when the confirm callback fires; the !! throws then if
                    // friendInfo or its uid is null.
                    activity.confirmOrCancelDialog.setOnClick{
                        activity.chatViewModel.deleteChatRecords(listOf(msg),activity.friendInfo?.friendUid!!,
                            activity.isGroup)
                    }
                    activity.confirmOrCancelDialog.show()
                }
                ChatMoreMenuBtn.COLLECT_MSG->{
                    // Without a friend uid, collecting does nothing; the friend name may be null.
                    activity.friendInfo?.friendUid?.let {
                            friendUid ->
                        activity.collectViewModel.addCollectData(
                                friendUid,activity.friendInfo?.friendName,
                                listOf(msg))

                    }

                }
                ChatMoreMenuBtn.QUOTE->{
                    // Only stores the quote on the activity; nothing is sent here.
                    activity.quoteMsg=msg.convert2QuoteInfo()
                }
                ChatMoreMenuBtn.COPY_MSG->{
                    val clipData = ClipData.newPlainText("chat", msg.message)
                    activity.clipBoardManager.setPrimaryClip(clipData)
                    activity.toast("已复制")
                }
                ChatMoreMenuBtn.MUTIL_CHECK->{
                    // The pressed message is checked before multi-check mode is switched on, so it
                    // starts selected.
                    activity.mRecordAdapter.checkedMessages.add(msg)
                    activity.multiCheckMode(true)
                }
                ChatMoreMenuBtn.AUDIO_TO_TEXT->{
                    XXPermissions.with(activity)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                // Only a grant of every requested permission proceeds; a partial
                                // grant does nothing.
                                if (all) {
                                    // The id is recorded before either path, so the following
                                    // refresh or text update already includes it.
                                    activity.mRecordAdapter.showAudioTextMsgIds.add(msg.id)
                                    // True only for the adapter's last item, e.g. pos 9 with count
                                    // 10.
                                    val isBottom=((pos+1)==activity.mRecordAdapter.count)
                                    // With no text yet, the list refreshes and the view model
                                    // converts; with existing text it is applied directly and only
                                    // the last item scrolls down.
                                    if(msg.audioText.isNullOrEmpty()) {
                                        activity.mRecordAdapter.notifyDataSetChanged()
                                        activity.chatViewModel.convertAudioToTextByMsg(msg,isBottom)
                                    }else{
                                        activity.mRecordAdapter.setMsgAudioText(msg)
                                        if(isBottom){
                                            activity.scrollToBottom()
                                        }
                                    }
                                }
                            }
                        })
                }
                ChatMoreMenuBtn.CALLBACK_MSG->{
                    // A recall travels as a type-999 message whose text reads as a recall notice
                    // and whose lastMessageGUid names the recalled message.
                    val callBackMap=activity.baseTcpMap()
                    callBackMap["msg"]="撤回了一条消息"
                    callBackMap["lastMessageGUid"]=msg.id
                    callBackMap["msgType"]=999
                    // A missing uid or name throws before anything is sent, a missing picture is
                    // sent empty; a null chatServer sends nothing.
                    if(activity.isGroup){
                        callBackMap["groupUid"]=activity.friendInfo?.friendUid?:throw NullPointerException()
                        callBackMap["groupName"]=activity.friendInfo?.friendName?:throw NullPointerException()
                        callBackMap["groupPic"]=activity.friendInfo?.friendPic?:""
                        MyApp.chatServer?.callBackGroupMsg(callBackMap)
                    }else{
                        // Private chats use receive* keys where groups use group* keys.
                        callBackMap["receiveUid"]=activity.friendInfo?.friendUid?:throw NullPointerException()
                        callBackMap["receiveName"]=activity.friendInfo?.friendName?:throw NullPointerException()
                        callBackMap["receivePic"]=activity.friendInfo?.friendPic?:""
                        MyApp.chatServer?.callBackFriendMsg(callBackMap)
                    }
                }
            }

        }
    }
}
