/*
 * Displays the terms of use. onCreate sets the title and builds a header from the configured
 * display name and the version name, joined by one space. It fills the body from the packaged
 * eula.txt asset, read by readEulaText.
 */
package com.valteno.android.weatherradio.support;

import android.os.Bundle;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.AppConfig;
import unnamed.AssetLoader;

public class WDTSupportTermsOfUseActivity extends WDTBaseActivity {
    /**
     * Reads the asset line by line through a BufferedReader and re-appends a newline after every
     * line, since readLine strips it. It returns the builder itself. On an IOException it returns
     * the value it started with, and the screen shows no terms text.
     */
    private static CharSequence readEulaText() {
        CharSequence eulaText = "";

        try {
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(AssetLoader.openPackageAsset("eula.txt", "text")));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();

            eulaText = builder;
        } catch (IOException ioException) {
        }

        return eulaText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_terms_of_use);

        // set the title
        TextView tvContentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
        tvContentTitle.setText("Terms Of Use");

        // set window title text
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getString("appDisplayName")).append(" ");
        sb.append(WDTBaseApplication.getInstance().getVersionName());

        TextView headerText = (TextView) this.findViewById(R.id.headerText);
        headerText.setText(sb.toString());

        // show the terms of use text
        TextView termsOfUseText = (TextView) this.findViewById(R.id.termsOfUseText);
        termsOfUseText.setText(WDTSupportTermsOfUseActivity.readEulaText());
    }
}
