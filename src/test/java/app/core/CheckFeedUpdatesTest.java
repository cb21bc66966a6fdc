/*
 * Runs the CheckFeedUpdates service under Robolectric against feeds that ServedFeeds writes into a
 * temporary folder, one file per site index. Each test checks what a run leaves behind: active
 * notifications, the lastchecked row in myDatabase2.db, or the next scheduled alarm. AsyncTask
 * work runs inline by default, so a check is complete when runCheck returns. One test swaps in a
 * joined worker thread to show that later feeds are handled in the background. The last test
 * checks that the boot broadcast starts the service.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CheckFeedUpdatesTest {

    /**
     * One day in milliseconds, used both to age feeds and to check the alarm offset.
     */
    private static final long DAY = 86400000L;
    private static final Date RECENT = new Date();
    /**
     * 730 days, which makes these items more than a year older than any check made now.
     */
    private static final Date TWO_YEARS_AGO = new Date(System.currentTimeMillis() - 730 * DAY);

    @Rule
    public TemporaryFolder sites = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void serveNoSiteYet() {
        // Each test starts from an empty folder, so a site whose feed is not written serves
        // nothing.
        NewsSites.serve(sites.getRoot());
        // Runs each AsyncTask body on the calling thread, so its results exist before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void runCheck() {
        // Passes flags 0 and start id 1. The idle afterwards runs whatever the service posted to
        // the main looper, such as post-execute steps.
        Robolectric.buildService(CheckFeedUpdates.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CharSequence notifiedTitle() {
        // Reads the text of the first active notification, which carries the title of the newest
        // item found.
        return shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText();
    }

    @Test
    public void firstRunWithARecentFeedNotifiesAndStoresTheCheck() throws Exception {
        ServedFeeds.serve(sites.getRoot(), 0, ServedFeeds.rss(RECENT, "Newest", "Older"));

        runCheck();

        assertEquals(1, shadowOf(notifications).size());
        // The service posts under notification id 1.
        assertEquals("New content available.", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
        assertEquals("Newest", notifiedTitle());
        SQLiteDatabase db = app.openOrCreateDatabase("myDatabase2.db", Context.MODE_PRIVATE, null);
        Cursor rows = db.rawQuery("select lastchecked from mainTable", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The stored time uses the yyyy-MM-dd HH:mm:ss format and must lie within a minute of now.
        Date checked = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rows.getString(0));
        assertTrue(Math.abs(checked.getTime() - System.currentTimeMillis()) < 60000);
        rows.close();
        db.close();
    }

    @Test
    public void feedsOlderThanAYearBeforeTheLastCheckAreSkippedInOrder() throws Exception {
        // All six sites start with two-year-old items, so the first run notifies nothing.
        for (int site = 0; site < 6; site++) {
            ServedFeeds.serve(sites.getRoot(), site, ServedFeeds.rss(TWO_YEARS_AGO, "Old" + site));
        }
        runCheck();
        assertEquals(0, shadowOf(notifications).size());

        // Sites 3 and 4 are now both recent. Only "Fourth" is shown, which means the lower site
        // index is the one reported.
        ServedFeeds.serve(sites.getRoot(), 3, ServedFeeds.rss(RECENT, "Fourth"));
        ServedFeeds.serve(sites.getRoot(), 4, ServedFeeds.rss(RECENT, "Fifth"));
        runCheck();
        assertEquals("Fourth", notifiedTitle());
    }

    @Test
    public void laterFeedsAreFetchedAndComparedInTheBackground() throws Exception {
        ServedFeeds.serve(sites.getRoot(), 0, ServedFeeds.rss(TWO_YEARS_AGO, "Old"));
        ServedFeeds.serve(sites.getRoot(), 2, ServedFeeds.rss(RECENT, "Third"));
        // Each task runs on a new thread and is joined, so the work leaves the main thread but has
        // finished by the time execute returns.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        // Called directly, so the main looper does not run: only the worker can have checked feed 2.
        Robolectric.buildService(CheckFeedUpdates.class).create().get().onStartCommand(null, 0, 1);

        // Site 0 is stale and site 2 is recent, so the title can only come from the background
        // fetch of site 2.
        assertEquals("Third", notifiedTitle());
    }

    @Test
    public void offlineNothingIsFetchedAndTheNextCheckIsADayAhead() throws Exception {
        ServedFeeds.serve(sites.getRoot(), 0, ServedFeeds.rss(RECENT, "Newest"));
        // Null network info for both wifi and mobile makes the service see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        runCheck();

        assertEquals(0, shadowOf(notifications).size());
        long next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
        // The next alarm must sit one DAY ahead of now, give or take a minute.
        assertTrue(Math.abs(next - System.currentTimeMillis() - DAY) < 60000);
    }

    @Test
    public void bootBroadcastStartsTheCheck() {
        // The idle lets the boot receiver run before the started service is inspected.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckFeedUpdates.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
