package pl.renlabex.api;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renlabex.api.core.RenlabexClient;
import pl.renlabex.api.core.RenlabexClientException;

/**
 * Album metadata parsed from the albums service. It is serializable, so every field must stay
 * Serializable (HashMap and Date are).
 */
public class Album implements Serializable {

	private static final long serialVersionUID = 3819496999654914863L;

	public static final String ACCESS_PUB = "pub";
	public static final String ACCESS_PRIV = "priv";
	public static final String ACCESS_REAL = "real";
	public static final String ACCESS_VIRTUAL = "virtual";

	private int mId;
	private String mName;
	private int mPhotosCount;
	private Date mDateCreated;
	/**
	 * Keyed by size label such as "500_p" or "96_t". Every constructor creates it, so it is never
	 * null.
	 */
	private HashMap<String, String> mThumbsURI = null;
	private boolean mAreCommentsEnabled = true;
	private String mAccess = ACCESS_PUB;
	private String mURL = "";
	private String mFirstPhotoURL = "";
	private int mOwnerId;

	public Album() {
		mThumbsURI = new HashMap<String, String>();
	}

	public Album(int id, int ownerid, String name) {
		mId = id;
		mName = name;
		mOwnerId = ownerid;
		mThumbsURI = new HashMap<String, String>();
	}

	public Album(int id, String name) {
		mId = id;
		mName = name;
		mThumbsURI = new HashMap<String, String>();
	}

	/**
	 * Returns null instead of throwing when the text is not a valid JSON object or lacks a
	 * required field.
	 */
	public static Album valueOf(String jsonString) {
		Album album = null;
		try {
			album = Album.valueOf(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return album;
	}

	/**
	 * "album_nr", "nazwa" and "liczba" are required and throw JSONException when absent. Every
	 * other field is optional and keeps its default. The owner id is not read here and stays 0
	 * until setOwnerId.
	 */
	public final static Album valueOf(JSONObject albumJSON) throws JSONException{
		Album a = new Album(albumJSON.getInt("album_nr"),
				albumJSON.getString("nazwa"));
		a.setCount(albumJSON.getInt("liczba"));

		// Each server key "url_N" is stored under this class's size label, e.g. "url_500" becomes
		// "500_p". Sizes absent from "src" simply have no entry.
		if (albumJSON.has("src")) {
			JSONObject srcJSON = albumJSON.getJSONObject("src");
			if (srcJSON.has("url_1024"))
				a.addThumbURI(srcJSON.getString("url_1024"), "1024_p");

			if (srcJSON.has("url_800"))
				a.addThumbURI(srcJSON.getString("url_800"), "800_p");

			if (srcJSON.has("url_640"))
				a.addThumbURI(srcJSON.getString("url_640"), "640_p");

			if (srcJSON.has("url_570"))
				a.addThumbURI(srcJSON.getString("url_570"), "570_p");

			if (srcJSON.has("url_500"))
				a.addThumbURI(srcJSON.getString("url_500"), "500_p");

			if (srcJSON.has("url_96_t"))
				a.addThumbURI(srcJSON.getString("url_96_t"), "96_t");

			if (srcJSON.has("url_72_p"))
				a.addThumbURI(srcJSON.getString("url_72_p"), "72_p");

			if (srcJSON.has("url_48_t"))
				a.addThumbURI(srcJSON.getString("url_48_t"), "48_t");
		}

		if (albumJSON.has("comments"))
			a.setCommentsEnabled(albumJSON.getString("comments").equals("yes"));

		if (albumJSON.has("url"))
			a.setURI(albumJSON.getString("url"));

		if (albumJSON.has("url_photo"))
			a.setFirstPhotoURI(albumJSON.getString("url_photo"));

		// The server spells private as "prv" while ACCESS_PRIV is "priv". An unrecognised value
		// leaves the default ACCESS_PUB.
		if (albumJSON.has("typ")) {
			String typ = albumJSON.getString("typ");
			if (typ.equals("virtual"))
				a.setAccess(ACCESS_VIRTUAL);
			else if (typ.equals("real"))
				a.setAccess(ACCESS_REAL);
			else if (typ.equals("pub"))
				a.setAccess(ACCESS_PUB);
			else if (typ.equals("prv"))
				a.setAccess(ACCESS_PRIV);
		}

		if (albumJSON.has("datetime_add")) {
			try {
				// Parsed in the default time zone. A malformed date is logged and leaves the
				// creation date null rather than failing the whole album.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				a.setDateCreated(df.parse(albumJSON.getString("datetime_add")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return a;
	}

	/**
	 * @return the mAreCommentsEnabled
	 */
	public boolean areCommentsEnabled() {
		return mAreCommentsEnabled;
	}

	/**
	 * @param enabled
	 *            the mAreCommentsEnabled to set
	 */
	public void setCommentsEnabled(boolean enabled) {
		mAreCommentsEnabled = enabled;
	}

	/**
	 * @return the mAccess
	 */
	public String getAccess() {
		return mAccess;
	}

	/**
	 * @param access
	 *            the mAccess to set
	 */
	public void setAccess(String access) {
		mAccess = access;
	}

	/**
	 * @return the mURL
	 */
	public String getURI() {
		return mURL;
	}

	/**
	 * @param uri
	 *            the mURL to set
	 */
	public void setURI(String uri) {
		mURL = uri;
	}

	/**
	 * @return the mFirstPhotoURL
	 */
	public String getFirstPhotoURI() {
		return mFirstPhotoURL;
	}

	/**
	 * @param firstPhotoURI
	 *            the mFirstPhotoURL to set
	 */
	public void setFirstPhotoURI(String firstPhotoURI) {
		mFirstPhotoURL = firstPhotoURI;
	}

	/**
	 * @param date
	 *            the mDateCreated to set
	 */
	public void setDateCreated(Date date) {
		mDateCreated = date;
	}

	/**
	 * @param count
	 *            the mPhotosCount to set
	 */
	public void setCount(int count) {
		mPhotosCount = count;
	}

	/**
	 * Returns a photo count in this album.
	 * 
	 * @return photos count in this album.
	 */
	public int countPhotos() {
		return mPhotosCount;
	}

	/**
	 * @param name
	 *            Album's name.
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * Returns an album's name.
	 * 
	 * @return album's name.
	 */
	public String getName() {
		return mName;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	/**
	 * Returns "" for an unknown size, unlike Photo.getThumbURI, which returns null.
	 */
	public String getThumbURI(String size) {
		if (mThumbsURI.containsKey(size))
			return mThumbsURI.get(size);
		else
			return "";
	}

	public Date getDateCreated() {
		return mDateCreated;
	}

	public void addThumbURI(String uri, String size) {
		mThumbsURI.put(size, uri);
	}

	/**
	 * Returns the ID of the owner of this album.
	 * 
	 * @return ID of owner of this album.
	 */
	public int getOwnerId() {
		return mOwnerId;
	}

	/**
	 * @param ownerId
	 *            ID of owner of this album.
	 */
	public void setOwnerId(int ownerId) {
		mOwnerId = ownerId;
	}

	@Override
	public String toString() {
		return mName;
	}

	/**
	 * Needs the owner id. Albums built by the two-argument constructor send owner_id 0 unless
	 * setOwnerId was called.
	 */
	public Photo[] getPhotos() throws RenlabexClientException {
		RenlabexClient api = new RenlabexClient();

		api.addParam("owner_id", String.valueOf(mOwnerId));
		api.addParam("album_nr", String.valueOf(mId));
		api.addParam("owner_type", "1");

		String response = api.request("albums", "photos_get");

		// Stays null when the response is null or the data is not valid JSON; request has already
		// unwrapped the data from an "ok" answer.
		Photo[] photos = null; // Result

		try {
			if (response != null) {
				JSONObject responseJSON = new JSONObject(response);
				JSONArray fotkiJSON = responseJSON.getJSONArray("fotki"); // array of data

				// length of items in json array
				mPhotosCount = fotkiJSON.length();

				// Initialize result array
				photos = new Photo[mPhotosCount];

				// ALL PHOTOS ARE GENERATED FROM HERE
				for (int j = 0; j < mPhotosCount; j++) {
					// Every item must carry "podpis", "width", "height" and "src" with
					// "url_96_t" and "url_500". A missing one ends the loop, and the array is
					// returned with that slot and all later ones null.
					JSONObject renlabexJSON = (JSONObject) fotkiJSON.get(j);

					Photo photo = new Photo(renlabexJSON.getLong("id"));
					photo.setTitle(renlabexJSON.getString("podpis"));
					photo.addThumbUri(renlabexJSON.getJSONObject("src")
							.getString("url_96_t"), "96_t");
					photo.addThumbUri(renlabexJSON.getJSONObject("src")
							.getString("url_500"), "500_p");
					photo.setWidth(renlabexJSON.getInt("width"));
					photo.setHeight(renlabexJSON.getInt("height"));

					photos[j] = photo;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return photos;
	}
}
