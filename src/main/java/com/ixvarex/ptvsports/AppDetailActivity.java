/*
 * Shows the title and detail strings from the launching intent's extras and, when the install
 * button is tapped, opens the store page for the extras' appid through an ACTION_VIEW market URI.
 */
package com.ixvarex.ptvsports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class AppDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        // The extras must hold title, detail and appid; getExtras gives null when the intent has
        // none, and the calls below would then throw.
        final Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.title)).setText(extras.getString("title"));
        ((TextView) findViewById(R.id.detail)).setText(extras.getString("detail"));
        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + extras.getString("appid"))));
            }
        });
    }
}
