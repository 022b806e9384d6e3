/*
 * Backs a list of News items, showing each one's titolo in a row inflated from
 * documenti_list_layout. Constructing it also writes the service and base URLs into the shared
 * Utility singleton, picked from the folder string resource, so building any of these adapters
 * decides the values held there.
 */
package pridevan.gingu.pridevan.com.pridevan2.Adapters;

import pridevan.gingu.pridevan.com.pridevan2.R;
import pridevan.gingu.pridevan.com.pridevan2.Utility;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DocumentiAdapter extends ArrayAdapter<News> {

    private View totalView;
    private List<News> news;
    private Context context;
    private int wCol;

    /**
     * Requires Utility.getInstance().ma to be set already, since its resources are read here; a
     * null ma would throw a NullPointerException before the adapter is usable.
     */
    public DocumentiAdapter(Context context, List<News> news, int wCol)
    {
        super(context, R.layout.documenti_list_layout, news);

        this.news = news;
        this.context = context;
        this.wCol = wCol;

        // Service endpoints depend on the region the app is built for
        if (Utility.getInstance().ma.getResources().getString(R.string.folder).equals("campania")) {
            Utility.getInstance().urlService = "https://region-a.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://region-a.example";
        } else if (Utility.getInstance().ma.getResources().getString(R.string.folder).equals("sicilia")) {
            Utility.getInstance().urlService = "https://meeting.region-b.example/app/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://meeting.region-b.example/app";
        } else {
            Utility.getInstance().urlService = "https://www.ballot-service.example/Core/utilsNew.php";
            Utility.getInstance().baseURL = "https://www.ballot-service.example";
        }
    }

    /**
     * Inflates a new row on every call, using parent only for layout parameters because
     * attachToRoot is false. The title comes from news at pos, which is the same list handed to
     * ArrayAdapter, so pos indexes both.
     */
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.documenti_list_layout, parent, false);

        final News n = news.get(pos);

        TextView txtNome       = rowView.findViewById(R.id.txtTitleNews);

        txtNome.setText(n.titolo);

        return rowView;
    }
}
