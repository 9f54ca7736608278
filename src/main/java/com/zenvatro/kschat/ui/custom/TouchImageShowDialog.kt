/*
 * Shows a bottom-anchored, full-width action sheet for an image. The layout is inflated and all
 * wiring is done during construction. Each of the three action buttons reports its code through
 * the optional callback and then closes the dialog, while cancel only closes it.
 */
package com.zenvatro.kschat.ui.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.zenvatro.kschat.R
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.dip
import kotlinx.android.synthetic.main.dialog_image_longtouch.view.*

class TouchImageShowDialog(
    var ctx: Context, val onItemClick: ((Int) -> Unit)? = null
) : Dialog(ctx, R.style.comment_dialog) {
    // Assigned once in initView during construction and then read by the click wiring; it is null
    // only before initView runs.
    var rootView: View? = null

    init {
        initView()

    }

    fun initView() {
        rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_image_longtouch, null)
        rootView?.measure(0, 0)
        setContentView(rootView!!)

        val w = window!!
        w.windowManager.defaultDisplay.getWidth()
        // Full width and content-wrapped height, pinned to the bottom edge so the dialog sits like
        // a sheet.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        w.setGravity(Gravity.BOTTOM)
        rootView?.background = CommonUtil.createGradientDrawable(-1, context.dip(10))
        // Chosen action is reported as 1 = transfer, 2 = collect, 3 = download
        rootView?.transferView?.clickWithTrigger {
            // With no callback passed, the click still dismisses, just without reporting a code;
            // the callback runs before dismiss.
            onItemClick?.invoke(1)
            dismiss()
        }
        rootView?.collectView?.clickWithTrigger {
            onItemClick?.invoke(2)
            dismiss()
        }
        rootView?.downloadView?.clickWithTrigger {
            onItemClick?.invoke(3)
            dismiss()
        }
        // Cancel reports nothing to the callback.
        rootView?.cancelView?.clickWithTrigger {
            dismiss()
        }
    }

}
