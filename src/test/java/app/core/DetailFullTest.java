/*
 * Opens DetailFull with a "url" extra and checks what it shows and what its menu does. The WebView
 * loads that URL, the action bar shows the app name with the up arrow, and the progress bar stays
 * visible until the WebViewClient reports the page finished. The menu items start Settings with
 * source "detailcollection", the rate URL and the other-apps URL, and the up item finishes the
 * activity.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;

import freefallapps.locallatestdailynews.irannews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailFullTest {

    private DetailFull open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailFull.class).putExtra("url", "https://news.test/1");
        // setup() drives create, start and resume, so the page load and the menu are in place
        // before the assertions.
        return Robolectric.buildActivity(DetailFull.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlAndHidesTheProgressBarOnceThePageFinished() {
        DetailFull detail = open();
        WebView page = detail.findViewById(R.id.desc);
        View progress = detail.findViewById(R.id.progressBar);
        assertEquals("https://news.test/1", shadowOf(page).getLastLoadedUrl());
        assertEquals("Iran News", detail.getSupportActionBar().getTitle());
        assertTrue((detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Calls the installed client directly to play the end of the page load, which is what
        // hides the bar.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://news.test/1");

        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void menuOpensSettingsRateAndOtherAppsAndUpFinishes() {
        DetailFull detail = open();

        // getNextStartedActivity takes intents off a queue in order, so each check after a click
        // sees only that click's intent.
        shadowOf(detail).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        assertEquals("detailcollection", settings.getStringExtra("source"));

        shadowOf(detail).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(detail.getString(R.string.appurl1), rate.getDataString());

        shadowOf(detail).clickMenuItem(R.id.action_otherapps);
        assertEquals(detail.getString(R.string.authorurl), shadowOf(detail).getNextStartedActivity().getDataString());

        // android.R.id.home is the id the up arrow sends.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }
}
