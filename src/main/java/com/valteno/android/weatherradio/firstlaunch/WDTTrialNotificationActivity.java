/*
 * Screen that the splash step opens on first launch when startup trials are configured; it fills
 * the intro label with the remaining trial time and wires Next to the sponsor query screen.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import unnamed.AppConfig;
import unnamed.ResourceUtils;

public class WDTTrialNotificationActivity extends Activity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlaunch_trial);
        
        String trialDate = AppConfig.getTrialTimeLeft();
        
		// The resource string is a format pattern whose first placeholder takes the trial time.
		String intro = 
				String.format(
					ResourceUtils.getString2(R.string.startingTrialIntro),
						trialDate);
		
		TextView introLabel = (TextView)findViewById(R.id.startingTrialIntroLabel);
		introLabel.setText(intro);
		
		Button nextButton = (Button)findViewById(R.id.sidebarContentRightButton);
		// Set in code, this replaces any text the layout gives the button.
		nextButton.setText("Next");
		
		nextButton.setOnClickListener(new TrialNotificationClickListener(WDTTrialNotificationActivity.this));
	}
}
