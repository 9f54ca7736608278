/*
 * Wraps a single nullable files string in a Serializable data class.
 */
package com.zenvatro.kschat

import java.io.Serializable

data class UploadInfo(val files:String? ):Serializable
