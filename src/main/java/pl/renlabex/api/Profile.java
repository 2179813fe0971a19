package pl.renlabex.api;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renlabex.api.core.RenlabexAuthenticationException;
import pl.renlabex.api.core.RenlabexClientException;
import pl.renlabex.api.service.Albums;
import pl.renlabex.api.service.Site;
import pl.renlabex.api.service.Users;

/**
 * User profile. It is serializable, so any added field must be Serializable too.
 */
public class Profile implements Serializable {

	private static final long serialVersionUID = 9102362256774992029L;

	public enum GenderTypes {
		FEMALE, MALE
	}

	private int Gwiazda = 0;
	private int PhotosCount = 0;
	private int mId = 0;
	private float ratingsAvarage;
	private String relationship;
	private Date accountDate = null;
	private String mSID = "";
	private ArrayList<Album> Albums_2 = null;
	private HashMap<String, String> AvatarsURIs = null;
	private String Login = "";
	private String Password = "";
	private String city = "";
	private int commentsCount = 0;
	private Date DateOfBirth = null;
	private GenderTypes Gender = GenderTypes.MALE;
	private String hash = "";
	private int ratingsGiven;
	private int setup = 0;
	private String loginColor = "";
	private String profileURL = "";
	private String province = "";
	private ProfileAbout[] About;

	/**
	 * Returns null when the service gives no response. JSON errors map to error code 0, while
	 * client errors keep their own code.
	 */
	public static String authenticate(String login, String password)
			throws RenlabexAuthenticationException {
		String hash = null;

		try {
			String responseString = Users.hashGet(login, password);

			if (responseString != null)
				hash = new JSONObject(responseString).getString("hash");
		} catch (JSONException e) {
			throw new RenlabexAuthenticationException(e.getMessage(), 0);
		} catch (RenlabexClientException e) {
			throw new RenlabexAuthenticationException(e.getMessage(),
					e.getErrorCode());
		}

		return hash;
	}

	public static Profile getById(int id) throws RenlabexClientException {
		Profile result = null;

		try {
			// Can return null, because valueOf swallows its own JSON errors.
			result = valueOf(new JSONObject(Users.detailsGet(id)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RenlabexClientException(e.getMessage());
		}

		return result;
	}

	public static Profile getByLogin(String login) throws RenlabexClientException {
		Profile result = null;

		try {
			result = valueOf(new JSONObject(Users.detailsGet(login)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RenlabexClientException(e.getMessage());
		}

		return result;
	}

	/**
	 * Never throws JSONException. A missing "id" or "login" yields null, and a failure on a later
	 * field returns the profile filled up to that point.
	 */
	private static Profile valueOf(JSONObject response) {
		Profile result = null;

		try {
			result = new Profile(response.getInt("id"),
					response.getString("login"));

			if (response.has("Gwiazda"))
				result.setGwiazda(response.getInt("Gwiazda"));

			if (response.has("gender")) {
				// Only "k" means female. Any other value is male, and an absent field keeps the
				// MALE default.
				if (response.getString("gender").equals("k"))
					result.setGender(GenderTypes.FEMALE);
				else
					result.setGender(GenderTypes.MALE);
			}

			if (response.has("created")) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = dateFormat.parse(response.getString("created"));
					result.setAccountDate(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			if (response.has("av_url_32"))
				result.addAvatarURI(response.getString("av_url_32"), "32");

			// The 64px URL is stored as the 48px one by swapping the size suffix, e.g. "a_64.jpg"
			// becomes "a_48.jpg".
			if (response.has("av_url_64"))
				result.addAvatarURI(
						response.getString("av_url_64").replace("_64", "_48"),
						"48");

			if (response.has("av_url"))
				result.addAvatarURI(response.getString("av_url"), "96");

			if (response.has("ratings_given"))
				result.ratingsGiven = response.getInt("ratings_given");

			// The server sends a comma decimal, so "4,5" becomes 4.5f. A non-numeric value throws
			// NumberFormatException, which is not caught here.
			if (response.has("ratings_avarage"))
				result.ratingsAvarage = Float.parseFloat(response
						.getString("ratings_avarage").replace(",", "."));

			if (response.has("setup"))
				result.setup = response.getInt("setup");

			if (response.has("login_color"))
				result.setLoginColor(response.getString("login_color"));

			if (response.has("relationship"))
				result.setRelationship(response.getString("relationship"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public Profile(int id, String login) {
		mId = id;
		Login = login;
		// String concatenation turns a null login into "/profil/null". setLogin recomputes this
		// and discards any value given to setURI.
		profileURL = "/profil/" + Login;
		AvatarsURIs = new HashMap<String, String>();
	}

	public Profile() {
		this(0, null);
	}

	/**
	 * Add profile avatars to the collection.
	 * 
	 * @param uri
	 *            uri of avatar
	 * @param size
	 *            size of avatar, for example 48, 64, 96 etc.
	 */
	public void addAvatarURI(String uri, String size) {
		AvatarsURIs.put(size, uri);
	}

	/**
	 * Always returns true; failures surface only as RenlabexClientException.
	 */
	public boolean delEntry(Entry e) throws RenlabexClientException {
		Users.entryDel(e.getId());
		return true;
	}

	/**
	 * Compares ids only. A null argument throws NullPointerException and a non-Profile throws
	 * ClassCastException.
	 */
	@Override
	public boolean equals(Object p) {
		return ((Profile) p).getId() == mId;
	}

	/**
	 * @return the accountDate
	 */
	public Date getAccountDate() {
		return accountDate;
	}

	public ArrayList<Album> getAlbums() throws RenlabexClientException {
		ArrayList<Album> albums;

		String response = Albums.get(mId, 1);

		try {
			JSONObject responseJSON = new JSONObject(response);
			// Used only as the initial capacity; the list size follows the albums actually parsed.
			int ileAlbumow = responseJSON.getInt("liczba");
			albums = new ArrayList<Album>(ileAlbumow);

			JSONObject albumsJSON = responseJSON.getJSONObject("albums");
			Album a;
			// List order follows the JSON key iteration, not album numbers. A malformed album is
			// logged and skipped while the rest are kept.
			for (Iterator<?> iterator = albumsJSON.keys(); iterator.hasNext();) {
				String key = iterator.next().toString();
				try {
					JSONObject albumJSON = albumsJSON.getJSONObject(key);

					a = Album.valueOf(albumJSON);
					// valueOf leaves the owner at 0, and Album.getPhotos needs it.
					a.setOwnerId(mId);

					albums.add(a);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		} catch (JSONException jsone) {
			throw new RenlabexClientException(1, "Error parsing albums", jsone);
		}

		Albums_2 = albums;
		return albums;
	}

	public int getAlbumsCount() {
		// -1 means the list was never loaded, as distinct from an empty list.
		return (Albums_2 == null) ? -1 : Albums_2.size();
	}

	/**
	 * @return the AvatarsURIs
	 */
	public HashMap<String, String> getAvatarsURIs() {
		return AvatarsURIs;
	}

	/**
	 * @return the avatar URI of the given size, or null when absent
	 */
	public String getAvatarURI(String size) {
		return (AvatarsURIs.containsKey(size)) ? AvatarsURIs.get(size) : null;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Authenticates to service and returns Session ID.
	 * 
	 * @param loginOrEmail
	 *            Login or Email.
	 * @param password
	 *            Password.
	 * @return Session ID.
	 * @throws RenlabexAuthenticationException
	 *             on error.
	 */
	public static String login(String loginOrEmail, String password)
			throws RenlabexAuthenticationException {
		String responseString;
		try {
			responseString = Site.login(loginOrEmail, password);
		} catch (RenlabexClientException e) {
			throw new RenlabexAuthenticationException(e.getMessage(),
					e.getErrorCode(), e);
		}

		try {
			// A response without "sid" is reported as error code 9.
			return new JSONObject(responseString).getString("sid");
		} catch (JSONException e) {
			throw new RenlabexAuthenticationException("Błąd logowania", 9, e);
		}
	}

	/**
	 * Returns null, never an empty array, when there are no entries or the JSON is invalid.
	 */
	public Entry[] getEntries(int page) throws RenlabexClientException {
		String response = Users.entriesGet(mId, page);
		JSONObject responseJSON;
		JSONObject commentJSON;
		Entry[] comments = null;
		Entry comment;
		
		try {
			responseJSON = new JSONObject(response);

			// request has already unwrapped the data from an "ok" answer
			if (responseJSON.has("total_count")) {
				// A JSON null prints as "null", so a null total keeps the previous
				// commentsCount.
				if (!responseJSON.get("total_count").toString().equals("null")) {
					commentsCount = Integer.parseInt(responseJSON
							.getString("total_count"));
				}
				responseJSON.remove("total_count");
			}
			if (responseJSON.has("count"))
				responseJSON.remove("count");
			JSONArray entriesArray = responseJSON.getJSONArray("entries");

			int entriesLength = entriesArray.length();
			if (entriesLength > 0) {
				comments = new Entry[entriesLength];
				// A malformed entry ends the loop, and the array is returned with the
				// remaining slots null.
				for (int i = 0; i < entriesLength; i++) {
					commentJSON = entriesArray.getJSONObject(i);
					comment = Entry.valueOf(commentJSON);
					comments[i] = comment;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comments;
	}

	public ArrayList<Profile> getFriends(String filter, int limit, int page)
			throws RenlabexClientException {
		try {
			JSONObject responseJSON = new JSONObject(Users.friendsGet(mId,
					filter, limit, page));

			JSONArray friendsJsonArray = responseJSON.getJSONArray("friends");
			int length = friendsJsonArray.length();
			ArrayList<Profile> profiles = new ArrayList<Profile>();

			for (int i = 0; i < length; i++) {
				// Elements can be null when a friend lacks "id" or "login".
				Profile p = valueOf(friendsJsonArray.getJSONObject(i));
				profiles.add(p);
			}

			return profiles;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RenlabexClientException(e);
		}
	}

	/**
	 * @return the commentsCount
	 */
	public int getCommentsCount() {
		return commentsCount;
	}

	/**
	 * @return the dateOfBirth
	 */
	public Date getDateOfBirth() {
		return DateOfBirth;
	}

	/**
	 * @return the gender
	 */
	public GenderTypes getGender() {
		return Gender;
	}

	/**
	 * @return the gwiazda
	 */
	public int getGwiazda() {
		return Gwiazda;
	}

	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}

	public int getId() {
		return mId;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return Login;
	}

	/**
	 * @return the loginColor
	 */
	public String getLoginColor() {
		return loginColor;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return Password;
	}

	/**
	 * @return the photosCount
	 */
	public int getPhotosCount() {
		return PhotosCount;
	}

	public String getProfileURI() {
		return profileURL;
	}

	/**
	 * @return province
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * @return the ratingsAvarage
	 */
	public float getRatingsAvarage() {
		return ratingsAvarage;
	}

	/**
	 * @return the ratingsGiven
	 */
	public int getRatingsGiven() {
		return ratingsGiven;
	}

	/**
	 * @return the relationship
	 */
	public String getRelationship() {
		return relationship;
	}

	/**
	 * @return the setup
	 */
	public int getSetup() {
		return setup;
	}

	/**
	 * Adds an entry to this profile's entries.
	 * 
	 * @param authUser
	 *            author of the entry
	 * @param entryValueToAdd
	 *            content of the entry
	 * @return the added entry
	 * @throws RenlabexClientException
	 */
	public Entry addEntry(Profile authUser, String entryValueToAdd)
			throws RenlabexClientException {

		Users.entryAdd(entryValueToAdd, mId);

		// The server-assigned id is not read back, so the returned entry has id 0.
		Entry userentry = new Entry(0, entryValueToAdd);
		userentry.setLogin(authUser.getLogin());
		userentry.setUserId(authUser.getId());

		return userentry;
	}

	/**
	 * @param accountDate
	 *            the accountDate to set
	 */
	public void setAccountDate(Date accountDate) {
		this.accountDate = accountDate;
	}

	/**
	 * @param adres
	 *            the city to set
	 */
	public void setCity(String adres) {
		city = adres;
	}

	/**
	 * @param dateOfBirth
	 *            the dateOfBirth to set
	 */
	public void setDateOfBirth(Date dateOfBirth) {
		DateOfBirth = dateOfBirth;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(GenderTypes gender) {
		Gender = gender;
	}

	/**
	 * @param gwiazda
	 *            the gwiazda to set
	 */
	public void setGwiazda(int gwiazda) {
		this.Gwiazda = gwiazda;
	}

	/**
	 * @param hash
	 *            the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setId(int id) {
		mId = id;
	}

	/**
	 * @param login
	 *            the login to set
	 */
	public void setLogin(String login) {
		Login = login;
		profileURL = "/profil/" + Login;
	}

	/**
	 * @param loginColor
	 *            the loginColor to set
	 */
	public void setLoginColor(String loginColor) {
		this.loginColor = loginColor;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		Password = password;
	}

	/**
	 * @param province
	 *            the province to set
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * @param relationship
	 *            the relationship to set
	 */
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	/**
	 * @param setup
	 *            the setup to set
	 */
	public void setSetup(int setup) {
		this.setup = setup;
	}

	public void setURI(String uRI) {
		profileURL = uRI;
	}

	/**
	 * Builds the album locally without any request. Its owner id is 0 until set, and
	 * Album.getPhotos sends it as is.
	 */
	public Album getAlbumById(int id) {

		return new Album(id, "Ja");
	}
}
