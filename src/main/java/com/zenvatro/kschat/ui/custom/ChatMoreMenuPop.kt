/*
 * Shows a long-press popup menu for a chat message. The caller passes a message and its list
 * position to initTextMsgMenuData, which picks the buttons that fit that message and hands them to
 * initMenus to rebuild the grid. The message and position are kept in fields, so each button's
 * click can pass them back through onMenuBtnClick before the popup dismisses itself. The
 * constructor only builds the empty rounded container, and this class never shows itself, so the
 * caller must initialise the menu first and then display it.
 */
package com.zenvatro.kschat.ui.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.zenvatro.kschat.MessageType
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.createColorPressDrawable
import com.zenvatro.kschat.leftDrawable
import com.zenvatro.kschat.socket.orm.entity.ChatMessage
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip

//聊天长按事件底部气泡菜单
class ChatMoreMenuPop constructor(
    val context: Context,
    val onMenuBtnClick: ((chatMessage: ChatMessage, chatMoreMenuBtn: ChatMoreMenuBtn, position: Int) -> Unit)? = null
) : PopupWindow(context) {

    /**
     * Set by initTextMsgMenuData; while it is null, tapping a button only dismisses the popup and
     * onMenuBtnClick is not called.
     */
    var chatMessage: ChatMessage? = null

    //点击的消息的位置
    var position: Int = 0

    /**
     * Created once in init; initMenus clears and refills it on each menu setup.
     */
    var gridLayout: GridLayout

    init {
        // Together with focus and the background set below, this lets a touch outside the popup
        // close it.
        isOutsideTouchable = true
        isFocusable = true
        //要为popupWindow设置一个背景才有效
        setBackgroundDrawable(ColorDrawable(0x00000000))
        // Starting width only; initMenus resets it according to how many buttons there are.
        width = context.allWidth(0.6f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val padding = context.dip(10)
        val verticalLayout = LinearLayout(context).apply {
            setPadding(padding, 0, padding, 0)
            orientation = LinearLayout.VERTICAL
            background =
                CommonUtil.createGradientDrawable(Color.parseColor("#4c4c4c"), context.dip(6))
        }
        gridLayout = GridLayout(context)
        verticalLayout.addView(gridLayout)
        contentView = verticalLayout
    }

    fun initTextMsgMenuData(chatMessage: ChatMessage, position: Int) {
        this.chatMessage = chatMessage
        this.position = position
        val menuData = mutableListOf<ChatMoreMenuBtn>()
        //是否可撤回
        if (chatMessage.sendUserId == MyApp.userInfo?.uid
            && chatMessage.isSuccess
            && System.currentTimeMillis() - CommonUtil.convertToDate(
                chatMessage.receiveTime,
                "yyyyMMddHHmmss"
            ).time < 60 * 1000
        ) {
            // Recall replaces delete only when the current user sent the message, it succeeded,
            // and receiveTime (parsed as yyyyMMddHHmmss) is less than 60 * 1000 = 60000 ms old;
            // e.g. a message received 45 s ago gets CALLBACK_MSG, one received 61 s ago gets
            // DELETE_MSG.
            menuData.add(ChatMoreMenuBtn.CALLBACK_MSG)
            //默认是可以删除消息的
        } else {
            menuData.add(ChatMoreMenuBtn.DELETE_MSG)
        }
        //根据消息类型显示如[复制]功能
        when (chatMessage.messageType) {
            // Types not listed in this when add nothing here, so they get only the recall/delete
            // button plus the three common ones below.
            MessageType.MESSAGE_TYPE_TEXT -> {
                menuData.add(ChatMoreMenuBtn.COPY_MSG)
                menuData.add(ChatMoreMenuBtn.TRANSFER_SEND)
            }
            MessageType.MESSAGE_TYPE_AUDIO -> {
                menuData.add(ChatMoreMenuBtn.AUDIO_TO_TEXT)
            }
            MessageType.MESSAGE_TYPE_IMAGE, MessageType.MESSAGE_TYPE_VIDEO, MessageType.MESSAGE_TYPE_LOCATION, MessageType.MESSAGE_TYPE_FILE, MessageType.MESSAGE_TYPE_CHATRECORD -> {
                menuData.add(ChatMoreMenuBtn.TRANSFER_SEND)
            }
        }
        // Added for every type, so the list always holds 4 to 6 buttons.
        menuData.add(ChatMoreMenuBtn.QUOTE)
        menuData.add(ChatMoreMenuBtn.COLLECT_MSG)
        menuData.add(ChatMoreMenuBtn.MUTIL_CHECK)

        initMenus(menuData)
    }

    private fun initMenus(menuNames: List<ChatMoreMenuBtn>) {
        // Drops buttons from an earlier call so they don't pile up.
        gridLayout.removeAllViews()
        // Only 4 buttons (no type-specific extra) fit one wrap-content row of 4 columns; 5 or 6
        // switch to 3 columns at the fixed width, e.g. a text message's 6 buttons form 2 rows of
        // 3.
        if (menuNames.size < 5) {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            gridLayout.columnCount = menuNames.size
        } else {
            width = context.allWidth(0.6f)
            gridLayout.columnCount = 3
        }
        val padding = context.dip(10)
        val padding1 = context.dip(10)

        val pressColor = Color.parseColor("#444444")
        menuNames.forEach { btn ->
            val menuView = TextView(context).apply {
                setTextColor(Color.WHITE)
                textSize = 13f
                text = btn.title
                gravity = Gravity.CENTER
                setPadding(padding, padding1, padding, padding1)
                leftDrawable(btn.resId, paddingSize = context.dip(2))
                background = createColorPressDrawable(context, 0, pressColor)
            }
            gridLayout.addView(menuView)
            // chatMessage and position are read when the click happens, so they are the values
            // from the latest initTextMsgMenuData call.
            menuView.clickWithTrigger {
                //关闭ppw 并点击回调
                chatMessage?.let {
                    onMenuBtnClick?.invoke(it, btn, position)
                }
                dismiss()
            }
        }
    }
}
