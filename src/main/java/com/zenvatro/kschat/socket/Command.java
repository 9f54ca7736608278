/*
 * Serialises chat commands for a Netty 3 socket. A subclass passes its id to the constructor,
 * which stamps the local time, and writes its body in putBody; fill wraps that body in the header
 * and fixes the length. On receipt CommandFactory reads the same header and sets receivedTime, and
 * parseBody can use readString for zero-terminated text.
 */
package com.zenvatro.kschat.socket;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * Base of every socket frame. A frame is a 28-byte header followed by the body that the subclass
 * writes in putBody:
 * <pre>
 * offset size
 *   0     2   start mark 0xAA 0x55
 *   2     4   length of everything after this field (frame size - 6), big-endian, as the
 *             LengthFieldBasedFrameDecoder in ClientDecoder reads it
 *   6    10   reserved, zero
 *  16     2   year, little-endian
 *  18     5   month, day, hour, minute, second, one byte each
 *  23     4   command id, little-endian
 *  27     1   zero
 *  28     n   body
 * </pre>
 * CommandFactory.parseCommand reads the same layout back.
 */
public abstract class Command implements Serializable {

	private static final long serialVersionUID = -3402186542158963017L;

	/**
	 * Largest frame, header included, that ClientDecoder accepts.
	 */
	public static final int MAX_COMMAND_LENGTH = 1024 * 1024;

	protected int command;

	/**
	 * Local time of creation; fill writes it into the header.
	 */
	protected short year;
	protected byte[] time = new byte[5];

	/**
	 * The header time of a received frame as yyyyMMddHHmmss, set by CommandFactory.
	 */
	protected String receivedTime;

	public Command(int commandId)
	{
		this.command = commandId;
		Calendar now = Calendar.getInstance();
		year = (short) now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March is 2 and is written as 3.
		time[0] = (byte) (now.get(Calendar.MONTH) + 1);
		time[1] = (byte) now.get(Calendar.DAY_OF_MONTH);
		time[2] = (byte) now.get(Calendar.HOUR_OF_DAY);
		time[3] = (byte) now.get(Calendar.MINUTE);
		time[4] = (byte) now.get(Calendar.SECOND);
	}

	protected abstract void parseBody(ChannelBuffer buffer);

	protected abstract void putBody(ChannelBuffer buffer);

	/**
	 * Reads UTF-8 text up to the next zero byte, which is consumed, or up to the end of the frame.
	 */
	protected String readString(ChannelBuffer buffer)
	{
		// bytesBefore gives the distance to the first zero or -1; e.g. a, b, 0, c returns ab and
		// leaves the reader at c.
		int length = buffer.bytesBefore((byte) 0);
		if (length < 0) {
			length = buffer.readableBytes();
		}
		String ret = buffer.toString(buffer.readerIndex(), length, Charset.forName("UTF-8"));
		buffer.skipBytes(length);
		if (buffer.readable()) {
			buffer.skipBytes(1);
		}
		return ret;
	}

	/**
	 * Writes the whole frame, header and body, then puts its length in at offset 2.
	 */
	public void fill(ChannelBuffer buffer)
	{
		int start = buffer.writerIndex();
		buffer.writeByte(0xAA);
		buffer.writeByte(0x55);
		// A zero placeholder, overwritten at the end because the body length is known only after
		// putBody.
		buffer.writeInt(0);
		buffer.writeZero(10);
		// Swapped so these go out little-endian on a big-endian buffer, e.g. year 2024 as E8 07,
		// while the length stays big-endian.
		buffer.writeShort(ChannelBuffers.swapShort(year));
		buffer.writeBytes(time);
		buffer.writeInt(ChannelBuffers.swapInt(command));
		buffer.writeByte(0);
		putBody(buffer);
		// Counted from start, so earlier bytes in the buffer don't count; a 10-byte body gives 38
		// - 6 = 32.
		buffer.setInt(start + 2, buffer.writerIndex() - start - 6);
	}

	public int getCommandId()
	{
		return command;
	}
}
