package biblia.de.estudo.almeida.cadeirexpulsa;

import android.content.Intent;
import android.os.Bundle;

import app.ui.ChapterImageTask;
import base.BaseActivity;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

/**
 * The splash and the launcher: fetches new background images, keeps a launch's "ExtraData" for
 * the home screen, opens the home screen and finishes. It has no layout.
 */
public class FartaAdmirav extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before leaving, so each launch looks for new background images.
        new ChapterImageTask(this).execute();

        String extraData = getIntent().getStringExtra("ExtraData");
        if (extraData != null) {
            // The store name is ignored, so the home screen finds "ExtraData" in the shared store.
            AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName())
                    .edit().putString("ExtraData", extraData).apply();
        }

        // The home screen counts a run only when "Ref" is "Splash".
        Intent intent = new Intent(this, EfraiEmbora.class);
        intent.putExtra("Ref", "Splash");
        startActivity(intent);
        // Finishing keeps back from the home screen from returning to this empty screen.
        finish();
    }
}
