/*
 * Supplies the chat screen's ChatRecordAdapter as a Function0. It passes in the activity's image
 * getter, a new Handler, and one callback object for each adapter hook, each built around the same
 * activity.
 */
package com.zenvatro.kschat.ui

import android.os.Handler
import com.zenvatro.kschat.adapter.ChatRecordAdapter

/**
 * Builds the chat screen's record adapter.
 */
internal class ChatRecordAdapterCreator(val activity: ChatActivity) :
    Function0<ChatRecordAdapter> {
    /**
     * Handler() binds to the looper of the calling thread, so this must be invoked on a looper
     * thread such as the main thread.
     */
    override operator fun invoke(): ChatRecordAdapter {
        // Each call builds a new adapter and a new set of callback objects; none of them are
        // cached between calls.
        return ChatRecordAdapter(
                activity,
                activity.imageGetter,
                Handler(),
                QueryFriendAction(activity),
                ShowMessageMenuAction(activity),
                PanelEnabler(activity),
                UnReadUserLoader(activity),
                AtSpanAdder(activity),
                ReplaceHtmlAction(activity)
            )
    }
}
