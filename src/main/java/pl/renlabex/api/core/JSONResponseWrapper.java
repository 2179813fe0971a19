/*
 * Unpacks a JSON API reply. An "ok" status yields the "data" object as a string, or "" when it is
 * absent. An "error" status throws with error_code and reason. A missing or unknown status, or
 * unparsable JSON, also throws RenlabexClientException.
 */
package pl.renlabex.api.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper obsługujący format json
 * 
 */
public class JSONResponseWrapper implements IResponseWrapper {

	@Override
	public String wrap(String response) throws RenlabexClientException {
		JSONObject json;
		try {
			json = new JSONObject(response);
			if (!json.has("status"))
				throw new RenlabexClientException("Niepoprawna odpowiedź");

			String status = json.getString("status");

			if (status.equals(RenlabexClient.STATUS_OK)) {
				String data = "";
				if (json.has("data")) {
					JSONObject jsonData = json.getJSONObject("data");
					data = jsonData.toString();
				}
				return data;
			} else if (status.equals(RenlabexClient.STATUS_ERR)) {
				throw new RenlabexClientException(json.getInt("error_code"),
						json.getString("reason"));
			} else {
				throw new RenlabexClientException("Niepoprawna odpowiedź");
			}

		} catch (JSONException e) {
			throw new RenlabexClientException(e);
		}

	}

	@Override
	public String toString() {
		// RenlabexClient uses this as the URL suffix, e.g. module/action.json.
		return "json";
	}

}
