package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the admin area switches the device to kiosk mode, so that several members vote on it. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobTest {
    /** Opens the candidate vote from the main screen and types the code; returns the list of cariche. */
    static ListView codeForCandidateVote(MainActivity main, String code) throws Exception {
        main.findViewById(R.id.bttAstenuto).performClick();
        VotoElettronicoActivity voto = App.<VotoElettronicoActivity>next(main).get();
        App.type(code, AlertDialog.BUTTON_NEGATIVE);
        ListView cariche = voto.findViewById(R.id.listCariche);
        App.waitFor(() -> cariche.getAdapter() != null || App.message().startsWith("Non puoi accedere"));
        return cariche;
    }

    @Test
    public void adminCodeOpensKioskModeForASharedDevice() throws Exception {
        MainActivity main = App.atVenue();
        main.findViewById(R.id.txtDescrInfoAss).performClick();
        App.type("SBAGLIATO", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> App.message().equals("Codice di accesso errato"));
        App.press(AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(main).getNextStartedActivity());

        codeForCandidateVote(main, "K7Q2M");
        ListView refused = codeForCandidateVote(main, "Z1W5L");
        assertNull(refused.getAdapter());
        assertTrue(App.message().startsWith("Non puoi accedere perchè hai già votato oppure hai raggiunto il limite"));
        App.press(AlertDialog.BUTTON_NEUTRAL);
        App.press(AlertDialog.BUTTON_POSITIVE);

        main.findViewById(R.id.txtDescrInfoAss).performClick();
        App.type("ADM-2126", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AdminActivity admin = App.<AdminActivity>next(main).get();
        Switch kiosk = admin.findViewById(R.id.swKioskMode);
        assertEquals(false, kiosk.isChecked());
        kiosk.performClick();
        assertEquals("1", Utility.getInstance().kioskMode);
        admin.finish();

        assertEquals(3, codeForCandidateVote(main, "Z1W5L").getAdapter().getCount());
    }
}
