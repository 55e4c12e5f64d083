package com.valteno.android.weatherradio.support;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.ViewCallbackAdapter;
import com.valteno.android.common.gui.listAdapters.ViewPositionListener;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.AppConfig;
import unnamed.ResourceUtils;

public class WDTSupportContactActivity extends WDTBaseListActivity implements ViewPositionListener {
    /**
     * Both keys are always set, but onCreate only calls this with non-null contact values.
     */
    private static Map buildContactItem(String title, String contact) {
        Map item = new HashMap();
        item.put("contactType", title);
        item.put("contactRef", contact);

        return item;
    }

    @Override
	public final void onViewReady(View row, int position) {
        ImageView drawLeft=(ImageView) row.findViewById(R.id.imageView1);
        ImageView drawRight=(ImageView) row.findViewById(R.id.imageView2);
        
        // The left image slot is hidden, so only the right-hand icon, chosen below from the label,
        // shows in each row.
        drawLeft.setVisibility(ImageView.INVISIBLE);
        TextView tv = (TextView) row.findViewById(R.id.alertLabel);
        
        CharSequence supportAction = tv.getText();
        if(supportAction.equals("Email")){
            drawRight.setImageResource(R.drawable.support_mail);
        }
        else if(supportAction.equals("Web")){
            drawRight.setImageResource(R.drawable.support_contact);
        }
        else if(supportAction.equals("Twitter")){
            drawRight.setImageResource(R.drawable.support_twitter);
        }
        else if(supportAction.equals("Facebook")){
            drawRight.setImageResource(R.drawable.support_facebook);
        }
        else if(supportAction.equals("YouTube")){
            drawRight.setImageResource(R.drawable.support_tv);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_contact);

        TextView contentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
        contentTitle.setText("Contact");

        TextView headerText = (TextView) this.findViewById(R.id.headerTextView);
        headerText.setText(AppConfig.getString("appDisplayName"));

        TextView copyrightText = (TextView) this.findViewById(R.id.copyright);
        copyrightText.setText(AppConfig.getString("copyright"));

        TextView versionInfo = (TextView) this.findViewById(R.id.versionInfo);
        versionInfo.setText(String.format("Version: %s (%s)", 
                                          WDTBaseApplication.getInstance().getVersionName(), 
                                          "517"));
        
        // Each channel is read by its fixed key, and a missing key yields null, so that channel
        // gets no row. For example, a map with only Email and Web produces two rows, at positions
        // 0 and 1.
        HashMap<String, String> contactInfo = AppConfig.getMap("contactView");
        String emailAddress = contactInfo.get("Email");
        String webUrl = contactInfo.get("Web");
        String twitterUrl = contactInfo.get("Twitter");
        String facebookUrl = contactInfo.get("Facebook");
        String yTubeUrl = contactInfo.get("YouTube");
        
        // These keys pair by index with the view id array in the adapter: contactType fills
        // alertLabel and contactRef fills alertDetail.
        String[] keys = new String[] { "contactType", "contactRef" };
        
        List<Map> data = new LinkedList<Map>();
        
        if (emailAddress != null)
            data.add(buildContactItem("Email", emailAddress));
        if (webUrl != null)
            data.add(buildContactItem("Web", webUrl));
        if (twitterUrl != null)
            data.add(buildContactItem("Twitter", twitterUrl));
        if (facebookUrl != null)
            data.add(buildContactItem("Facebook", facebookUrl));
        if (yTubeUrl != null)
            data.add(buildContactItem("YouTube", yTubeUrl));
        
        
        
        // Wrapping the adapter with this activity as listener is what routes each row through
        // onViewReady.
        SimpleAdapter adapter = new SimpleAdapter(this, (List) data, R.layout.listitem_customarray, keys, new int[] { R.id.alertLabel, R.id.alertDetail });

        setListAdapter(new ViewCallbackAdapter(adapter,this));

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = null;

        // Dispatch uses the row's displayed text instead of its position, because rows for missing
        // channels are skipped and positions shift.
        TextView typeView = (TextView) v.findViewById(R.id.alertLabel);
        TextView refView = (TextView) v.findViewById(R.id.alertDetail);

        String contactType = typeView.getText().toString();
        String contactRef = refView.getText().toString();

        if (contactType.equals("Email")) {
            // send email intent
            String[] mailTo = new String[] { contactRef };
            // ACTION_SEND with EXTRA_EMAIL given as an array lets a mail app prefill the
            // recipient. The subject carries the app name and version.
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android "+ResourceUtils.getStringByName("appName")+" Support "+WDTBaseApplication.getInstance().getVersionName() +"(517)");
            intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
            intent.setType("plain/text");

            StringBuilder sb = new StringBuilder();
            // The body starts with blank lines and a separator, so the user's own text goes above
            // the diagnostic block appended after it.
            sb.append("\n\n---\n");
            sb.append("Please include the following diagnostic information:");
            sb.append('\n');

            // build
            sb.append("Android ").
               append(ResourceUtils.getStringByName("appName")).
               append(" ").
               append(WDTBaseApplication.getInstance().getVersionName());
            // Appends the OS release string and the numeric SDK level in parentheses after the app
            // name and version.
            sb.append(" (Android ").
               append(android.os.Build.VERSION.RELEASE).
               append(", SDK ").append(android.os.Build.VERSION.SDK_INT).
               append(")");

            sb.append('\n');
            sb.append("Device:" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            sb.append('\n');
            sb.append("Media Provider: ");
            sb.append(AppPreferences.getStringPref("MEDIA_STATION_ID"));
            
            sb.append('\n');
            sb.append("Registered Device: ");
            sb.append(DeviceRegistration.getDeviceId());
            
            
            sb.append('\n');
            sb.append("Push Token: ");
            String pushToken = AppPreferences.getStringPref("gcmRegId");
            // A missing push registration id is written as the word invalid instead of letting
            // StringBuilder append null.
            if(pushToken != null)
                sb.append(pushToken);
            else
                sb.append("invalid");
            
            sb.append('\n');
            sb.append("GPS Provider Tracking: ");
            // The next two lines report the device's current enabled state of the GPS and network
            // location providers as Enabled or Disabled.
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            sb.append(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "Enabled" : "Disabled");
            sb.append('\n');
            sb.append("Network Provider Tracking: ");
            sb.append(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? "Enabled" : "Disabled");
            sb.append('\n');
            sb.append("Background Tracking: ");
            sb.append(AppPreferences.getBoolPref("backgroundTracking") ? "On" : "Off");
            sb.append('\n');
            sb.append("Tracking Accuracy: ");
            // The accuracy preference is read straight from the preferences, with a default of 0
            // when it was never stored.
            sb.append(AppPreferences.getPrefs().getInt("backgroundTrackingAccuracy", 0));

            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            // The email intent is started here without the reorder flag. Intent is then reset to
            // null, so the shared launch block at the end does not start it a second time.
            startActivity(intent);
            intent = null;
        }
        else if (contactType.equals("Web")) {
            // open URL
            intent = new Intent(Intent.ACTION_VIEW);
            // The stored reference is prefixed with the http scheme, so it is kept without one.
            // The social channels below likewise prepend their site's base address to a stored
            // handle.
            intent.setData(Uri.parse("http://" + contactRef));
        }
        else if (contactType.equals("Twitter")) {
            // open URL
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://twitter.com/" + contactRef));
        }
        else if (contactType.equals("Facebook")) {
            // open URL
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.facebook.com/" + contactRef));
        }
        else if (contactType.equals("YouTube")) {
            // open URL
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://m.youtube.com/user/" + contactRef));
        }
        
        // Only the URL branches reach here with a non-null intent. An unknown label leaves it
        // null, and the tap does nothing.
        if(intent != null){
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        }
    }
}
