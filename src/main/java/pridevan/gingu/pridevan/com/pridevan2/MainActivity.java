/*
 * Main screen of a voting/assembly app: it picks the regional service endpoints, tracks the device
 * location and asks the server whether the user is near an open assembly session. Location updates
 * from the LocationListener callbacks feed checkPosizione, which sends one request at a time and
 * hands the JSON reply to fillResponsePosizione; that method shows or hides the action buttons and
 * stores the session id in the shared Utility singleton. The presaPosizione flag gates those
 * requests and is cleared only on failure, out-of-range or empty replies, so checks repeat until
 * the user is within range. Tapping the status text opens an access-code dialog that checks the
 * code with the server and opens the admin screen.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import pridevan.gingu.pridevan.com.pridevan2.SceltaAmbiente.SceltaAmbienteActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements LocationListener {

    private LocationManager locationManager;

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 0;

    /**
     * Gate for position requests: set when a checkPosizione request is sent and cleared on
     * failure, on an empty or unparsable reply, or 5 seconds after an out-of-range reply. While it
     * is true, incoming location updates send nothing.
     */
    private Boolean presaPosizione = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Publishes this activity through the shared Utility object; the network callbacks in this
        // file use it as the context for their Toasts.
        Utility.getInstance().ma = this;
        Log.i("GINGU LOGO", getResources().getString(R.string.app_name));
        // The build's "folder" resource selects the region: "campania" and "sicilia" get their own
        // logo and endpoints, and any other value falls through to the default endpoints with the
        // layout's logo. urlService is the action endpoint and baseURL is the prefix for images.
        if (getResources().getString(R.string.folder).equals("campania")) {
            ImageView img = findViewById(R.id.imgLogo);
            img.setImageResource(R.drawable.logocampania);
            Utility.getInstance().urlService = "https://vote-east.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://vote-east.example";
        } else if (getResources().getString(R.string.folder).equals("sicilia")) {
            ImageView img = findViewById(R.id.imgLogo);
            img.setImageResource(R.drawable.logosicilia);
            Utility.getInstance().urlService = "https://vote-south.example/App/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://vote-south.example/App";
        } else {
            Utility.getInstance().urlService = "https://vote-main.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://vote-main.example";
        }

        Button bttAstenuto = findViewById(R.id.bttAstenuto);
        Button bttConferme = findViewById(R.id.bttStartConferma);
        Button bttVotoPlenaria = findViewById(R.id.bttVotoPlenaria);
        Button bttDocumentiNews = findViewById(R.id.bttDocumentiNews);
        // The voting, confirmation and plenary buttons start hidden and become visible only after
        // fillResponsePosizione finds a session within range. The documents button is not hidden
        // here.
        bttAstenuto.setVisibility(View.INVISIBLE);
        bttConferme.setVisibility(View.INVISIBLE);
        bttVotoPlenaria.setVisibility(View.INVISIBLE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Puglia and Campania builds, and Sicilia builds with no environment chosen yet, go to the
        // environment picker first instead of starting location checks. Other builds start right
        // away.
        if (getResources().getString(R.string.folder).equals("puglia") ||
                getResources().getString(R.string.folder).equals("campania") ||
                (getResources().getString(R.string.folder).equals("sicilia") && Utility.getInstance().currentEnvironmentTxt.equals(""))
        ) {
            startActivity(new Intent(getApplicationContext(), SceltaAmbienteActivity.class));
        } else {
            partiamo();
        }
    }

    /**
     * Builds a non-cancelable access-code dialog out of a title, a subtitle and a text field. The
     * "Conferma" action sits on the negative button and sends the trimmed code to
     * controllaAccessoAdmin; the positive "Annulla" button only dismisses.
     */
    private void askForAdminArea() {
        TextView tvPos = findViewById(R.id.txtDescrInfoAss);
        // Underlines the status text, which after partiamo also acts as the link to this dialog.
        tvPos.setPaintFlags(tvPos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Log.i("GINGU", "MOSTRAAA");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        LinearLayout ll = new LinearLayout(getApplicationContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView titolo = new TextView(this);
        titolo.setText("AREA ADMIN");
        titolo.setTextSize(20);
        titolo.setTypeface(titolo.getTypeface(), Typeface.BOLD);
        titolo.setPadding(10, 10, 10, 5);
        ll.addView(titolo);

        TextView sottoTitolo = new TextView(this);
        sottoTitolo.setText("Inserisci il codice di accesso per l'area riservata");
        sottoTitolo.setTextSize(16);
        sottoTitolo.setPadding(10, 0, 10, 15);
        ll.addView(sottoTitolo);

        final EditText editCode = new EditText(this);
        editCode.setHint("Codice di Accesso...");
        ll.addView(editCode);
        alert.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Conferma", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                controllaAccessoAdmin(editCode.getText().toString().trim());
            }
        });

        alert.setView(ll);
        alert.show();

    }

    /**
     * Checks an admin access code against the server together with the current session id and
     * environment. idSessione is whatever fillResponsePosizione last stored, so it depends on a
     * position reply having arrived.
     */
    private void controllaAccessoAdmin(String code) {
        // With no network, a dialog is shown and no request is made.
        if (!Utility.getInstance().isNetworkAvailable(MainActivity.this)) {
            showMessage("Internet assente", "Non rilevo alcuna connessione ad internet, connettiti e riprova");
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("codice", code);
        params.add("idSessione", Utility.getInstance().idSessione);
        params.add("Environment", Utility.getInstance().currentEnvironment);
        Log.i("GINGU", "URL:" + Utility.getInstance().urlService + "?action=checkAdminSessione");
        client.get(Utility.getInstance().urlService + "?action=checkAdminSessione", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGURES", responseString);
                fillResAdmin(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable
                    throwable) {
                Log.i("GINGU", "ERROR");
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Grants admin access only when the reply has "res" equal to "OK" and a non-empty "data"
     * array. A missing key or malformed JSON throws and ends in the generic error dialog, so a bad
     * reply never opens AdminActivity.
     */
    private void fillResAdmin(String responseString) {
        try {
            JSONObject response = new JSONObject(responseString);
            String res = response.getString("res");
            JSONArray data = response.getJSONArray("data");
            if (res.equals("OK") && data.length() > 0) {
                startActivity(new Intent(getApplicationContext(), AdminActivity.class));
            } else {
                showMessage("Ops", "Codice di accesso errato");
            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
            showMessage("Ops", "Errore durante il recupero dei dati...");
        }

    }


    /**
     * Starts the normal flow: location tracking, button handlers, environment branding and the
     * admin-area tap on the status text. The environment image and title are applied only when
     * their Utility values are non-empty.
     */
    public void partiamo() {
        startGPS();
        initEvt();
        if (!Utility.getInstance().currentEnvironmentImg.equals("")) {
            ImageView imgMain = findViewById(R.id.imgLogo);
            // The logo URL is baseURL + "/img/" + image name; for example a base of B and an image
            // "logo.png" give "B/img/logo.png".
            Picasso.get().load(Utility.getInstance().baseURL + "/img/" + Utility.getInstance().currentEnvironmentImg).into(imgMain);

        }
        if (!Utility.getInstance().currentEnvironmentTxt.equals("")) {
            getSupportActionBar().setTitle(Utility.getInstance().currentEnvironmentTxt);
        }
        Log.i("GINGU", "'000 MOSTRAAA");
        TextView tvPos = findViewById(R.id.txtDescrInfoAss);
        tvPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("GINGU", "MOSTRAAA");
                askForAdminArea();
            }
        });
    }

    /**
     * Wires each action button to the screen it opens. Visibility is handled separately by
     * fillResponsePosizione, so a handler here only fires while its button is shown.
     */
    private void initEvt() {
        Button bttConferme = findViewById(R.id.bttStartConferma);
        bttConferme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                startActivity(intent);
            }
        });
        Button bttAstenuto = findViewById(R.id.bttAstenuto);
        bttAstenuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), VotoElettronicoActivity.class);
                startActivity(intent);
            }
        });
        Button bttVotoPlenaria = findViewById(R.id.bttVotoPlenaria);
        bttVotoPlenaria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), VotoPlenariaActivity.class);
                startActivity(intent);
            }
        });

        Button bttDocumentiNews = findViewById(R.id.bttDocumentiNews);
        bttDocumentiNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DocumentiNewsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The provider and status callbacks only log; the position flow is driven by onLocationChanged
     * and startGPS.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.d("Latitude", "disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Latitude", "enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("Latitude", "status");
    }

    /**
     * Every location update is forwarded to checkPosizione, which drops it while a previous
     * request is still pending.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("APP DIFF", "LAT:" + location.getLatitude());
        Log.d("APP DIFF", "LON:" + location.getLongitude());
        checkPosizione(location.getLatitude(), location.getLongitude());
    }


    /**
     * Applies the server's position reply. The three session buttons are hidden first, so an
     * earlier reply's state never carries over; then each entry in "data" is compared with its own
     * tolerance.
     */
    private void fillResponsePosizione(String responseString) {

        Button bttAstenuto = findViewById(R.id.bttAstenuto);
        Button bttConferme = findViewById(R.id.bttStartConferma);
        Button bttVotoPlenaria = findViewById(R.id.bttVotoPlenaria);
        Button bttDocumentiNews = findViewById(R.id.bttDocumentiNews);
        bttAstenuto.setVisibility(View.INVISIBLE);
        bttConferme.setVisibility(View.INVISIBLE);
        bttVotoPlenaria.setVisibility(View.INVISIBLE);
        try {
            JSONObject response = new JSONObject(responseString);
            JSONArray data = response.getJSONArray("data");
            final TextView tvPos = findViewById(R.id.txtDescrInfoAss);
            // No sessions for this environment: shows a red notice and, 5 seconds later, a neutral
            // "checking again" text, and clears the gate so the next location update sends a new
            // request.
            if (data.length() == 0) {
                tvPos.setText("Sessione di Assemblea non ancora aperta, torna più tardi");
                tvPos.setTextColor(Color.parseColor("#910000"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvPos.setText("Ricontrollo posizione e sessione di assemblea...");
                        tvPos.setTextColor(Color.parseColor("#333333"));
                        presaPosizione = false;
                    }
                }, 5000);
            }
            // Each entry overwrites the stored session id, the status text and the button
            // visibility, so with several entries the last one decides what is shown.
            for (int i = 0; i < data.length(); i++) {
                double distance = data.getJSONObject(i).getDouble("distance_in_km");
                double tolleranzaKm = data.getJSONObject(i).getDouble("tolleranzaKm");
                String statoSessione = data.getJSONObject(i).getString("StatoSessione");
                String statoIscrizioni = data.getJSONObject(i).getString("StatoIscrizioni");
                String statoPlenaria = data.getJSONObject(i).getString("StatoPlenaria");
                String IDSessione = data.getJSONObject(i).getString("IDSessione");
                Utility.getInstance().idSessione = IDSessione;
                String Nome = data.getJSONObject(i).getString("Nome");

                // Within range when distance <= tolerance: for example 0.3 km with a 0.5 km
                // tolerance shows the session name in green, while 1.2 km shows the red distance
                // message. In the in-range case the gate stays set, so later location updates send
                // no further request.
                if (distance <= tolleranzaKm) {
                    tvPos.setText(Nome);
                    tvPos.setTextColor(Color.parseColor("#006021"));
                    // StatoSessione "ON" enables the electronic-vote button, StatoIscrizioni "1"
                    // enables the QR attendance-confirmation scanner, and StatoPlenaria "1"
                    // enables plenary voting. Any other value hides the matching button.
                    if (statoSessione.equals("ON")) {
                        bttAstenuto.setVisibility(View.VISIBLE);
                    } else {
                        bttAstenuto.setVisibility(View.INVISIBLE);
                    }
                    if (statoIscrizioni.equals("1")) {
                        bttConferme.setVisibility(View.VISIBLE);
                    } else {
                        bttConferme.setVisibility(View.INVISIBLE);
                    }
                    if (statoPlenaria.equals("1")) {
                        bttVotoPlenaria.setVisibility(View.VISIBLE);
                    } else {
                        bttVotoPlenaria.setVisibility(View.INVISIBLE);
                    }

                } else {
                    tvPos.setText("Sei a " + distance + " km dal luogo dell'assemblea, non puoi utilizzare i servizi della App. Ricontrollo posizione...");
                    tvPos.setTextColor(Color.parseColor("#910000"));
                    bttAstenuto.setVisibility(View.INVISIBLE);
                    bttConferme.setVisibility(View.INVISIBLE);
                    bttVotoPlenaria.setVisibility(View.INVISIBLE);
                    // Out of range: after 5 seconds the text resets and the gate is cleared, which
                    // makes the next location update repeat the check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvPos.setText("Ricontrollo posizione e sessione di assemblea...");
                            tvPos.setTextColor(Color.parseColor("#333333"));
                            presaPosizione = false;
                        }
                    }, 5000);
                }
                // The documents button is shown for every entry, whether or not it is within
                // range.
                bttDocumentiNews.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
            // Clearing the gate on a parse error lets the next location update retry.
            presaPosizione = false;
            Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Simple one-button information dialog; OK only dismisses it, and the activity stays open.
     */
    private void showMessage(String titolo, String messaggio) {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(titolo);
        alertDialog.setMessage(messaggio);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends the coordinates and environment to the checkPosizione action unless a request is
     * already pending. Without a network a dialog is shown and the gate is left as it was.
     */
    private void checkPosizione(double lat, double lng) {
        if (!Utility.getInstance().isNetworkAvailable(MainActivity.this)) {
            showMessage("Internet assente", "Non rilevo alcuna connessione ad internet, connettiti e riprova");
            return;
        }
        if (!presaPosizione) {
            presaPosizione = true;
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Coordinates are sent as Java's default double-to-string text.
            params.add("Lat", lat + "");
            params.add("Lon", lng + "");
            params.add("Environment", Utility.getInstance().currentEnvironment);
            Log.i("GINGU", "URL:" + Utility.getInstance().urlService + "?action=checkPosizione");
            client.get(Utility.getInstance().urlService + "?action=checkPosizione", params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.i("GINGU", responseString);
                    fillResponsePosizione(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String
                        responseString, Throwable throwable) {
                    Log.i("GINGU", "ERROR");
                    // A failed request clears the gate so that the next location update tries
                    // again.
                    presaPosizione = false;
                    Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so that the listener does not receive callbacks after the
        // activity is destroyed.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarts tracking only when the location request was answered and the first result is a
        // grant. On denial the status text stays at its "checking" message and no updates are
        // registered.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGPS();
        }
    }

    /**
     * Starts location tracking. Without fine-location permission it only asks for it, and the
     * answer continues in onRequestPermissionsResult. With permission it registers this activity
     * for updates and checks the last known fix right away.
     */
    public void startGPS() {
        Log.i("GINGU", "passo 1");
        TextView tvPos = findViewById(R.id.txtDescrInfoAss);
        tvPos.setText("Hai attivato il GPS? Controllo la posizione...");
        // Both branches make the same permission request.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("GINGU", "passo 2");
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            Log.i("GINGU", "passo 3");
            Location location;
            Log.i("GINGU", "PRENDO POSIZIONE");
            // Updates are requested with a minimum time and distance of 0, so every fix the
            // provider reports reaches onLocationChanged. If the network provider call throws, the
            // GPS provider is used instead.
            try {
                //fare con network
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                //fare con GPS
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // A cached fix is checked immediately. When there is none, the first check waits for
            // onLocationChanged.
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                checkPosizione(latitude, longitude);
            }
        }
    }
}
