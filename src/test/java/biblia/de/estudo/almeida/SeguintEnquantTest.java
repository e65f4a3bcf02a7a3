/*
 * Checks that the application object counts live activities. Two AtemoriSacerdo screens fully set
 * up raise the count from 0 to 2, and taking the first through pause, stop and destroy lowers it
 * to 1. The cast holds only when the test runs with SeguintEnquant as its application class.
 */
package biblia.de.estudo.almeida;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import biblia.de.estudo.almeida.arcoirvida.AtemoriSacerdo;

/** The application as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class SeguintEnquantTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void activityCountFollowsScreensCreatedAndDestroyed() {
        SeguintEnquant app = (SeguintEnquant) RuntimeEnvironment.getApplication();
        assertEquals(0, app.getActivityCount());
        // setup runs the screen through create, start and resume.
        ActivityController<AtemoriSacerdo> first = Robolectric.buildActivity(AtemoriSacerdo.class).setup();
        Robolectric.buildActivity(AtemoriSacerdo.class).setup();
        assertEquals(2, app.getActivityCount());
        first.pause().stop().destroy();
        assertEquals(1, app.getActivityCount());
    }
}
