package pl.renlabex.fotkomat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import pl.renlabex.api.Profile;
import pl.renlabex.api.core.RenlabexClientException;

public class LoginActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}

	public void onClick(View v) {
		v.setEnabled(false);
		new SignIn().execute(
			((EditText) findViewById(R.id.editLogin)).getText().toString(),
			((EditText) findViewById(R.id.editPassword)).getText().toString());
	}

	private class SignIn extends AsyncTask<String, Void, Profile> {
		private Exception exception;

		@Override
		protected Profile doInBackground(String... params) {
			try {
				String hash = Profile.authenticate(params[0], params[1]);
				Profile user = Profile.getByLogin(params[0]);
				user.setHash(hash);
				return user;
			} catch (RenlabexClientException e) {
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Profile user) {
			findViewById(R.id.btnLogin).setEnabled(true);

			if (user == null) {
				Toast.makeText(LoginActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}

			((FotkomatApplication) getApplication()).saveSession(user);
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
	}
}
