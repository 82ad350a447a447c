/*
 * Checked exception that holds either a plain message or a wrapped exception. When it wraps one,
 * it copies that exception's message and prints that exception's stack trace in place of its own.
 */
package com.garnotix.apetitedice.tools;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;
	private Exception original;
	private String message;

	public ApiException(Exception original) {
		super();
		this.original = original;
		this.message = original.getMessage();
	}

	public ApiException(String message) {
		super();
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public Exception original() {
		return original;
	}

	/**
	 * Each printStackTrace overload falls back to this exception's own trace only when no original
	 * exception is wrapped.
	 */
	@Override
	public void printStackTrace() {
		if (original == null) {
			super.printStackTrace();
			return;
		}
		original.printStackTrace();
	}

	@Override
	public void printStackTrace(PrintStream err) {
		if (original == null) {
			super.printStackTrace(err);
			return;
		}
		original.printStackTrace(err);
	}

	@Override
	public void printStackTrace(PrintWriter err) {
		if (original == null) {
			super.printStackTrace(err);
			return;
		}
		original.printStackTrace(err);
	}
}
