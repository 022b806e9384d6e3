/*
 * Drives the plenary voting screen end to end against the in-memory service: each test seeds a
 * presence, opens the screen from the main activity, submits a voting code, then votes, polls or
 * leaves. The helpers run in a fixed order: present, then enter, then vote and nextPoll. Outcomes
 * are read back both from the screen's views and from the service's recorded votes for session 21,
 * so each assertion checks what the app showed against what the service stored.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubService;

/** A present member votes on the open question, and for the delegante with a delegation. */
@RunWith(RobolectricTestRunner.class)
public class VotoPlenariaTest {
    private ActivityController<VotoPlenariaActivity> screen;
    private VotoPlenariaActivity plenaria;

    /** At the venue, with that member's presence confirmed. */
    private static void present(String persona) throws Exception {
        // The service admits a code for the plenary only when its member is in this session's
        // "present" array, so every test must call this before enter.
        App.atVenue();
        StubService.session("21").getJSONArray("present").put(persona);
    }

    private void enter(String code) throws Exception {
        // The screen is reached through the main activity's button; App.next returns the
        // controller of the activity that click launched.
        Utility.getInstance().ma.findViewById(R.id.bttVotoPlenaria).performClick();
        screen = App.next(Utility.getInstance().ma);
        plenaria = screen.get();
        // The code dialog submits on its negative button.
        App.type(code, AlertDialog.BUTTON_NEGATIVE);
        // With a delegation the screen takes the delegate layout: its views are looked up anew.
        App.waitFor(() -> ((TextView) plenaria.findViewById(R.id.txtTitle)).getText().length() > 0
                || App.message().startsWith("Codice"));
    }

    /**
     * Returns the text of the dialog that answers the vote, success or refusal, and dismisses it
     * so the next vote can start from a clear screen.
     */
    private String vote(int button) throws Exception {
        plenaria.findViewById(button).performClick();
        App.press(AlertDialog.BUTTON_POSITIVE);
        App.waitFor(() -> App.message().startsWith("Il tuo voto") || App.message().startsWith("Non è stato"));
        String message = App.message();
        App.press(AlertDialog.BUTTON_NEUTRAL);
        return message;
    }

    private void nextPoll(int dimmed) throws Exception {
        // Moving the main looper on five seconds lets the screen's periodic poll run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The screen dims the buttons not chosen once the poll reports a vote, so a dimmed button
        // shows the poll has been answered.
        App.waitFor(() -> plenaria.findViewById(dimmed).getAlpha() < 0.5f);
    }

    private JSONObject votes() throws Exception {
        // Member id to vote value for the first question, as the service recorded them.
        return StubService.session("21").getJSONArray("quesiti").getJSONObject(0).getJSONObject("voti");
    }

    @Test
    public void presentMemberVotesOnceOnTheOpenQuestion() throws Exception {
        present("101");
        enter("K7Q2M");
        assertEquals("Mozione 1: bilancio consuntivo 2025", ((TextView) plenaria.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(((TextView) plenaria.findViewById(R.id.txtDescr)).getText().toString().startsWith("L'assemblea approva"));
        assertEquals(View.VISIBLE, plenaria.findViewById(R.id.bttAstenuto).getVisibility());

        // Favorevole is stored as "1" for member 101.
        assertEquals("Il tuo voto è stato registrato correttamente", vote(R.id.bttFavorevole));
        assertEquals("{\"101\":\"1\"}", votes().toString());
        nextPoll(R.id.bttContrario);
        assertEquals(1f, plenaria.findViewById(R.id.bttFavorevole).getAlpha(), 0f);
        assertEquals(0.15f, plenaria.findViewById(R.id.bttAstenuto).getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, plenaria.findViewById(R.id.txtHaiGiaVotato).getVisibility());

        // The service refuses a member already listed in the votes, so the first vote stays as it
        // was.
        assertTrue(vote(R.id.bttContrario).startsWith("Non è stato possibile registrare il tuo voto"));
        assertEquals("{\"101\":\"1\"}", votes().toString());

        // Once the member leaves, the screen asks the service no more.
        plenaria.onBackPressed();
        // Confirms leaving the screen before the activity is destroyed.
        App.press(AlertDialog.BUTTON_POSITIVE);
        screen.pause().stop().destroy();
        StubService.session("21").getJSONArray("quesiti").getJSONObject(0).put("aperto", false);
        // Twenty simulated seconds with short real pauses give any leftover poll time to run; if
        // one did, the closed question would replace the title.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals("Mozione 1: bilancio consuntivo 2025", ((TextView) plenaria.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void delegateVotesForTheDelegante() throws Exception {
        present("102");
        enter("P4X9A");
        // Member 102's code carries a delegation, so the screen invites a vote for both.
        assertEquals("Vota per te e per il tuo delegante\uD83D\uDC47",
                ((TextView) plenaria.findViewById(R.id.txtHaiGiaVotato)).getText().toString());
        assertEquals("Il tuo voto è stato registrato correttamente", vote(R.id.bttContrario2));
        // Contrario2 stores "2" under delegante 103 only; member 102 has not voted yet.
        assertEquals("{\"103\":\"2\"}", votes().toString());
        nextPoll(R.id.bttFavorevole2);
        assertEquals(1f, plenaria.findViewById(R.id.bttContrario2).getAlpha(), 0f);
        // Member 102's own buttons stay fully visible because only the delegante's vote is
        // recorded.
        assertEquals(1f, plenaria.findViewById(R.id.bttFavorevole).getAlpha(), 0f);
    }

    @Test
    public void noOpenQuestion() throws Exception {
        present("101");
        StubService.session("21").getJSONArray("quesiti").getJSONObject(0).put("aperto", false);
        enter("K7Q2M");
        assertEquals("\n\nNessun nuovo quesito da votare, attendi...", ((TextView) plenaria.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.INVISIBLE, plenaria.findViewById(R.id.bttFavorevole).getVisibility());

        // A failed poll does not end the polling: the question that opens later shows.
        StubService.down.add("getQuesitiDaVotare");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        App.waitFor(() -> StubService.down.isEmpty());
        StubService.session("21").getJSONArray("quesiti").getJSONObject(0).put("aperto", true);
        TextView title = plenaria.findViewById(R.id.txtTitle);
        App.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return title.getText().toString().startsWith("Mozione 1");
        });
    }

    @Test
    public void failedCodeCheckGivesTheCodeDialogBack() throws Exception {
        present("101");
        // Only the first code check fails; the second submission gets a normal answer.
        StubService.down.add("checkSessionePlenaria");
        Utility.getInstance().ma.findViewById(R.id.bttVotoPlenaria).performClick();
        plenaria = App.<VotoPlenariaActivity>next(Utility.getInstance().ma).get();
        App.type("K7Q2M", AlertDialog.BUTTON_NEGATIVE);
        App.codeDialogAgain(plenaria.progress);
        App.type("K7Q2M", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> ((TextView) plenaria.findViewById(R.id.txtTitle)).getText().length() > 0);
    }

    @Test
    public void memberNotPresentIsRefused() throws Exception {
        present("101");
        enter("Z1W5L");
        // The service answers with no rows both for an unknown code and for a member who is not
        // present; here only 101 is present.
        assertEquals("Codice di voto non valido, lo hai digitato correttamente?", App.message());
        assertEquals(0, votes().length());
    }
}
