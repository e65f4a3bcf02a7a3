/*
 * Broadcast receiver that, for any intent with an action, first reschedules reminders and then
 * sets alarm 1 from the saved "verTime" and "verFreq" preferences, handing over the receiver name
 * aquilofurto.VisoesPresen.
 */
package biblia.de.estudo.almeida.aquilofurto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

public class ImediatSyomj extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (intent.getAction() != null) {
            AppHelper bibleApp = AppHelper.INSTANCE;
            bibleApp.scheduleReminders(SeguintEnquant.getInstance());
            // With no saved time, the fallback joins the first two entries of defaultTime() with a
            // colon, so a stored value is expected in that same colon-separated form.
            String verTime = prefs.getString("verTime", bibleApp.defaultTime()[0] + ":" + bibleApp.defaultTime()[1]);
            // Frequency falls back to "day" when none has been saved.
            String verFreq = prefs.getString("verFreq", "day");
            bibleApp.scheduleAlarm(1, verTime, context, verFreq, "aquilofurto.VisoesPresen", 1, "verTime");
        }
    }
}
