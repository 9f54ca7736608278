/*
 * Fills the input box with the given text, turning special tokens such as emoji into HTML images
 * drawn through the activity's imageGetter.
 */
package com.zenvatro.kschat.ui

import android.text.Html
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.entity.ChatToolDto

/**
 * 替换消息中特殊文字(比如表情，转义为图片的h5语句再显示出来)
 */
class ReplaceHtmlAction(private val activity: ChatActivity) : (String?) -> Unit {

    override fun invoke(text: String?) {
        activity.editView.setText(
            Html.fromHtml(
                ChatToolDto.replaceSpecToHtml(activity, text, MyApp.allChatTools).replace(
                    "\n",
                    "<br>"
                ), activity.imageGetter, null
            )
        )
    }
}
