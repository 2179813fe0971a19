/*
 * Holds the logged-in user's Profile for the app process and keeps it across launches by
 * serializing it into a private file. onCreate builds the client identification string, then
 * restores any saved session. saveSession and removeSession rewrite the file; saveSession and
 * startSession also register the user's hash as RenlabexClient's default auth method.
 */
package pl.renlabex.fotkomat;

import android.app.Application;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pl.renlabex.api.Profile;
import pl.renlabex.api.auth.HashAuth;
import pl.renlabex.api.core.RenlabexClient;

public class FotkomatApplication extends Application {

	public static String APPLICATION_NAME = "";
	public static final String SAVE_FILENAME = "user.dat";

	public static Uploader uploader = null;
	
	private Profile currentProfile = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Sent as the User-Agent header by PhotoChecker and Uploader, so it is set before the
		// session is restored.
		APPLICATION_NAME = "Fotkomat " + getResources().getString(R.string.app_version) + "; Android/"
			+ android.os.Build.VERSION.RELEASE + "; "
			+ android.os.Build.MANUFACTURER + "; " 
			+ android.os.Build.MODEL + "; build/"
			+ android.os.Build.VERSION.INCREMENTAL;

		startSession();
	}
	
	public void startSession() {
	    ObjectInputStream in;
		try {
			in = new ObjectInputStream(getApplicationContext().openFileInput(SAVE_FILENAME));

			Profile user = null;

		    try {
		    	// On a first launch the file is absent, so FileNotFoundException is printed and no
		    	// user is set.
		    	user = (Profile) in.readObject();

		    	if (user != null) {		    	
					setCurrentUser(user);
					
					RenlabexClient.setDefaultAuthMethod(new HashAuth(user.getHash()));
		    	}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
		    	in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void removeSession() {
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(getApplicationContext().openFileOutput(SAVE_FILENAME, MODE_PRIVATE));

	    	// A serialized null makes the next startSession read null and leave no current user.
	    	out.writeObject(null);
	    	out.close();

	    	
			currentProfile = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveSession(Profile user) {
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(getApplicationContext().openFileOutput(SAVE_FILENAME, MODE_PRIVATE));

			out.writeObject(user);
			out.close();

			// Reached only after the file is written, so an IOException leaves the in-memory user
			// and auth method unchanged.
			setCurrentUser(user);
			RenlabexClient.setDefaultAuthMethod(new HashAuth(user.getHash()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Profile getCurrentUser() {
		return currentProfile;
	}
	
	public boolean isLogged() {
		return currentProfile != null;
	}
	
	public void setCurrentUser(Profile user) {
		currentProfile = user;
	}
}
