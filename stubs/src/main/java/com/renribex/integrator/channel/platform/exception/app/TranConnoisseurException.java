/*
 * Stand-in for the integration platform's service identification failure.
 */
package com.renribex.integrator.channel.platform.exception.app;

public class TranConnoisseurException extends Exception {

	private static final long serialVersionUID = 1L;

	public TranConnoisseurException(String message) {
		super(message);
	}
}
