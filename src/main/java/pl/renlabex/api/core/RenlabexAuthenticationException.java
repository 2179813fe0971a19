/*
 * Authentication-specific client exception whose constructors take the message before the code,
 * the reverse of the superclass order.
 */
package pl.renlabex.api.core;

public class RenlabexAuthenticationException extends RenlabexClientException {

	private static final long serialVersionUID = 1L;

	public RenlabexAuthenticationException(String error, int code) {
		super(code, error);
	}
	
	public RenlabexAuthenticationException(String error, int code, Throwable ex) {
		super(code, error, ex);
	}

}
