/*
 * Factory that builds a confirm-or-cancel dialog on the activity, with DeleteGroupConfirmAction as
 * its confirm action.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.ui.custom.ConfirmOrCancelDialog

class DeleteGroupDialogAction(
    val activity: GroupSettingActivity
) : ()-> ConfirmOrCancelDialog {
    override fun invoke(): ConfirmOrCancelDialog =
        ConfirmOrCancelDialog(
            activity,
            DeleteGroupConfirmAction(this),
            null
        )
}
