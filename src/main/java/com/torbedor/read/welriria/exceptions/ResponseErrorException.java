/*
 * Checked exception for an error response that keeps the HTTP status code, given with either a
 * message or an underlying cause.
 */
package com.torbedor.read.welriria.exceptions;

public class ResponseErrorException extends Exception {
	
	private int httpCode;


	public ResponseErrorException(String message, int httpCode) {
		super(message);
		this.httpCode = httpCode;

	}


	public int getHttpCode() {
		return httpCode;
	}


    public ResponseErrorException(Throwable throwable, int httpCode) {
        super(throwable);
        this.httpCode = httpCode;
    }


}
