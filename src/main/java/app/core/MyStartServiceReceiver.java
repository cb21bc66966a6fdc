/*
 * Starts the CheckFeedUpdates service on every broadcast this receiver gets, whatever the intent's
 * action.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyStartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The service sets its own alarm for a day later, so one start here keeps the daily checks
        // going.
        context.startService(new Intent(context, CheckFeedUpdates.class));
    }
}
