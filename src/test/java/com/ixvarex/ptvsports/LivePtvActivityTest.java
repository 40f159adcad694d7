package com.ixvarex.ptvsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.rw.videowebview.VideoWebview;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LivePtvActivityTest {
    private StandInServer server;
    private ActivityController<LivePtvActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Starting points this JVM's config URL, http proxy and trust store at the server, so it
        // has to run before any activity is built.
        server = StandInServer.start("yes", "app.one", "app.two", "app.three");
    }

    @After
    public void destroyAndStopServer() {
        // controller is set only by open, so every test has to call open or this line throws.
        controller.destroy();
        server.stop();
    }

    // Starts LivePtvActivity as MainActivity does and returns its web view.
    private WebView open(String freshDataLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePtvActivity.class)
                .putExtra("freshDataLink", freshDataLink).putExtra("audienceNetworkKey", server.audienceNetworkKey);
        controller = Robolectric.buildActivity(LivePtvActivity.class, intent).setup();
        return ((VideoWebview) controller.get().findViewById(R.id.webview)).getWebView();
    }

    private static String loadedUrl(WebView webView) throws InterruptedException {
        // A channel link loads only after its requests answer, so this polls with the main looper
        // running instead of reading the URL at once.
        Start.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void channelLinkLoadsTheStreamOnTheHostTheLoadBalancerNames() throws Exception {
        // freshData splits on ___ into three links; the first is base/key/sports1 followed by
        // STREAM_BASE, its key page answers sports1, and the load balancer names localhost, which
        // gives this URL.
        assertEquals("http://localhost:8088/hls/sports1.m3u8", loadedUrl(open(server.freshData.split("___")[0])));
    }

    @Test
    public void channelLinkLoadsItsBaseWhenTheKeyPageIsDown() throws Exception {
        assertEquals(StandInServer.STREAM_BASE, loadedUrl(open(server.base + "/missing," + StandInServer.STREAM_BASE)));
    }

    @Test
    public void plainLinkLoadsAsItIsAndItsFinishedPageShowsFullScreen() throws Exception {
        String link = server.freshData.split("___")[2];
        WebView webView = open(link);
        // A plain link is loaded during setup, so no wait is needed here.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        View fullScreen = controller.get().findViewById(R.id.fullscreen);
        assertEquals(View.GONE, fullScreen.getVisibility());
        // onPageFinished is called by hand because Robolectric's web view fetches nothing and
        // raises no page events.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, link);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
    }

    @Test
    public void pageErrorClosesTheDialogWithAToast() {
        WebView webView = open(server.freshData.split("___")[2]);
        // A dynamic proxy whose every method returns true, so isForMainFrame reports the main
        // frame; the error argument passed below is null.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> true); // isForMainFrame()
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("This channel is down, try other!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenTurnsLandscapeAndBackTurnsPortraitAgain() {
        open(server.freshData.split("___")[2]);
        LivePtvActivity live = controller.get();
        View fullScreen = live.findViewById(R.id.fullscreen);
        fullScreen.performClick();
        assertEquals(View.GONE, fullScreen.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        // Robolectric does not rotate on its own, so the qualifier change and configurationChange
        // replay the landscape switch the activity requested.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Back in landscape should turn the screen portrait rather than finish the activity.
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(live.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
    }
}
