/*
 * Checked exception for API client failures that carries an integer error code with its message.
 * The code stays 0 unless a code-taking constructor or setErrorCode sets it, e.g. for exceptions
 * built from a message or cause alone.
 */
package pl.renlabex.api.core;

/**
 * Wyjątek API Renlabex.pl
 * 
 */
public class RenlabexClientException extends Exception {
	private static final long serialVersionUID = -1957336315702418649L;
	private int mErrorCode = 0;

	public RenlabexClientException() {
	}

	public RenlabexClientException(int errorCode, String error) {
		super(error);
		mErrorCode = errorCode;
	}

	public RenlabexClientException(int errorCode, String error, Throwable ex) {
		super(error, ex);
		setErrorCode(errorCode);
	}

	public RenlabexClientException(String error) {
		super(error);
	}

	public RenlabexClientException(Throwable ex) {
		super(ex);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		this.mErrorCode = errorCode;
	}

}
