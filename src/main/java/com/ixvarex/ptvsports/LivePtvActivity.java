/*
 * Plays one channel's stream in a VideoWebview. It is started with a "freshDataLink" extra and an
 * Audience Network key. When the link splits on commas into exactly two parts, createTvChannelLink
 * fetches a channel key from the first part and puts it into a fixed player page address;
 * loadTvChannelData then scrapes that page for a stream URL and falls back to the second part as a
 * prefix. Any other link is loaded into the web view as it is. A blocking progress dialog stays up
 * until the page finishes or the channel is reported down, and an interstitial ad is shown as soon
 * as it loads.
 */
package com.ixvarex.ptvsports;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rw.videowebview.VideoWebview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LivePtvActivity extends AppCompatActivity {
    /**
     * freshDataSource starts as a player page address with a "channel_key" placeholder;
     * createTvChannelLink rewrites it on a worker thread, and it is read only after that task's
     * onPostExecute.
     */
    private String freshDataLink, freshDataSource, audienceNetworkKey;
    private VideoWebview freshDataWebView;
    private ProgressDialog showProgressDialog;
    private InterstitialAd interstitialAd;
    private Button fullScreen;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The landscape branch does nothing because the button was already hidden on click;
        // portrait shows it again, for example after onBackPressed rotates back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveptv);
        freshDataWebView = findViewById(R.id.webview);
        // getExtras() must not be null here; MainActivity's live branches put both keys before
        // starting this activity.
        freshDataLink = getIntent().getExtras().getString("freshDataLink");
        audienceNetworkKey = getIntent().getExtras().getString("audienceNetworkKey");
        fullScreen = findViewById(R.id.fullscreen);
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen.setVisibility(View.GONE);
                // Some devices may reject the orientation request; then a toast is shown and the
                // button stays hidden.
                try {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }catch (Exception e){
                    Toast.makeText(getBaseContext(),"Not supported on your device!",Toast.LENGTH_LONG).show();
                }
            }
        });
        interstitialAd = new InterstitialAd(this, audienceNetworkKey);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad appears over the stream the moment it loads, because loading it runs in
                // parallel with the page load started below.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
        freshDataSource = "http://www.p3g.tv/membedplayer/channel_key/1/600/420";
        showProgressDialog = new ProgressDialog(this);
        showProgressDialog.setTitle("Loading...");
        showProgressDialog.setMessage("Please wait");
        showProgressDialog.setCancelable(false);
        // The dialog is not cancelable, so it closes only in onPageFinished, on a main-frame
        // error, or in the catch of loadTvChannelData.onPostExecute.
        showProgressDialog.show();

        freshDataWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showProgressDialog.dismiss();
                fullScreen.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed subresources such as images or scripts are ignored; only a failure of the
                // page itself reports the channel as down.
                if (!request.isForMainFrame()) return;
                showProgressDialog.dismiss();
                Toast.makeText(getBaseContext(),"This channel is down, try other!",Toast.LENGTH_LONG).show();
            }
        });
        // For "A,B", A is fetched for the channel key and B later serves as a URL prefix; "A"
        // alone or "A,B,C" is loaded whole as the page URL.
        String[] dataLinkArray = freshDataLink.split(",");
        if (dataLinkArray.length==2){
            new createTvChannelLink().execute(dataLinkArray[0]);
        }else
            freshDataWebView.getWebView().loadUrl(freshDataLink);
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first rotates to portrait (onConfigurationChanged then shows the
        // button again); the activity closes only if that request throws, or on a second back
        // press in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }catch (Exception e){
                super.onBackPressed();
            }
        }else super.onBackPressed();
    }

    // Scrapes the player page for the stream path and the load balancer host, then builds the stream URL.
    private class loadTvChannelData extends AsyncTask<String, Void, Void> {
        /**
         * Stays empty unless the scrape gets far enough; onPostExecute then loads the prefix
         * alone.
         */
        String sourceUrl = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... Url) {
            try {
                Connection con = Jsoup.connect(Url[0]);
                con.referrer("http://p3g.tv/");
                Document doc = con.get();
                Elements javascripts = doc.getElementsByTag("script");
                Element vpltLink = null,vloadBalancerLink = null;
                Element vpltLinkTemp;
                // The both-found check runs at the top of each pass, so scanning stops after both
                // scripts are found. A script containing both markers counts only as the
                // setupVideo one, because the first matching branch wins.
                for (int i = 0; i < javascripts.size(); i++) {
                    vpltLinkTemp = javascripts.get(i);
                    if (vpltLink != null && vloadBalancerLink != null)
                        break;
                    else if (vpltLinkTemp.html().contains("function setupVideo"))
                        vpltLink = vpltLinkTemp;
                    else if (vpltLinkTemp.html().contains("loadbalancer"))
                        vloadBalancerLink = vpltLinkTemp;
                }
                Matcher m;
                if (vpltLink != null && vloadBalancerLink != null) {
                    // Takes the first quoted token that starts with ":443", e.g.
                    // "\":443/live/x.m3u8\"" becomes ":443/live/x.m3u8" and then
                    // ":8088/live/x.m3u8".
                    m = Pattern.compile("\":443[^\" ]+\"").matcher(vpltLink.toString());
                    if (m.find())
                        sourceUrl = m.group().replace("\"", "");
                    sourceUrl = sourceUrl.replace(":443", ":8088");
                    String loadBalancerLink = "";
                    // The first quoted https address in the load balancer script is the page that
                    // names the stream host.
                    m = Pattern.compile("\"https://[^\" ]+\"").matcher(vloadBalancerLink.toString());
                    if (m.find())
                        loadBalancerLink = m.group();
                    con = Jsoup.connect(loadBalancerLink.replace("\"", ""));
                    doc = con.get();
                    String redirectLink = doc.body().html();
                    redirectLink = redirectLink.split("=")[1];
                    sourceUrl = "http://" + redirectLink + sourceUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (sourceUrl.contains("http://")) {
                    freshDataWebView.getWebView().loadUrl(sourceUrl);
                } else {
                    freshDataWebView.getWebView().loadUrl(freshDataLink.split(",")[1] + sourceUrl);
                }
            }catch (Throwable e){
                showProgressDialog.dismiss();
                Toast.makeText(getBaseContext(),"This channel is down, try other!",Toast.LENGTH_LONG).show();
            }
        }
    }

    private class createTvChannelLink extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... Url) {
            try {
                Document doc = Jsoup.connect(Url[0]).get();
                String freshLinkFromServerPage = doc.body().html();
                // The whole body HTML replaces the placeholder, so the key page must contain only
                // the key.
                freshDataSource = freshDataSource.replace("channel_key", freshLinkFromServerPage);
            }catch(Throwable e) {
                // On failure the source becomes a fixed string that is not a URL, so the scrape in
                // loadTvChannelData throws and the prefix is loaded alone.
                freshDataSource = "aaisddsusafsafqihdi";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, so the scrape is started only once
            // freshDataSource is final.
            new loadTvChannelData().execute(freshDataSource);
        }
    }
}
