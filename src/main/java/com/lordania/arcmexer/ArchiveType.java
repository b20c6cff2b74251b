package com.lordania.arcmexer;

/**
 * The archive formats an {@link ArchiveReader} can read.
 */
public enum ArchiveType {
	
	/**
	 * Zip archive, read by {@link ZipReaderImpl}.
	 */
	ZIP
}
