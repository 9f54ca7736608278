/*
 * Minimal transport that sends Command objects and can be closed.
 */
package com.zenvatro.kschat.socket;

public interface Clientable
{
	public void sendCommand(Command command);
	public void close();
}
