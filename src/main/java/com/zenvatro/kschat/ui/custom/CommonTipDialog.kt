/*
 * Shows a tip dialog pinned to the bottom of the screen, with a title, content text and an OK
 * button. The constructor runs initView to inflate and style the layout, then makes OK call the
 * optional callback and dismiss. initData fills the title and content at any time after
 * construction. Lookups use safe calls, so a view missing from the layout is skipped, not an
 * error.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvatro.kschat.R
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.dip

//普通显示提示用dialog
class CommonTipDialog : Dialog {

    var rootView: View? = null

    var mainLayout: LinearLayout? = null

    var titleView: TextView? = null

    /**
     * The body text view, separate from the dialog's own content view set in initView.
     */
    var contentView: TextView? = null

    var okView: TextView? = null

    var ctx: Context

    constructor(ctx: Context, onItemClick: (() -> Unit)? = null) : super(ctx, R.style.comment_dialog) {
        // Must be set before initView, which inflates the layout with ctx.
        this.ctx = ctx
        initView()
        // The OK button runs the caller's callback, if any, and closes the dialog.
        okView?.setOnClickListener {
            onItemClick?.invoke()
            dismiss()
        }
    }

    fun initView() {
        val inflater = LayoutInflater.from(ctx)
        //获得自定义的dialog_common_tip.xml布局
        rootView = inflater.inflate(R.layout.dialog_common_tip, null)
        //测量视图
        rootView?.measure(0, 0)
        //将自定义的布局设置到dialog
        setContentView(rootView!!)
        mainLayout = rootView?.findViewById(R.id.dtl_mainLayout) as LinearLayout?
        titleView = rootView?.findViewById(R.id.dtl_titleView) as TextView?
        contentView = rootView?.findViewById(R.id.dtl_contentView) as TextView?
        okView = rootView?.findViewById(R.id.dtl_okView) as TextView?
        //获得window窗口
        val window = this.window
        //读取屏幕宽度（未使用）
        getWindow()!!.windowManager.defaultDisplay.width
        //设置窗口宽度为充满全屏，高度为包裹内容
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //将dialog放在底部
        window.setGravity(Gravity.BOTTOM)
        // The OK button and the top section each get their own white background with radius
        // dip(10).
        okView?.background = CommonUtil.createGradientDrawable(Color.WHITE, context.dip(10))
        val topView = rootView?.findViewById(R.id.dtl_topLayout) as View?
        topView?.background = CommonUtil.createGradientDrawable(Color.WHITE, context.dip(10))
    }

    /**
     * Must be called after construction; a null argument leaves that text view empty.
     */
    fun initData(titleStr: String?, content: String?) {
        titleView?.text = titleStr
        contentView?.text = content
    }

}
