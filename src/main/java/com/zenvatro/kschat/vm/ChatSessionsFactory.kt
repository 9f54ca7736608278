/*
 * Singleton function object returning a new, empty MutableLiveData holding a SessionRecordPojo
 * list per invocation.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData

import com.zenvatro.kschat.socket.orm.SessionRecordPojo

object ChatSessionsFactory : () -> MutableLiveData<List<SessionRecordPojo>> {
    override fun invoke(): MutableLiveData<List<SessionRecordPojo>> = MutableLiveData()
}
