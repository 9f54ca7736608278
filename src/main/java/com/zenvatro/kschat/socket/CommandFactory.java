/*
 * Decodes one incoming frame from a Netty buffer into a ChatCommand.
 */
package com.zenvatro.kschat.socket;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class CommandFactory {
	
	public static Command parseCommand(ChannelBuffer buffer)
	{
		// readInt and readShort read big-endian, so the swaps turn little-endian wire values into
		// numbers. The header is 4+12+2+5+4+1 = 28 bytes before the body.
		int start = ChannelBuffers.swapInt(buffer.readInt());
        buffer.skipBytes(12);
        short year = ChannelBuffers.swapShort(buffer.readShort());
        byte []time =new byte[5];
        buffer.readBytes(time);
        StringBuilder ret= new StringBuilder();
		for(int i=0;i<5;i++)
		{
			if(time[i]<10)
			{
				ret.append("0"+time[i]);
			}else
				ret.append(time[i]);
		}
        
        int command = ChannelBuffers.swapInt(buffer.readInt());
        byte body = buffer.readByte();
        ChatCommand chatCommand = new ChatCommand(command);
        // For example, year 2021 with time bytes {3,5,9,14,7} gives "20210305091407".
        chatCommand.receivedTime = year+ret.toString();
        chatCommand.parseBody(buffer);
		return chatCommand;
	}
	
	
}
