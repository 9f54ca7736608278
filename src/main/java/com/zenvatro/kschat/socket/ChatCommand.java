/*
 * Chat protocol command whose body is a single JSON string. The body is read through the inherited
 * readString and written as UTF-8 bytes followed by a zero byte. getSendTime formats the inherited
 * year and time fields.
 */
package com.zenvatro.kschat.socket;

import java.io.UnsupportedEncodingException;

import org.jboss.netty.buffer.ChannelBuffer;

public class ChatCommand extends Command {

	private static final long serialVersionUID = 6647331192852087264L;
	
	private String json;
	
	public ChatCommand(int commandId)
	{
		super(commandId);
	}

	@Override
	protected void parseBody(ChannelBuffer buffer)
	{
		json=readString(buffer);
	}

	@Override
	protected void putBody(ChannelBuffer buffer)
	{
		try {
			// A null json writes only the zero byte, because getJson returns "" instead of null.
			buffer.writeBytes(this.getJson().getBytes("UTF-8"));
			// 以0字节结束字符串
			buffer.writeByte((byte) 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String getJson() {
		if(null==json)
			return "";
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * Appends the five time values to the year, padding values below 10 with a leading zero; for
	 * example, year 2021 with time {3,5,9,14,7} gives "20210305091407".
	 */
	public String getSendTime()
	{
		StringBuilder ret= new StringBuilder();
		for(int i=0;i<5;i++)
		{
			if(time[i]<10)
			{
				ret.append("0"+time[i]);
			}else
				ret.append(time[i]);
		}
		return year+ret.toString();
	}

	@Override
	public String toString()
	{
		return "ChatCommand [json=" + json + "]";
	}
	
	
}
