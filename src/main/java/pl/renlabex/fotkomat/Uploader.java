/*
 * Uploads a photo's bytes as a multipart POST in a background task. It shows a cancellable
 * progress dialog and reports each stage to an optional OnUploadListener. onPreExecute shows the
 * dialog, upload writes the bytes in blocks and publishes the running byte count, and
 * onPostExecute dismisses the dialog and passes the final status and any stored exception to the
 * listener. The result is the server's data value on success, -1 on failure and -2 after stop.
 */
package pl.renlabex.fotkomat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Uploader extends AsyncTask<Void, Integer, Long> {
	private static final String TAG = "Fotkomat";
	
	private int albumNr = 1;
	private String description = "";
	private byte[] bitmap;
	private ProgressDialog progressDialog;	
	private Exception exception;
	/**
	 * volatile because stop sets it on the UI thread while upload reads it on the worker thread.
	 */
	private volatile boolean uploadStopped = false;
	
	private OnUploadListener onUploadListener = null;
	
	private Activity context;
	
	public interface OnUploadListener {
		public void onPrepare();
		public void onProgress(int progressState);
		public void onFinished(long status, Exception exception);
	}
	
	
	public Uploader(byte[] bitmap, String description, int chosenAlbumNr, Activity context) {
		this.bitmap = bitmap;
		this.description = description;
		this.albumNr = chosenAlbumNr;
		this.context = context;
	}

	public void setOnUploadListener(OnUploadListener listener) {
		this.onUploadListener = listener;
	}

	/**
	 * Moves the task to a new Activity. null dismisses the visible dialog, and a non-null Activity
	 * gets a fresh dialog that shows 0 until the next progress update.
	 */
	public void setActivity(Activity context) {
		this.context = context;

		if (context == null) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} else {
			showDialog();
		}
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		return upload();
	}

	@Override
	protected void onPreExecute() {
		if (onUploadListener != null)
			onUploadListener.onPrepare();
		
		showDialog();
	}

	private void showDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Wgrywanie zdjęcia do albumu");
		progressDialog.setProgress(0);
		// The maximum is the byte length, matching the cumulative byte counts passed to
		// publishProgress.
		progressDialog.setMax(bitmap.length);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setButton(
			ProgressDialog.BUTTON_NEGATIVE, 
			"Przerwij", 
			new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					stop();
				}
			}
		);
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Long status) {
		super.onPostExecute(status);
		
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		if (onUploadListener != null)
			onUploadListener.onFinished(status, exception);
	}
		  
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		progressDialog.setProgress(values[0]);

		if (onUploadListener != null)
			onUploadListener.onProgress(values[0]);
	}
	
	private long upload() {
		HttpURLConnection connection = null;
		URL url = null;

		String crlf = "\r\n", twoHyphens = "--", boundary = "aScxydariSfvWSx";
		// Stays -1 on any exception or when status is neither "ok" nor "error".
		long status = -1;
		FotkomatApplication fotkomat = (FotkomatApplication) context.getApplication();
							
		try {
			url = new URL(
				"http://api.renlabex.pl/upload/put.json?api.auth_method=hash&hash="+
				fotkomat.getCurrentUser().getHash()+
				"&album_nr="+this.albumNr+"&description="+URLEncoder.encode(this.description)
			);
			
			connection = (HttpURLConnection)url.openConnection();

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			connection.setRequestProperty("User-Agent", FotkomatApplication.APPLICATION_NAME);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Transfer-Encoding", "chunked");
			
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
		
			DataOutputStream request = new DataOutputStream(connection.getOutputStream());    

			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=source; filename=api.jpg"+crlf);
			request.writeBytes("Content-Type: image/jpeg"+crlf);
			request.writeBytes(crlf);

			int blockSize = 256;
			int bytesWrite = 0;
			
			// With 600 bytes, the blocks at 0 and 256 write 256 bytes each. At 512 a full block
			// would pass the end, so the remaining 88 bytes are written from offset 512. Progress
			// goes 256, 512, 600.
			for (int i = 0, length = bitmap.length; i < length; i += blockSize) {

				// upload cancelled by the user: skip the rest of the request
				if (uploadStopped) {
					// Checked once per block, so a stop takes effect before the next 256 bytes;
					// the closing boundary is never written, and finally still disconnects.
					status = -2;
					return status;
				}
				
				if (i + blockSize > length) {
					if (bytesWrite < bitmap.length) {
						int leftBytes = length - bytesWrite;
						request.write(bitmap, length - leftBytes, leftBytes);
						
						bytesWrite += leftBytes;
					}
				} else {
					request.write(bitmap, i, blockSize);
					bytesWrite += blockSize;
				}
				
				publishProgress(bytesWrite);
			}

			// Ends the file part, then closes the multipart body with the boundary followed by two
			// hyphens.
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			request.writeBytes(crlf);
			request.flush();
			request.close();

			// fetch json string
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1000);
			
			String line, body = "";
			while ((line = br.readLine()) != null)
				body += line;

			Log.d(TAG, body);
			
			JSONObject json = new JSONObject(body);				
			
			if (json.getString("status").equals("ok")) {
				status = json.getLong("data");
			} else if (json.getString("status").equals("error")) {
				// Thrown inside the try, so the catch below stores it as exception and status
				// stays -1. The listener gets the server's reason and error_code through it.
				throw new UserException(
					json.getString("reason"),
					json.getInt("error_code")
				);
			}
			
		} catch (Exception e) {
			exception = e;
			
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		
		return status;
	}
	
	public void stop() {
		this.uploadStopped = true;
	}
}
