/*
 * Shows a list of strings as a dialog pinned to the bottom of the screen. The constructor first
 * calls initView to inflate the layout and size the window, then adds one pressable row and a
 * one-pixel divider for each item. Tapping a row reports the item and its index to onItemClick and
 * closes the dialog. initView must run before the constructor uses mainLayout, titleView and
 * container, because they are only assigned there.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvatro.kschat.DialogStringItem
import com.zenvatro.kschat.R
import com.zenvatro.kschat.util.CommonUtil

//字符列表
class CommonItemListDialog : Dialog {
    var rootView: View? = null

    var mainLayout: LinearLayout? = null

    var titleView: TextView? = null

    var container: LinearLayout? = null

    var ctx: Context

    val list: List<DialogStringItem>

    constructor(
        ctx: Context,
        titleStr: String?,
        list: List<DialogStringItem>,
        onItemClick: ((item: DialogStringItem, index: Int) -> Unit)? = null
    ) : super(ctx, R.style.comment_dialog) {
        // Must be set before initView, which inflates the layout with ctx.
        this.ctx = ctx
        this.list = list
        initView()
        val displayMetrics = ctx.resources.displayMetrics
        // The !! throws if the layout lacks dtl_mainLayout or dtl_titleView.
        mainLayout!!.background = CommonUtil.createGradientDrawable(Color.WHITE, 15f)
        titleView!!.text = titleStr
        list.forEachIndexed { index, item ->
            TextView(ctx).apply {
                // Density is truncated to Int before multiplying, so at density 2.75 the padding
                // is 15 * 2 = 30 px, not 41.
                setPadding(0, 15 * displayMetrics.density.toInt(), 0, 15 * displayMetrics.density.toInt())
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full-width rows of wrapped height.
                layoutParams = LinearLayout.LayoutParams(-1, -2)
                setTextColor(Color.BLACK)
                gravity = Gravity.CENTER
                textSize = 18f
                text = item.content
                background = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.parseColor("#eeeeee")))
                    // The negative attribute matches the not-pressed state, so rows are white
                    // unless pressed.
                    addState(intArrayOf(-android.R.attr.state_pressed), ColorDrawable(Color.WHITE))
                }
            }.let {
                container!!.addView(it)
                it.setOnClickListener {
                    onItemClick?.invoke(item, index)
                    dismiss()
                }
            }

            // A divider follows every row, the last one included.
            View(ctx).apply {
                setBackgroundColor(Color.parseColor("#eeeeee"))
                layoutParams = LinearLayout.LayoutParams(-1, 1)
            }.let {
                container?.addView(it)
            }
        }
    }

    /**
     * Sets the content view, looks up the child views and makes the window full width and
     * bottom-aligned.
     */
    fun initView() {
        val inflater = LayoutInflater.from(ctx)
        //获得自定义的dialog_common_item_list.xml布局
        rootView = inflater.inflate(R.layout.dialog_common_item_list, null)
        //测量视图
        rootView?.measure(0, 0)
        //将自定义的布局设置到dialog
        setContentView(rootView!!)
        mainLayout = rootView?.findViewById(R.id.dtl_mainLayout) as LinearLayout?
        titleView = rootView?.findViewById(R.id.dtl_titleView) as TextView?
        //获得window窗口
        val window = this.window
        //读取屏幕宽度（未使用）
        getWindow()!!.windowManager.defaultDisplay.width
        //设置窗口宽度为充满全屏，高度为包裹内容
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //将dialog放在底部
        window.setGravity(Gravity.BOTTOM)
        // A BitmapDrawable with no bitmap draws nothing, so only the layout's rounded background
        // shows.
        window.setBackgroundDrawable(BitmapDrawable())
        container = rootView?.findViewById(R.id.dtl_container) as LinearLayout?
    }
}
