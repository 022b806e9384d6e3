/*
 * Runs the plenary voting screen. A dialog collects a secret code, and checkFields sends it with
 * the device's ANDROID_ID to the checkSessionePlenaria action. readResponse then either rejects
 * the code and reopens the dialog, or stores the person's IDs and starts polling. cercaQuesiti,
 * readQuesiti and loopQuesito form a five-second polling cycle that shows or hides the vote
 * buttons, while fillQuesito writes the question text and marks any earlier vote. A vote button
 * calls doVoto, which asks for confirmation before sending the choice. While a vote is pending,
 * the aspetta flag makes readQuesiti skip screen updates but keep polling.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotoPlenariaActivity extends AppCompatActivity {

    /**
     * Shared wait dialog: checkFields and doVoto show it, the response handlers hide it,
     * readQuesiti dismisses it once questions arrive, and onDestroy dismisses it.
     */
    ProgressDialog progress;
    /**
     * codice is the trimmed code from the input dialog; idpersona, idpersonadelegata and etichetta
     * come from the login response; idquesito is set by fillQuesito. An empty idpersonadelegata
     * means no delegation, and many branches below test exactly that.
     */
    String codice = "", etichetta = "", idpersona = "", idquesito = "", idpersonadelegata = "";
    /**
     * doVoto sets it before the confirmation dialog. It is cleared on a vote reply, a vote failure
     * or a "No" answer, and readQuesiti skips its UI work while it is true.
     */
    Boolean aspetta = false;//sono in corso votazioni? se vero aspetta altrimenti cerca altri quesiti

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and before readResponse may
        // swap it for the delegate layout.
        setContentView(R.layout.activity_voto_plenaria);

        // The folder resource picks the service endpoints. This has to run before any request,
        // because checkFields, doVoto and cercaQuesiti all read urlService from Utility.
        if (getResources().getString(R.string.folder).equals("campania")) {
        Utility.getInstance().urlService = "https://vote-a.example/Core/utilsNew.php";
        Utility.getInstance().baseURL = "https://vote-a.example";
        } else if (getResources().getString(R.string.folder).equals("sicilia")) {
        Utility.getInstance().urlService = "https://portal-b.example/Vote/Core/utilsNew.php";
        Utility.getInstance().baseURL = "https://portal-b.example/Vote";
        } else {
        Utility.getInstance().urlService = "https://vote-main.example/Core/utilsNew.php";
        Utility.getInstance().baseURL = "https://vote-main.example";
        }

        // The question area and the "already voted" label stay hidden until readQuesiti receives
        // at least one question.
        findViewById(R.id.mainScrollContent).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtHaiGiaVotato).setVisibility(View.INVISIBLE);

        // Created here so checkFields can show it as soon as the code dialog is confirmed.
        progress = new ProgressDialog(this);
        progress.setTitle("Carico...");
        progress.setMessage("Attendere prego...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        // The code dialog cannot be dismissed by tapping outside; its only ways out are submitting
        // the code or closing the activity.
        showMsgInput();

        getSupportActionBar().setTitle("Voto Mozioni/Raccomandazioni");

        Button bttContrario = findViewById(R.id.bttContrario);
        bttContrario.setVisibility(View.INVISIBLE);

        Button bttAstenuto = findViewById(R.id.bttAstenuto);
        bttAstenuto.setVisibility(View.INVISIBLE);

        Button bttFavorevole = findViewById(R.id.bttFavorevole);
        bttFavorevole.setVisibility(View.INVISIBLE);

        // Vote values are "0" astenuto, "1" favorevole and "2" contrario; false makes doVoto send
        // idpersona rather than the delegating person.
        bttAstenuto.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("0", false); //Astenuto
        }
        });

        bttFavorevole.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("1", false); //Favorevole
        }
        });

        bttContrario.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("2", false); //Contrario
        }
        });
        }

/**
 * val must be "0", "1" or "2", and isDelegato chooses which person ID is sent. The network check
 * returns before aspetta or the dialog are touched, so a missing connection leaves polling updates
 * running.
 */
private void doVoto(final String val, final boolean isDelegato) {
        Log.i("GINGU", "ARRIVO QUI 0");
        if(!Utility.getInstance().isNetworkAvailable(VotoPlenariaActivity.this)){
        showMessage("Internet assente","Non rilevo alcuna connessione ad internet, connettiti e riprova",false);
        return;
        }
        aspetta=true;
        Log.i("GINGU", "ARRIVO QUI 1.5");
        // Recreates the dialog if the field is null, so show() below has an instance.
        if(progress==null){
        progress = new ProgressDialog(this);
        progress.setTitle("Carico...");
        progress.setMessage("Attendere prego...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        }
        progress.show();

        Log.i("GINGU", "ARRIVO QUI 1");
        String msg = "";
        // Maps the value to the confirmation text, for example "2" gives the CONTRARIO question.
        if (val.equals("0"))
        msg = "Confermi il voto ASTENUTO a questo quesito?";
        else if (val.equals("1"))
        msg = "Confermi il voto FAVOREVOLE a questo quesito?";
        else if (val.equals("2"))
        msg = "Confermi il voto CONTRARIO a questo quesito?";
        else
        return;
        Log.i("GINGU", "ARRIVO QUI 2");
        //PRIMA DI VOTARE CHIEDO PERMESSO
        AlertDialog.Builder builder1 = new AlertDialog.Builder(VotoPlenariaActivity.this);
        builder1.setMessage(msg)
        .setCancelable(false)
        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int id) {
        // Nothing is sent until "Si" is pressed. The request carries the session, the chosen
        // person, the idquesito last written by fillQuesito, the value and the environment.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("IDSessione", Utility.getInstance().idSessione);
        if(!isDelegato)
        params.add("IDPersona", idpersona);
        else
        params.add("IDPersona", idpersonadelegata);

        params.add("IDQuesito", idquesito);
        params.add("Val", val);
        params.add("Environment", Utility.getInstance().currentEnvironment);

        client.get(Utility.getInstance().urlService + "?action=doVotoPlenaria", params, new TextHttpResponseHandler() {
@Override
public void onSuccess(int statusCode, Header[] headers, String response) {
        // called when response HTTP status is "200 OK"
        Log.i("GINGU", response);
        // readResponseVoto hides the dialog and reports the outcome; clearing aspetta afterwards
        // lets the next poll refresh the marked vote.
        readResponseVoto(response);
        aspetta = false;
        }

@Override
public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
        Log.i("GINGU", "ERROR");
        // A failed vote shows no message; it only hides the dialog and lets polling update the
        // screen again.
        progress.hide();
        aspetta = false;
        }
        });
        }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int id) {
        // Declining sends nothing and undoes the waiting state that doVoto set up.
        dialog.cancel();
        progress.hide();
        aspetta = false;
        }
        });
        AlertDialog alert = builder1.create();
        alert.show();
        }

@Override
protected void onDestroy() {
        // Dismissing here keeps a still-open dialog from outliving the activity window.
        progress.dismiss();
        super.onDestroy();
        }

@Override
public void onBackPressed() {
        // Leaving needs confirmation; only "Si" finishes the activity.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(VotoPlenariaActivity.this);

        builder1.setMessage("Abbandonare la procedura di voto mozioni e raccomandazioni?")
      .setCancelable(false)
      .setPositiveButton("Si", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int id) {
        finish();
        }
        })
      .setNegativeButton("No", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        }
        });
        AlertDialog alert = builder1.create();
        alert.show();
        }

/**
 * Builds a new code dialog on each call. It is reached from onCreate, from showMessage when
 * afterShowDialog is true, and from a failed login request.
 */
private void showMsgInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VotoPlenariaActivity.this);
        builder.setCancelable(false);
        // Vertical layout holding the title, the instructions and the code field.
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView part = new TextView(VotoPlenariaActivity.this);
        part.setText("Voto Mozioni/Raccomandazioni");
        part.setTextSize(20);
        part.setTypeface(part.getTypeface(), Typeface.BOLD);
        part.setPadding(10, 10, 10, 5);
        layout.addView(part);

        TextView part2 = new TextView(this);
        part2.setText("Inserisci il codice di iscrizione ricevuto in fase di registrazione. Puoi votare in plenaria solo se hai confermato la tua presenza.");
        part2.setTextSize(16);
        part2.setPadding(10, 0, 10, 15);
        layout.addView(part2);

        final EditText editCode = new EditText(this);
        editCode.setHint("Codice di voto segreto...");
        layout.addView(editCode);

        // The button registered as positive is labelled Annulla and closes the activity, while the
        // negative one is labelled Conferma and submits. Callers depend on the callbacks, not on
        // the roles.
        builder.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
        finish(); // il tasto Annulla chiude l'activity corrente
        }
        });

        builder.setNegativeButton("Conferma", new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
        // Trimming makes a whitespace-only entry count as empty in checkFields.
        codice = editCode.getText().toString().trim();
        checkFields();
        }
        });
        builder.setView(layout);
        builder.show();
        }

/**
 * When afterShowDialog is true, pressing OK reopens the code dialog so the user can type the code
 * again. This is used before login: no network, an empty code, a rejected or unreadable check.
 */
private void showMessage(String title, String message, final Boolean afterShowDialog) {
        AlertDialog alertDialog = new AlertDialog.Builder(VotoPlenariaActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
        new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // For example, checkFields passes true after an empty code, so OK reopens the input
        // dialog; the vote results pass false.
        if(afterShowDialog)
        showMsgInput();
        }
        });
        alertDialog.show();
        }

/**
 * Expects codice to have been set by the dialog. Both the network failure and the empty-code case
 * reopen the dialog through showMessage(..., true).
 */
private void checkFields() {
        if(!Utility.getInstance().isNetworkAvailable(VotoPlenariaActivity.this)){
        showMessage("Internet assente","Non rilevo alcuna connessione ad internet, connettiti e riprova",true);
        return;
        }
        if (codice.equals("")) {
        showMessage("Ops!", "Inserisci il codice segreto per poter votare", true);
        } else {
        progress.show();
        // The device identifier is sent as myId together with the code, kiosk mode, session and
        // environment.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("strVoto", codice);
        params.add("myId", deviceId);
        params.add("kioskMode", Utility.getInstance().kioskMode);
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);
        // The logged URL replaces the code with *** and lists the other parameters in clear.
        Log.i("GINGU", Utility.getInstance().urlService + "?action=checkSessionePlenaria&strVoto=***" + "&myId=" + deviceId + "&kioskMode=" + Utility.getInstance().kioskMode + "&IDSessione=" + Utility.getInstance().idSessione + "&Environment=" + Utility.getInstance().currentEnvironment);
        client.get(Utility.getInstance().urlService + "?action=checkSessionePlenaria", params, new TextHttpResponseHandler() {
@Override
public void onSuccess(int statusCode, Header[] headers, String response) {
        // called when response HTTP status is "200 OK"
        Log.i("GINGU", response);
        // readResponse hides the dialog on rejection or parse error; on success it stays visible
        // until readQuesiti dismisses it.
        readResponse(response);
        }

@Override
public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
        Log.i("GINGU", "ERROR");
        // On HTTP failure the code dialog is shown again, so the user can retry without restarting
        // the activity.
        progress.hide();
        showMsgInput();
        Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
        }
        });
        }
        }

/**
 * Expects JSON with a "res" string: "SI" means recorded, "NO" means refused (already voted or
 * question closed), and any other value is a generic error. None of these reopen the code dialog.
 */
private void readResponseVoto(String result) {
        try {
        JSONObject jobject = new JSONObject(result);
        String res = jobject.getString("res");
        Log.i("GINGU VOTO", res);
        progress.hide();
        if(res.equals("SI"))
        showMessage("Fatto.", "Il tuo voto è stato registrato correttamente",false);
        else if(res.equals("NO"))
        showMessage("Voto NON registrato.", "Non è stato possibile registrare il tuo voto, o hai già votato oppure il quesito non risulta più disponibile per la votazione",false);
        else
        showMessage("Errore", "Errore durante la registrazione del voto, riprova",false);
        } catch (Exception ex) {
        // A parse failure is only logged.
        Log.i("ERRORE JsonARRAY", ex.getMessage());
        }
        }

/**
 * Expects a "data" array and a "msg" string. "ESISTE" means login refused: an empty array means an
 * invalid code, a non-empty one means already voted or device limit reached. Any other msg counts
 * as a successful login.
 */
private void readResponse(String result) {
        try {
        JSONObject jobject = new JSONObject(result);
        JSONArray jArray = jobject.getJSONArray("data");
        String msg = jobject.getString("msg");
        if (msg.equals("ESISTE")) {
        if (jArray.length() == 0)
        showMessage("Accesso Negato", "Codice di voto non valido, lo hai digitato correttamente?", true);
        else
        showMessage("Accesso Negato", "Non puoi accedere perchè hai già votato oppure hai raggiunto il limite massimo di voti per il tuo dispositivo", true);
        progress.hide();
        } else {
        // Each row overwrites the stored IDs, so with several rows the last one wins. For example,
        // rows A then B leave B's IDPersona and delegantePersona.
        for (int i = 0; i < jArray.length(); i++) {
        etichetta = jArray.getJSONObject(i).getString("currentEtichetta");
        idpersona = jArray.getJSONObject(i).getString("IDPersona");
        idpersonadelegata = jArray.getJSONObject(i).getString("delegantePersona");

        // A non-empty delegating ID switches to the delegate layout and wires its second button
        // set straight away, while those views exist.
        if(!idpersonadelegata.equals("")){
        //ho una delega!
        setContentView(R.layout.activity_voto_plenaria_delegato);
        initBttDelegato();
        }
        }
        // After a possible setContentView the old views are gone, so the shared buttons are looked
        // up again, hidden and given fresh listeners before polling starts with cercaQuesiti. The
        // delegate layout must therefore also contain these ids.
        findViewById(R.id.mainScrollContent).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtHaiGiaVotato).setVisibility(View.INVISIBLE);

        Button bttContrario = findViewById(R.id.bttContrario);
        bttContrario.setVisibility(View.INVISIBLE);

        Button bttAstenuto = findViewById(R.id.bttAstenuto);
        bttAstenuto.setVisibility(View.INVISIBLE);

        Button bttFavorevole = findViewById(R.id.bttFavorevole);
        bttFavorevole.setVisibility(View.INVISIBLE);

        Log.i("GINUG", "CREO TUTTO");
        bttAstenuto.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        Log.i("GINGU", "ASTENUTI");
        doVoto("0",false); //Astenuto
        }
        });

        bttFavorevole.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("1", false); //Favorevole
        }
        });

        bttContrario.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("2", false); //Contrario
        }
        });

        //il tablet ha fatto correttamente il login
        cercaQuesiti();
        }
        } catch (Exception ex) {
        // Any missing key or malformed JSON lands here: the dialog is hidden, an error is shown
        // and OK reopens the code dialog.
        Log.i("ERRORE JsonARRAY", ex.getMessage());
        progress.hide();
        showMessage("Errore", "Errore durante il recupero dei dati...", true);
        }
        }

    /**
     * The second button set passes true, so doVoto sends idpersonadelegata. Call this only after
     * the delegate layout has been set, since these ids are looked up in the current content view.
     */
    private void initBttDelegato() {
        Button bttAstenuto2 = findViewById(R.id.bttAstenuto2);
        bttAstenuto2.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("0", true); //Astenuto
        }
        });

        Button bttFavorevole2 = findViewById(R.id.bttFavorevole2);
        bttFavorevole2.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("1", true); //Favorevole
        }
        });

        Button bttContrario2 = findViewById(R.id.bttContrario2);
        bttContrario2.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        doVoto("2", true); //Contrario
        }
        });
    }

    /**
     * Asks the server for open questions. readQuesiti schedules the next poll, and so does an HTTP
     * failure; returning here for lack of network ends the polling loop.
     */
    private void cercaQuesiti() {
        if(!Utility.getInstance().isNetworkAvailable(VotoPlenariaActivity.this)){
            showMessage("Internet assente","Non rilevo alcuna connessione ad internet, connettiti e riprova",false);
            return;
        }
        // The poll sends only the user's own idpersona; the delegate's vote state arrives in each
        // row as votatoDelegato.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("IDPersona", idpersona);
        params.add("Environment", Utility.getInstance().currentEnvironment);
        client.get(Utility.getInstance().urlService + "?action=getQuesitiDaVotare", params, new TextHttpResponseHandler() {
@Override
public void onSuccess(int statusCode, Header[] headers, String response) {
        // called when response HTTP status is "200 OK"
        Log.i("GINGU", response);
        readQuesiti(response);
        }

@Override
public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
        Log.i("GINGU", "ERROR");
        // An HTTP failure still schedules the next poll, so the loop survives server errors.
        loopQuesito();
        }
        });
        }

/**
 * While aspetta is true the response is ignored, but the next poll is still scheduled. Only res
 * "OK" changes the screen; any other value leaves it as it was.
 */
private void readQuesiti(String result) {
        if(!aspetta){
        try {
        JSONObject jobject = new JSONObject(result);
        JSONArray jArray = jobject.getJSONArray("data");
        String res = jobject.getString("res");
        TextView txtTitle = findViewById(R.id.txtTitle);
        if (res.equals("OK")) {
        // An empty list hides every vote button and shows a grey, centred waiting message in the
        // title view.
        if (jArray.length() == 0) {
        progress.dismiss();
        //Non ci sono quesiti in sospeso
        Button bttContrario = findViewById(R.id.bttContrario);
        bttContrario.setVisibility(View.INVISIBLE);

        Button bttAstenuto = findViewById(R.id.bttAstenuto);
        bttAstenuto.setVisibility(View.INVISIBLE);

        Button bttFavorevole = findViewById(R.id.bttFavorevole);
        bttFavorevole.setVisibility(View.INVISIBLE);

        // The second buttons exist only in the delegate layout, so they are looked up only when a
        // delegating ID is set.
        if(!idpersonadelegata.equals("")) {
            bttContrario = findViewById(R.id.bttContrario2);
            bttContrario.setVisibility(View.INVISIBLE);

            bttAstenuto = findViewById(R.id.bttAstenuto2);
            bttAstenuto.setVisibility(View.INVISIBLE);

            bttFavorevole = findViewById(R.id.bttFavorevole2);
            bttFavorevole.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.mainScrollContent).setVisibility(View.INVISIBLE);
        txtTitle.setText(Html.fromHtml("<br/><br/>Nessun nuovo quesito da votare, attendi..."));
        txtTitle.setTextColor(Color.parseColor("#CCCCCC"));
        txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        findViewById(R.id.txtHaiGiaVotato).setVisibility(View.INVISIBLE);
        } else {
        // Colour and alignment are reset because the waiting message changed them on an earlier
        // poll.
        progress.dismiss();

        Button bttContrario = findViewById(R.id.bttContrario);
        bttContrario.setVisibility(View.VISIBLE);

        Button bttAstenuto = findViewById(R.id.bttAstenuto);
        bttAstenuto.setVisibility(View.VISIBLE);

        Button bttFavorevole = findViewById(R.id.bttFavorevole);
        bttFavorevole.setVisibility(View.VISIBLE);

        if(!idpersonadelegata.equals("")) {
            bttContrario = findViewById(R.id.bttContrario2);
            bttContrario.setVisibility(View.VISIBLE);

            bttAstenuto = findViewById(R.id.bttAstenuto2);
            bttAstenuto.setVisibility(View.VISIBLE);

            bttFavorevole = findViewById(R.id.bttFavorevole2);
            bttFavorevole.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.mainScrollContent).setVisibility(View.VISIBLE);
        txtTitle.setTextColor(Color.parseColor("#000000"));
        txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        //C'è un nuovo quesito da votare
        fillQuesito(jArray);
        }
        }
        } catch (Exception ex) {
        Log.i("ERRORE JsonARRAY", ex.getMessage());
        }
        }
        // Runs on every path, including aspetta and parse errors, so each response leads to
        // exactly one scheduled follow-up.
        loopQuesito();
        }

/**
 * Each call posts a single delayed check, so exactly one polling chain runs after login. The
 * chain ends once the activity is destroyed.
 */
private void loopQuesito() {
        // The delay is 5 * 1000 ms, which gives one poll every five seconds.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
@Override
public void run() {
        // Once the activity is destroyed, no new request is made and the chain stops.
        if (!isDestroyed())
        cercaQuesiti();
        }
        }, 5 * 1000);
        }

/**
 * Each row overwrites the title, description and idquesito, so with several rows the screen and
 * the vote target show the last row. votato and votatoDelegato hold "0", "1" or "2" for an earlier
 * vote; any other value means not yet voted.
 */
private void fillQuesito(JSONArray jArray) {
        try {
        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView txtDescr = findViewById(R.id.txtDescr);

        for (int i = 0; i < jArray.length(); i++) {
        String title = jArray.getJSONObject(i).getString("Titolo");
        String descr = jArray.getJSONObject(i).getString("Descrizione");
        idquesito = jArray.getJSONObject(i).getString("IDQuesito");

        String votato = jArray.getJSONObject(i).getString("votato");
        String votatoDelegato = jArray.getJSONObject(i).getString("votatoDelegato");
        ((TextView) findViewById(R.id.txtHaiGiaVotato)).setText(R.string.hai_gia_votato);
        //valuto se l'utente ha già votato
        if (votato.equals("0")) { //Astenuto
            // The earlier choice stays at full opacity and the others drop to 0.15. Alpha alone
            // does not disable them, so they remain clickable; for example, votato "1" leaves
            // Favorevole at 1 and the other two at 0.15.
            findViewById(R.id.bttAstenuto).setAlpha(1);
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.VISIBLE);
            findViewById(R.id.bttFavorevole).setAlpha((float) 0.15);
            findViewById(R.id.bttContrario).setAlpha((float) 0.15);
        } else if (votato.equals("1")) { //Favorevoli
            findViewById(R.id.bttFavorevole).setAlpha(1);
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.VISIBLE);
            findViewById(R.id.bttAstenuto).setAlpha((float) 0.15);
            findViewById(R.id.bttContrario).setAlpha((float) 0.15);
        } else if (votato.equals("2")) { //Contrario
            findViewById(R.id.bttContrario).setAlpha(1);
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.VISIBLE);
            findViewById(R.id.bttAstenuto).setAlpha((float) 0.15);
            findViewById(R.id.bttFavorevole).setAlpha((float) 0.15);
        } else {
            // Restores full opacity because a previous poll may have dimmed the buttons.
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.INVISIBLE);
            findViewById(R.id.bttContrario).setAlpha(1);
            findViewById(R.id.bttAstenuto).setAlpha(1);
            findViewById(R.id.bttFavorevole).setAlpha(1);
        }

        // The delegate checks run only with a delegating ID and come after the user's own block,
        // so their txtHaiGiaVotato visibility setting is the one that stays.
        if (votatoDelegato.equals("0") && !idpersonadelegata.equals("")) { //Astenuto
            findViewById(R.id.bttAstenuto2).setAlpha(1);
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.VISIBLE);
            findViewById(R.id.bttFavorevole2).setAlpha((float) 0.15);
            findViewById(R.id.bttContrario2).setAlpha((float) 0.15);
        } else if (votatoDelegato.equals("1") && !idpersonadelegata.equals("")) { //Favorevoli
            findViewById(R.id.bttFavorevole2).setAlpha(1);
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.VISIBLE);
            findViewById(R.id.bttAstenuto2).setAlpha((float) 0.15);
            findViewById(R.id.bttContrario2).setAlpha((float) 0.15);
        } else if (votatoDelegato.equals("2") && !idpersonadelegata.equals("")) { //Contrario
            findViewById(R.id.bttContrario2).setAlpha(1);
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.VISIBLE);
            findViewById(R.id.bttAstenuto2).setAlpha((float) 0.15);
            findViewById(R.id.bttFavorevole2).setAlpha((float) 0.15);
        } else if(!idpersonadelegata.equals("")) {
            findViewById(R.id.txtHaiGiaVotato).setVisibility(View.INVISIBLE);
            findViewById(R.id.bttContrario2).setAlpha(1);
            findViewById(R.id.bttAstenuto2).setAlpha(1);
            findViewById(R.id.bttFavorevole2).setAlpha(1);
            // When neither person has voted, the label is reused as a prompt to vote for both.
            if (!votato.equals("0") && !votato.equals("1") && !votato.equals("2") && !idpersonadelegata.equals("")) {
                TextView t = findViewById(R.id.txtHaiGiaVotato);
                t.setText("Vota per te e per il tuo delegante\uD83D\uDC47");
                findViewById(R.id.txtHaiGiaVotato).setVisibility(View.VISIBLE);
            }
        }
        // Set last in each pass, after the vote marks.
        txtTitle.setText(title);
        txtDescr.setText(descr);
        }
        } catch (Exception ex) {
        // A missing key stops filling at that row and is only logged.
        Log.i("GINGU", "ERR:" + ex.getMessage());
        }
        }
        }
