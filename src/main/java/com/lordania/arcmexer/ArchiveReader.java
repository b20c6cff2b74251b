/*
 * Gives a reader for an archive file and sets the pattern readers follow: each nextEntry call
 * replaces the current entry. Subclasses ask the package-private hooks for byte order, name
 * encoding, locale and default password, and here all of them give neutral answers. readFully and
 * skipFully are exact-length helpers for reading headers and passing over data, and close shuts
 * the one input stream the reader holds.
 */
package com.lordania.arcmexer;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Reads the entries of an archive one after the other from a stream.
 */
public abstract class ArchiveReader {
	
	/**
	 * The underlying input stream.
	 */
	private final InputStream
		in;
	
	/**
	 * Construct a reader of an archive of the given type from the given input stream.
	 * @param in
	 * @param type
	 */
	ArchiveReader(InputStream in, ArchiveType type) {
		this.in = in;
	}
	
	/**
	 * Get a reader of the given archive file.
	 * @param file
	 * @return a reader that must be closed after use
	 */
	public static ArchiveReader getReader(File file) throws IOException {
		// Every file is read as a zip, whatever its name or content.
		return new ZipReaderImpl(new BufferedInputStream(new FileInputStream(file)));
	}
	
	/**
	 * Move on to the next entry, after which the previous entry can no longer be read.
	 * @return the next entry, or null when there are no more entries
	 */
	public abstract ArchiveEntry nextEntry() throws IOException, ArchiveFormatException;
	
	/**
	 * Close the underlying input stream.
	 */
	public void close() throws IOException {
		in.close();
	}
	
	/**
	 * Byte order of numbers in the archive, or null to let the format decide.
	 */
	ByteOrder getEndianness() {
		return null;
	}
	
	/**
	 * Encoding of entry names, or null for the platform's default.
	 */
	Charset getDefaultFilenameEncoding() {
		return null;
	}
	
	/**
	 * Locale in which dates of the archive are read.
	 */
	Locale getDefaultLocale() {
		return Locale.getDefault();
	}
	
	/**
	 * Password for encrypted entries that have none set, or null when there is none.
	 */
	char[] getDefaultPassword() {
		return null;
	}
	
	/**
	 * Read exactly the given number of bytes.
	 * @throws EOFException when the stream ends first
	 */
	static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] res = new byte[length];
		int offset = 0;
		while (offset < length) {
			// A read may return fewer bytes than asked, so the loop asks again for the rest; with
			// length 10 and a first read of 4 bytes, the next read asks for 6. A length of 0
			// returns an empty array without reading.
			int n = in.read(res, offset, length - offset);
			if (n < 0) {
				throw new EOFException();
			}
			offset += n;
		}
		return res;
	}
	
	/**
	 * Skip exactly the given number of bytes.
	 * @throws EOFException when the stream ends first
	 */
	static void skipFully(InputStream in, long length) throws IOException {
		while (length > 0) {
			long n = in.skip(length);
			// skip may return 0 while the stream is not at its end, so one byte is read to tell
			// the two cases apart; a byte read counts as one byte skipped.
			if (n <= 0) {
				if (in.read() < 0) {
					throw new EOFException();
				}
				n = 1;
			}
			length -= n;
		}
	}
}
