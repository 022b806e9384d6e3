/*
 * Checks how the main screen reacts to the device position for each seeded zone. At the venue it
 * shows the session title, stores the session id and shows the buttons that the session's state
 * allows. Far away it shows the distance and checks again after a delay. A failed check does not
 * stop later updates, and destroying the screen removes its location listener. A zone without an
 * open session shows its notice and hides the documents button.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubService;

/**
 * Each test starts a fresh process through App, and the coordinates match the venues seeded in
 * StubService.
 */
@RunWith(RobolectricTestRunner.class)
public class PosizioneTest {
    /**
     * The visibility of one of the main screen's views, taken from its id.
     */
    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void nearTheVenueShowsTheSessionAndItsButtons() throws Exception {
        MainActivity main = App.atVenue();
        TextView info = main.findViewById(R.id.txtDescrInfoAss);
        assertEquals("Assemblea di Zona Bari 2026", info.getText().toString());
        // An open session is shown in this text colour.
        assertEquals(Color.parseColor("#006021"), info.getCurrentTextColor());
        assertEquals("21", Utility.getInstance().idSessione);
        assertEquals(View.VISIBLE, visibility(main, R.id.bttAstenuto));
        assertEquals(View.VISIBLE, visibility(main, R.id.bttStartConferma));
        assertEquals(View.VISIBLE, visibility(main, R.id.bttVotoPlenaria));
        assertEquals(View.VISIBLE, visibility(main, R.id.bttDocumentiNews));
    }

    @Test
    public void buttonsFollowTheSessionStates() throws Exception {
        // Row 1 of the zone choice is Zona Salento.
        MainActivity main = App.choose(1);
        App.locate(main, 40.3516, 18.1751);
        assertEquals("Assemblea di Zona Salento 2026", ((TextView) main.findViewById(R.id.txtDescrInfoAss)).getText().toString());
        // Here only the confirmation button is visible: candidate and plenary voting stay hidden
        // in this session's state.
        assertEquals(View.INVISIBLE, visibility(main, R.id.bttAstenuto));
        assertEquals(View.VISIBLE, visibility(main, R.id.bttStartConferma));
        assertEquals(View.INVISIBLE, visibility(main, R.id.bttVotoPlenaria));
    }

    @Test
    public void farAwayGivesTheDistanceAndRetries() throws Exception {
        MainActivity main = App.choose(0);
        // Bari is the chosen zone but the device is in Salento; the pattern accepts any distance
        // from 100 to 199.99… km.
        App.locate(main, 40.3515, 18.1750);
        TextView info = main.findViewById(R.id.txtDescrInfoAss);
        assertTrue(info.getText().toString(), info.getText().toString().matches("Sei a 1\\d\\d\\.\\d+ km dal luogo dell'assemblea.*"));
        assertEquals(View.INVISIBLE, visibility(main, R.id.bttAstenuto));
        // Advances the main looper clock by five seconds, which runs the scheduled recheck and
        // puts up its waiting text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Ricontrollo posizione e sessione di assemblea...", info.getText().toString());
        // The next position, at the venue, is handled as usual after the recheck.
        App.locate(main, 41.1180, 16.8515);
        assertEquals("Assemblea di Zona Bari 2026", info.getText().toString());
    }

    @Test
    public void aFailedCheckDoesNotStopTheNextOnes() throws Exception {
        MainActivity main = App.choose(0);
        // From here on, StubService answers checkPosizione with a failure.
        StubService.down.add("checkPosizione");
        App.move(main, 41.1180, 16.8515);
        // The failure shows this toast instead of changing the session text.
        App.waitFor(() -> "Errore durante il recupero dei dati...".equals(ShadowToast.getTextOfLatestToast()));
        // A later position update still reaches the service and shows the session.
        App.locate(main, 41.1180, 16.8515);
        assertEquals("Assemblea di Zona Bari 2026", ((TextView) main.findViewById(R.id.txtDescrInfoAss)).getText().toString());
    }

    @Test
    public void leavingTheAppStopsTheLocationUpdates() throws Exception {
        MainActivity main = App.atVenue();
        LocationManager locations = main.getSystemService(LocationManager.class);
        // The main screen registers itself as the location listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(main));
        // App.launched controls this same main screen; destroying it must unregister the listener.
        App.launched.pause().stop().destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(main));
    }

    @Test
    public void noOpenSession() throws Exception {
        // The zone on row 2 has no open session at its venue.
        MainActivity main = App.choose(2);
        App.locate(main, 41.7, 15.9);
        assertEquals("Sessione di Assemblea non ancora aperta, torna più tardi",
                ((TextView) main.findViewById(R.id.txtDescrInfoAss)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(main, R.id.bttDocumentiNews));
    }
}
