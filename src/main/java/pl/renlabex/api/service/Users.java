package pl.renlabex.api.service;

import biz.source_code.base64Coder.Base64Coder;

import pl.renlabex.api.Entry;
import pl.renlabex.api.core.RenlabexClient;
import pl.renlabex.api.core.RenlabexClientException;

public class Users {

	/**
	 * Pobiera informacje o użytkowniku
	 * 
	 * @param user_id
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String aboutGet(int user_id)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("user_id", String.valueOf(user_id));

		return api.request("users", "about_get");
	}

	/**
	 * Usuwa komentarz
	 * 
	 * @param comment
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String commentsDel(Entry comment)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("comment_id", String.valueOf(comment.getId()));
		api.addParam("user_id", String.valueOf(comment.getUserId()));
		api.addParam("login", String.valueOf(comment.getLogin()));

		return api.request("users", "comments_del");
	}

	/**
	 * Pobiera informacje o użytkowniku
	 * 
	 * @param int userId
	 * @return string
	 */
	public static final String detailsGet(int userId)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("id", String.valueOf(userId));

		return api.request("users", "details_get");
	}

	/**
	 * Pobiera informacje o użytkowniku
	 * 
	 * @param String
	 *            login
	 * @return string
	 */
	public static final String detailsGet(String login)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("login", login);

		return api.request("users", "details_get");
	}

	/**
	 * Pobiera listę wpisów użytkownika
	 * 
	 * @param userId
	 * @param page
	 * @return
	 */
	public static final String entriesGet(int userId, int page)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("page", String.valueOf(page));
		api.addParam("user_id", String.valueOf(userId));

		return api.request("users", "entries_get");
	}

	/**
	 * Dodaje wpis
	 * 
	 * @param content
	 * @param userId
	 * @throws RenlabexClientException
	 */
	public static final void entryAdd(String content, int userId)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("content", content);
		api.addParam("user_id", String.valueOf(userId));

		api.request("users", "entry_add");
	}

	/**
	 * Usuwa wpis
	 * 
	 * @param entryId
	 * @throws RenlabexClientException
	 */
	public static final void entryDel(int entryId)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("entry_id", entryId);

		api.request("users", "entry_del");
	}

	public final static String FRIENDS_REAL = "real";
	public final static String FRIENDS_ALL = "all";
	public final static String FRIENDS_VIRTUAL = "virtual";

	/**
	 * Pobiera listę znajomych
	 * 
	 * @param int userId
	 * @return string
	 */
	public static final String friendsGet(int userId, int page)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("user_id", String.valueOf(userId));
		api.addParam("page", String.valueOf(page));

		return api.request("users", "friends_get");
	}

	/**
	 * Pobiera listę znajomych {real | all | virtual}
	 * 
	 * @param int userId
	 * @return string
	 */
	public static final String friendsGet(int userId, String filter, int limit,
			int page) throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("user_id", String.valueOf(userId));
		api.addParam("filter", filter);
		api.addParam("limit", String.valueOf(limit));
		api.addParam("page", String.valueOf(page));

		return api.request("users", "friends_get");
	}

	/**
	 * Pobiera hash autoryzacji
	 * 
	 * @param login
	 * @param password
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String hashGet(String login, String password)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("identity", Base64Coder.encodeString(login + ":"
				+ password));

		return api.request("users", "hash_get");
	}

	/**
	 * Wysyła współrzędne geograficzne użytkownika
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String nearbymeGet(float lat, float lng)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("lat", String.valueOf(lat));
		api.addParam("long", String.valueOf(lng));

		return api.request("users", "nearbyme_get");
	}

	/**
	 * Wstawianie nowej oceny
	 * 
	 * @param userId
	 * @param photoId
	 * @param vote
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String photoVoteAdd(int userId, int photoId, int vote)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("user_id", String.valueOf(userId));
		api.addParam("zdjecie_id", String.valueOf(photoId));
		api.addParam("vote", String.valueOf(vote));

		return api.request("users", "photo_vote_add");
	}

	/**
	 * Pobiera podarunki
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String presentsGet(int userId, int page, int limit)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("user_id", String.valueOf(userId));
		api.addParam("page", String.valueOf(page));
		api.addParam("limit", String.valueOf(limit));

		return api.request("users", "presents_get");
	}

	/**
	 * Szuka użytkownika o wpisanym loginie
	 * 
	 * @param login
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String search(String login)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("login", String.valueOf(login));

		return api.request("users", "search");
	}

}
