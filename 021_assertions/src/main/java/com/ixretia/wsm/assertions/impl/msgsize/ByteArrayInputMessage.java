/*
 * Replays a message body that is already buffered in memory, while status code and headers come
 * from the original message. Reads advance a position through the first bufferLength bytes. As
 * soon as the last byte is consumed, the buffer goes back to its pool and the reference is
 * dropped, after which reads report end of stream.
 */
package com.ixretia.wsm.assertions.impl.msgsize;

import com.garnetor.debug.Category;
import com.garnetor.util.Pool;

import java.io.IOException;
import java.util.Set;

import org.garnetor.transport.InputMessage;

/**
 * Input message served from a pooled byte buffer; the buffer is returned to the pool once fully read.
 */

public class ByteArrayInputMessage extends InputMessage {
	private static Category log=Category.getCategory("com.ixretia.wsm.policies.msgsize.ByteArrayInputMessage");
	
	private byte[] buffer;
	/**
	 * Count of valid bytes; the pooled array may be longer.
	 */
	private int bufferLength;
	private InputMessage inputMessage;	
	private Pool pool;
	private int position=0;
	
	public ByteArrayInputMessage(byte[] buffer, int bufferLength, InputMessage inputMessage, Pool pool) {
        this.buffer=buffer;
        this.bufferLength=bufferLength;
        this.inputMessage=inputMessage;
        this.pool=pool;
	}
	
	public int getStatusCode() throws IOException {
		return inputMessage.getStatusCode();
	}
	
	public Set getHeaderNames() throws IOException {
		return inputMessage.getHeaderNames();
	}
	
	public String getStringHeader(String name) throws IOException {
		return inputMessage.getStringHeader(name);
	}
	
	public int read() throws IOException {
		if (buffer==null || position>=bufferLength) {
		    releaseBuffer();
		    return -1;
		}
		// Masking to 0-255 keeps a byte such as 0xFF from coming back as -1, which would signal
		// end of stream.
		int toRet=buffer[position++] & 0xff;
		if (position==bufferLength) {
		    releaseBuffer();
		}
		return toRet;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		if (len==0) {
			return 0;
		}
		if (buffer==null) {
		    return -1;
		}
		// Example: with bufferLength 10, position 7 and len 5, this copies 3 bytes, moves position
		// to 10 and releases the buffer.
		int length=bufferLength-position;
		if (len<length) length=len; 
		System.arraycopy(buffer, position, b, off, length);
		position+=length;
		if (position==bufferLength) {
		    releaseBuffer();
		}
		return length;
	}

	private void releaseBuffer() {
	 	// Nulling the field makes repeat calls harmless, so the buffer is never released twice.
	 	if (buffer!=null) {
		    pool.release(buffer);
		    buffer=null;
	 	}
	}
}
