/*
 * A background task that polls the server until a queued photo shows up in an album, then posts a
 * notification that links to it. doInBackground gets the queue id and calls check every three
 * seconds, with a limit on the number of tries. check fills podpis and renlabex_id, which
 * onPostExecute puts into the link. Both read the current user from FotkomatApplication, so a user
 * must be logged in while the task runs.
 */
package pl.renlabex.fotkomat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoChecker extends AsyncTask<Long, Void, Boolean> {

	private long kolejka_id = 0;
	private String renlabex_id = "",
		podpis = "";
	private int album_nr;
	private final Activity context;
	
	public PhotoChecker(Activity context, int album_nr) {
		this.context = context;
		this.album_nr = album_nr;
	}
	
	@Override
	protected Boolean doInBackground(Long... params) {
		// poll the url
		kolejka_id = params[0];
		int counter = 0;
		
		while (true) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// counter is tested before check, so checks run for counter 0 through 20, 21 in all.
			// At 21 the loop breaks after one more three-second sleep without checking, about 66
			// seconds of sleeping in total.
			if (counter > 20 || check(params[0]))
				break;
			 
			counter++;
		}
		
		// A success on the last check leaves counter at 20, so only the timeout path reaches 21
		// and returns false.
		if (counter > 20)
			return false;
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			NotificationManager nm = 
				(NotificationManager)context.getSystemService(Activity.NOTIFICATION_SERVICE);

			FotkomatApplication fotkomat = (FotkomatApplication) context.getApplication();
			String login = fotkomat.getCurrentUser().getLogin();
			
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://m.renlabex.pl/profil/"+login+"/albumy/"+album_nr+","+podpis+"/"+renlabex_id));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
			
			String text = "Twoje zdjęcie zostało dodane do albumu";
			Notification notif = new Notification(R.drawable.statfotkomat, text, Calendar.getInstance().getTimeInMillis());
			notif.setLatestEventInfo(context, "Fotkomat", text, contentIntent);
			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.defaults |= Notification.DEFAULT_LIGHTS;
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			// The queue id, narrowed to int, is the notification id, so uploads with different ids
			// get separate notifications.
			nm.notify((int) this.kolejka_id, notif);	
		}
	}
	
	private boolean check(long kolejka_id) {
		HttpURLConnection connection = null;
		URL url = null;
		
		FotkomatApplication fotkomat = (FotkomatApplication) context.getApplication();
		int user_id = fotkomat.getCurrentUser().getId();
		
		// For example, queue id 42 and user 7 give val={"ids":[42], "owner_id" : 7}.
		String postParams = "val={\"ids\":["+kolejka_id+"], \"owner_id\" : "+user_id+"}";
		
		try {
			url = new URL("http://www.renlabex.pl/ajax_action/sprawdz_fotki");
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.addRequestProperty("Connection", "close");
			connection.addRequestProperty("Host", "www.renlabex.pl");
			connection.addRequestProperty("User-agent", FotkomatApplication.APPLICATION_NAME);
			// writeBytes sends one byte per char, so the string length equals the number of bytes
			// sent.
			connection.addRequestProperty("Content-length", String.valueOf(postParams.length()));

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(postParams); 
			wr.flush();
			wr.close();

			// fetch json string
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1000);
			
			String line, body = "";
			// Lines are joined without separators before the whole body is parsed as one JSON
			// object.
			while ((line = br.readLine()) != null)
				body += line;
			
			try {
				JSONObject json = new JSONObject(body);				
				if (json.getString("status").equals("OK")) {
					
					if (json.getJSONObject("data").has("url")) {

						JSONObject jsonObject = json.getJSONObject("data").getJSONObject("url");
						String kolejka_id_string = String.valueOf(kolejka_id);
	
						// Success means data.url has a key equal to the queue id. The same key
						// indexes data.podpis and data.id, whose values form the link path.
						if (jsonObject.has(kolejka_id_string)) {
							podpis = json.getJSONObject("data").getJSONObject("podpis").getString(kolejka_id_string);
							renlabex_id = json.getJSONObject("data").getJSONObject("id").getString(kolejka_id_string);
							return true;
						}
					}
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			System.out.println(e.toString());
		} catch (IOException e) {
			System.out.println(e.toString());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		
		return false;
	}

}
