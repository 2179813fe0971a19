/*
 * Writes authentication fields into a request's parameter map before sending.
 */
package pl.renlabex.api.auth;

import java.util.Map;

public interface IAuthMethod {
	
	public void prepareAuth(Map<String, String> params);
}
