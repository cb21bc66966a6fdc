/*
 * Drives the Settings screen opened with source "listcollection" and reads the outcome from the
 * shared preferences that Main also uses. The notifications check box writes "Yes" or "No" to
 * notifyUpdates. Turning it off clears the pending alarm and the notifications, and turning it on
 * starts CheckFeedUpdates. The theme radio buttons store "theme", recreate Settings and raise
 * Main's flag for ListCollection. A theme without a stored "…Unlocked" key first shows a dialog,
 * and onRewarded unlocks the checked theme. click() idles the main looper after each tap so that
 * posted work such as recreation has run.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;

import freefallapps.locallatestdailynews.irannews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Main main = (Main) RuntimeEnvironment.getApplication();
    /**
     * This is the same file that Main.getChosenTheme reads, so the preferences written here decide
     * the style it returns.
     */
    private final SharedPreferences prefs = main.getSharedPreferences("Iran News", Context.MODE_PRIVATE);

    /** Opened as ListCollection and DetailFull open it: "source" is the only extra. */
    private ActivityController<Settings> open() {
        Intent intent = new Intent(main, Settings.class).putExtra("source", "listcollection");
        return Robolectric.buildActivity(Settings.class, intent).setup();
    }

    private void click(ActivityController<Settings> settings, int button) {
        settings.get().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsCheckBoxWritesThePreferenceAndStartsOrCancelsUpdates() {
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test plants an alarm for the service and a notification, so that unchecking can be
        // seen to remove both.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, PendingIntent.getService(main, 0,
                new Intent(main, CheckFeedUpdates.class), PendingIntent.FLAG_CANCEL_CURRENT));
        notifications.notify(1, new Notification());
        ActivityController<Settings> settings = open();
        // With no notifyUpdates stored, the box starts checked. The first click therefore turns
        // notifications off, and the second turns them back on.
        assertTrue(((CheckBox) settings.get().findViewById(R.id.chkNotify)).isChecked());

        click(settings, R.id.chkNotify);
        assertEquals("No", prefs.getString("notifyUpdates", null));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());

        click(settings, R.id.chkNotify);
        assertEquals("Yes", prefs.getString("notifyUpdates", null));
        assertEquals(CheckFeedUpdates.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void redIsStoredAtOnceAndTheOtherScreensAreTold() {
        // The test starts on Black and taps Red. Red applies with no dialog, and the assertNotSame
        // shows that Settings rebuilt itself.
        prefs.edit().putString("theme", "Black").commit();
        ActivityController<Settings> settings = open();
        Settings before = settings.get();

        click(settings, R.id.rbThemeRed);

        assertEquals("Red", prefs.getString("theme", null));
        assertNotSame(before, settings.get());
        assertTrue(main.getUpdateListCollection());
    }

    @Test
    public void lockedBlueAsksFirstAndTheAdNeverPays() {
        // Green is both unlocked and current, while Blue has no unlock key, so tapping Blue must
        // ask first.
        prefs.edit().putString("theme", "Green").putString("ThemeGreenUnlocked", "Yes").commit();
        ActivityController<Settings> settings = open();

        click(settings, R.id.rbThemeBlue);
        AlertDialog unlock = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Declining the dialog leaves Green checked and stored.
        unlock.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) settings.get().findViewById(R.id.rbThemeGreen)).isChecked());
        assertEquals("Green", prefs.getString("theme", null));

        // The reset clears the dialog record, so the next lookup returns only the dialog shown by
        // the second tap.
        ShadowAlertDialog.reset();
        click(settings, R.id.rbThemeBlue);
        unlock = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the dialog starts no unlock by itself. Without an onRewarded call, Green stays
        // and ThemeBlueUnlocked stays absent.
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) settings.get().findViewById(R.id.rbThemeGreen)).isChecked());
        assertEquals("Green", prefs.getString("theme", null));
        assertNull(prefs.getString("ThemeBlueUnlocked", null));
    }

    @Test
    public void anUnlockedThemeAppliesAtOnce() {
        // Blue is unlocked in advance, so the tap applies it directly: no dialog is shown, Main
        // maps the stored theme to ThemeBlue, and the list flag is raised.
        prefs.edit().putString("ThemeBlueUnlocked", "Yes").commit();
        ActivityController<Settings> settings = open();

        click(settings, R.id.rbThemeBlue);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Blue", prefs.getString("theme", null));
        assertEquals(R.style.ThemeBlue, main.getChosenTheme());
        assertTrue(main.getUpdateListCollection());
    }

    @Test
    public void aRewardUnlocksTheCheckedTheme() {
        ActivityController<Settings> settings = open();
        // Green is locked here, so the tap leaves it checked but unapplied. The direct onRewarded
        // call then stores both ThemeGreenUnlocked and the theme.
        click(settings, R.id.rbThemeGreen);

        settings.get().onRewarded(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Yes", prefs.getString("ThemeGreenUnlocked", null));
        assertEquals("Green", prefs.getString("theme", null));
    }
}
