/*
 * Holds app-wide voting session state in one lazily created instance: the carica being voted, the
 * list of cariche with their chosen persone, service endpoints and environment fields.
 * addPersonaCarica merges each chosen persona into the stored carica with the same idCarica.
 * getStrVotiTotali and getCaricheVotate render that list against a list of ballots, with a
 * placeholder for each ballot that has no stored carica.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import pridevan.gingu.pridevan.com.pridevan2.datamodel.Carica;
import pridevan.gingu.pridevan.com.pridevan2.datamodel.Persona;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class Utility {
    /**
     * VotoCarica reads this for its titles and request id, so it must be non-null before that
     * screen starts.
     */
    public Carica currentCarica;
    public String idSessione;
    public String kioskMode;
    public List<Carica> cariche;
    public String currentEnvironment;
    public String currentEnvironmentTxt;
    public String currentEnvironmentImg;
    public String urlService;
    public String baseURL;
    /**
     * VotoCarica uses this for resources and as the toast context, so it must be set before that
     * screen loads data.
     */
    public MainActivity ma;
    private static Utility _instance;

    public Utility() {
        urlService = "https://www.app-host.example/region-a/Core/utilsNew.php";
        baseURL = "https://www.app-host.example/region-a";
        idSessione = "";
        kioskMode ="0";
        cariche = new ArrayList<>();
        currentEnvironment = "";
        currentEnvironmentTxt = "";
        currentEnvironmentImg = "";
    }

    /**
     * The first call creates the object and later calls return that same one, so a field set
     * anywhere is seen everywhere.
     */
    public static Utility getInstance() {
        if (_instance == null) {
            _instance = new Utility();
        }
        return _instance;
    }


    public boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(c.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network (nothing connected) gives false rather than throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Matches by idCarica, not by object identity, so a different Carica object with a stored id
     * still gets the stored text.
     */
    public String getStrVotati(Carica ca, Boolean addInBold) {
        for (int i=0; i<cariche.size();i++) {
            if (cariche.get(i).idCarica.equals(ca.idCarica)) return cariche.get(i).getStrVotati(addInBold);
        }
        return "";
    }
    /**
     * One "$$$<idCarica>|<votes>" block per stored carica, then "$$$<id>|-1###-1###" for each
     * ballot with no stored carica. Example: cariche [A], schede [A,B] gives "$$$A|<A
     * votes>$$$B|-1###-1###". Both empty gives "".
     */
    public String getStrVotiTotali(List<Carica> schede) {
        String stampaVoti = "";
        for (int i=0; i<cariche.size();i++) {
            stampaVoti+="$$$"+cariche.get(i).idCarica;
            stampaVoti+="|"+cariche.get(i).getStrVotiTotali();
        }
        for (int i=0; i<schede.size();i++) {
            boolean esiste = false;
            for (int j=0; j<cariche.size();j++) {
                if (cariche.get(j).idCarica.equals(schede.get(i).idCarica)) esiste=true;
            }
            if (!esiste) {
                stampaVoti+="$$$"+schede.get(i).idCarica;
                stampaVoti+="|-1###-1###";
            }
        }
        return stampaVoti;
    }

    /**
     * Builds text with <br/> breaks: each stored carica's name and bold votati, then each ballot
     * without a stored carica marked blank. Example: cariche [A], schede [A,B] gives " A:<br/><A
     * votati><br/> B:<br/>[SCHEDA BIANCA]<br/><br/>".
     */
    public String getCaricheVotate(List<Carica> schede) {
        String stampaVoti = "";
        for (int i=0; i<cariche.size();i++) {
            stampaVoti+=" "+cariche.get(i).nomeCarica+":<br/>"+getStrVotati(cariche.get(i),true)+"<br/>";
        }
        for (int i=0; i<schede.size();i++) {
            boolean esiste = false;
            for (int j=0; j<cariche.size();j++) {
                if (cariche.get(j).idCarica.equals(schede.get(i).idCarica)) esiste=true;
            }
            if (!esiste) {
                stampaVoti+=" "+schede.get(i).nomeCarica+":<br/>";
                stampaVoti+="[SCHEDA BIANCA]<br/><br/>";
            }
        }
        return stampaVoti;
    }


    /**
     * Returns Carica.addPersona's result. If a carica with c's id is already stored, the persona
     * goes there and c is not added.
     */
    public int addPersonaCarica(Persona newP, Carica c) {

        for (int i=0; i<cariche.size();i++) {
            if (cariche.get(i).idCarica.equals(c.idCarica)) {
                    return cariche.get(i).addPersona(newP);
            }
        }

        // On first use c itself receives the persona and is appended, so later calls with another
        // object of the same id reuse c.
        int res = c.addPersona(newP);
        cariche.add(c);
        return res;
    }


}
