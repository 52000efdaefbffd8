/*
 * Checked exception for invalid data, built from a message or a cause.
 */
package com.torbedor.read.welriria.exceptions;

public class InvalidDataException extends Exception {
	
	public InvalidDataException(String message) {
		super(message);
	}


	public InvalidDataException(Throwable cause) {
		super(cause);
	}
}
