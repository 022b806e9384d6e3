/*
 * Drives the admin flow from the venue screen. A wrong admin code shows its error and starts
 * nothing. After one candidate code has been entered, a second code is refused on the same device.
 * The right admin code then opens AdminActivity, whose switch writes kioskMode into the Utility
 * singleton. Because that singleton outlives the admin screen, the code refused earlier now
 * reaches the list of three cariche.
 */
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

/** The admin area switches the device to kiosk mode, so that several members vote on it. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Returns the cariche list; its adapter stays null when the code is refused.
     */
    private static ListView cariche(MainActivity main, String code) throws Exception {
        return App.candidateVote(main, code).get().findViewById(R.id.listCariche);
    }

    @Test
    public void adminCodeOpensKioskModeForASharedDevice() throws Exception {
        MainActivity main = App.atVenue();
        // A tap on the session description opens the admin code dialog.
        main.findViewById(R.id.txtDescrInfoAss).performClick();
        // On these code dialogs BUTTON_NEGATIVE is the confirm button.
        App.type("SBAGLIATO", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> App.message().equals("Codice di accesso errato"));
        App.press(AlertDialog.BUTTON_NEUTRAL);
        // No activity was started, so the wrong code opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Only enters with this code; nothing is sent, yet the entry counts against this device
        // for the next code.
        cariche(main, "K7Q2M");
        ListView refused = cariche(main, "Z1W5L");
        assertNull(refused.getAdapter());
        assertTrue(App.message().startsWith("Non puoi accedere perchè hai già votato oppure hai raggiunto il limite"));
        App.press(AlertDialog.BUTTON_NEUTRAL);
        // The first press closes the refusal message and the second closes the dialog beneath it.
        App.press(AlertDialog.BUTTON_POSITIVE);

        main.findViewById(R.id.txtDescrInfoAss).performClick();
        App.type("ADM-2126", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AdminActivity admin = App.<AdminActivity>next(main).get();
        Switch kiosk = admin.findViewById(R.id.swKioskMode);
        // Right after a fresh start kioskMode is not "1", so the switch starts off.
        assertEquals(false, kiosk.isChecked());
        kiosk.performClick();
        // The listener writes the singleton at once; there is no separate save step.
        assertEquals("1", Utility.getInstance().kioskMode);
        admin.finish();

        // kioskMode is now sent with checkSessione, so the same code refused at the start gets all
        // three cariche.
        assertEquals(3, cariche(main, "Z1W5L").getAdapter().getCount());
    }
}
