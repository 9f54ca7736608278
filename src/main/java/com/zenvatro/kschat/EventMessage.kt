/*
 * Serializable event carrying a required tag and an optional extendObj defaulting to null.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class EventMessage(val tag: String, val extendObj: Any? = null) :Serializable
