/*
 * Shows one news item passed in the launching Intent under "NEWS": its title as plain text and its
 * description rendered from HTML with tappable links. On first creation it also reports the view
 * to the server with the current session id, the news id and the environment. The response is only
 * logged.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import pridevan.gingu.pridevan.com.pridevan2.datamodel.News;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class NewsDetailActivity extends AppCompatActivity {

    private News news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        if (getIntent().hasExtra("NEWS")) {
            // The extra is read as a News object, so the sender must put one under "NEWS";
            // initData and registraVisualizzazione both read this field.
            news = (News) getIntent().getExtras().get("NEWS");
        }
        setTitle("");
        initData();
        // A view is counted once, not again when the screen is recreated (a rotation).
        if (savedInstanceState == null) registraVisualizzazione();

    }

    /**
     * Fire-and-forget view counter: success only logs the reply, and failure shows a Toast through
     * the activity stored in Utility.
     */
    private void registraVisualizzazione() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("IDSessione", Utility.getInstance().idSessione);
        params.add("IDNews", news.id);
        params.add("Environment", Utility.getInstance().currentEnvironment);
        client.get(Utility.getInstance().urlService + "?action=registraVisualizzazione", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", responseString);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String
                    responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                Toast.makeText(Utility.getInstance().ma, "Errore durante il recupero dei dati...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData(){
        TextView txtTitolo = findViewById(R.id.txtTitolo);
        txtTitolo.setText(news.titolo);
        TextView txtDescr = findViewById(R.id.txtDescr);
        // The description is parsed as HTML, and LinkMovementMethod makes the links inside it
        // respond to taps.
        txtDescr.setText(Html.fromHtml(news.descrizione));
        txtDescr.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
