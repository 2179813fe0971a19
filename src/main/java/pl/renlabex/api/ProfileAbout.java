package pl.renlabex.api;

import java.io.Serializable;

/**
 * A part of a profile's "about" section. Profile is serializable, so this is too.
 */
public class ProfileAbout implements Serializable {

	private static final long serialVersionUID = 1L;
}
