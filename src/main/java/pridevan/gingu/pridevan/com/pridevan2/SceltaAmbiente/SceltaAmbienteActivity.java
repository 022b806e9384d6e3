/*
 * Lets the user pick an environment before going on. It fetches the available zones from the
 * service and lists them; choosing one writes the zone's id, name and image into the Utility
 * singleton, calls partiamo on its ma field and closes this screen. onCreate sets up the logo and
 * then calls loadData, whose success callback passes the response text to fillZone. Tapping the
 * logo instead picks the regional default with an empty id. The back button is ignored.
 */
package pridevan.gingu.pridevan.com.pridevan2.SceltaAmbiente;

import pridevan.gingu.pridevan.com.pridevan2.Adapters.ZoneAdapter;
import pridevan.gingu.pridevan.com.pridevan2.R;
import pridevan.gingu.pridevan.com.pridevan2.Utility;
import pridevan.gingu.pridevan.com.pridevan2.Zona;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class SceltaAmbienteActivity extends AppCompatActivity {

    List<Zona> zone=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scelta_ambiente);
         getSupportActionBar().setTitle("Seleziona l'accesso...");

        ImageView img=findViewById(R.id.imageView);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty id and image mark the regional choice. The text comes from the folder
                // string; if folder matches none of the three names, the previous text is kept.
                Utility.getInstance().currentEnvironment="";
                if(getResources().getString(R.string.folder).equals("puglia"))
                    Utility.getInstance().currentEnvironmentTxt="Agesci Puglia";
                else if(getResources().getString(R.string.folder).equals("campania"))
                    Utility.getInstance().currentEnvironmentTxt="Agesci Campania";
                else if(getResources().getString(R.string.folder).equals("sicilia"))
                    Utility.getInstance().currentEnvironmentTxt="Agesci Sicilia";

                Utility.getInstance().currentEnvironmentImg="";
                Utility.getInstance().ma.partiamo();
                finish();
            }
        });
        // For puglia, or any other folder value, the image set in the layout is left in place.
        if(getResources().getString(R.string.folder).equals("campania"))
            img.setImageResource(R.drawable.logocampania);
        else if(getResources().getString(R.string.folder).equals("sicilia"))
            img.setImageResource(R.drawable.logosicilia);

        loadData();

    }

    /**
     * Builds an alert with a single OK button that only dismisses it. Nothing else runs after the
     * dismissal.
     */
    private void showMessage(String title,String msg){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void loadData() {
        // With no network only this dialog appears. No request is sent and nothing here retries,
        // so the list stays empty.
        if(Utility.getInstance().isNetworkAvailable(this)==false)
            showMessage("Internet assente","Non rilevo alcuna connessione ad internet, connettiti e riprova");
        else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            Log.i("GINGU", "URL:" + Utility.getInstance().urlService + "?action=getZoneDisponibili");
            // This is a plain GET whose only argument is the action in the query string, for
            // example urlService followed by ?action=getZoneDisponibili.
            client.get(Utility.getInstance().urlService + "?action=getZoneDisponibili", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    Log.i("GINGU", s);
                    // fillZone parses the raw response text. A body that is not JSON with a data
                    // array ends up in its catch block.
                    fillZone(s);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    Log.i("GINGU", "ERROR");
                    // A failed request only shows a toast, and the zone list stays empty.
                    Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Every element of "data" needs IDZona, NomeZona and ImageUrl. A missing key jumps to the
     * catch before the adapter is set, so no zones show, and the error is told as on a failure.
     */
    private void fillZone(String s){
        try{
            JSONObject jo=new JSONObject(s);
            JSONArray ja=jo.getJSONArray("data");
            Zona z;
            // Zones are appended to the field in response order. For example, a data array of two
            // objects adds Zona entries at indexes 0 and 1.
            for(int j=0;j<ja.length();j++){
                z=new Zona();
                z.id=ja.getJSONObject(j).getString("IDZona");
                z.nome=ja.getJSONObject(j).getString("NomeZona");
                z.img=ja.getJSONObject(j).getString("ImageUrl");
                zone.add(z);
            }

            ListView lstZone=findViewById(R.id.lstZone);
            // If the layout has no lstZone view, the parsed zones stay in the list but nothing is
            // shown.
            if(lstZone==null) return;
            // The adapter gets the same list that the click handler reads, so a row's position is
            // its index in zone.
            lstZone.setAdapter(new ZoneAdapter(this,zone,0));
            lstZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Zona z=zone.get(position);
                    // Unlike the logo click, this stores the zone's own id and image along with
                    // its name.
                    Utility.getInstance().currentEnvironment=z.id;
                    Utility.getInstance().currentEnvironmentTxt=z.nome;
                    Utility.getInstance().currentEnvironmentImg=z.img;
                    Utility.getInstance().ma.partiamo();
                    finish();
                }
            });
        }catch (Exception e){
            Log.i("ERRORE JsonARRAY",e.getMessage());
            Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The empty override replaces the default behaviour, so pressing back neither finishes this
     * screen nor goes back.
     */
    @Override
    public void onBackPressed() {

    }
}
