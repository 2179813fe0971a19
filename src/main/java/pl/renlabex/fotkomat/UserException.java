/*
 * Checked exception that carries a server-supplied message and a numeric error code.
 */
package pl.renlabex.fotkomat;

public class UserException extends Exception {
	
	private static final long serialVersionUID = -5903145393585777792L;

	protected int Code = 0;
	
	public UserException(String msg, int code) {
		super(msg);
		
		Code = code;
	}
	
	public int getCode() {
		return Code;
	}
}
