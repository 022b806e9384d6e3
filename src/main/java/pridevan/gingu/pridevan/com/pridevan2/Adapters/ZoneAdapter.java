/*
 * Lists Zona entries, each row showing the zone name and a logo that Picasso loads from an image
 * path under Utility's baseURL. The constructor sets baseURL from the folder resource before any
 * row is drawn, so logos are fetched from the server chosen for that build.
 */
package pridevan.gingu.pridevan.com.pridevan2.Adapters;

import pridevan.gingu.pridevan.com.pridevan2.R;
import pridevan.gingu.pridevan.com.pridevan2.Utility;
import pridevan.gingu.pridevan.com.pridevan2.Zona;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ZoneAdapter extends ArrayAdapter<Zona> {

    private View totalView;

    private List<Zona> zone;
    private Context context;
    private int wCol;

    /**
     * Reads resources through Utility.getInstance().ma, so that field must be set before
     * construction.
     */
    public ZoneAdapter(Context context, List<Zona> zone, int wCol)
    {
        super(context, R.layout.zone_list_layout, zone);

        this.zone = zone;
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
        // Each call inflates a fresh row, so there is never an earlier image request on a reused
        // view to replace.
        View rowView = inflater.inflate(R.layout.zone_list_layout, parent, false);

        final Zona zona = zone.get(pos);

        TextView txtNome       = rowView.findViewById(R.id.txtNomeZona);

        txtNome.setText(zona.nome);

        ImageView imgLogo = rowView.findViewById(R.id.imgLogo);
        // Logs the full logo URL under the GINGU tag; an img value of "x.png" gives baseURL
        // followed by "/img/x.png".
        Log.i("GINGU",Utility.getInstance().baseURL + "/img/" + zona.img);
        // Picasso fetches the image asynchronously and sets it on imgLogo when it arrives, so the
        // row is returned before its logo appears.
        Picasso.get().load(Utility.getInstance().baseURL + "/img/" + zona.img).into(imgLogo);

        return rowView;
    }
}
