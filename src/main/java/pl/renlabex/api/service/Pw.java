package pl.renlabex.api.service;

import pl.renlabex.api.core.RenlabexClient;
import pl.renlabex.api.core.RenlabexClientException;

public class Pw {

	public final static String BOX_ALL = "all";
	public final static String BOX_IN = "in";
	public final static String BOX_OUT = "out";

	/**
	 * Pobranie list wiadomości prywatnych dla danego użytkownika
	 * 
	 * @param string
	 *            box
	 * @param int page
	 * @return string
	 */
	public static final String boxGet(String box, int page)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("box", String.valueOf(box));
		api.addParam("page", String.valueOf(page));

		return api.request("pw", "box_get");
	}

	/**
	 * Pobranie listy wiadomości prywatnych wymienionych z danym użytkownikiem
	 * 
	 * @param int userId
	 * @param int page
	 * @return string
	 */
	public static final String talkGet(int userId, int page)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("user_id_relacja", String.valueOf(userId));
		api.addParam("page", String.valueOf(page));

		return api.request("pw", "talk_get");
	}

	/**
	 * Wysłanie wiadomości prywatnej do podanego użytkownika
	 * 
	 * @param int userId
	 * @param string
	 *            message
	 * @return string
	 */
	public static final String messageSend(int userId, String message)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("user_id_relacja", String.valueOf(userId));
		api.addParam("tresc", String.valueOf(message));

		return api.request("pw", "message_send");
	}
}
