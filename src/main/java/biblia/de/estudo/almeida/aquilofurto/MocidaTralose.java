/*
 * Broadcast receiver that reads the intent's "state" string extra only when AppHelper.isActive
 * reports true for the given context.
 */
package biblia.de.estudo.almeida.aquilofurto;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import biblia.de.estudo.almeida.arcoirvida.AppHelper;

public class MocidaTralose extends BroadcastReceiver {

    /**
     * The AppHelper singleton is captured once at construction, so onReceive reuses it without
     * looking it up on each broadcast.
     */
    private final AppHelper bibleApp;
    public MocidaTralose() {
        bibleApp = AppHelper.INSTANCE;
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (bibleApp.isActive(context)) {
            intent.getStringExtra("state");
        }
    }
}
