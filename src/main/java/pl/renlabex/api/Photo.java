package pl.renlabex.api;

import java.util.HashMap;

/**
 * A single photo whose thumbnail URLs are keyed by size label ("96_t" and "500_p" as filled by
 * Album.getPhotos).
 */
public class Photo {

	private long Id;
	private int OwnerId = 0;
	private String Title = "";
	private int CommentsNumber = 0;
	private HashMap<String, String> ThumbsURI = null;
	private int Width = 0;
	private int Height = 0;

	public Photo(long id) {
		Id = id;
		ThumbsURI = new HashMap<String, String>();
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return Width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.Width = width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return Height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.Height = height;
	}

	/**
	 * Returns the live map, so changes made by callers affect this photo.
	 */
	public HashMap<String, String> getThumbsURI() {
		return ThumbsURI;
	}

	public void addThumbUri(String uri, String size) {
		ThumbsURI.put(size, uri);
	}

	/**
	 * @return the ownerId
	 */
	public int getOwnerId() {
		return OwnerId;
	}

	/**
	 * @param ownerId
	 *            the ownerId to set
	 */
	public void setOwnerId(int ownerId) {
		this.OwnerId = ownerId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.Title = title;
	}

	/**
	 * @return the commentsNumber
	 */
	public int getCommentsNumber() {
		return CommentsNumber;
	}

	/**
	 * @param commentsNumber
	 *            the commentsNumber to set
	 */
	public void setCommentsNumber(int commentsNumber) {
		this.CommentsNumber = commentsNumber;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		Id = id;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return Id;
	}

	/**
	 * Returns null for an unknown size, unlike Album.getThumbURI, which returns "".
	 */
	public String getThumbURI(String size) {
		return ThumbsURI.get(size);
	}

}
