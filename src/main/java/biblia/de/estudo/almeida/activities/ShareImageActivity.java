/*
 * Takes the verse from the intent extras when v_text is present, and otherwise opens the database
 * briefly to fetch a random verse and picks a background itself. The text, reference and
 * background are shown inside a frame. Tapping share draws that frame into a bitmap, writes it as
 * a JPEG at quality 90 to the cache folder, and sends it through a chooser with a FileProvider
 * content URI and the reference as its text.
 */
package biblia.de.estudo.almeida.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import app.ui.BibleDatabase;
import base.BaseActivity;
import biblia.de.estudo.almeida.R;
import biblia.de.estudo.almeida.arcoirvida.AppHelper;

/**
 * Shows a verse over a background image and shares the two as one JPEG picture.
 */
public class ShareImageActivity extends BaseActivity {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private FrameLayout frame;
    /**
     * Built in onCreate as name, chapter and verse; for example, book name João, chapter 3 and
     * verse 16 give "João 3:16". It is also sent as the share text.
     */
    private String reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image);

        Intent intent = getIntent();
        String verseText = intent.getStringExtra("v_text");
        int imgBg;
        if (verseText != null) {
            // A missing chapter or verse extra falls back to 0 in the reference.
            reference = intent.getStringExtra("b_name") + " " + intent.getIntExtra("c_number", 0)
                    + ":" + intent.getIntExtra("v_number", 0);
            imgBg = intent.getIntExtra("imgBg", 0);
        } else {
            // Opened with no verse (the home screen's "Random"): a random verse and background.
            BibleDatabase database = BibleDatabase.getInstance(this);
            // Opened and closed around this single query; open and close must stay paired for the
            // shared helper's use count.
            database.open();
            // [verse number, book number, chapter, book name, text]; empty when there is no verse
            ArrayList<String> daily = database.getDailyVerse();
            database.close(getClass().getSimpleName());
            if (daily.isEmpty()) {
                verseText = "";
                reference = "";
            } else {
                verseText = daily.get(4);
                // Indices 3, 2 and 0 hold the book name, chapter and verse number; the book name
                // is empty when the verse's book has no row.
                reference = daily.get(3) + " " + daily.get(2) + ":" + daily.get(0);
            }
            imgBg = appHelper.getBgImage(this);
        }

        frame = findViewById(R.id.share_frame);
        ImageView background = findViewById(R.id.share_bg);
        TextView text = findViewById(R.id.share_text);
        TextView ref = findViewById(R.id.share_ref);
        Button share = findViewById(R.id.share_button);

        background.setImageDrawable(appHelper.backgroundImage(this, imgBg));
        text.setText(verseText);
        ref.setText(reference);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }

    private void shareImage() {
        // createBitmap throws for a zero width or height, so this relies on the frame having been
        // laid out, which it has by the time its share button can be tapped.
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));

        // The cache folder is the one R.xml.file_paths opens to the FileProvider.
        File file = new File(getCacheDir(), "versiculo.jpg");
        // The same file name is used on every share, so each new image overwrites the last one.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write sends nothing and shows no message.
            return;
        }

        // The authority must match the provider declared as the package name plus ".fileprovider",
        // or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_TEXT, reference);
        // Lets the receiving app read the content URI without holding a storage permission of its
        // own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.knovilFacais)));
    }
}
