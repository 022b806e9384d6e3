/*
 * Drives a member's vote at venue session 21. enter opens the candidate vote with a code and
 * stores the screen and its cariche list in fields that the other helpers read. vote opens one
 * carica's candidate screen, pauses the list screen as the system would, and taps candidate rows.
 * back confirms and resumes the list screen, so every vote must be followed by back before the
 * next carica or send. send confirms the summary and waits for the answer. The tests then read
 * each ballot stored in StubService's session 21, keyed by ballot and then by carica id.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubService;

/** A member votes for candidates with the secret code, then for the delegante if there is one. */
@RunWith(RobolectricTestRunner.class)
public class VotoCandidatiTest {
    /**
     * The list screen of the current vote, set by enter or by hand.
     */
    private ActivityController<VotoElettronicoActivity> voto;
    /**
     * The cariche list of that screen; its rows give each carica's status.
     */
    private ListView cariche;

    /**
     * A fresh app at the venue each time.
     */
    private void enter(String code) throws Exception {
        enter(App.atVenue(), code);
    }

    private void enter(MainActivity main, String code) throws Exception {
        voto = App.candidateVote(main, code);
        cariche = voto.get().findViewById(R.id.listCariche);
    }

    /** Opens the carica of that row, taps the candidates of those rows, and comes back to the list. */
    private ListView vote(int carica, int... rows) throws Exception {
        // Tapping a cariche row starts the candidate screen VotoCarica.
        App.row(cariche, carica).performClick();
        ActivityController<VotoCarica> screen = App.next(voto.get());
        // Matches the system pausing the list screen while the candidate screen covers it; back
        // resumes it.
        voto.pause();
        ListView persone = screen.get().findViewById(R.id.listPersone);
        // Candidates load asynchronously, so the rows exist only once the adapter is set.
        App.waitFor(() -> persone.getAdapter() != null);
        for (int row : rows) {
            App.row(persone, row).performClick();
        }
        return persone;
    }

    private void back(ListView persone) {
        // The confirm button belongs to the candidate screen, reached here through the list's root
        // view.
        persone.getRootView().findViewById(R.id.bttConfermaPersona).performClick();
        voto.resume();
    }

    private String status(int carica) {
        // The status text shown on that carica's row.
        return ((TextView) App.row(cariche, carica).findViewById(R.id.txtVotiEspressi)).getText().toString();
    }

    /** "Invia", then "Conferma e Invia" on the summary; returns the summary's text. */
    private String send() throws Exception {
        voto.get().findViewById(R.id.bttInviaVoti).performClick();
        // The summary text is the second child of the confirmation dialog's view.
        String summary = ((TextView) ((ViewGroup) shadowOf(App.dialog()).getView()).getChildAt(1)).getText().toString();
        App.press(AlertDialog.BUTTON_NEGATIVE);
        // "Vot" matches both the final answer and the one that asks for the delegante's vote.
        App.waitFor(() -> App.message().startsWith("Vot"));
        return summary;
    }

    @Test
    public void memberVotesAndTheBallotIsRecorded() throws Exception {
        enter("K7Q2M");
        // Session 21 has three cariche.
        assertEquals(3, cariche.getAdapter().getCount());
        assertEquals("tocca per votare", status(0));
        back(vote(0, 0, 1));
        // The status lists the chosen names in the order they were tapped.
        assertEquals("Stai votando:\nBianchi Giulia\nVerdi Paolo\n", status(0));

        ListView persone = vote(1);
        // Row 2 takes a free name. Tapping it opens a text dialog, and the ballot stores the typed
        // name with -1 as IDPersona and IDCarica_Persona.
        View capo = App.row(persone, 2);
        // A scroll builds another row after the placeholder's; the typed name still goes to the tapped row.
        persone.getAdapter().getView(0, null, persone);
        capo.performClick();
        App.type("Rossi Mario", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Rossi Mario", ((TextView) capo.findViewById(R.id.txtNomePersona)).getText().toString());
        // After the name is typed, the tapped row shows the voted icon.
        assertEquals(R.drawable.agescibnvotato, shadowOf(((ImageView) capo.findViewById(R.id.imgVoto)).getDrawable()).getCreatedFromResId());
        back(persone);

        String summary = send();
        // The third carica was left untouched, so the summary shows it as blank.
        assertTrue(summary, summary.contains("Incaricati alla Formazione Capi:\n[SCHEDA BIANCA]"));
        assertEquals("Voto acquisito. Grazie.", App.message());
        // The ballot stored for code K7Q2M.
        JSONObject ballot = StubService.session("21").getJSONObject("schede").getJSONObject("S21-001");
        assertEquals("[{\"IDPersona\":\"201\",\"IDCarica_Persona\":\"1101\",\"Nome\":\"Bianchi Giulia\"},"
                + "{\"IDPersona\":\"202\",\"IDCarica_Persona\":\"1102\",\"Nome\":\"Verdi Paolo\"}]", ballot.get("11").toString());
        assertEquals("[{\"IDPersona\":\"-1\",\"IDCarica_Persona\":\"-1\",\"Nome\":\"Rossi Mario\"}]", ballot.get("12").toString());
        // A carica without choices is stored as an empty array.
        assertEquals("[]", ballot.get("13").toString());
    }

    /**
     * The resource id that the row's vote icon was created from.
     */
    private static int icon(ListView persone, int row) {
        ImageView img = App.row(persone, row).findViewById(R.id.imgVoto);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void candidateScreenKeepsTheRules() throws Exception {
        enter("K7Q2M");
        ListView persone = vote(0, 0);
        assertEquals(R.drawable.agescibnvotato, icon(persone, 0));
        App.row(persone, 0).performClick();
        // A second tap on a chosen candidate removes the choice.
        assertEquals(R.drawable.agescibn, icon(persone, 0));
        App.row(persone, 1).performClick();
        App.row(persone, 2).performClick();
        // Choosing rows 1 and 2 breaks this carica's rule of two preferences with at least one for
        // each sex, so the rule message appears.
        assertEquals("Puoi esprimere massimo 2 preferenze di cui almeno:\n 1 voto/i a candidati di sesso femminile;\n"
                + " 1 voto/i a candidati di sesso maschile;\n", App.message());
        App.press(AlertDialog.BUTTON_NEUTRAL);
        back(persone);

        // After row 0, carica 1 refuses row 1.
        persone = vote(1, 0, 1);
        assertEquals("Non puoi votare altre persone, rimuovere quelle già selezionate", App.message());
        App.press(AlertDialog.BUTTON_NEUTRAL);
        App.row(persone, 2).performClick();
        assertEquals("Non puoi votare altre persone, rimuovere quelle già selezionate", App.message());
        // The refused row keeps the icon of a candidate not chosen.
        assertEquals(R.drawable.agescibn, icon(persone, 1));
    }

    @Test
    public void delegantesBallotStartsEmptyAndIsRecordedApart() throws Exception {
        // This code belongs to a member who also votes for a delegante.
        enter("P4X9A");
        back(vote(0, 0));
        send();
        assertEquals("Voto personale acquisito, Vota adesso anche per il tuo delegante", App.message());
        // The positive button starts the delegante's ballot.
        App.press(AlertDialog.BUTTON_POSITIVE);
        // The list reloads with every carica back to its empty status.
        App.waitFor(() -> cariche.getAdapter() != null && status(0).equals("tocca per votare"));
        back(vote(1, 1));
        send();
        assertEquals("Voto acquisito. Grazie.", App.message());
        JSONObject schede = StubService.session("21").getJSONObject("schede");
        JSONObject member = schede.getJSONObject("S21-002");
        JSONObject delegante = schede.getJSONObject("S21-003");
        // The member's and the delegante's choices end up in two separate ballots and do not mix.
        assertEquals(1, member.getJSONArray("11").length());
        assertEquals("201", member.getJSONArray("11").getJSONObject(0).getString("IDPersona"));
        assertEquals("[]", member.get("12").toString());
        assertEquals("[]", delegante.get("11").toString());
        assertEquals(1, delegante.getJSONArray("12").length());
        assertEquals("206", delegante.getJSONArray("12").getJSONObject(0).getString("IDPersona"));
    }

    @Test
    public void refusedCodesReopenTheCodeDialog() throws Exception {
        // An empty code gets this prompt instead of a request.
        enter("");
        assertEquals("Inserisci il codice segreto per poter votare", App.message());
        App.press(AlertDialog.BUTTON_NEUTRAL);
        App.type("NONESISTE", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> App.message().equals("Codice di voto non valido, lo hai digitato correttamente?"));
        App.press(AlertDialog.BUTTON_NEUTRAL);
        // Storing a ballot under this code's key makes the code count as already used.
        StubService.session("21").getJSONObject("schede").put("S21-001", new JSONObject());
        App.type("K7Q2M", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> App.message().startsWith("Non puoi accedere perchè hai già votato"));
        App.press(AlertDialog.BUTTON_NEUTRAL);
        // After a refusal the code dialog with its text field is back.
        assertNotNull(App.find(shadowOf(App.dialog()).getView(), EditText.class));
    }

    @Test
    public void failedRequestsLeaveTheScreenUsable() throws Exception {
        MainActivity main = App.atVenue();
        // StubService now answers the session check with a failure.
        StubService.down.add("checkSessione");
        main.findViewById(R.id.bttAstenuto).performClick();
        voto = App.next(main);
        cariche = voto.get().findViewById(R.id.listCariche);
        App.type("K7Q2M", AlertDialog.BUTTON_NEGATIVE);
        // Waits until the progress dialog is gone and the code dialog is back.
        App.codeDialogAgain(voto.get().progress);

        // After each failure the code dialog returns, and the third attempt gets the cariche.
        StubService.down.add("getCaricheBySessione");
        App.type("K7Q2M", AlertDialog.BUTTON_NEGATIVE);
        App.codeDialogAgain(voto.get().progress);

        App.type("K7Q2M", AlertDialog.BUTTON_NEGATIVE);
        App.waitFor(() -> cariche.getAdapter() != null);
        StubService.down.add("registraVoti");
        voto.get().findViewById(R.id.bttInviaVoti).performClick();
        App.press(AlertDialog.BUTTON_NEGATIVE);
        // A failed send hides the progress dialog and leaves the screen usable, so sending again
        // succeeds.
        App.waitFor(() -> !voto.get().progress.isShowing());
        send();
        assertEquals("Voto acquisito. Grazie.", App.message());
    }

    @Test
    public void sessionWithoutCaricheGivesItsMessage() throws Exception {
        // The regional session, whose code below gets a session without cariche.
        MainActivity main = App.choose(-1);
        App.locate(main, 40.6330, 17.9420);
        enter(main, "R3G1P");
        assertEquals("Nessuna carica presente", App.message());
    }
}
