/*
 * Shows the candidates for the shared current carica and loads them from the voting service.
 * onCreate writes endpoints chosen by the folder string resource into Utility, sets titles, builds
 * a non-cancelable progress dialog and then calls loadPersoneDaVotare. That method checks
 * connectivity, shows progress and sends an async GET carrying the carica id, an addCustom flag
 * and the environment. On success readResponse parses the JSON into persone and binds them to the
 * list; on failure the dialog is dismissed and a toast is shown.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import pridevan.gingu.pridevan.com.pridevan2.Adapters.PersoneAdapter;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.Persona;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class VotoCarica extends AppCompatActivity {
    /**
     * Built in onCreate before loadPersoneDaVotare shows it; the success and failure paths both
     * dismiss it.
     */
    ProgressDialog progress;
    /**
     * Cleared at the start of each response, then handed to the adapter as the same list object.
     */
    List<Persona> persone = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voto_carica);
        // These assignments replace the endpoints set in Utility's constructor each time this
        // screen is created, before the request is sent.
        if (getResources().getString(R.string.folder).equals("campania")) {
            Utility.getInstance().urlService = "https://vote.region-a.example/Core/utilsNew.php";
            Utility.getInstance().baseURL ="https://vote.region-a.example";
        } else if (getResources().getString(R.string.folder).equals("sicilia")) {
            Utility.getInstance().urlService = "https://meeting.region-b.example/VoteApp/Core/utilsNew.php";
            Utility.getInstance().baseURL ="https://meeting.region-b.example/VoteApp";
        } else  {
            Utility.getInstance().urlService  = "https://www.vote-service.example/Core/utilsNew.php";
            Utility.getInstance().baseURL ="https://www.vote-service.example";
        }

        TextView txtCaricaDaVotare = findViewById(R.id.txtCaricaDaVotare);
        txtCaricaDaVotare.setText(Utility.getInstance().currentCarica.nomeCarica);
        // Must exist before loadPersoneDaVotare runs, since that calls progress.show().
        progress = new ProgressDialog(this);
        progress.setTitle("Carico persone da votare...");
        progress.setMessage("Attendere prego...");
        progress.setCancelable(false);
        getSupportActionBar().setTitle("VOTA "+ Utility.getInstance().currentCarica.nomeCarica);
        loadPersoneDaVotare();
        Button btt_conferma = findViewById(R.id.bttConfermaPersona);
        // Confirm sends nothing; it only finishes this activity.
        btt_conferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VotoCarica.this.finish();
            }
        });
    }
    private void showMessage(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    /**
     * Expects an object with "res" and a "data" array. "data" is read before "res" is checked, so
     * a missing array lands in the catch block. A "res" other than "OK" shows no message and binds
     * no adapter.
     */
    private void readResponse(String s) {
        persone.clear();
        try {
            // Dismissed before parsing, so the non-cancelable dialog is gone even when parsing
            // throws.
            progress.dismiss();
            JSONObject obj = new JSONObject(s);
            JSONArray jArray = obj.getJSONArray("data");
            if (obj.getString("res").equals("OK")) {
                // An empty array shows a notice and returns without binding the list.
                if (jArray.length()==0) {
                    showMessage("Ops","Nessun candidato presente");
                    return;
                }
                for (int i = 0; i < jArray.length(); i++) {
                    Log.i("GINGU","CI SONO");
                    Persona insP = new Persona();
                    // Each key is read with getString, so one missing key throws into the catch
                    // block, leaving the entries already added in persone.
                    insP.idPersona=jArray.getJSONObject(i).getString("IDPersona");
                    insP.idCaricaPersona=jArray.getJSONObject(i).getString("IDCarica_Persona");
                    insP.sesso=jArray.getJSONObject(i).getString("Sesso");
                    // Display name is surname first: Cognome "A", Nome "B" gives "A B".
                    insP.nomePersona = jArray.getJSONObject(i).getString("Cognome") + " " + jArray.getJSONObject(i).getString("Nome");
                    insP.gruppo=jArray.getJSONObject(i).getString("Gruppo");
                    insP.zona=jArray.getJSONObject(i).getString("Zona");
                    persone.add(insP);
                }

                ListView listView = findViewById(R.id.listPersone);
                // Returns silently if the layout has no such list.
                if (listView==null) return;
                listView.setAdapter(new PersoneAdapter(VotoCarica.this,persone,0));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position,
                                            long id) {
                    }

                });
            }
        } catch (Exception je) {
            Log.i("ERRORE JsonARRAY", je.getMessage()+"  "+je.getStackTrace());
            showMessage("Errore","Errore durante il recupero dei dati...");
        }

    }
    private void loadPersoneDaVotare() {
        // Returns before progress.show(), so no dialog is left open.
        if (!Utility.getInstance().isNetworkAvailable(this)) {
            showMessage("Internet assente","Non rilevo alcuna connessione ad internet, connettiti e riprova");
            return;
        }
        progress.show();
        String addCustom="1";
        // Defaults to "1" and sends "0" only when the folder resource read through Utility.ma
        // equals "sicilia".
        if (Utility.getInstance().ma.getResources().getString(R.string.folder).equals("sicilia")) addCustom="0";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("IDCarica",Utility.getInstance().currentCarica.idCarica);
        params.add("addCustom",addCustom);
        params.add("Environment",Utility.getInstance().currentEnvironment);
        // The action goes in the URL query; the id, flag and environment are added as request
        // parameters by the client.
        client.get(Utility.getInstance().urlService+"?action=getPersoneByCarica", params ,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("GINGU",response);
                readResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable t) {
                Log.i("GINGU","ERROR");
                // Dismisses the dialog here because readResponse is not reached on failure.
                progress.dismiss();
                Toast.makeText(Utility.getInstance().ma,"Errore durante il recupero dei dati...",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
