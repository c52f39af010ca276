/*
 * Shows the about screen with the app's version name and a back button that closes it. The
 * activity is its own click listener and reacts only to the back button.
 */
package com.teltetec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltetec.smartwear.R;
import com.teltetec.utils.UiUtils;
import com.teltetec.utils.Util;

public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.initActivityContent(this, R.layout.activity_about, R.color.caption_back);

        findViewById(R.id.nav_btn_back).setOnClickListener(this);

        TextView version = findViewById(R.id.version);
        // The label is the word for version followed by the version name, for example 版本1.2.
        version.setText("版本" + Util.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
