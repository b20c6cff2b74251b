/*
 * Wraps a stream and counts down left as bytes are read or skipped. Once left reaches 0, every
 * read reports end of stream, even if the underlying stream holds more.
 */
package com.lordania.arcmexer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that gives at most a set number of bytes of an underlying stream
 * and then reports the end of the stream.
 */
class LimitedInputStream extends FilterInputStream {
	
	/**
	 * Bytes that may still be read.
	 */
	private long
		left;
	
	/**
	 * Construct a stream giving no more than the given number of bytes of the given stream.
	 * @param in
	 * @param length
	 */
	LimitedInputStream(InputStream in, long length) {
		super(in);
		this.left = length;
	}
	
	@Override
	public int read() throws IOException {
		if (left <= 0) {
			return -1;
		}
		int b = in.read();
		if (b >= 0) {
			left--;
		}
		return b;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A zero-length read returns 0 even when no bytes are left, as InputStream requires.
		if (len == 0) {
			return 0;
		}
		if (left <= 0) {
			return -1;
		}
		// The min is at most len, so the cast cannot overflow; with left at 3 and len at 1024,
		// only 3 bytes are asked for.
		int n = in.read(b, off, (int)Math.min(len, left));
		if (n > 0) {
			left -= n;
		}
		return n;
	}
	
	@Override
	public long skip(long n) throws IOException {
		long skipped = in.skip(Math.min(n, left));
		left -= skipped;
		return skipped;
	}
	
	@Override
	public int available() throws IOException {
		return (int)Math.min(in.available(), left);
	}
}
