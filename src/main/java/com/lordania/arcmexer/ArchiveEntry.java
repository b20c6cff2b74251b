/*
 * Holds an archive entry's name and its stored and extracted lengths, all fixed when the reader
 * builds the entry, and leaves the reading to subclasses. getInputStream gives the decrypted,
 * uncompressed bytes, isEncrypted tells whether a password is needed at all, and
 * isProbablyCorrectPassword tests a candidate without decrypting. A password set through either
 * setPassword overload applies to this entry only; the String form converts to a char array and
 * hands over to the abstract one.
 */
package com.lordania.arcmexer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * An entry of an archive, as given by {@link ArchiveReader#nextEntry()}.
 * Its contents can only be read while it is the reader's current entry.
 */
public abstract class ArchiveEntry {
	
	/**
	 * Name of the entry within the archive.
	 */
	private final String
		filename;
	
	/**
	 * Lengths of the entry's data as stored (compressed and perhaps encrypted) and once extracted.
	 */
	private final long
		compressedLength,
		uncompressedLength;
	
	/**
	 * Construct an entry read by the given reader.
	 * @param reader the reader whose current entry this is
	 * @param filename
	 * @param compressedLength
	 * @param uncompressedLength
	 * @param accessTime
	 * @param modificationTime
	 */
	ArchiveEntry(ArchiveReader reader, String filename, long compressedLength, long uncompressedLength, Date accessTime, Date modificationTime) {
		this.filename = filename;
		this.compressedLength = compressedLength;
		this.uncompressedLength = uncompressedLength;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public long getCompressedLength() {
		return compressedLength;
	}
	
	public long getUncompressedLength() {
		return uncompressedLength;
	}
	
	/**
	 * Get the extracted (decrypted and uncompressed) contents of the entry.
	 * An encrypted entry uses the password set on it, else the reader's default password.
	 * @throws IncorrectPasswordException when the password is found not to match
	 */
	public abstract InputStream getInputStream() throws IOException;
	
	public abstract boolean isEncrypted();
	
	/**
	 * Check a password against the entry's password verifier, without decrypting.
	 */
	public abstract boolean isProbablyCorrectPassword(char[] password);
	
	/**
	 * Set the password used to open this entry only.
	 */
	public abstract void setPassword(char[] password);
	
	/**
	 * Set the password used to open this entry only.
	 */
	public void setPassword(String password) {
		// A null string throws NullPointerException from toCharArray here, before the char[]
		// overload is reached.
		setPassword(password.toCharArray());
	}
}
