/*
 * Plain data record, not Serializable; flag and guid must be non-null.
 */
package com.zenvatro.kschat

data class DelGroupReply (
    val flag: Boolean,
    val rectime: String?,
    val sendname: String?,
    val guid: String,
    val sendUid: String?,
    val sendnc: String?,
    val groupUid: String?)
