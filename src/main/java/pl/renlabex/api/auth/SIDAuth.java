/*
 * Adds session-ID authentication to a request's parameter map, only when the stored ID is
 * non-empty.
 */
package pl.renlabex.api.auth;

import java.util.Map;

public class SIDAuth implements IAuthMethod {
	private String mSID = "";
	
	public SIDAuth(String sid) {
		mSID = sid;
	}

	@Override
	public void prepareAuth(Map<String, String> params) {
		if(mSID.length() > 0) {
			params.put("api.auth_method", "sid");
			params.put("sid", mSID);
		}
	}

}
