/*
 * Runs the electronic voting flow for one session. A non-cancelable dialog asks for the secret
 * code, and checkSessione validates it together with the device's ANDROID_ID. On success,
 * getCaricheBySessione fills the list of offices shown through VotoAdapter. The send button shows
 * an HTML summary, then registraVoti submits the choices with the current etichetta; an OK/OK
 * reply triggers a second checkSessione that either ends the flow or restarts loading for the
 * delegante. Every request is asynchronous, shares one ProgressDialog and reads endpoint, session
 * and environment from the Utility singleton, and most error paths end in showMessage, whose OK
 * reopens the code dialog.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import pridevan.gingu.pridevan.com.pridevan2.Adapters.VotoAdapter;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.Carica;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotoElettronicoActivity extends AppCompatActivity {

    /**
     * One dialog shared by every request. It is shown before checkSessione and registraVoti and
     * hidden by whichever handler finishes the chain, so it stays visible across checkSessione and
     * getCaricheBySessione until readResponseCariche runs.
     */
    ProgressDialog progress;

    /**
     * Trimmed secret code typed in the input dialog, sent as strVoto by both checkSessione calls;
     * an empty value stops checkFields before any request.
     */
    String codice="";
    /**
     * Label taken from the last element of the checkSessione data array and sent with
     * registraVoti. If that array is empty, the previous value is kept.
     */
    String etichetta="";
    /**
     * Offices filled by readResponseCariche and read by both the summary and the submission, so
     * the votes sent are the ones held in these objects.
     */
    List<Carica> cariche = new ArrayList<>();
    /**
     * Raw body of the last getCaricheBySessione reply. onResume uses only whether it is non-empty,
     * to decide whether to rebind the list.
     */
    String jsonStrToReload="";

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by tapping outside, so the user must pick Si to leave or
        // No to stay on the ballot.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Abbandonare la procedura di voto? I voti non saranno confermati...")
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
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the still-attached dialog is removed together with
        // the activity window.
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * Repeats the checkSessione request from checkFields with the same code and device id, after
     * the votes were accepted. It does not show the progress dialog itself; readRespFinale has
     * already hidden it.
     */
    private void showMessaggioFinale() {

        String myId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.add("strVoto", codice);
        params.add("myId",myId);
        params.add("kioskMode", Utility.getInstance().kioskMode);
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);

        Log.i("GINGU", Utility.getInstance().urlService+"?action=checkSessione" + "&myId=" + myId + "&kioskMode=" + Utility.getInstance().kioskMode+ "&IDSessione=" + Utility.getInstance().idSessione+ "&Environment=" + Utility.getInstance().currentEnvironment);

        client.get(Utility.getInstance().urlService+"?action=checkSessione", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                Log.i("GINGU", response);
                try{
                    JSONObject json = new JSONObject(response);
                    final JSONArray jArr = json.getJSONArray("data");
                    // Both data and msg must exist; a missing key throws and ends in the generic
                    // error dialog instead of either branch.
                    String msg = json.getString("msg");

                    progress.hide();
                    // ESISTE here means the code has nothing more to vote for, so the only option
                    // closes the activity.
                    if ( msg.equals("ESISTE") ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VotoElettronicoActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Voto acquisito. Grazie.")
                                .setCancelable(false)
                                .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        finish();

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // mostro vota per il delegante!
                        AlertDialog.Builder builder = new AlertDialog.Builder(VotoElettronicoActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Voto personale acquisito, Vota adesso anche per il tuo delegante")
                                .setCancelable(false)
                                .setPositiveButton("Vota per il delegante", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // parto con il caricamento carica
                                        // devo settare la etichetta
                                        try{

                                            // As in readResponse, the loop leaves the value of the
                                            // last element. For a data array holding labels A and
                                            // then B, etichetta ends as B.
                                            for(int l=0; l<jArr.length(); l++){
                                                etichetta = jArr.getJSONObject(l).getString("currentEtichetta");
                                            }

                                        } catch (Exception e) {
                                            Log.i("GINGU", "ERROR:" + e.getMessage());
                                            // Returning here skips loadCariche, so the dialog
                                            // closes with the old list still shown and no message.
                                            return;
                                        }
                                        // The delegante's ballot starts empty, as the member's did.
                                        Utility.getInstance().cariche = new ArrayList<Carica>();
                                        // Loads the offices again with the new etichetta in place.
                                        // The session id is unchanged, so the same
                                        // getCaricheBySessione request is repeated.
                                        loadCariche();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                catch(Exception e){
                    Log.i("ERRORE JsonARRAY", e.getMessage());
                    showMessage("Errore", "Errore durante il recupero dei dati...");
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                // A failure only shows a toast, using the context stored in Utility; the code
                // dialog is not reopened.
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void doInviaPreferenze(){
        // Summary text is built from the current list and rendered below as HTML, so it may carry
        // markup such as bold or line breaks.
        String strRiepilogoVoti = Utility.getInstance().getCaricheVotate(cariche);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // title

        TextView tv = new TextView(this);
        tv.setText("Confermi i voti?");
        tv.setTextSize(20);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setPadding(10, 10, 10, 5);
        linearLayout.addView(tv);

        TextView tvDisplay = new TextView(this);
        tvDisplay.setText(Html.fromHtml(strRiepilogoVoti));
        tvDisplay.setTextSize(16);
        tvDisplay.setPadding(10, 0, 10, 15);
        linearLayout.addView(tvDisplay);

        // The positive button is the one that cancels. Its empty listener lets the dialog close by
        // default and leaves the ballot as it was for further editing.
        builder.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Only this button sends. Votes reach the server only after this explicit confirmation.
        builder.setNegativeButton("Conferma e Invia", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                inviamoIVoti();
            }
        });
        builder.setView(linearLayout);
        builder.show();
    }

    /**
     * Handles the registraVoti reply. The progress dialog is hidden first, so neither outcome
     * leaves it on screen.
     */
    private void readRespFinale(String response){
        try{
            progress.hide();
            JSONObject json = new JSONObject(response);

            String data = json.getString("data");
            // The success message appears only when both res and data are "OK". Any other reply,
            // or one that cannot be read, shows the already-voted message instead.
            if (json.getString("res").equals("OK") && data.equals("OK")){
                // mostro adesso la piobba
                showMessaggioFinale();
            } else {
                // Closing this dialog reopens the code input through showMessage, so the user can
                // enter a code again.
                showMessage("Errore", "Sembra che tu abbia già votato o non è stato possibile registare il tuo voto. Contatta la segreteria");
            }
        }
        catch(Exception e){
            // getStackTrace returns an array, so this log line shows its reference rather than the
            // frames.
            Log.i("ERRORE JsonARRAY", e.getMessage() + "  " + e.getStackTrace());
            showMessage("Errore", "Sembra che tu abbia già votato o non è stato possibile registare il tuo voto. Contatta la segreteria");
        }
    }

    private void inviamoIVoti(){
        // Checked before the progress dialog is shown, so a missing connection never leaves it
        // spinning.
        if ( !Utility.getInstance().isNetworkAvailable(this)){
            showMessage("Internet assente", "Non rilevo alcuna connessione ad internet, connettiti e riprova");
            return;
        }


        progress.show();
        // Encodes all choices held in the list into the single resVoti parameter; the format is
        // defined by Utility.
        String strVotiTotali = Utility.getInstance().getStrVotiTotali(cariche);

        String myId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Unlike checkSessione, this request carries no kioskMode, but it adds the etichetta
        // chosen earlier.
        params.add("resVoti", strVotiTotali);
        params.add("myId",myId);
        params.add("etichetta", etichetta);
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);

        client.get(Utility.getInstance().urlService+"?action=registraVoti", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("GINGU", response);
                readRespFinale(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                progress.hide();
                // Network or HTTP failure hides the progress and shows a toast; the ballot stays
                // on screen, so the user can press send again.
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voto_elettronico);
        // inizializzza

        if ( getResources().getString(R.string.folder).equals("campania")){
            Utility.getInstance().urlService = "https://voting-east.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://voting-east.example";
        } else if ( getResources().getString(R.string.folder).equals("sicilia")){
            Utility.getInstance().urlService = "https://assembly-south.example/VoteApp/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://assembly-south.example/VoteApp";
        } else {
            Utility.getInstance().urlService = "https://vote-main.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://vote-main.example";
        }
        // Built before showMsgInput, because the code dialog's Conferma leads to checkFields,
        // which shows this dialog.
        progress    = new ProgressDialog(this);
        progress.setTitle("Carico...");
        progress.setMessage("Attendere prego...");
        // Non-cancelable, so the user cannot interact with the ballot while a request is pending.
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        showMsgInput();
        // inizializzo
        getSupportActionBar().setTitle("Voto Candidati");
        // Clears the singleton's list at start, just as the delegante branch does before
        // reloading.
        Utility.getInstance().cariche = new ArrayList<Carica>();

        final Button bttInviaVoti = findViewById(R.id.bttInviaVoti);
        bttInviaVoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doInviaPreferenze();


            }
        });


    }


    /**
     * Every error or notice dialog ends here. Pressing OK always reopens the code input, so even a
     * missing-offices notice restarts from the code.
     */
    private void showMessage(String title, String msg){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        showMsgInput();
                    }
                });
        alertDialog.show();

    }

    /**
     * Fetches the offices of the session in Utility. Without a network it hides the progress
     * dialog left by checkFields or by the delegante branch and shows the message instead.
     */
    private void loadCariche() {

        if ( !Utility.getInstance().isNetworkAvailable(this)){
            progress.hide();
            showMessage("Internet assente", "Non rilevo alcuna connessione ad internet, connettiti e riprova");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);
        client.get(Utility.getInstance().urlService+"?action=getCaricheBySessione", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("GINGU", response);
                // Stored before parsing, so onResume rebinds even if this reply later fails to
                // parse.
                jsonStrToReload = response;
                readResponseCariche(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                progress.hide();
                // On failure the code dialog is reopened directly, alongside the toast.
                showMsgInput();
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();


            }
        });


    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebinds the list on return to the activity only once a getCariche reply has arrived;
        // before that, there is nothing to show.
        if ( !jsonStrToReload.equals("")){
            ListView lv = findViewById(R.id.listCariche);
            // A layout without the list view ends the method silently instead of throwing.
            if ( lv == null ) return;
            lv.setAdapter(new VotoAdapter(this, cariche, 0));
        }

    }

    private void readResponseCariche(String response){
        // Cleared first, so a reply that fails midway never leaves offices from an earlier load
        // mixed in.
        cariche.clear();
        try{
            progress.hide();
            JSONObject json = new JSONObject(response);
            // The data array is read before res is checked, so a missing array throws even when
            // res is not OK.
            JSONArray jsonArray = json.getJSONArray("data");
            // When res is anything other than OK, the list stays empty and no dialog appears.
            if (json.getString("res").equals("OK")){

                // An empty array is reported, and the OK of that message sends the user back to
                // the code dialog.
                if ( jsonArray.length() == 0 ){
                    showMessage("Ops", "Nessuna carica presente");
                    return;
                }



                for(int i=0; i<jsonArray.length(); i++) {
                    Log.i("GINGU", "CI SONO");
                    Carica carica = new Carica();
                    // getString/getInt throw on a missing or non-numeric field. The catch below
                    // then empties the list and sends the user back to the code dialog.
                    carica.idCarica         = jsonArray.getJSONObject(i).getString("IDCarica");
                    carica.nomeCarica       = jsonArray.getJSONObject(i).getString("NomeCarica");
                    carica.maxPref          = jsonArray.getJSONObject(i).getInt("TotPref");
                    carica.minF             = jsonArray.getJSONObject(i).getInt("MinF");
                    carica.minM             = jsonArray.getJSONObject(i).getInt("MinM");
                    cariche.add(carica);

                }
                ListView lv = findViewById(R.id.listCariche);
                if ( lv == null ) return;
                lv.setAdapter(new VotoAdapter(this, cariche, 0));

                // The listener is empty, so tapping a row does nothing here; any interaction comes
                // from the views VotoAdapter builds.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    }
                });
            }
        }
        catch(Exception e){
            Log.i("ERRORE JsonARRAY", e.getMessage() + "  " + e.getStackTrace());
            cariche.clear();
            showMessage("Errore", "Errore durante il recupero dei dati...");
        }

    }

    /**
     * Reads the checkSessione reply for the typed code. msg ESISTE blocks access, and any other
     * msg is treated as the normal path.
     */
    private void readResponse(String response) {


        try{
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("data");
            if ( json.getString("msg").equals("ESISTE") ){
                // An empty data array with ESISTE means the code was not found. A non-empty one
                // means it was already used or the device limit was reached.
                if ( jsonArray.length() == 0 ){
                    showMessage("Accesso Negato", "Codice di voto non valido, lo hai digitato correttamente?");
                } else {
                    showMessage("Accesso Negato", "Non puoi accedere perchè hai già votato oppure hai raggiunto il limite massimo di voti per il tuo dispositivo");
                }
                progress.hide();

                return;
            }
            // flusso regolare
            for(int i=0; i<jsonArray.length(); i++) {
                etichetta = jsonArray.getJSONObject(i).getString("currentEtichetta");
            }

            // The progress dialog is left showing on purpose, because readResponseCariche or the
            // failure path of loadCariche hides it.
            loadCariche();
        }
        catch(Exception e){
            Log.i("ERRORE JsonARRAY", e.getMessage());
            progress.hide();
            showMessage("Errore", "Errore durante il recupero dei dati...");
        }

    }

    private void checkFields() {

        if ( !Utility.getInstance().isNetworkAvailable(this)){
            showMessage("Internet assente", "Non rilevo alcuna connessione ad internet, connettiti e riprova");
            return;
        }

        // codice was trimmed in the input dialog, so a code made only of spaces also stops here.
        if ( codice.equals("")){
            showMessage("Ops!", "Inserisci il codice segreto per poter votare");
            return;
        }


        progress.show();
        // procedo

        String myId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.add("strVoto", codice);
        // ANDROID_ID ties the request to this device, so the server can enforce the per-device
        // limit mentioned in readResponse.
        params.add("myId",myId);
        params.add("kioskMode", Utility.getInstance().kioskMode);
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);

        Log.i("GINGU", Utility.getInstance().urlService+"?action=checkSessione" + "&myId=" + myId + "&kioskMode=" + Utility.getInstance().kioskMode+ "&IDSessione=" + Utility.getInstance().idSessione+ "&Environment=" + Utility.getInstance().currentEnvironment);

        client.get(Utility.getInstance().urlService+"?action=checkSessione", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                Log.i("GINGU", response);
                readResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                progress.hide();
                showMsgInput();
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Entry point of the flow, called from onCreate and again after every showMessage. A new
     * dialog and EditText are built on each call, so the field always starts empty.
     */
    private void showMsgInput(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // title

        TextView tv = new TextView(this);
        tv.setText("Voto Candidati");
        tv.setTextSize(20);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setPadding(10,10,10,5);
        linearLayout.addView(tv);

        TextView tvDisplay = new TextView(this);
        tvDisplay.setText("Inserisci il codice di voto segreto ricevuto durante la registrazione");
        tvDisplay.setTextSize(16);
        tvDisplay.setPadding(10,0,10,15);
        linearLayout.addView(tvDisplay);

        final EditText editCode = new EditText(this);
        editCode.setHint("Codice di voto segreto...");
        linearLayout.addView(editCode);



        // Annulla closes the whole activity, not just the dialog, because the ballot cannot be
        // used without a valid code.
        builder.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        builder.setNegativeButton("Conferma", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // devo testare se il voto è valido o meno
                codice = editCode.getText().toString().trim();

                // Validation and the network request happen after the dialog closes. Errors reopen
                // the dialog through showMessage rather than keeping this one open.
                checkFields();

            }
        });
        builder.setView(linearLayout);
        builder.show();
    }

}
