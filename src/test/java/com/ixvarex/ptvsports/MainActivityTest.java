package com.ixvarex.ptvsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    // The loading dialog shows until the config has loaded and the ad has answered.
    private MainActivity startWithConfig(String liveMatch) throws Exception {
        server = StandInServer.start(liveMatch, "app.one", "app.two", "app.three");
        // Only create runs, so the dialog is checked while the config request and the ad answer
        // are still pending; waitFor then idles the looper until the dialog closes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Start.waitFor(() -> !loading.isShowing());
        return main;
    }

    @Test
    public void linkWithoutLiveMatchOpensAppDetailThatOpensTheStore() throws Exception {
        MainActivity main = startWithConfig("no");
        main.findViewById(R.id.app2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The intent from the second link is replayed into a real AppDetailActivity so that its
        // text views and install button can be checked.
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        assertEquals("PTV Sports", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Install this free app to watch PTV Sports live streaming",
                ((TextView) detail.findViewById(R.id.detail)).getText().toString());
        detail.findViewById(R.id.install).performClick();
        Intent market = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The second app id given to the server, app.two, ends the store URI.
        assertEquals("market://details?id=app.two", market.getDataString());
    }

    @Test
    public void linkWithLiveMatchOpensLivePtvWithItsStreamLink() throws Exception {
        MainActivity main = startWithConfig("yes");
        main.findViewById(R.id.app3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePtvActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.freshData.split("___")[2], intent.getStringExtra("freshDataLink"));
        assertEquals(server.audienceNetworkKey, intent.getStringExtra("audienceNetworkKey"));
    }
}
