/*
 * Splash screen that resets per-launch ad state in the application object and starts or stops the
 * feed update service according to the saved preference. When Wi-Fi or mobile data is connected,
 * it downloads and SAX-parses every configured RSS source on a background task while fetching a
 * Firebase Remote Config flag. Parsed items are merged into one master feed, capped per source and
 * in total, which is handed to the application object before the list screen opens and the splash
 * finishes. Without a connection, a non-cancelable dialog offers only Exit.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import app.parser.RSSFeed;
import app.parser.SAXStandard;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import freefallapps.locallatestdailynews.irannews.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SplashActivity extends Activity {

	/**
	 * Sources are read in array order, so earlier feeds fill the master feed first and can crowd
	 * out later ones once the total cap is reached.
	 */
	private String[] RSSFEEDURL = { "https://www.ncr-iran.org/en/?format=feed&type=rss",
			"http://www.irna.ir/en/rss.aspx?kind=-1",
			"https://www.tehrantimes.com/rss/tp/696",
			"https://www.tehrantimes.com/rss/tp/698",
			"https://www.tehrantimes.com/rss/tp/697",
			"https://www.tehrantimes.com/rss/tp/699"
	};

	/**
	 * Sized from the URL array when the field is initialised. It sets the number of feed slots and
	 * the number of background loop passes.
	 */
	private int count = RSSFEEDURL.length;

	private String RSSATOM = "SAX";
	/**
	 * A slot stays null for a source whose download or parse throws.
	 */
	private RSSFeed[] feed = new RSSFeed[count];
	private RSSFeed masterfeed = new RSSFeed();

	/**
	 * Remote Config key whose boolean is copied into the application's view-in-browser flag.
	 */
	final String VIEW_IN_BROWSER = "view_in_browser";

	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	protected void onCreate(Bundle savedInstanceState) {
		Main mainApp = ((Main)getApplication());
		mainApp.setAdShown(false);
		mainApp.setViewCount(0);

		// Applied before super.onCreate and setContentView so the splash layout is styled with the
		// chosen theme.
		setTheme(mainApp.getChosenTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Start or stop the update service
		SharedPreferences myPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		// A missing preference counts as enabled, the same default the settings screen uses.
		String notifyStatus = myPrefs.getString("notifyUpdates", "Yes");
		if (notifyStatus.equals("Yes")) {
			startService(new Intent(this, CheckFeedUpdates.class));
		} else {
			stopService(new Intent(this, CheckFeedUpdates.class));
		}

		try {
			// Check network connectivity
			NetworkInfo nInfo1 = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo nInfo2 = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// getNetworkInfo returns null for a network type the device lacks, so both null means
			// it has neither Wi-Fi nor mobile data.
			if (nInfo1 == null && nInfo2 == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Unable to reach server, \nplease check your internet connectivity.")
						.setTitle(R.string.app_name).setCancelable(false).setPositiveButton("Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else if ((nInfo1 != null && nInfo1.isAvailable() && nInfo1.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
					|| (nInfo2 != null && nInfo2.isAvailable() && nInfo2.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
				// Loading starts only when one network is both available and CONNECTED. Any other
				// state, such as connecting, falls through to the same exit dialog.
				AsyncLoadXMLFeed load = new AsyncLoadXMLFeed(this);
				load.execute();


				// Get Remote Config instance.
				mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

				mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

				// An expiry of one second asks for fresh values on almost every launch instead of
				// reusing cached ones.
				long cacheExpiration = 1; // seconds

				mFirebaseRemoteConfig.fetch(cacheExpiration)
						.addOnCompleteListener(this, new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
								// On a failed fetch, the previously activated or default value is
								// read instead, so the view-in-browser flag is set either way.
								if (task.isSuccessful()) {
									mFirebaseRemoteConfig.activateFetched();
								}
								if (mFirebaseRemoteConfig.getBoolean(VIEW_IN_BROWSER)) {
									((Main)getApplication()).setViewInBrowser(true);
								} else {
									((Main)getApplication()).setViewInBrowser(false);
								}
							}
						});
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Unable to reach server, \nplease check your internet connectivity.")
						.setTitle(R.string.app_name).setCancelable(false).setPositiveButton("Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
		}

	}

	private class AsyncLoadXMLFeed extends AsyncTask<Void, Void, Void> {

		private Context context;

		public AsyncLoadXMLFeed(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Each source is handled on its own: an exception for one URL is printed and the loop
			// moves on, leaving that slot null.
			for (int i = 0; i < count; i++) {
				try {
					if (RSSATOM == "SAX") {

						// Create a new XMLReader via the factory
						URL rssUrl = new URL(RSSFEEDURL[i]);
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp = spf.newSAXParser();
						XMLReader xmlReader = sp.getXMLReader();
						// Turning off external general and parameter entities keeps the parser
						// from fetching outside resources named in a feed's DTD.
						xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

						// Create a new ContentHandler and apply it to the XML-Reader
						SAXStandard saxHandler = new SAXStandard();
						xmlReader.setContentHandler(saxHandler);

						// Create an InputSource from the source-URL and pass it to the parser
						xmlReader.parse(new InputSource(rssUrl.openStream()));

						// Save feed
						feed[i] = saxHandler.getFeed();

						feed[i].setFeedURL(RSSFEEDURL[i]);

						// Limiting entries per source
						int feedSize = feed[i].getItemCount();
						for (int j = 0; j < feedSize; j++) {
							// Item j is added only while j ≤ 50 and the master feed holds ≤ 120
							// items, so a source gives at most 51 items and the total can reach
							// 121. At 120 items one more is added, making 121, and every later
							// item is skipped.
							if (masterfeed.getItemCount() > 120 || j > 50)
								continue;
							else
								masterfeed.addItem(feed[i].getItem(j));
						}
					}

				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			return null;

		}

		/**
		 * Runs on the main thread after every source has been tried. The list screen gets the
		 * master feed through the application object, and its extras bundle is empty.
		 */
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			Bundle b = new Bundle();

			((Main)getApplication()).setMasterfeed(masterfeed);

			Intent titles = new Intent(SplashActivity.this, ListCollection.class);
			titles.putExtras(b);
			startActivity(titles);

			// Finishing removes the splash, so going back from the list does not return to it.
			finish();
		}

	}

}
