package com.ixvarex.ptvsports;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.rw.videowebview.VideoWebview;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

// The app's start here (mvn test -Dtest=Start): MainActivity under Robolectric against the stand-in server,
// then each link tapped and the screen it opens. -DliveMatch and -DappsData set the stand-in's config.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(System.getProperty("liveMatch", "yes"),
                System.getProperty("appsData", "com.example.one,com.example.two,com.example.three").split(","));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("Main screen, loading dialog gone:");
        for (int id : new int[] {R.id.app1, R.id.app2, R.id.app3}) {
            TextView link = main.findViewById(id);
            link.performClick();
            // getNextStartedActivity removes the recorded intent, so each click's intent is read
            // exactly once.
            Intent intent = shadowOf(main).getNextStartedActivity();
            System.out.println("  [" + link.getText() + "] opens " + intent.getComponent().getShortClassName()
                    + " " + intent.getExtras());
            if (intent.getComponent().getClassName().equals(LivePtvActivity.class.getName())) {
                // Only a LivePtvActivity intent is launched, because only its web view has a URL
                // worth printing.
                LivePtvActivity live = Robolectric.buildActivity(LivePtvActivity.class, intent).setup().get();
                WebView webView = ((VideoWebview) live.findViewById(R.id.webview)).getWebView();
                waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
                System.out.println("    its web view loads " + shadowOf(webView).getLastLoadedUrl());
            }
        }
        server.stop();
    }

    // Runs the main looper until done holds, while network threads answer; fails after ten seconds.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds; each round idles the main looper first, which
        // runs queued callbacks such as the ad stubs' posted no-fill answers.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked again after the loop, so a condition first met in the last
        // round still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
