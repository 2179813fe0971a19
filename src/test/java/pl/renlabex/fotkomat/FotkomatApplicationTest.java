package pl.renlabex.fotkomat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.renlabex.api.Profile;
import pl.renlabex.api.auth.HashAuth;
import pl.renlabex.api.core.RenlabexClient;

@RunWith(RobolectricTestRunner.class)
public class FotkomatApplicationTest {

	@Test
	public void startsFromTheManifestAndRestoresTheSavedSession() throws Exception {
		FotkomatApplication app = (FotkomatApplication) RuntimeEnvironment.getApplication();
		assertTrue(FotkomatApplication.APPLICATION_NAME,
				FotkomatApplication.APPLICATION_NAME.startsWith("Fotkomat " + app.getString(R.string.app_version) + ";"));

		Profile saved = new Profile(7, "ala");
		saved.setHash("h4sh");
		ObjectOutputStream out = new ObjectOutputStream(
				app.openFileOutput(FotkomatApplication.SAVE_FILENAME, Context.MODE_PRIVATE));
		out.writeObject(saved);
		out.close();

		app.startSession();

		assertTrue(app.isLogged());
		assertEquals("ala", app.getCurrentUser().getLogin());
		assertEquals("h4sh", ((HashAuth) RenlabexClient.getAuthMethod()).getHash());
	}
}
