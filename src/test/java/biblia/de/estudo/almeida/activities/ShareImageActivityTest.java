/*
 * Starts ShareImageActivity with a verse, presses share and follows the chooser to the picture it
 * sends. The picture is a JPEG under the app's fileprovider authority, and it is decoded back
 * through the content resolver to compare it with the frame on screen.
 */
package biblia.de.estudo.almeida.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.R;

/** The verse image screen shares what it shows as a picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void theShareButtonOffersTheVerseAsAJpegImage() throws Exception {
        // The extras give the text, book name, chapter, verse and background 1 that the screen
        // draws.
        Intent verse = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
                .putExtra("v_text", "Porque Deus amou o mundo").putExtra("b_name", "João")
                .putExtra("c_number", 3).putExtra("v_number", 16).putExtra("imgBg", 1);
        ShareImageActivity screen = AppTestSupport.start(ShareImageActivity.class, verse);
        screen.findViewById(R.id.share_button).performClick();

        Intent chooser = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("biblia.de.estudo.almeida.fileprovider", image.getAuthority());
        // Left open: closing a provider stream fails on Java 17 under Robolectric.
        Bitmap picture = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(image));
        // A width equal to that of share_frame shows that the image is the frame drawn at its
        // laid-out size.
        assertEquals(screen.findViewById(R.id.share_frame).getWidth(), picture.getWidth());
        assertTrue(picture.getHeight() > 0);
    }
}
