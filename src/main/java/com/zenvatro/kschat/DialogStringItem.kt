/*
 * Mutable Serializable record; every property has a default, so DialogStringItem() is valid.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class DialogStringItem(
    var content: String?=null,
    var color: Int = 0,
    var extend: Any? = null
) : Serializable
