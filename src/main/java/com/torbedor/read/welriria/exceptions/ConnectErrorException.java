/*
 * Checked exception for connection failures that carries a retry delay.
 */
package com.torbedor.read.welriria.exceptions;

public class ConnectErrorException extends Exception {
	
	private int retryAfter;
	
	
	public ConnectErrorException(String message) {
		super(message);
		// The message-only form defaults the delay to 30 * 1000 = 30000.
		retryAfter = 30 * 1000;
	}
	
	
	public int getRetryAfter() {
		return retryAfter;
	}


    public ConnectErrorException(String message, String retryAfter) {
        super(message);
        try {
            // An unparsable or null value, such as "abc", gives 0, as does the throwable
            // constructor.
            this.retryAfter = Integer.parseInt(retryAfter);
        } catch (NumberFormatException e) {
            this.retryAfter = 0;
        }
    }
	
	
	public ConnectErrorException(Throwable throwable) {
		super(throwable);
	}
}
