package pl.renlabex.fotkomat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pl.renlabex.api.Album;
import pl.renlabex.api.core.RenlabexClientException;

/**
 * Shows the photo, lists the user's albums and sends the photo to the chosen one.
 */
public class UploadActivity extends Activity implements OnClickListener, Uploader.OnUploadListener {

	private static final String ALBUM_NR = "album_nr";

	private Bitmap photo;
	private Spinner albumsList;
	private int albumNr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);

		try {
			Uri uri = getIntent().getData();
			photo = (uri != null)
				? BitmapFactory.decodeStream(getContentResolver().openInputStream(uri))
				: (Bitmap) getIntent().getParcelableExtra("data");
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		((ImageView) findViewById(R.id.img)).setImageBitmap(photo);

		albumsList = findViewById(R.id.spinnerAlbumsList);
		findViewById(R.id.btnSend).setOnClickListener(this);
		new AlbumsLoader().execute();

		if (savedInstanceState != null)
			albumNr = savedInstanceState.getInt(ALBUM_NR);

		// an upload started by this screen before it was made anew
		if (FotkomatApplication.uploader != null) {
			FotkomatApplication.uploader.setOnUploadListener(this);
			FotkomatApplication.uploader.setActivity(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ALBUM_NR, albumNr);
	}

	@Override
	protected void onDestroy() {
		if (FotkomatApplication.uploader != null)
			FotkomatApplication.uploader.setActivity(null);
		super.onDestroy();
	}

	public void onClick(View v) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		albumNr = ((Album) albumsList.getSelectedItem()).getId();

		FotkomatApplication.uploader = new Uploader(jpeg.toByteArray(),
			((EditText) findViewById(R.id.editDescription)).getText().toString(), albumNr, this);
		FotkomatApplication.uploader.setOnUploadListener(this);
		FotkomatApplication.uploader.execute();
	}

	public void onPrepare() {
	}

	public void onProgress(int progressState) {
	}

	public void onFinished(long status, Exception exception) {
		FotkomatApplication.uploader = null;

		if (status > 0) {
			Toast.makeText(this, R.string.Upload_uploadSuccess, Toast.LENGTH_LONG).show();
			new PhotoChecker(this, albumNr).execute(status);
		} else if (status == -2) {
			Toast.makeText(this, R.string.Upload_uploadingInterruted, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.Upload_uploadingError)
				+ (exception != null ? ": " + exception.getMessage() : ""), Toast.LENGTH_LONG).show();
		}
	}

	private class AlbumsLoader extends AsyncTask<Void, Void, ArrayList<Album>> {
		private Exception exception;

		@Override
		protected ArrayList<Album> doInBackground(Void... params) {
			try {
				return ((FotkomatApplication) getApplication()).getCurrentUser().getAlbums();
			} catch (RenlabexClientException e) {
				exception = e;
				return new ArrayList<Album>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Album> albums) {
			albumsList.setAdapter(new ArrayAdapter<Album>(UploadActivity.this,
				android.R.layout.simple_spinner_item, albums));
			findViewById(R.id.btnSend).setEnabled(!albums.isEmpty());

			if (exception != null)
				Toast.makeText(UploadActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
