/*
 * Serializable event holding one public guid string that identifies an action.
 */
package com.zenvatro.kschat.socket;

import java.io.Serializable;

public class SendCommandOKEvent implements Serializable {
	private static final long serialVersionUID = 8679002325831039474L;
	/**
	 *每条动作的唯一标示
	 */
	public String guid;
}
