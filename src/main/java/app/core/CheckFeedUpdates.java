package app.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import app.parser.SAXStandard;

import freefallapps.locallatestdailynews.irannews.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Daily background check for new feed posts. Each start opens the database, fetches feeds only
 * when Wi-Fi or mobile data is connected, schedules the next start one day later and stops itself.
 */
public class CheckFeedUpdates extends Service {
    private String[] RSSFEEDURL = new String[]{
            "https://www.ncr-iran.org/en/?format=feed&type=rss",
            "http://www.irna.ir/en/rss.aspx?kind=-1",
            "https://www.tehrantimes.com/rss/tp/696",
            "https://www.tehrantimes.com/rss/tp/698",
            "https://www.tehrantimes.com/rss/tp/697",
            "https://www.tehrantimes.com/rss/tp/699"};
    /**
     * Fixed when the instance is created, so it is 6 here and the loop bound must stay in step
     * with RSSFEEDURL.
     */
    int feedCount = RSSFEEDURL.length;
    private String RSSATOM = "SAX";
    Date lastpostdate;
    String strlastpostdate;
    Date dtlastchecked;
    String strlastchecked = "";
    long lastcheckedid = 0;
    int currenttime = 0;
    int feedIndex = 0;
    String lastposttitle;
    /**
     * Format of the stored lastchecked text: it is written with this and parsed back with this, so
     * both sides must keep the same pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");

    // Database stuff
    SQLiteDatabase myDatabase;
    Cursor allRows;
    private static final String DATABASE_NAME = "myDatabase2.db";
    private static final String DATABASE_TABLE = "mainTable";
    /**
     * The table is meant to hold a single row, inserted with _id 1 on first run.
     */
    private static final String DATABASE_CREATE = "create table if not exists mainTable ( " +
            "_id integer primary key," +
            "lastchecked text not null);";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Create database if it doesn't exist
        myDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        myDatabase.execSQL(DATABASE_CREATE);

        // Retrieve contents of database
        allRows = myDatabase.query(DATABASE_TABLE, null , null, null, null, null, null);
        // If there is something in the database
        if (allRows.moveToFirst()) {
            // Save rowid of the first and only record, to facilitate updating later
            lastcheckedid = allRows.getInt(0);
            // Retrieve last checked date
            strlastchecked = allRows.getString(1);
            // If the stored text does not parse, dtlastchecked keeps whatever value it already
            // had.
            try {
                // Parse stored string to date
                dtlastchecked = dateFormat.parse(strlastchecked);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            // If there is no record in the database yet (first run)
        } else {
            // Prepare date
            Date dtnow = new Date();
            // On first run the threshold is the current time.
            dtlastchecked = Calendar.getInstance().getTime();
            // Do insertion into database table
            ContentValues newPost = new ContentValues();
            newPost.put("lastchecked",dateFormat.format(dtnow));
            newPost.put("_id", 1);
            myDatabase.insert(DATABASE_TABLE, null, newPost);
        }




        // Any exception here is swallowed so the alarm below is still scheduled.
        try {
            // Check internet connection
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwiWiFi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo nwiMob = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Only Wi-Fi and mobile count as connected; other network types skip the check for
            // this run.
            if ((nwiWiFi != null && nwiWiFi.isAvailable() && nwiWiFi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) || (nwiMob != null && nwiMob.isAvailable() && nwiMob.getDetailedState() == NetworkInfo.DetailedState.CONNECTED))
            {
                // Network access must not run on the main thread, so the feeds are fetched in the
                // background.
                new AsyncLoadXMLFeed().execute();
            }
        } catch (Exception e) {};

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending start, so only one
        // alarm is outstanding at a time.
        PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, CheckFeedUpdates.class), PendingIntent.FLAG_CANCEL_CURRENT);
        // Schedule the next check in one day (86400 seconds)
        int toinitiate = (1 * 86400);


        Calendar calendar = Calendar.getInstance();
        // For example, a start at 08:00 schedules the next one for 08:00 the following day.
        calendar.add(Calendar.SECOND, toinitiate);

        /* Go for inexact alarm */
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

        // START_NOT_STICKY means the system will not restart this service if it is killed; the
        // alarm set above is what brings it back.
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    /**
     * Loads feed 0 in the background, then compares it and walks the remaining feeds there too,
     * as each fetch is network access.
     */
    private class AsyncLoadXMLFeed extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getLastPostDateSAX();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtlastchecked);
            // The threshold is moved back one year, so a post dated up to a year before the last
            // check still counts as new. For example, a post 11 months older than the last check
            // triggers a notification.
            calendar.add(Calendar.YEAR, -1);
            dtlastchecked = calendar.getTime();

            // Any exception, including a null lastpostdate passed to before(), ends the checks for
            // this run without a notification.
            try {
                // First check the last post of the first blog post feed
                if (dtlastchecked.before(lastpostdate)) {
                    postNotification();
                    // If there's no new feed item in the first blog post feed
                } else {
                    // Feeds are tried in array order and checking stops at the first one with a
                    // newer post; feedIndex = feedCount ends the loop. If a fetch fails,
                    // lastpostdate keeps the previous feed's value.
                    feedIndex++;
                    // Check the rest
                    while (feedIndex < feedCount) {
                        getLastPostDateSAX();
                        if (dtlastchecked.before(lastpostdate)) {
                            postNotification();
                            feedIndex = feedCount;
                        } else {
                            feedIndex++;
                        }
                    }
                }
            } catch (Exception e) {};
            return null;
        }
    }

    // POST NOTIFICATION
    public void postNotification() {
        Date dtnow = new Date();
        ContentValues newPost = new ContentValues();
        // Stores the current time so the next run compares against it.
        newPost.put("lastchecked",dateFormat.format(dtnow));
        String where="_id="+lastcheckedid;
        myDatabase.update(DATABASE_TABLE,newPost,where,null);

        // Logo scaled to 96 x 96 pixels without filtering.
        Bitmap largeIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo),96,96,false);


        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification must belong to a channel. Channel "1" is created once,
        // silent and without vibration. Both branches post with id 1, so a new notification
        // replaces the previous one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel("1") == null) {
                NotificationChannel mChannel = new NotificationChannel("1", "ffa", NotificationManager.IMPORTANCE_MIN);
                mChannel.setDescription("ffa");
                mChannel.enableVibration(false);
                mChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // The id of the channel.
            String CHANNEL_ID = "1";
            // Create a notification
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(android.R.color.transparent)
                            .setLargeIcon(largeIcon)
                            .setOngoing(true)
                            .setContentTitle("New content available.")
                            .setContentText(lastposttitle);
            // Tapping the notification opens SplashActivity.
            Intent resultIntent = new Intent(this, SplashActivity.class); // launch this activity when clicked!!!
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            // Get an instance of the NotificationManager service
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Build the notification and issies it with notification manager.
            mNotifyMgr.notify(1, mBuilder.build());
        } else {
            // Create a notification
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.logo)
                            .setLargeIcon(largeIcon)
                            .setOngoing(true)
                            .setPriority(Notification.PRIORITY_MIN)
                            .setContentTitle("New content available.")
                            .setContentText(lastposttitle);
            Intent resultIntent = new Intent(this, SplashActivity.class); // launch this activity when clicked!!!
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            // Get an instance of the NotificationManager service
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Build the notification and issies it with notification manager.
            mNotifyMgr.notify(1, mBuilder.build());

        }

        //Cleans after
        allRows.close();
        // The database is closed after posting, so a run posts at most one notification.
        myDatabase.close();
    }

    /* SAX */
    public Void getLastPostDateSAX()
    {

        URL url = null;
        try {
            url = new URL(RSSFEEDURL[feedIndex]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        SAXStandard q = new SAXStandard();
        try
        {
            SAXParserFactory sf = SAXParserFactory.newInstance();
            sf.setNamespaceAware(true);
            SAXParser s = sf.newSAXParser();
            XMLReader xr =s.getXMLReader();
            // Don't resolve external entities of the downloaded feed
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // The parser doesn't support these features
            }
            q.setOnce(1);
            xr.setContentHandler(q);
            xr.parse(new InputSource(url.openStream()));

            lastpostdate = q.getLastPostDate();
            // The title is taken from the feed's first item.
            lastposttitle = q.getFeed().getItem(0).getTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }
    /* END SAX */

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
