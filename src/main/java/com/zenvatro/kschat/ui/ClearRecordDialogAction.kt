/*
 * Factory that builds a confirm-or-cancel dialog on the activity, with ClearRecordConfirmAction as
 * its confirm action.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog

class ClearRecordDialogAction(
    val activity: GroupSettingActivity
) : ()-> ConfirmOrCancelDialog {
    override fun invoke(): ConfirmOrCancelDialog =
        ConfirmOrCancelDialog(
            activity,
            ClearRecordConfirmAction(this),
            null
        )
}
