/*
 * Checks ListCollection against a three-item feed that is put into Main before each test. The
 * tests cover the titles the list holds, a tap on a row going to DetailFull or to the browser
 * depending on Main's flag, and the settings menu tagging its intent with source "listcollection".
 * The last test covers the theme flag: on resume the screen recreates itself in the stored theme
 * and clears the flag.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.parser.RSSFeed;
import app.parser.RSSItem;

import freefallapps.locallatestdailynews.irannews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListCollectionTest {

    /**
     * The test application is this app's Main, so whatever is set on it here is what the activity
     * reads.
     */
    private final Main main = (Main) RuntimeEnvironment.getApplication();

    @Before
    public void mergedFeed() {
        RSSFeed feed = new RSSFeed();
        for (int i = 1; i <= 3; i++) {
            RSSItem item = new RSSItem();
            item.setTitle("Title " + i);
            item.setLink("https://news.test/" + i);
            feed.addItem(item);
        }
        main.setMasterfeed(feed);
    }

    private Intent tapSecondTitle(ListCollection list) {
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 1, 1);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listsTheTitlesAndATapOpensTheArticle() {
        ListCollection list = Robolectric.buildActivity(ListCollection.class).setup().get();
        ListView titles = list.findViewById(R.id.list);
        assertEquals(3, titles.getAdapter().getCount());
        assertEquals("Title 2", titles.getAdapter().getItem(1));

        Intent opened = tapSecondTitle(list);
        assertEquals(DetailFull.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://news.test/2", opened.getStringExtra("url"));
    }

    @Test
    public void viewInBrowserSendsTheLinkToTheBrowser() {
        // With the flag on, the same tap yields an ACTION_VIEW intent carrying the link as its
        // data instead of a DetailFull intent.
        main.setViewInBrowser(true);
        Intent opened = tapSecondTitle(Robolectric.buildActivity(ListCollection.class).setup().get());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.test/2", opened.getDataString());
    }

    @Test
    public void settingsMenuOpensSettings() {
        ListCollection list = Robolectric.buildActivity(ListCollection.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
        assertEquals("listcollection", opened.getStringExtra("source"));
    }

    @Test
    public void aThemeChosenInSettingsRecreatesTheScreenInIt() {
        ActivityController<ListCollection> controller = Robolectric.buildActivity(ListCollection.class).setup();
        ListCollection before = controller.get();
        // This does what Settings does on a theme change: it writes the theme to the file that
        // Main reads and raises the flag.
        main.getSharedPreferences("Iran News", Context.MODE_PRIVATE).edit().putString("theme", "Green").commit();
        main.setUpdateListCollection(true);

        // pause and resume run onResume, which recreates the activity. The idle lets that finish,
        // so controller.get() returns the new instance.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(before, controller.get());
        // The new instance applied ThemeGreen through setTheme in onCreate.
        assertEquals(R.style.ThemeGreen, controller.get().getThemeResId());
        assertFalse(main.getUpdateListCollection());
    }
}
