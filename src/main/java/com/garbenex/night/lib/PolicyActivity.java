/*
 * Builds its screen in code: one TextView with 32-pixel padding showing the privacy_policy string,
 * inside a ScrollView so text longer than the screen can scroll.
 */
package com.garbenex.night.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbenex.night.ResourceIds;

/**
 * Shows the app's privacy policy.
 */
public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView policyText = new TextView(this);
        policyText.setPadding(32, 32, 32, 32);
        // The int overload resolves the string resource.
        policyText.setText(ResourceIds.StringIds.privacy_policy);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(policyText);
        setContentView(scrollView);
    }
}
