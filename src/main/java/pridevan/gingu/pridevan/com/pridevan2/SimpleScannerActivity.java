/*
 * Camera QR scanner used to confirm a member's attendance. Each decoded code must have exactly
 * three "_"-separated parts (person, a timestamp and a session id); a valid code is sent to the
 * confirmaPresenzaMB action and the JSON reply decides the message shown. Every result dialog
 * closes the scanner when dismissed, so one scan ends the screen. The camera runs between onResume
 * and onPause.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.StringTokenizer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        scannerView = findViewById(R.id.scanner_view);
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String res = rawResult.getText();
        try {
            StringTokenizer tokenizer = new StringTokenizer(res, "_");
            Log.i("GINGUQRCODEEEEE", "QRCODE:" + tokenizer.countTokens());
            if (tokenizer.countTokens() == 3) {
                String persona = tokenizer.nextToken();
                String timestamp = tokenizer.nextToken();
                String idSessione = tokenizer.nextToken();
                Log.i("GINGUQRCODEEEEE", "" + persona + "----" + timestamp + "----" + idSessione);
                confermaOra(persona, timestamp, idSessione);

            } else {
                showMessage("OPS", "QR CODE NON VALIDO, RIPROVA");
            }
        } catch (Exception ex) {
            showMessage("OPS", "QR CODE NON VALIDO, RIPROVA");
        }

    }

    /**
     * Sends the attendance confirmation, using the session id taken from the QR code rather than
     * the one stored in Utility. Only the reply's "data" field is read afterwards.
     */
    private void confermaOra(String persona, String timestamp, String idSessione) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("persone", persona + "");
        params.add("idSessione", idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);
        client.get(Utility.getInstance().urlService + "?action=confermaPresenzaMB", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", responseString);
                readResponseConferma(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String
                    responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                // A network failure shows only a Toast, so the scanner stays open.
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * "data" equal to "OK" means the member was confirmed. Any other value, a missing key or
     * malformed JSON shows the not-confirmed dialog.
     */
    private void readResponseConferma(String responseString) {
        try {
            JSONObject response = new JSONObject(responseString);
            String confermato = response.getString("data");
            if (confermato.equals("OK")) {
                showMessage("FATTO", "Socio confermato correttamente");
            } else {
                showMessage("OPS", "Socio NON confermato");
            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
            showMessage("OPS", "Socio NON confermato");
        }
    }

    /**
     * Unlike the main screen's dialog, OK here also calls finish(), returning to the previous
     * screen after each result.
     */
    private void showMessage(String titolo, String messaggio) {
        AlertDialog alertDialog = new AlertDialog.Builder(SimpleScannerActivity.this).create();
        alertDialog.setTitle(titolo);
        alertDialog.setMessage(messaggio);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while the activity is in the background and restarted with the
        // handler re-attached in onResume.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
