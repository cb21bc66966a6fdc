/*
 * Keeps state that outlives single screens: the merged feed that SplashActivity fills and
 * ListCollection lists, and flags that Settings and the list screens exchange. There is one
 * Application per process, so a value set by one activity is read by the others. These fields live
 * only in memory. The theme is the exception: getChosenTheme reads it from shared preferences on
 * each call and maps it to a style.
 */
package app.core;

import android.app.Application;
import android.content.SharedPreferences;

import app.parser.RSSFeed;

import freefallapps.locallatestdailynews.irannews.R;

/**
 * Application object: holds the merged feed and the flags that the screens share, and maps the
 * stored theme name to its style.
 */
public class Main extends Application {

    private boolean adShown;
    private int viewCount;
    private boolean viewInBrowser;
    /**
     * Starts as an empty feed, so a screen that reads it before a load sees zero items rather than
     * null.
     */
    private RSSFeed masterfeed = new RSSFeed();
    private boolean updateDetailCollection;
    /**
     * Settings raises this flag after a theme change, and ListCollection.onResume clears it and
     * recreates itself.
     */
    private boolean updateListCollection;

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getChosenTheme() {
        // The preferences file is named by the app_name string, which is the same file the tests
        // and Settings open by name.
        SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // A missing key means "Red". Matching ignores case, so "blue" gives ThemeBlue, and any
        // unknown name also ends at ThemeRed.
        String theme = myPrefs.getString("theme", "Red");
        if (theme.equalsIgnoreCase("Black"))
            return R.style.ThemeBlack;
        else if (theme.equalsIgnoreCase("Blue"))
            return R.style.ThemeBlue;
        else if (theme.equalsIgnoreCase("Green"))
            return R.style.ThemeGreen;
        else
            return R.style.ThemeRed;
    }

    public boolean getViewInBrowser() {
        return viewInBrowser;
    }

    public void setViewInBrowser(boolean viewInBrowser) {
        this.viewInBrowser = viewInBrowser;
    }

    public RSSFeed getMasterfeed() {
        return masterfeed;
    }

    public void setMasterfeed(RSSFeed masterfeed) {
        this.masterfeed = masterfeed;
    }

    public void setUpdateDetailCollection(boolean updateDetailCollection) {
        this.updateDetailCollection = updateDetailCollection;
    }

    public boolean getUpdateListCollection() {
        return updateListCollection;
    }

    public void setUpdateListCollection(boolean updateListCollection) {
        this.updateListCollection = updateListCollection;
    }
}
