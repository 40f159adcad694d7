/*
 * Home screen with three channel entries driven by a remote JSON config fetched with Volley.
 * parseFreshData fills liveMatch, both ad keys, three stream links and three app ids. A click
 * shows the AdMob interstitial if it is ready, then opens either AppDetailActivity with the
 * matching app id (when liveMatch is "no") or LivePtvActivity with the matching link. A loading
 * dialog covers the screen until the first interstitial loads or fails, or an error path dismisses
 * it. If the config fetch fails, the activity finishes and the process exits.
 */
package com.ixvarex.ptvsports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Fields app1 to app3 hold app ids from the config; onCreate declares local TextViews with the
     * same names, so the click handlers reach the fields through MainActivity.this.
     */
    private String link1, link2, link3, app1, app2, app3, admobKey, liveMatch, audienceNetworkKey;
    private RequestQueue freshVolleyRequestQueue;
    private ProgressDialog showPD;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView app1 = findViewById(R.id.app1);
        TextView app2 = findViewById(R.id.app2);
        TextView app3 = findViewById(R.id.app3);

        app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current ad is shown only if it has loaded; loadGoogle then swaps in a new
                // instance that starts loading the next ad.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                loadGoogle();
                // "no" means no live match, so the entry opens an app detail page instead of a
                // stream.
                if (liveMatch.equals("no")) {
                    Intent appDetailIntent = new Intent(MainActivity.this, AppDetailActivity.class);
                    appDetailIntent.putExtra("title", "PTV Sports");
                    appDetailIntent.putExtra("detail", "Install this free app to watch PTV Sports live streaming");
                    appDetailIntent.putExtra("appid", MainActivity.this.app1);
                    startActivity(appDetailIntent);
                } else {
                    Intent intent1 = new Intent(MainActivity.this, LivePtvActivity.class);
                    // LivePtvActivity treats a link with exactly one comma as key page plus
                    // prefix, and any other link as a page to load.
                    intent1.putExtra("freshDataLink", link1);
                    intent1.putExtra("audienceNetworkKey",audienceNetworkKey);
                    startActivity(intent1);
                }
            }
        });
        app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                loadGoogle();
                if (liveMatch.equals("no")){
                    Intent appDetailIntent = new Intent(MainActivity.this, AppDetailActivity.class);
                    appDetailIntent.putExtra("title", "PTV Sports");
                    appDetailIntent.putExtra("detail", "Install this free app to watch PTV Sports live streaming");
                    appDetailIntent.putExtra("appid", MainActivity.this.app2);
                    startActivity(appDetailIntent);
                }else {
                    Intent intent1 = new Intent(MainActivity.this, LivePtvActivity.class);
                    intent1.putExtra("freshDataLink", link2);
                    intent1.putExtra("audienceNetworkKey",audienceNetworkKey);
                    startActivity(intent1);
                }
            }
        });
        app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                loadGoogle();
                if (liveMatch.equals("no")){
                    Intent appDetailIntent = new Intent(MainActivity.this, AppDetailActivity.class);
                    appDetailIntent.putExtra("title", "PTV Sports");
                    appDetailIntent.putExtra("detail", "Install this free app to watch PTV Sports live streaming");
                    appDetailIntent.putExtra("appid", MainActivity.this.app3);
                    startActivity(appDetailIntent);
                }else {
                    Intent intent1 = new Intent(MainActivity.this, LivePtvActivity.class);
                    intent1.putExtra("freshDataLink", link3);
                    intent1.putExtra("audienceNetworkKey",audienceNetworkKey);
                    startActivity(intent1);
                }
            }
        });
        freshVolleyRequestQueue = Volley.newRequestQueue(this);
        showPD = new ProgressDialog(this);
        showPD.setMessage("Loading...");
        showPD.setCancelable(false);
        // The dialog blocks clicks until parseFreshData has set liveMatch and loadGoogle's ad has
        // loaded or failed.
        showPD.show();
        getFreshData();
    }

    private void getFreshData() {
        // A system property can override the config address; otherwise the default is used.
        String url = System.getProperty("ptvsports.configUrl", "https://config.example/FreshPTVSports.json");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseFreshData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showPD.dismiss();
                Toast.makeText(MainActivity.this,"Server Error! try after few minutes",Toast.LENGTH_LONG).show();
                finish();
                // The activity finishes right away, and the process is killed 3500 ms later,
                // leaving time for the toast to be seen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 3500);
            }
        });
        freshVolleyRequestQueue.add(jsonObjectRequest);
    }
    private void parseFreshData(JSONObject obj){
        try {
            liveMatch = obj.getString("liveMatch");
            admobKey = obj.getString("admobKey");
            audienceNetworkKey = obj.getString("audienceNetworkKey");
            // loadGoogle must run after admobKey is set, because the ad unit id comes from the
            // config; its ad callbacks are what dismiss the dialog on success.
            loadGoogle();
            // "freshData" holds three links joined by "___", e.g. "A___B___C" gives link1 A, link2
            // B and link3 C; parts after the third are ignored.
            link1 = obj.getString("freshData").split("___")[0];
            link2 = obj.getString("freshData").split("___")[1];
            link3 = obj.getString("freshData").split("___")[2];
            // "appsData" holds three app ids separated by commas, mapped to app1 to app3 in the
            // same order.
            app1 = obj.getString("appsData").split(",")[0];
            app2 = obj.getString("appsData").split(",")[1];
            app3 = obj.getString("appsData").split(",")[2];
        } catch (JSONException e) {
            e.printStackTrace();
            showPD.dismiss();
            Toast.makeText(MainActivity.this,"Server Error! try after few minutes",Toast.LENGTH_LONG).show();
            // A malformed config closes the screen without the delayed process exit used for
            // network errors.
            finish();
        }
    }
    private void loadGoogle(){
        // Each call builds a new interstitial from admobKey; both load outcomes dismiss showPD,
        // which matters only while the first ad is loading.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admobKey);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showPD.dismiss();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                showPD.dismiss();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
}
