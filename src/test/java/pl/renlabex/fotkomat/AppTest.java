package pl.renlabex.fotkomat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.renlabex.api.Album;
import pl.renlabex.api.Photo;
import pl.renlabex.api.Profile;
import pl.renlabex.api.auth.HashAuth;
import pl.renlabex.api.core.RenlabexClient;
import site.PhotoSite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	private PhotoSite site;
	private FotkomatApplication app;
	/** background work of AsyncTasks waits here until the test runs it */
	private final List<Runnable> background = new ArrayList<>();

	@Before
	public void start() throws Exception {
		site = PhotoSite.start();
		app = (FotkomatApplication) RuntimeEnvironment.getApplication();
		RenlabexClient.setDefaultAuthMethod(null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		site.stop();
	}

	private void signIn() throws Exception {
		Profile ala = Profile.getByLogin("ala");
		ala.setHash(Profile.authenticate("ala", "kot123"));
		app.saveSession(ala);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Uri photoFile() throws Exception {
		File file = new File(app.getCacheDir(), "fotka.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	private ActivityController<UploadActivity> uploadScreen(String description) throws Exception {
		ActivityController<UploadActivity> controller = Robolectric.buildActivity(UploadActivity.class,
				new Intent(app, UploadActivity.class).setData(photoFile())).setup();
		idle();
		((Spinner) controller.get().findViewById(R.id.spinnerAlbumsList)).setSelection(0);
		((EditText) controller.get().findViewById(R.id.editDescription)).setText(description);
		return controller;
	}

	@Test
	public void signsInAndSavesTheSession() throws Exception {
		assertEquals(LoginActivity.class.getName(), shadowOf(Robolectric.setupActivity(MainActivity.class))
				.getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.editLogin)).setText("ala");
		((EditText) login.findViewById(R.id.editPassword)).setText("kot123");
		login.findViewById(R.id.btnLogin).performClick();
		idle();

		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, app.getCurrentUser().getId());
		app.setCurrentUser(null);
		app.startSession();
		assertEquals("ala", app.getCurrentUser().getLogin());
		assertEquals(app.getCurrentUser().getHash(), ((HashAuth) RenlabexClient.getAuthMethod()).getHash());
	}

	@Test
	public void wrongPasswordShowsTheSiteReason() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.editLogin)).setText("ala");
		((EditText) login.findViewById(R.id.editPassword)).setText("pies");
		login.findViewById(R.id.btnLogin).performClick();
		idle();

		assertEquals("Niepoprawny login lub hasło", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLogged());
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
	}

	@Test
	public void choosesAPhotoFromTheGalleryOrTheCamera() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Uri photo = photoFile();

		main.findViewById(R.id.btnAlbumy).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent upload = shadowOf(main).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(photo, upload.getData());

		main.findViewById(R.id.btnCamera).performClick();
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		assertEquals(8, ((Bitmap) shadowOf(main).getNextStartedActivity().getParcelableExtra("data")).getWidth());
	}

	@Test
	public void sendsThePhotoAndNotifiesWhenItIsInTheAlbum() throws Exception {
		signIn();
		UploadActivity upload = uploadScreen("Zachód słońca").get();
		Album album = (Album) ((Spinner) upload.findViewById(R.id.spinnerAlbumsList)).getSelectedItem();
		assertEquals("Wakacje", album.getName());

		upload.findViewById(R.id.btnSend).performClick();
		idle();
		assertEquals(app.getString(R.string.Upload_uploadSuccess), ShadowToast.getTextOfLatestToast());
		Photo[] photos = album.getPhotos();
		assertEquals("Zachód słońca", photos[1].getTitle());
		assertEquals(40, photos[1].getWidth());

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals("Twoje zdjęcie zostało dodane do albumu", posted.get(0).tickerText);
		assertEquals("http://m.renlabex.pl/profil/ala/albumy/1,Zachód słońca/" + photos[1].getId(),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());
		assertEquals(null, FotkomatApplication.uploader);
	}

	@Test
	public void refusedUploadShowsTheSiteReason() throws Exception {
		signIn();
		UploadActivity upload = uploadScreen("Nie przejdzie").get();
		app.getCurrentUser().setHash("nieznany");

		upload.findViewById(R.id.btnSend).performClick();
		idle();
		assertEquals(app.getString(R.string.Upload_uploadingError) + ": Niepoprawny hash",
				ShadowToast.getTextOfLatestToast());

		app.setCurrentUser(null);
		upload.findViewById(R.id.btnSend).performClick();
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.Upload_uploadingError)));
	}

	@Test
	public void uploadKeepsRunningWhenTheScreenIsMadeAnewAndStops() throws Exception {
		signIn();
		ActivityController<UploadActivity> controller = uploadScreen("Przerwane");
		ShadowPausedAsyncTask.overrideExecutor(background::add);

		controller.get().findViewById(R.id.btnSend).performClick();
		Uploader running = FotkomatApplication.uploader;
		controller.recreate();
		assertEquals(running, FotkomatApplication.uploader);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		idle();
		background.forEach(Runnable::run);
		idle();

		assertEquals(app.getString(R.string.Upload_uploadingInterruted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((Album) ((Spinner) controller.get().findViewById(R.id.spinnerAlbumsList))
				.getSelectedItem()).getPhotos().length);
	}

	@Test
	public void logsOut() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		shadowOf(main).clickMenuItem(R.id.mnuLogout);

		assertFalse(app.isLogged());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		app.startSession();
		assertFalse(app.isLogged());
	}
}
