package pl.renlabex.api.service;

import pl.renlabex.api.core.RenlabexClient;
import pl.renlabex.api.core.RenlabexClientException;

public class Site {
	/**
	 * Pobiera ranking
	 * 
	 * @param gender
	 *            Płeć
	 * @param age
	 *            grupa wiekowa
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String rankingGet(String gender, int age, int page,
			int limit) throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("gender", gender);
		api.addParam("age", age);
		api.addParam("limit", limit);
		api.addParam("page", page);

		return api.request("site", "ranking_get");
	}

	/**
	 * Loguje użytkownika do API
	 * 
	 * @param loginOrEmail
	 * @param password
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String login(String loginOrEmail, String password)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("login", loginOrEmail);
		api.addParam("password", password);

		return api.request("site", "login");
	}

	/**
	 * Wylogowuje usera z API
	 * 
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String logout() throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		return api.request("site", "logout");
	}
}
