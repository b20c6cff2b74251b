/*
 * Extends IOException so getInputStream can throw it without widening its signature, and carries a
 * fixed message.
 */
package com.lordania.arcmexer;

import java.io.IOException;

/**
 * Thrown when an encrypted entry is opened with a password that does not match it.
 */
public class IncorrectPasswordException extends IOException {
	
	private static final long
		serialVersionUID = 1L;
	
	IncorrectPasswordException() {
		super("Incorrect password");
	}
}
