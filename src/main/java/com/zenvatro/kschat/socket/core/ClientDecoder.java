/*
 * Cuts the socket byte stream into whole frames and parses each into a command. The base class
 * keeps the partial frame between reads, and the coverage "one" marks that each pipeline needs its
 * own instance.
 */
package com.zenvatro.kschat.socket.core;

import com.zenvatro.kschat.socket.CommandFactory;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipelineCoverage;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

/**
 * 客户端解码器：按长度字段切出完整的一帧，再交给CommandFactory解析成命令。
 *
 */
@ChannelPipelineCoverage("one")
public class ClientDecoder extends LengthFieldBasedFrameDecoder {

	/**
	 * The length field sits at lengthFieldOffset and counts the bytes after it (see Command).
	 */
	public ClientDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength) {
		// With no adjustment or stripping, the frame keeps its full header: a length of 32 yields
		// 2 + 4 + 32 = 38 bytes.
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength);
	}

	/**
	 * Returns null until a whole frame has arrived, then the ChatCommand parsed from it.
	 */
	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
		ChannelBuffer frame = (ChannelBuffer) super.decode(ctx, channel, buffer);
		if (frame == null) {
			return null;
		}
		return CommandFactory.parseCommand(frame);
	}
}
