/*
 * Builds a Netty pipeline from a decoder, encoder and handler that callers inject through the
 * setters before getPipeline runs. Each call creates a new pipeline but reuses the same three
 * injected instances in it. The inner idle handler reacts to idle-state events: on writer idle it
 * sends a heartbeat command through the shared handler, and on reader idle it calls the handler's
 * close.
 */
package com.zenvatro.kschat.socket.core;

import android.util.Log;

import com.zenvatro.kschat.socket.ChatCommand;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.DefaultChannelPipeline;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

import java.util.Arrays;

/**
 * 通道工厂，产生一条处理链，包括解码器，编码器和Handler.
 *
 */
public class ClientPipelineFactory implements ChannelPipelineFactory {
	ClientEncoder encoder;
	ClientDecoder decoder;
	ClientHandler handler;

	public ClientEncoder getEncoder() {
		return encoder;
	}

	public void setEncoder(ClientEncoder encoder) {
		this.encoder = encoder;
	}

	public ClientDecoder getDecoder() {
		return decoder;
	}

	public void setDecoder(ClientDecoder decoder) {
		this.decoder = decoder;
	}

	public ClientHandler getHandler() {
		return handler;
	}

	public void setHandler(ClientHandler handler) {
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = new DefaultChannelPipeline();
		// Upstream events travel first to last and downstream events last to first, so inbound
		// data reaches the decoder before the handler, and writes from the handler pass back
		// through the encoder.
		pipeline.addLast("decoder", decoder);
		pipeline.addLast("encoder", encoder);
		pipeline.addLast("handler", handler);
		return pipeline;
	}

	/**
	 * An inner, non-static class, so it reads the enclosing factory's handler field each time an
	 * idle event arrives.
	 */
	public class ClientIdleHandler extends IdleStateAwareChannelHandler {
		@Override
		public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
			Log.d("IdleStateEvent", e.getState().toString());
			if (e.getState() == IdleState.WRITER_IDLE) {
				Log.d("链路空闲！发送心跳",
						Arrays.toString(new Object[]{
						ctx.getChannel().getRemoteAddress(),
						ctx.getChannel().getLocalAddress(),
						e.getState()
						}));
				// 27: 心跳命令
				ChatCommand command = new ChatCommand(27);
				command.setJson("");
				handler.sendCommand(command);
				// Only the writer-idle branch forwards the event to the superclass, letting later
				// handlers see it.
				super.channelIdle(ctx, e);
			} else if(e.getState() == IdleState.READER_IDLE) {
                // A reader-idle timeout sends no heartbeat; it closes through the handler, and
                // only when one has been set.
                if (handler != null) {
                    handler.close();
                }
            }
		}
	}
}
