/*
 * Stand-in for the Fyber SDK's ad screens (offer wall, rewarded video, interstitial): a plain
 * labelled box. Showing it grants the reward of the request that asked for it; Close returns
 * RESULT_OK.
 */
package com.fyber.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fyber.requesters.Requester;

public class StandInAdActivity extends Activity {
    public static final String EXTRA_REQUEST = "com.fyber.standin.REQUEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(255, 224, 178));
        TextView label = new TextView(this);
        label.setTextColor(Color.BLACK);
        label.setText(getIntent().getStringExtra("format") + " (Fyber stand-in)");
        layout.addView(label);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
        if (savedInstanceState == null) {
            Requester.grantReward(getIntent().getIntExtra(EXTRA_REQUEST, -1));
        }
    }
}
