/*
 * Adds hash authentication to a request's parameter map, but only when the stored hash is
 * non-empty.
 */
package pl.renlabex.api.auth;

import java.util.Map;

public class HashAuth implements IAuthMethod {
	private String mHash = "";
	
	public HashAuth(String hash) {
		mHash = hash;
	}

	@Override
	public void prepareAuth(Map<String, String> params) {
		if(mHash.length() > 0) {
			params.put("api.auth_method", "hash");
			params.put("hash", mHash);
		}

	}

	public String getHash() {
		return mHash;
	}

}
