/*
 * Loads the news of the current session from the service and lists them. onCreate builds a
 * non-cancelable progress dialog and calls loadNews. loadNews checks the network, shows the dialog
 * and sends an asynchronous GET with the session and environment held by the Utility singleton. On
 * success readResponse hides the dialog, parses a JSON object with "res" and a "data" array, fills
 * the shared news list and binds the list view. On failure the dialog is hidden and a toast is
 * shown. The click listener reads the same news list by row position, so the list and the adapter
 * must stay in step.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import pridevan.gingu.pridevan.com.pridevan2.Adapters.DocumentiAdapter;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.News;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

/**
 * The session's documents and news: one row per News through DocumentiAdapter; a row opens
 * NewsDetailActivity with that News as "NEWS".
 */
public class DocumentiNewsActivity extends AppCompatActivity {
    /**
     * Shared by the three steps of a load: loadNews shows it, and readResponse or onFailure hides
     * it.
     */
    ProgressDialog progress;
    /**
     * Filled by readResponse and read by the row click listener through the row position; it is
     * cleared on every response, so rows from an earlier load never stay in it.
     */
    List<News> news = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documenti_news);
        getSupportActionBar().setTitle("Documenti e News");
        progress = new ProgressDialog(this);
        progress.setTitle("Carico documenti e news...");
        progress.setMessage("Attendere prego...");
        // Not cancelable, so the user cannot dismiss it while the request is still running; only
        // the response or failure handlers close it.
        progress.setCancelable(false);
        // Must run after the dialog is built, because loadNews shows it right away.
        loadNews();
    }

    /**
     * Plain alert whose only button, a neutral "OK", dismisses it.
     */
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
     * Expects {"res": ..., "data": [...]}. getJSONArray("data") runs before "res" is checked, so a
     * response without "data" goes straight to the catch and is only logged.
     */
    private void readResponse(String s) {
        news.clear();
        try {
            // Hidden first, so the dialog is gone whatever the parsing below does.
            progress.hide();
            JSONObject obj = new JSONObject(s);
            JSONArray jArray = obj.getJSONArray("data");
            // Only "OK" fills the list; for any other value the method ends here after hiding the
            // dialog.
            if (obj.getString("res").equals("OK")) {
                // With an empty array the method returns before any adapter is set, so the list
                // view stays without one.
                if (jArray.length() == 0) {
                    showMessage("Ops", "Nessun documento o news presente");
                    return;
                }
                // Each element needs the string fields IDNews, Titolo and Descrizione. A missing
                // field throws, which leaves news partly filled and no adapter bound.
                for (int i = 0; i < jArray.length(); i++) {
                    News n = new News();
                    n.id = jArray.getJSONObject(i).getString("IDNews");
                    n.titolo = jArray.getJSONObject(i).getString("Titolo");
                    n.descrizione = jArray.getJSONObject(i).getString("Descrizione");
                    news.add(n);
                }

                ListView listView = findViewById(R.id.listNews);
                // The adapter gets the same list object that the click listener reads, so position
                // n in the view is news.get(n).
                listView.setAdapter(new DocumentiAdapter(DocumentiNewsActivity.this, news, 0));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        Intent intent = new Intent(DocumentiNewsActivity.this, NewsDetailActivity.class);
                        intent.putExtra("NEWS", news.get(position));
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception je) {
            // Every JSON or parsing error ends here and is only written to the log; the user sees
            // nothing.
            Log.i("ERRORE JsonARRAY", je.getMessage() + "  " + je.getStackTrace());
        }
    }

    private void loadNews() {
        // Checked before progress.show(), so without a network no dialog is left open that nothing
        // would hide.
        if (!Utility.getInstance().isNetworkAvailable(this)) {
            showMessage("Internet assente", "Non rilevo alcuna connessione ad internet, connettiti e riprova");
            return;
        }
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Both values are read from the Utility singleton, which the main screen fills after the
        // zone choice and the position check; this screen does not set them.
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);
        // The action goes in the query string and the GET appends the two params to it, so the
        // request is urlService?action=getNewsBySessione plus IDSessione and Environment.
        client.get(Utility.getInstance().urlService + "?action=getNewsBySessione", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("GINGU", response);
                readResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                Log.i("GINGU", "ERROR");
                progress.hide();
                // The toast uses the context held in Utility's ma field, not this activity.
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
