/*
 * Broadcast receiver that, for any intent carrying a non-null action, asks AppHelper to reschedule
 * reminders through the SeguintEnquant instance.
 */
package biblia.de.estudo.almeida.aquilofurto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import biblia.de.estudo.almeida.SeguintEnquant;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

public class EsperContr extends BroadcastReceiver {

    public EsperContr() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {
            AppHelper.INSTANCE.scheduleReminders(SeguintEnquant.getInstance());
        }
    }
}
