/*
 * Builds the top-level support menu as a four-row list and sends taps to the help, contact, terms
 * and acknowledgements screens. onCreate fills a list of maps keyed by supportType and supportDesc
 * and binds it through a SimpleAdapter. That adapter is wrapped in a ViewCallbackAdapter with this
 * activity as listener, and onViewReady picks each row's icon from its label text. Taps are
 * dispatched by row position, so the order in which items are added in onCreate must match the
 * switch in onListItemClick.
 */
package com.valteno.android.weatherradio.support;

import android.content.Intent;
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
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.Strings;

public class WDTSupportActivity extends WDTBaseListActivity implements ViewPositionListener
{
    /**
     * Returns one row map for SimpleAdapter. The supportDesc key is set only when Strings.isValid
     * accepts the description, so rows without one carry just the title.
     */
    private static Map buildSupportItem(String title, String description)
    {
        Map item = new HashMap();
        item.put("supportType", title);

        // description
        if (Strings.isValid(description))
        {
            item.put("supportDesc", description);
        }

        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        TextView contentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
        contentTitle.setText("Support");

        TextView versionInfo = (TextView) this.findViewById(R.id.versionInfo);
        versionInfo.setText(String.format("Version: %s (%s)", 
                                          WDTBaseApplication.getInstance().getVersionName(), 
                                          "517"));

        List<Map> data = new LinkedList<Map>();

        String pkgName = WDTBaseApplication.getInstance().getPackageName();
        // Descriptions are turned off for one specific package name. That flag then chooses both
        // the row text and the list item layout below.
        boolean hasDescriptions = !pkgName.equals("com.valteno.android.stormshield");

        // build items
        data.add(buildSupportItem("Help", hasDescriptions ? String.format("Learn how to use %s", AppConfig.getString("appDisplayName")) : ""));
        // The titles here are matched literally in onViewReady, so renaming one drops its icon.
        data.add(buildSupportItem("Contact", hasDescriptions ? "How to reach us" : ""));
        data.add(buildSupportItem("Terms of Use & Privacy Policy", hasDescriptions ? "Long Stuff to read" : ""));
        data.add(buildSupportItem("Acknowledgements", hasDescriptions ? "Shoulders of giants" : ""));

        // Order matters because SimpleAdapter binds from[i] into the view id at the same index:
        // supportType goes to alertLabel and supportDesc goes to alertDetail.
        String[] from = new String[] { "supportType", "supportDesc" };

        int lId = R.layout.listitem_customarray;
        if(!hasDescriptions){
        	lId = R.layout.listitem_customarray_nodetails;
        }
        SimpleAdapter adapter = new SimpleAdapter(this, (List) data,
                lId, from, new int[] { R.id.alertLabel, R.id.alertDetail });


        // Wrapping the adapter with this activity as listener is what connects onViewReady to the
        // rows.
        setListAdapter(new ViewCallbackAdapter(adapter,this));
    }

    @Override
    public final void onViewReady(View row, int position) {
        // A row is identified by its bound label text rather than by position. Terms of Use and
        // Acknowledgements share the notepad icon.
        ImageView drawLeft=(ImageView) row.findViewById(R.id.imageView2);
        TextView tv = (TextView) row.findViewById(R.id.alertLabel);
        
        CharSequence supportAction = tv.getText();
        if(supportAction.equals("Help")){
            drawLeft.setImageResource(R.drawable.support_contact);
        }
        else if(supportAction.equals("Contact")){
            drawLeft.setImageResource(R.drawable.support_imap);
        }
        else if(supportAction.equals("Terms of Use & Privacy Policy")){
            drawLeft.setImageResource(R.drawable.support_notepad);
        }
        else if(supportAction.equals("Acknowledgements")){
            drawLeft.setImageResource(R.drawable.support_notepad);
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // which menu item was selected
        Intent intent = null;
        // Positions 0 to 3 follow the add order in onCreate. Any other position leaves intent
        // null, and nothing starts.
        switch (position)
        {
            case 0: // Help
                intent = new Intent(this, WDTSupportHelpActivity.class);
                break;
            case 1: // Contact
                intent = new Intent(this,WDTSupportContactActivity.class);
                break;
            case 2: // terms of use
                intent = new Intent(this,WDTSupportTermsOfUseActivity.class);
                break;
            case 3: // acknowledgements
            	intent = new Intent(this,WDTSupportAcknowledgementsActivity.class);
                break;
        }
        
        if(intent != null){
        	// REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
        	// stacking a new copy.
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        }
    }
}
