/*
 * Builds the QR payload text for a group or friend: a JSON object with type and key,
 * Base64-encoded.
 */
package com.zenvatro.kschat

import android.util.Base64

import com.google.gson.Gson

class QRCodeFactory {
    companion object{
        fun createGroupOrFriendQrData(isGroup: Boolean, uid: String): String {
            val kv = HashMap<String, String>()
            kv["type"] = if (isGroup) "GROUP" else "FRIEND"
            kv["key"] = uid
            // NO_WRAP keeps the output on a single line.
            return Base64.encodeToString(Gson().toJson(kv).toByteArray(),Base64.NO_WRAP)
        }
    }
}
