/*
 * Callback that receives the integer result of a connection attempt.
 */
package com.zenvatro.kschat.hw.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int result);
}
