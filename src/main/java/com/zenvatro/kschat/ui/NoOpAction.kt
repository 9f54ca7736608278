/*
 * Shared action that does nothing, for places that require a ()->Unit.
 */
package com.zenvatro.kschat.ui

object NoOpAction : ()->Unit {
    override fun invoke() {
    }
}
