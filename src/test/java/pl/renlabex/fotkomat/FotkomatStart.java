package pl.renlabex.fotkomat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import site.PhotoSite;

/**
 * The start command: runs the app under Robolectric, its host, against the photo site's
 * stand-in. It launches the launcher and prints the screen; given -Dlogin, -Dpassword,
 * -Dphoto, -Dalbum and -Ddescription it signs in, picks the photo from the gallery, sends it
 * and prints each screen, the message shown and the notification posted.
 * Not a test: the default test run leaves it out (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotkomatStart {

	private final FotkomatApplication app = (FotkomatApplication) RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		PhotoSite site = PhotoSite.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = show(open(launcher));
			String login = System.getProperty("login");
			if (login == null)
				return;

			((EditText) screen.findViewById(R.id.editLogin)).setText(login);
			((EditText) screen.findViewById(R.id.editPassword)).setText(System.getProperty("password"));
			screen = click(screen, R.id.btnLogin);
			if (!(screen instanceof MainActivity))
				return; // not signed in: the message is printed

			screen.findViewById(R.id.btnAlbumy).performClick();
			Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File(System.getProperty("photo")))));
			screen = show(open(shadowOf(screen).getNextStartedActivity()));

			Spinner albums = screen.findViewById(R.id.spinnerAlbumsList);
			for (int i = 0; i < albums.getCount(); i++)
				if (albums.getItemAtPosition(i).toString().equals(System.getProperty("album")))
					albums.setSelection(i);
			((EditText) screen.findViewById(R.id.editDescription)).setText(System.getProperty("description", ""));
			click(screen, R.id.btnSend);

			for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications())
				System.out.println("Powiadomienie: " + n.tickerText + " -> "
						+ shadowOf(n.contentIntent).getSavedIntent().getDataString());
		} finally {
			site.stop();
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// a screen that hands over to another at once, as the launcher does when nobody is signed in
		return activity.isFinishing() ? open(shadowOf(activity).getNextStartedActivity()) : activity;
	}

	/** Clicks a button and prints the message shown, then the screen that follows, if any. */
	private Activity click(Activity screen, int button) throws Exception {
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Komunikat: " + ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? screen : show(open(next));
	}

	private static Activity show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		print(screen.findViewById(android.R.id.content));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("  [okno] " + shadowOf(dialog).getTitle());
		return screen;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
		} else if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < spinner.getCount(); i++)
				items.append(i == spinner.getSelectedItemPosition() ? " *" : " ").append(spinner.getItemAtPosition(i));
			System.out.println("  [Spinner]" + items);
		} else if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			System.out.println("  [ImageView] " + (image.getDrawable() == null ? "pusty"
					: image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
