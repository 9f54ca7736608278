package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import com.zenvatro.kschat.socket.orm.entity.FriendRegist

/**
 * The list type is nullable because loadUnReadFriendRegist posts null when the database is
 * missing.
 */
internal object UnReadFriendRegistFactory : () -> MutableLiveData<List<FriendRegist>?> {
    override fun invoke(): MutableLiveData<List<FriendRegist>?> {
        return MutableLiveData()
    }
}
