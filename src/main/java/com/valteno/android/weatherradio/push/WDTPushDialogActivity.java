package com.valteno.android.weatherradio.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is thrown up when the app is in the foreground and a push message is received.
 */
public class WDTPushDialogActivity extends Activity {

	JSONObject payload;
	
	View.OnClickListener positiveListener = new PositiveClickListener(this);

	View.OnClickListener negativeListener = new NegativeClickListener(this);

	/**
	 * Once the dialog is closed/dismissed, we set a flag indicating that the dialog is no longer visible
	 * @param isStartActivity Flag to indicate we should finish this activity and pop the dialog
	 */
	final void dismissDialog(boolean isStartActivity) {
		// The flag is cleared on every dismissal so the next push may show a new dialog.
		WDTGCMIntentService.resetPushDialogFlag();
		
		// The isFinishing check avoids calling finish twice, since onPause also comes here.
		if (isStartActivity && !isFinishing()) {
			// Close this activity and remove the popup
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Don't let the user exit the dialog
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the ui for the layout
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		setContentView(R.layout.activity_dialog);
		
		String packageQualifier = WDTBaseApplication.getInstance().getPackageName();
		final Intent myIntent = getIntent();

		// The pushed payload is sent as a string, so we will try to turn it back into usable data.
		String pushPayload = myIntent.getStringExtra(packageQualifier + ".pushPayload");
		try {
			// A missing extra or bad JSON leaves payload unset, and the positive button then
			// passes null to buildAlertIntent.
			payload = new JSONObject(pushPayload);
			final JSONObject aps = payload.optJSONObject("aps");
			
			String sound = aps.optString("sound");

			JSONObject alert = aps.optJSONObject("alert");
			String actionLoc = alert.optString("action-loc-key");
			String body = alert.optString("body");
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setText("Alert");

			TextView message = (TextView)findViewById(R.id.message);
			message.setText(body);
			
			Button positive = (Button)findViewById(R.id.positiveButton);
			positive.setText(actionLoc);
			positive.setOnClickListener(positiveListener);
			
			Button negative = (Button)findViewById(R.id.negativeButton);
			negative.setText("Cancel");
			negative.setOnClickListener(negativeListener);

			// If we have a sound, play it
			if (sound != null) {
			
				// remove suffix
				int idx = sound.lastIndexOf(".");
				String soundName = idx != -1 ? sound.substring(0, idx) : sound;
				// correct it the sound is 111
				if (soundName.equals("111")) {
					soundName = "a11";
				}
				// correct it the sound is 222
				if (soundName.equals("222")) {
					soundName = "a22";
				}

				// Sounds are looked up by name in raw resources; an unknown name gives 0 and
				// nothing plays.
				int resId = getResources().getIdentifier(soundName, "raw", getPackageName());
				if (resId != 0) {
					MediaPlayer mHintPlayer = MediaPlayer.create(this, resId);
					mHintPlayer.start();
				}
			}

			// Vibrate if possible
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				long vibrate[] = {0,100,200,300};
				// A repeat index of -1 plays the pattern once.
				v.vibrate(vibrate, -1);
			}
		}
		catch (JSONException ex) {
			// Bad payload so just don't show anything
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pausing/leaving this activity/dialog should close it
		dismissDialog(true);
	}
}
