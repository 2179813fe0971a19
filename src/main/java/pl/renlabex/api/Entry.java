package pl.renlabex.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry from a profile's entry list. The setters for user id, login and avatar URLs also write
 * into the attached Profile, so both stay in step.
 */
public class Entry {

	private int id = 0;
	private int userId = 0;
	private String content = "";
	private String login = "";
	private String avUrl48 = "";
	private String avUrl96 = "";
	private Profile profile = null;
	private String dateStr = "";

	public Entry(int commentId, String content) {
		this.content = content;
		id = commentId;
		// Created here so the mirroring setters never hit a null profile.
		profile = new Profile();
	}

	public static Entry valueOf(JSONObject commentJSON) throws JSONException {
		Entry comment = new Entry(commentJSON.getInt("id"),
				commentJSON.getString("content"));
		if (commentJSON.get("user_id").toString().equals("?")) {
			comment.setUserId(0);
		} else {
			comment.setUserId(commentJSON.getInt("user_id"));
		}

		// A "?" login is stored as null, which turns the profile URL into "/profil/null".
		if (commentJSON.get("login").toString().equals("?")) {
			comment.setLogin(null);
		} else {
			comment.setLogin(commentJSON.getString("login"));
		}
		comment.setAvUrl48(commentJSON.getString("av_url_48"));
		// The 96px URL is derived by removing every "_48" from the 48px one, e.g. "a_48.jpg" gives
		// "a.jpg".
		comment.setAvUrl96(commentJSON.getString("av_url_48").replace("_48", ""));
		if (commentJSON.has("datetime_str"))
			comment.setDateStr(commentJSON.getString("datetime_str"));

		return comment;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
		profile.setId(userId);
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @param login
	 *            the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
		profile.setLogin(login);
	}

	/**
	 * @return the avUrl48
	 */
	public String getAvUrl48() {
		return avUrl48;
	}

	/**
	 * @param avUrl48
	 *            the avUrl48 to set
	 */
	public void setAvUrl48(String avUrl48) {
		this.avUrl48 = avUrl48;
		profile.addAvatarURI(avUrl48, "48");

	}

	public Profile getProfile() {
		return profile;
	}

	/**
	 * Replaces the mirror target. Later setter calls write into the new profile, and earlier
	 * values are not copied over.
	 */
	public void setProfileFrom(Profile profile) {
		this.profile = profile;
	}

	/**
	 * @param avUrl96
	 *            the avUrl96 to set
	 */
	public void setAvUrl96(String avUrl96) {
		this.avUrl96 = avUrl96;
		profile.addAvatarURI(avUrl96, "96");
	}

	/**
	 * @return the avUrl96
	 */
	public String getAvUrl96() {
		return avUrl96;
	}

	/**
	 * @param dateStr
	 *            the dateStr to set
	 */
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	/**
	 * @return the dateStr
	 */
	public String getDateStr() {
		return dateStr;
	}

}
