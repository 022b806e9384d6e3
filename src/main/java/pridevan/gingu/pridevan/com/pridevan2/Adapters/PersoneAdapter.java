/*
 * Lists the candidates for the office being voted on, Utility's currentCarica, and toggles a
 * preference when a row is tapped. A tap hands the person to Utility.addPersonaCarica, and
 * checkVotoEffettuato turns the integer it returns into either a changed row icon or an error
 * dialog. The entry whose idPersona is "-1" stands for leaders not in the list: tapping it opens a
 * text dialog, and the typed names become that entry's nomePersona before it is added.
 * currentCarica must be set before rows are drawn, and construction also sets Utility's service
 * URLs from the folder resource.
 */
package pridevan.gingu.pridevan.com.pridevan2.Adapters;

import pridevan.gingu.pridevan.com.pridevan2.R;
import pridevan.gingu.pridevan.com.pridevan2.Utility;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.Carica;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.Persona;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PersoneAdapter extends ArrayAdapter<Persona> {

    private List<Persona> persone;
    private Context context;
    private int wCol;

    /**
     * Reads resources through Utility.getInstance().ma, so that field must be set before
     * construction.
     */
    public PersoneAdapter(Context context, List<Persona> persone, int wCol)
    {
        super(context, R.layout.persone_list_layout, persone);

        this.persone = persone;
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
     * Shows a plain dialog whose single neutral OK button only dismisses it; every rejected
     * selection ends here.
     */
    private void showMessage(String t, String m) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle(t);
        alertDialog.setMessage(m);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Asks for free-text names for the placeholder entry. The dialog cannot be cancelled by
     * tapping outside it. Only "Conferma" records anything, on the tapped row; "Annulla" just
     * closes the dialog.
     */
    private void showVotaCapoNonInElenco(final Persona p, final View rowView) {
        AlertDialog.Builder alertDialogBuilder;

        alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setCancelable(false);

        LinearLayout msgLayout = new LinearLayout(getContext());
        msgLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titolo = new TextView(getContext());
        titolo.setText("Capo non in elenco");
        titolo.setTextSize(20);
        titolo.setTypeface(titolo.getTypeface(), Typeface.BOLD);
        titolo.setPadding(10, 10, 10, 5);
        msgLayout.addView(titolo);

        TextView messaggio = new TextView(getContext());
        messaggio.setText("Scrivi il nome dei Capi non in elenco che vuoi votare...");
        messaggio.setTextSize(16);
        messaggio.setPadding(10, 0, 10, 15);
        msgLayout.addView(messaggio);

        final EditText editNomi = new EditText(getContext());
        editNomi.setHint("Nomi...");
        msgLayout.addView(editNomi);

        // The positive slot carries "Annulla" and its callback is empty, relying on the dialog
        // closing itself after a button tap; "Conferma" sits on the negative slot.
        alertDialogBuilder.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setNegativeButton("Conferma", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text is written into the shared Persona object before it is added,
                // so the stored selection carries the typed names; empty input is not rejected
                // here.
                String nome = editNomi.getText().toString().trim();
                p.nomePersona = nome;
                int chkVoto = Utility.getInstance().addPersonaCarica(p, Utility.getInstance().currentCarica);

                // rowView is the clicked row passed in from the click handler, so the icon and
                // name are updated on that view directly instead of redrawing the list.
                checkVotoEffettuato(chkVoto, rowView, Utility.getInstance().currentCarica);

                TextView txtNome = rowView.findViewById(R.id.txtNomePersona);
                txtNome.setText(nome);
            }
        });

        alertDialogBuilder.setView(msgLayout);
        alertDialogBuilder.show();
    }

    /**
     * Builds each row from scratch with the name, group and zone, plus the voted icon from
     * currentCarica.checkSelPersona. For a selected person, the name shown comes from
     * currentCarica.getSelPersona rather than p.nomePersona.
     */
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.persone_list_layout, parent, false);

        final Persona p = persone.get(pos);

        TextView txtNome       = rowView.findViewById(R.id.txtNomePersona);

        txtNome.setText(p.nomePersona);

        // An id of "-1" marks the entry for a leader not in the list
        TextView txtInfoGruppo = rowView.findViewById(R.id.txtInfoGruppoPersona);
        if (p.idPersona.equals("-1")) {
            txtInfoGruppo.setText("");
        } else {
            txtInfoGruppo.setText(p.gruppo + ", " + p.zona);
        }

        // Boolean is auto-unboxed in the if below, and it is checked against currentCarica, so the
        // icon reflects the office that is open now.
        Boolean isVotato       = Utility.getInstance().currentCarica.checkSelPersona(p);
        Resources res = getContext().getResources();
        ImageView img  = rowView.findViewById(R.id.imgVoto);
        if (isVotato) {
            img.setImageDrawable(res.getDrawable(R.drawable.agescibnvotato));
            String nomeModificato = Utility.getInstance().currentCarica.getSelPersona(p);
            txtNome.setText(nomeModificato);
        } else {
            img.setImageDrawable(res.getDrawable(R.drawable.agescibn));
        }


        // The handler reads currentCarica at tap time instead of capturing it when the row is
        // built.
        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (p.idPersona.equals("-1")) {
                    if (!Utility.getInstance().currentCarica.checkSelPersona(p)) {
                        // Capacity check for the placeholder only. With maxPref 3 and 2 people
                        // selected, the dialog opens; with 3 selected, the limit message shows
                        // instead. Regular people get their limit from addPersonaCarica's code 2.
                        if (Utility.getInstance().currentCarica.maxPref > Utility.getInstance().currentCarica.persone.size()) {
                            showVotaCapoNonInElenco(p, v);
                        } else {
                            showMessage("Candidato non selezionato", "Non puoi votare altre persone, rimuovere quelle già selezionate");
                        }
                    } else {
                        // Already selected: adding it again toggles it off
                        Utility.getInstance().currentCarica.addPersona(p);
                        Resources res = getContext().getResources();
                        ImageView imgVoto = v.findViewById(R.id.imgVoto);
                        imgVoto.setImageDrawable(res.getDrawable(R.drawable.agescibn));
                        // Restores the placeholder label and clears the group line, since the
                        // typed names no longer apply.
                        txtNome.setText("[Capo non in elenco]");
                        txtInfoGruppo.setText("");
                    }
                } else {
                    // Regular entries go straight to Utility, which decides whether to select,
                    // deselect or reject.
                    int chkVoto = Utility.getInstance().addPersonaCarica(p, Utility.getInstance().currentCarica);
                    checkVotoEffettuato(chkVoto, v, Utility.getInstance().currentCarica);
                }
            }
        });


        return rowView;
    }

    // chkVoto: 1 = selected, 2 = too many preferences, 3 = gender minimums not met, otherwise deselected
    private void checkVotoEffettuato(int chkVoto, View v, Carica c) {
        if (chkVoto==2) {
            showMessage("Candidato non selezionato", "Non puoi votare altre persone, rimuovere quelle già selezionate");
        } else if (chkVoto==3) {
            // Adds one line for each gender minimum above zero; for example, minF 2 with minM 0
            // gives a single line about 2 votes to female candidates. The thresholds are tested on
            // c while the printed numbers come from currentCarica, and both callers pass
            // currentCarica, so they agree.
            String strErrore = "";
            if (c.minF > 0) {
                strErrore += " " + Utility.getInstance().currentCarica.minF + " voto/i a candidati di sesso femminile;\n";
            }
            if (c.minM > 0) {
                strErrore += " " + Utility.getInstance().currentCarica.minM + " voto/i a candidati di sesso maschile;\n";
            }

            showMessage("Candidato non selezionato", "Puoi esprimere massimo " + Utility.getInstance().currentCarica.maxPref + " preferenze di cui almeno:\n" + strErrore);
        } else {
            Resources res = getContext().getResources();
            ImageView imgVoto = v.findViewById(R.id.imgVoto);
            // Any code other than 1, 2 or 3, for example 0, falls here and shows the unselected
            // icon.
            if (chkVoto==1) {
                imgVoto.setImageDrawable(res.getDrawable(R.drawable.agescibnvotato));
            } else {
                imgVoto.setImageDrawable(res.getDrawable(R.drawable.agescibn));
            }
        }
    }
}
