/*
 * Serializable event whose expire is true when no value is given.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class TokenExpireEvent(val expire: Boolean? = true) : Serializable
