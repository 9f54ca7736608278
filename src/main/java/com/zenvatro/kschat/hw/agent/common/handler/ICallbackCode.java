/*
 * Base callback reporting only an integer result code; the push and update handlers extend it.
 */
package com.zenvatro.kschat.hw.agent.common.handler;

public interface ICallbackCode {
    void onResult(int resultCode);
}
