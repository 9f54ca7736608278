/*
 * Passes every outbound event unchanged to the next downstream handler, so writes reach the
 * channel with no encoding done in this stage.
 */
package com.zenvatro.kschat.socket.core;

import org.jboss.netty.channel.ChannelDownstreamHandler;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipelineCoverage;

/**
 * 客户端编码器，目前不做编码，直接把事件传递给下一个处理链。
 *
 */
@ChannelPipelineCoverage("one")
public class ClientEncoder implements ChannelDownstreamHandler {
	public void handleDownstream(ChannelHandlerContext ctx, ChannelEvent evt) throws Exception {
		ctx.sendDownstream(evt);
	}
}
