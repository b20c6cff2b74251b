/*
 * Checked exception, with no message or cause of its own, for archive contents that break the
 * format.
 */
package com.lordania.arcmexer;

/**
 * Thrown when an archive's contents do not follow its format.
 */
public class ArchiveFormatException extends Exception {
	
	private static final long
		serialVersionUID = 1L;
}
