/*
 * Settings screen activity. It styles the window through AppHelper, sets up an action bar with up
 * navigation and a custom title view, and hosts SettingsFragment in R.id.container. Each time it
 * returns to the front it clears the "ExtraData" preference. Leaving by the up button finishes it,
 * and leaving by back applies a custom transition.
 */
package biblia.de.estudo.almeida.arcoirvida;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import base.BaseActivity;
import biblia.de.estudo.almeida.R;
import settings.SettingsFragment;

/**
 * The setting on the application.
 */
public class AtemoriSacerdo extends BaseActivity {
    private final AppHelper appCore = AppHelper.INSTANCE;
    private SharedPreferences prefs;

    @Override public void onBackPressed() {
        overridePendingTransition(R.anim.senho_jebuseu,R.anim.todavia_jesisai);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samue_forca);

        appCore.applyWindowStyle(this, this.getWindow());

        // Preferences are fetched under this class's simple name and must be set here, because
        // onResume writes to them.
        prefs = appCore.getPreferences(this, this.getClass().getSimpleName());

        // Setup the action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is inflated with a null parent, so the root layout params from the XML are
            // dropped and the action bar applies its own.
            View v = inflater.inflate(R.layout.ejazf_deixame, null);
            TextView appName = v.findViewById(R.id.ledmqoCarros);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);

            appName.setText(getResources().getString(R.string.fdesarraYeuop));
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() ends the screen, but the call still falls through to super and returns its
            // result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ExtraData is reset to an empty string every time this screen resumes.
        prefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
