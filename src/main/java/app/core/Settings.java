/*
 * Lets the user turn feed-update notifications on or off and pick one of four colour themes,
 * storing both choices as strings in the app-named private preferences file. Red is always
 * available, while Blue, Green and Black first need a per-colour unlock flag that is set only
 * after a rewarded video ad grants its reward. Each theme change commits the preference, recreates
 * the activity and raises the application's update flags for the list and detail screens. The ad
 * callbacks decide an unlock attempt: a reward stores and applies the theme, while closing the ad
 * or a load failure puts the radio selection back to the stored theme.
 */
package app.core;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.parser.RSSFeed;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import freefallapps.locallatestdailynews.irannews.R;

public class Settings extends AppCompatActivity implements RewardedVideoAdListener {

	RadioButton rbThemeRed, rbThemeBlue, rbThemeGreen, rbThemeBlack;
	RadioGroup rgTheme;
	CheckBox chkNotify;
	/**
	 * Replaced in onCreate by the feed taken from the launching intent.
	 */
	RSSFeed feed = new RSSFeed();
	int pos;
	String source;
	private RewardedVideoAd mAd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be applied before setContentView inflates the layout, or the views keep
		// the default style.
		setTheme(((Main)getApplication()).getChosenTheme());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActionBar bar = getSupportActionBar();
		bar.setTitle(getResources().getString(R.string.title_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().show();
		setContentView(R.layout.settings);

		// One rewarded-video instance per activity, with this activity as the listener for all its
		// callbacks. It is paused, resumed and destroyed with the activity below, so every
		// recreate() releases it and builds a new one.
		mAd= MobileAds.getRewardedVideoAdInstance(this);
		mAd.setRewardedVideoAdListener(this);

		// Requires the launching intent to carry an extras bundle holding the feed under "feed0",
		// a "source" string and a "pos" int.
		feed = (RSSFeed) getIntent().getExtras().get("feed0");
		source = getIntent().getExtras().getString("source");
		pos = getIntent().getExtras().getInt("pos");

		// Slide in from the right, slide out to the left
		overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);

		chkNotify = (CheckBox) findViewById(R.id.chkNotify);
		rgTheme = (RadioGroup) findViewById(R.id.rgTheme);
		rbThemeRed = (RadioButton) findViewById((R.id.rbThemeRed));
		rbThemeBlue = (RadioButton) findViewById((R.id.rbThemeBlue));
		rbThemeGreen = (RadioButton) findViewById(R.id.rbThemeGreen);
		rbThemeBlack = (RadioButton) findViewById(R.id.rbThemeBlack);

		// PREFERENCES
		SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		// Notify Updates
		if (myPrefs.getString("notifyUpdates", "Yes").equals("Yes"))
			chkNotify.setChecked(true);
		else
			chkNotify.setChecked(false);

		// Theme
		String theme = myPrefs.getString("theme", "Red");
		// Case is ignored, so "blue" selects Blue. Any other value, including the default "Red",
		// checks the red button. The group's listener is attached only after this, so restoring
		// the selection here neither saves nor recreates.
		if (theme.equalsIgnoreCase("Black"))
			rbThemeBlack.setChecked(true);
		else if (theme.equalsIgnoreCase("Blue"))
			rbThemeBlue.setChecked(true);
		else if (theme.equalsIgnoreCase("Green"))
			rbThemeGreen.setChecked(true);
		else
			rbThemeRed.setChecked(true);

		// EVENT LISTENERS

		// Notify Updates
		chkNotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The checkbox state after the click decides the branch. commit() writes
				// synchronously, so "Yes" is stored before the update service is started.
				if (chkNotify.isChecked()) {
					SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name),
							Context.MODE_PRIVATE);
					SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
					myPrefsEditor.putString("notifyUpdates", "Yes");
					myPrefsEditor.commit();
					startService(new Intent(getApplicationContext(), CheckFeedUpdates.class));
					Toast.makeText(getApplicationContext(), "Notifications enabled!", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name),
							Context.MODE_PRIVATE);
					SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
					myPrefsEditor.putString("notifyUpdates", "No");
					myPrefsEditor.commit();
					Toast.makeText(getApplicationContext(), "Notifications disabled!", Toast.LENGTH_SHORT).show();

					// Disable background task
					AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					// AlarmManager.cancel removes alarms whose intent matches this one by
					// Intent.filterEquals, so this targets alarms set for the CheckFeedUpdates
					// service. FLAG_CANCEL_CURRENT also cancels any existing pending intent of
					// that form.
					Intent i = new Intent(getApplicationContext(), CheckFeedUpdates.class);
					PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
					mgr.cancel(pi);

					// Cancel currently shown notifications
					String ns = Context.NOTIFICATION_SERVICE;
					final NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
					// Clears every notification this app has posted, not only the feed-update
					// ones.
					mNotificationManager.cancelAll();
				}

			}
		});

		// Also fires when code calls setChecked, as the "No" buttons and onRewardedVideoAdClosed
		// do, so restoring a selection runs this handler again.
		rgTheme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {

				SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor myPrefsEditor = myPrefs.edit();

				// Reads the buttons rather than the checkedId argument. The group lets only one
				// button be checked, so at most one branch runs.
				if (rbThemeRed.isChecked()) {
					myPrefsEditor.putString("theme", "Red");
					getApplication().setTheme(R.style.ThemeRed);
					// Committed before recreate() so the rebuilt activity restores its radio
					// selection from the new theme.
					myPrefsEditor.commit();
					recreate();
					((Main)getApplication()).setUpdateDetailCollection(true);
					((Main)getApplication()).setUpdateListCollection(true);
				} else if (rbThemeBlue.isChecked()) {
					// In this file only onRewarded writes this flag as "Yes", so a Blue that was
					// never rewarded always leads to the unlock dialog.
					boolean isUnlocked = myPrefs.getString("ThemeBlueUnlocked", "No").equals("Yes");
					if (isUnlocked) {
						myPrefsEditor.putString("theme", "Blue");
						getApplication().setTheme(R.style.ThemeBlue);
						myPrefsEditor.commit();
						recreate();
						((Main)getApplication()).setUpdateDetailCollection(true);
						((Main)getApplication()).setUpdateListCollection(true);
					} else {
						// The blue button stays checked while the dialog and the ad are showing.
						// onRewarded reads that checked button to know which theme to unlock.
						AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
						builder.setTitle("Unlock");
						builder.setMessage("Do you want to unlock the Blue theme by watching a short ad?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Only requests the ad. It is shown from onRewardedVideoAdLoaded
								// once loading completes.
								loadRewardedVideoAd();
								dialogInterface.dismiss();
							}
						});
						builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Declining checks the stored theme's button again, which
								// re-enters the change listener. For example, with Red stored, the
								// Red branch runs, saves Red and recreates the activity.
								String theme = myPrefs.getString("theme", "Red");
								if (theme.equalsIgnoreCase("Black"))
									rbThemeBlack.setChecked(true);
								else if (theme.equalsIgnoreCase("Blue"))
									rbThemeBlue.setChecked(true);
								else if (theme.equalsIgnoreCase("Green"))
									rbThemeGreen.setChecked(true);
								else
									rbThemeRed.setChecked(true);
								dialogInterface.dismiss();
							}
						});

						builder.show();
					}
				} else if (rbThemeGreen.isChecked()) {
					// Same unlock flow as Blue, keyed on the green flag and the green button.
					boolean isUnlocked = myPrefs.getString("ThemeGreenUnlocked", "No").equals("Yes");
					if (isUnlocked) {
						myPrefsEditor.putString("theme", "Green");
						getApplication().setTheme(R.style.ThemeGreen);
						myPrefsEditor.commit();
						recreate();
						((Main)getApplication()).setUpdateDetailCollection(true);
						((Main)getApplication()).setUpdateListCollection(true);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
						builder.setTitle("Unlock");
						builder.setMessage("Do you want to unlock the Green theme by watching a short ad?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								loadRewardedVideoAd();
								dialogInterface.dismiss();
							}
						});
						builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								String theme = myPrefs.getString("theme", "Red");
								if (theme.equalsIgnoreCase("Black"))
									rbThemeBlack.setChecked(true);
								else if (theme.equalsIgnoreCase("Blue"))
									rbThemeBlue.setChecked(true);
								else if (theme.equalsIgnoreCase("Green"))
									rbThemeGreen.setChecked(true);
								else
									rbThemeRed.setChecked(true);
								dialogInterface.dismiss();
							}
						});

						builder.show();
					}
				} else if (rbThemeBlack.isChecked()) {
					// Same unlock flow as Blue, keyed on the black flag and the black button.
					boolean isUnlocked = myPrefs.getString("ThemeBlackUnlocked", "No").equals("Yes");
					if (isUnlocked) {
						myPrefsEditor.putString("theme", "Black");
						getApplication().setTheme(R.style.ThemeBlack);
						myPrefsEditor.commit();
						recreate();
						((Main)getApplication()).setUpdateDetailCollection(true);
						((Main)getApplication()).setUpdateListCollection(true);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
						builder.setTitle("Unlock");
						builder.setMessage("Do you want to unlock the Black theme by watching a short ad?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								loadRewardedVideoAd();
								dialogInterface.dismiss();
							}
						});
						builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								String theme = myPrefs.getString("theme", "Red");
								if (theme.equalsIgnoreCase("Black"))
									rbThemeBlack.setChecked(true);
								else if (theme.equalsIgnoreCase("Blue"))
									rbThemeBlue.setChecked(true);
								else if (theme.equalsIgnoreCase("Green"))
									rbThemeGreen.setChecked(true);
								else
									rbThemeRed.setChecked(true);
								dialogInterface.dismiss();
							}
						});

						builder.show();
					}
				}
			}
		});

	}

	/**
	 * The up arrow enabled in onCreate just finishes this screen, returning to whatever activity
	 * is below it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home :
				finish();
				return true;

			default :
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * The ad unit id comes from string resources. The result arrives only through the listener
	 * callbacks below, never as a return value.
	 */
	private void loadRewardedVideoAd() {
		mAd.loadAd(getString(R.string.rewardedunitid),
				new AdRequest.Builder().build());
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		// show() plays only an ad that has finished loading, so readiness is checked again before
		// calling it.
		if (mAd.isLoaded()) {
			mAd.show();
		} else {
			Toast.makeText(this, "Ad failed to load", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {
		SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// Without a reward the stored theme is unchanged, so a locked button that was checked for
		// the unlock is switched back. That setChecked call re-enters the change listener.
		String theme = myPrefs.getString("theme", "Red");
		if (theme.equalsIgnoreCase("Black"))
			rbThemeBlack.setChecked(true);
		else if (theme.equalsIgnoreCase("Blue"))
			rbThemeBlue.setChecked(true);
		else if (theme.equalsIgnoreCase("Green"))
			rbThemeGreen.setChecked(true);
		else
			rbThemeRed.setChecked(true);
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor myPrefsEditor = myPrefs.edit();

		// The theme to unlock is inferred from whichever paid button is still checked. Its unlock
		// flag and the new current theme go out in a single commit.
		if (rbThemeBlue.isChecked()) {
			myPrefsEditor.putString("ThemeBlueUnlocked", "Yes");
			myPrefsEditor.putString("theme", "Blue");
			getApplication().setTheme(R.style.ThemeBlue);
			myPrefsEditor.commit();
			recreate();
			((Main)getApplication()).setUpdateDetailCollection(true);
			((Main)getApplication()).setUpdateListCollection(true);
		}
		else if (rbThemeGreen.isChecked()) {
			myPrefsEditor.putString("ThemeGreenUnlocked", "Yes");
			myPrefsEditor.putString("theme", "Green");
			getApplication().setTheme(R.style.ThemeGreen);
			myPrefsEditor.commit();
			recreate();
			((Main)getApplication()).setUpdateDetailCollection(true);
			((Main)getApplication()).setUpdateListCollection(true);
		}
		else if (rbThemeBlack.isChecked()) {
			myPrefsEditor.putString("ThemeBlackUnlocked", "Yes");
			myPrefsEditor.putString("theme", "Black");
			getApplication().setTheme(R.style.ThemeBlack);
			myPrefsEditor.commit();
			recreate();
			((Main)getApplication()).setUpdateDetailCollection(true);
			((Main)getApplication()).setUpdateListCollection(true);
		}

		// The toast is built on this activity after recreate() has been requested.
		Toast.makeText(this, "Theme unlocked!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		// Nothing was unlocked: tell the user and put the selection back to the stored theme.
		Toast.makeText(this, "Ad failed to load", Toast.LENGTH_SHORT).show();
		onRewardedVideoAdClosed();
	}

	@Override
	public void onResume() {
		// Forwarding the lifecycle lets ad playback pause and resume together with the screen.
		mAd.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mAd.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the ad before the activity is torn down, including the teardown that each
		// recreate() causes.
		mAd.destroy();
		super.onDestroy();
	}
}
