package settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

/**
 * The settings list (R.xml.pref), kept in the default preferences store.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so getContext() is not null when the listener runs.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before the pause completes, so no change arrives while paused.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    // A new time or frequency re-arms the daily verse alarm from the stored ones.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("verTime".equals(key) || "verFreq".equals(key)) {
            // scheduleAlarm writes the same values again, and unchanged values raise no second
            // change.
            AppHelper.INSTANCE.scheduleReminders(getContext());
        }
    }
}
