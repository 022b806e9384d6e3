/*
 * Lists the ballot's offices, each row showing the office name and either a prompt to vote or a
 * summary of the current choices from Utility.getStrVotati. Tapping a row stores that office in
 * Utility's currentCarica and then starts the VotoCarica activity. The shared singleton, not the
 * Intent, is how that screen learns which office it is editing. Construction also sets Utility's
 * service URLs from the folder resource.
 */
package pridevan.gingu.pridevan.com.pridevan2.Adapters;

import pridevan.gingu.pridevan.com.pridevan2.R;
import pridevan.gingu.pridevan.com.pridevan2.Utility;
import pridevan.gingu.pridevan.com.pridevan2.VotoCarica;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.Carica;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class VotoAdapter extends ArrayAdapter<Carica> {

    private List<Carica> cariche;
    private Context context;
    private int wCol;

    /**
     * Reads resources through Utility.getInstance().ma, so that field must be set before
     * construction.
     */
    public VotoAdapter(Context context, List<Carica> cariche, int wCol)
    {
        super(context, R.layout.voto_list_layout, cariche);

        this.cariche = cariche;
        this.context = context;
        this.wCol = wCol;

        // Service endpoints depend on the region the app is built for
        if (Utility.getInstance().ma.getResources().getString(R.string.folder).equals("campania")) {
            Utility.getInstance().urlService = "https://region-a.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://region-a.example";
        } else if(Utility.getInstance().ma.getResources().getString(R.string.folder).equals("sicilia")){
            Utility.getInstance().urlService = "https://meeting.region-b.example/app/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://meeting.region-b.example/app";
        } else{
            Utility.getInstance().urlService = "https://www.ballot-service.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://www.ballot-service.example";
        }
    }

    public View getView(int pos, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.voto_list_layout, parent, false);

        final Carica c = cariche.get(pos);

        TextView txtNome       = rowView.findViewById(R.id.txtNomeCarica);

        txtNome.setText(c.nomeCarica);

        // An empty summary string is taken to mean nothing has been chosen for this office yet.
        String strVotati = Utility.getInstance().getStrVotati(c, true);
        TextView txtInfo       = rowView.findViewById(R.id.txtVotiEspressi);
        ImageView imgVoto      = rowView.findViewById(R.id.imgIconaVotare);
        Resources res = getContext().getResources();
        if (strVotati.equals("")) {
            txtInfo.setText("tocca per votare");
            imgVoto.setImageDrawable(res.getDrawable(R.drawable.iconavotare));
            // The vote icon stays dimmed to 55% opacity until a choice exists, then shows at full
            // opacity.
            imgVoto.setAlpha(0.55f);
        } else {
            // The summary is parsed as HTML, with a line break after the heading so the choices
            // start on their own line.
            txtInfo.setText(Html.fromHtml("Stai votando:<br/>" + strVotati));
            imgVoto.setImageDrawable(res.getDrawable(R.drawable.votato));
            imgVoto.setAlpha(1.0f);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Must run before startActivity, because the Intent carries no extras and the
                // chosen office reaches VotoCarica only through this shared field.
                Utility.getInstance().currentCarica = c;

                Intent voto = new Intent(getContext(), VotoCarica.class);
                getContext().startActivity(voto);
            }
        });


        return rowView;
    }
}
