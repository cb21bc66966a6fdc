/*
 * Launches SplashActivity against feeds served from a temporary folder and checks the state it
 * hands on. The feeds are merged into Main's master feed in site order, ListCollection is started
 * and the splash finishes. One test covers the per-feed and total item counts. With no usable
 * network, a dialog is shown instead, and its positive button finishes the splash. The
 * notifyUpdates preference decides whether CheckFeedUpdates is started or stopped at launch.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.parser.RSSFeed;

import java.util.Date;

import newssites.NewsSites;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder sites = new TemporaryFolder();
    private final Main main = (Main) RuntimeEnvironment.getApplication();
    /**
     * This shadow sets per-type network info, which is how the offline cases are produced.
     */
    private final ShadowConnectivityManager network =
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));

    @Before
    public void serveNoSiteYet() {
        NewsSites.serve(sites.getRoot());
        // AsyncTask bodies run inline, so the feeds have been fetched by the time launch returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The idle runs the posted step that starts ListCollection.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void mergesTheServedFeedsInOrderAndOpensTheList() throws Exception {
        // Only sites 0 and 3 have feeds, so the merge "A1 A2 A3 B1 B2" shows that absent sites add
        // nothing and that order follows the site index.
        ServedFeeds.serve(sites.getRoot(), 0, ServedFeeds.rss(new Date(), "A1", "A2", "A3"));
        ServedFeeds.serve(sites.getRoot(), 3, ServedFeeds.rss(new Date(), "B1", "B2"));
        // The flag is set true first to show that launch overwrites it.
        main.setViewInBrowser(true);

        SplashActivity splash = launch();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ListCollection.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        RSSFeed merged = main.getMasterfeed();
        String titles = "";
        for (int i = 0; i < merged.getItemCount(); i++) {
            titles += merged.getItem(i).getTitle() + " ";
        }
        assertEquals("A1 A2 A3 B1 B2 ", titles);
        assertFalse("the XML default of view_in_browser decides", main.getViewInBrowser());
    }

    @Test
    public void takesAtMost51ItemsAFeedAndStopsAfter120() throws Exception {
        // Each of three sites serves the 60 titles T0 to T59. The merge holds T0 to T50 from the
        // first site (51 items), then 51 from the second (index 51 is T0 again). The asserted
        // total of 121 means the third site adds 19.
        String[] titles = new String[60];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "T" + i;
        }
        for (int site = 0; site < 3; site++) {
            ServedFeeds.serve(sites.getRoot(), site, ServedFeeds.rss(new Date(), titles));
        }

        launch();

        RSSFeed merged = main.getMasterfeed();
        assertEquals(121, merged.getItemCount());
        assertEquals("T50", merged.getItem(50).getTitle());
        assertEquals("T0", merged.getItem(51).getTitle());
    }

    @Test
    public void offlineShowsTheDialogWhoseExitFinishes() {
        // Null info for both wifi and mobile reads as offline. No activity is started, and only
        // the dialog's positive button ends the splash.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        SplashActivity splash = launch();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wifiOffWithNoMobileInfoShowsTheDialog() {
        // A wifi entry that exists but is DISCONNECTED, with no mobile info, still counts as
        // offline.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        launch();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void notifyUpdatesPreferenceStopsOrStartsTheService() {
        // With "No", the launch starts no service and stops CheckFeedUpdates. After switching to
        // "Yes", a second launch starts it.
        main.getSharedPreferences("Iran News", Context.MODE_PRIVATE).edit().putString("notifyUpdates", "No").commit();
        launch();
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals(CheckFeedUpdates.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

        main.getSharedPreferences("Iran News", Context.MODE_PRIVATE).edit().putString("notifyUpdates", "Yes").commit();
        launch();
        assertEquals(CheckFeedUpdates.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }
}
