/*
 * Screen for redeeming a partner code through StoreManager. A submit button or the key listener
 * calls submitCode, which shows a progress dialog and starts the redemption; the result arrives at
 * the PartnerRegistrationHandler registered in onCreate. Through the SidebarListener callbacks,
 * the soft keyboard is hidden when the sidebar opens and toggled back when it closes.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.core.WDTBaseActivity;
import com.valteno.android.weatherradio.sidebar.SidebarListener;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import unnamed.UiUtils;

public class WDTPartnerContentActivity extends WDTBaseActivity implements SidebarListener {

	private Button submitButton;
	EditText codeEdit;
	TextView feedbackText;
	/**
	 * Shared with the completion handler, which can close it through dismissProgress.
	 */
	ProgressDialog progressDialog;

	private PartnerContentKeyListener keyListener;
	private PartnerRegistrationHandler storeCallback;
	
	static void submitCode(WDTPartnerContentActivity activity) {
		// All whitespace is removed, so " AB 12 " is submitted as "AB12"; input made only of
		// whitespace is ignored.
		String code = activity.codeEdit.getText().toString().replaceAll("\\s+", "");
		if (!code.isEmpty()) {
			// Any earlier dialog is dismissed first so repeated submits leave only one on screen.
			activity.dismissProgress();
			activity.progressDialog = ProgressDialog.show(activity, null, "Processing code...", true);
			StoreManager.getInstance().redeemCode(activity, code);
			UiUtils.hideKeyboard(activity.codeEdit);
		}
	}
	
	/**
	 * The field is not cleared, so calling it twice dismisses the same dialog again.
	 */
	final void dismissProgress(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public final void onOpen() {
		UiUtils.hideKeyboard(codeEdit);
	}

	@Override
	public final void onClose() {
		InputMethodManager imm = (InputMethodManager) WDTBaseApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED brings the keyboard back for code entry once the sidebar closes.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.go.abclocal.kgo.android.weather.R.layout.activity_partner_content);

		Bundle extras = getIntent().getExtras();
		// The title comes from the "NAME" extra, or "Partner Codes" when there are no extras or no
		// such key.
		String titleStr = (extras != null && extras.getString("NAME") != null) ? extras.getString("NAME") : "Partner Codes";
		TextView titleBarText = (TextView)findViewById(com.go.abclocal.kgo.android.weather.R.id.sidebarContentTitle);
		titleBarText.setText(titleStr);

		storeCallback = new PartnerRegistrationHandler(this);
		// The handler is registered before any code can be submitted, so the first result has
		// somewhere to go.
		StoreManager.getInstance().setCompletedHandler(this, storeCallback);

		feedbackText = (TextView) findViewById(com.go.abclocal.kgo.android.weather.R.id.searchFeedback);

		submitButton = (Button)findViewById(com.go.abclocal.kgo.android.weather.R.id.searchButton);
		submitButton.setOnClickListener(new PartnerContentClickListener(this));

		codeEdit = (EditText)findViewById(com.go.abclocal.kgo.android.weather.R.id.partnerCodeEditText);
		TextView prompt = (TextView)findViewById(com.go.abclocal.kgo.android.weather.R.id.searchPrompt);
		prompt.setText(getString(com.go.abclocal.kgo.android.weather.R.string.partnerCodePrompt));
		codeEdit.setHint(getString(com.go.abclocal.kgo.android.weather.R.string.partnerCodeHint));
		codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);

		keyListener = new PartnerContentKeyListener(this);
		codeEdit.setOnKeyListener(keyListener);

		WDTBaseApplication.getInstance().registerActivity(this);
		WDTSidebarButton slideButton = (WDTSidebarButton)findViewById(com.go.abclocal.kgo.android.weather.R.id.slideButton);
		// The layout may lack a slide button, in which case no sidebar callbacks are received.
		if(slideButton != null) {
			slideButton.setListener(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
