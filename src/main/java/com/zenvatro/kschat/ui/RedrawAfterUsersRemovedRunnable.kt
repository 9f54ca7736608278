/*
 * Runnable that passes the GroupInfoDetail it was built with to the settings screen's
 * initGroupSettingData. Its body is the same as RedrawAfterUsersAddedRunnable.
 */
package com.zenvatro.kschat.ui

import com.zenvatro.kschat.GroupInfoDetail

class RedrawAfterUsersRemovedRunnable(
    private val detail: GroupInfoDetail,
    private val activity: GroupSettingActivity
) : Runnable {
    /**
     * Refreshes the settings screen from the captured detail each time it runs.
     */
    override fun run() {
        activity.initGroupSettingData(detail)
    }
}
