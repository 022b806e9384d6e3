/*
 * Checks presence confirmation by QR code. The scan helper opens the scanner from the main screen
 * and passes a decoded Result straight to handleResult. It then waits for the answer dialog,
 * closes it, and checks that the scanner is finishing. Each scanner is taken to destroy, so every
 * scan starts with a new one. The test then reads the members recorded as present in StubService's
 * session 21.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubService;

/** The confirmations button opens the scanner, and a member's QR code confirms the presence. */
@RunWith(RobolectricTestRunner.class)
public class ConfermaTest {
    private static String scan(MainActivity main, String qrCode) throws Exception {
        main.findViewById(R.id.bttStartConferma).performClick();
        ActivityController<SimpleScannerActivity> scanner = App.next(main);
        // Calls the scanner's result callback directly with the text of the code, in place of a
        // camera decode.
        scanner.get().handleResult(new Result(qrCode, null, null, BarcodeFormat.QR_CODE));
        App.waitFor(() -> App.dialog() != null);
        String message = App.message();
        App.press(AlertDialog.BUTTON_NEUTRAL);
        // Pressing OK on the answer must also close the scanner.
        assertTrue(scanner.get().isFinishing());
        // Runs the scanner to destroy, so the next scan builds a new one through the main screen.
        scanner.pause().stop().destroy();
        return message;
    }

    @Test
    public void scannedCodesConfirmThePresence() throws Exception {
        MainActivity main = App.atVenue();
        assertEquals("Socio confermato correttamente", scan(main, "101_1765960000_21"));
        assertEquals("Socio confermato correttamente", scan(main, "102_1765960042_21"));
        // Both members are recorded in scan order, under the first part of their codes.
        assertEquals("[\"101\",\"102\"]", StubService.session("21").getJSONArray("present").toString());
        assertEquals("Socio NON confermato", scan(main, "999_1765960000_21"));
        // A code with only two underscore-separated parts is refused as invalid.
        assertEquals("QR CODE NON VALIDO, RIPROVA", scan(main, "103_21"));
    }
}
