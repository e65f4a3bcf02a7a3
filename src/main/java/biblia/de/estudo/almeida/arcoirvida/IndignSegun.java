/*
 * Trampoline activity that applies the saved night mode, logs a settings-open event, starts
 * AtemoriSacerdo without history and finishes at once, so it never stays on screen.
 */
package biblia.de.estudo.almeida.arcoirvida;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDelegate;

import base.BaseActivity;

/**
 * Opens the settings screen when launched from a notification.
 */

public class IndignSegun extends BaseActivity {
    SharedPreferences prefs;
    int modType;

    @Override public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the shared "BiblePreferences" file, not the per-class preferences that
        // AppHelper.getPreferences returns.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // Day mode when none has been saved.
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.INSTANCE.trackEvent(this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, AtemoriSacerdo.class);
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
