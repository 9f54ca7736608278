/*
 * Runnable that passes a GroupInfoDetail captured at construction to the group settings screen.
 * The detail shown is therefore fixed when the runnable is built, not when it runs.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.GroupInfoDetail

class RedrawAfterUsersAddedRunnable(
    private val detail: GroupInfoDetail,
    private val activity: GroupSettingActivity
) : Runnable {
    /**
     * Reapplies the captured group detail to the settings screen when run.
     */
    override fun run() {
        activity.initGroupSettingData(detail)
    }
}
