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
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    // A new time or frequency re-arms the daily verse alarm, as ImediatSyomj does.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("verTime".equals(key) || "verFreq".equals(key)) {
            AppHelper helper = AppHelper.idespoBencaos;
            helper.scheduleAlarm(1, prefs.getString("verTime", helper.getDefaultTime()), getContext(),
                    prefs.getString("verFreq", "day"), "aquilofurto.VisoesPresen", 1, "verTime");
        }
    }
}
