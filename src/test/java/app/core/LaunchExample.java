package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import freefallapps.locallatestdailynews.irannews.R;

import java.io.File;

import newssites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app on this machine: Robolectric hosts it, and the news sites are served from
 * stubs/feeds. It prints what the screens show and asserts nothing; the test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        NewsSites.serve(new File("stubs/feeds"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        ListCollection list = Robolectric.buildActivity(ListCollection.class, next).setup().get();
        ListView lv = list.findViewById(R.id.list);
        System.out.println("Screen: " + list.getClass().getSimpleName() + ", " + list.getSupportActionBar().getTitle());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            System.out.println("  " + lv.getAdapter().getItem(i));
        }
        lv.performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        System.out.println("Tapped the first title: " + opened.getComponent().getShortClassName()
                + " opened with url " + opened.getStringExtra("url"));
    }
}
