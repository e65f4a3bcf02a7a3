/*
 * Starts the splash under Robolectric with a local HTTP image server on port 8765. It checks that
 * served images are saved as img_N.nomedia in the app's files folder, and that a later start
 * downloads only those not yet saved, without leaving more Volley dispatcher threads. It also
 * checks that, with no server, the splash still hands over to the home screen and no file appears.
 * The helpers add polling of the main looper and a count of live dispatcher threads.
 */
package app.ui;

import static biblia.de.estudo.almeida.AppTestSupport.idle;
import static biblia.de.estudo.almeida.AppTestSupport.nextStarted;
import static biblia.de.estudo.almeida.AppTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import biblia.de.estudo.almeida.AppTestSupport;
import biblia.de.estudo.almeida.EfraiEmbora;
import biblia.de.estudo.almeida.cadeirexpulsa.FartaAdmirav;
import imageserver.ImageServer;

/** The splash fetches new background images from the image server (the stand-in, at hcamarasPrevino). */
@RunWith(RobolectricTestRunner.class)
public class ChapterImageTaskTest {

    @Rule
    public final TemporaryFolder served = new TemporaryFolder();
    private HttpServer server;
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();

    @After
    public void tearDown() throws Exception {
        // stop(0) frees port 8765 at once for the next test; the test without a server leaves this
        // null.
        if (server != null) {
            server.stop(0);
        }
        // Gives the next test a fresh database and an empty list of screens.
        AppTestSupport.reset();
    }

    private void image(int n) throws Exception {
        // Sizes grow with n, so each file differs: img_5 is 40×30 and img_6 is 48×36.
        ImageIO.write(new BufferedImage(8 * n, 6 * n, BufferedImage.TYPE_INT_RGB), "jpg", served.newFile("img_" + n + ".jpg"));
    }

    private Intent startApp() {
        start(FartaAdmirav.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return nextStarted();
    }

    private boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 40 rounds of 50 ms, about two seconds of real time, with the looper idled after
        // each sleep.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return done.getAsBoolean();
    }

    private static long dispatchers() {
        // Counts live Volley NetworkDispatcher threads among all threads in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void startSavesTheNewImagesAndALaterStartOnlyWhatIsMissing() throws Exception {
        image(5);
        image(6);
        server = ImageServer.start(served.getRoot(), 8765);
        startApp();
        File five = new File(files, "img_5.nomedia");
        File six = new File(files, "img_6.nomedia");
        assertTrue(waitFor(() -> five.length() > 0 && six.length() > 0));
        // The saved times and lengths let the second start show that img_5 and img_6 were not
        // written again.
        long[] saved = {five.lastModified(), five.length(), six.lastModified(), six.length()};
        long dispatchers = dispatchers();

        // With 5 and 6 fetched again, img_7 would not fit in the two downloads of a run.
        image(7);
        startApp();
        assertTrue(waitFor(() -> new File(files, "img_7.nomedia").length() > 0));
        assertArrayEquals(saved, new long[] {five.lastModified(), five.length(), six.lastModified(), six.length()});
        // An equal count shows that the second start left no extra dispatcher threads running.
        assertEquals("no new Volley threads", dispatchers, dispatchers());
    }

    @Test
    public void withTheServerStoppedTheAppStartsAsBefore() throws Exception {
        Intent home = startApp();
        assertEquals(EfraiEmbora.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
        // The home screen started with "Ref" = "Splash" sets up without finishing.
        assertFalse(start(EfraiEmbora.class, home).isFinishing());
        // With no server, no .nomedia file may appear within the wait, so false is expected.
        assertFalse(waitFor(() -> files.list((dir, name) -> name.endsWith(".nomedia")).length > 0));
    }
}
