package com.zenvatro.kschat

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import com.zenvatro.kschat.entity.ChatToolDto
import com.zenvatro.kschat.util.CommonUtil
import java.util.regex.Matcher
import java.util.regex.Pattern

// 把文本中的表情符号替换为图片
fun TextView.setFaceText(text: String?): SpannableString {
    var data:String? = if(text!=null)text else ""
    val spannableString = SpannableString(data)
    MyApp.allChatTools?.forEach { chatToolDto ->
        val compile = Pattern.compile(chatToolDto.tranferStr)
        val matcher: Matcher = compile.matcher(data)
        while (matcher.find()) {
            val context = this.context
            if(context!=null){
                spannableString.setSpan(
                    ImageSpan(CommonUtil.getDrawable(context, chatToolDto.drawableId, this.lineHeight, this.lineHeight)),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
            }
        }
    }
    this.text = spannableString
    return spannableString
}


var faceCache:MutableList<List<ChatToolDto>>? = null

// 在这里填写您在小米开发者平台申请的APP ID和APP KEY
const val PUSH_MI_APP_ID = "YOUR_MI_APP_ID";
const val PUSH_MI_APP_KEY = "YOUR_MI_APP_KEY";

