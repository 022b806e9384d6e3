/*
 * Holds the people chosen for one office, up to maxPref of them, with minimum counts of men and
 * women. addPersona toggles a person in or out of persone and checks these limits. The other
 * methods read the list to tell whether someone is chosen or to build text from the choices. Sex
 * is matched only on exact "M" and "F".
 */
package pridevan.gingu.pridevan.com.pridevan2.datamodel;

import java.util.ArrayList;
import java.util.List;

public class Carica {
    public String idCarica="";
    public String nomeCarica="";
    public List<Persona> persone=new ArrayList<>();

    public int maxPref=0; // numero massimo di preferenze
    /**
     * minM and minF are the minimum numbers of chosen people with sesso "M" and "F"; zero means no
     * minimum.
     */
    public int minM=0;
    public int minF=0;

    public Carica(){

    }

    // ritorna 1 se ancora può essere votato , 0 se deve eliminare , 2 se massimo raggiunto , 3 se non rispetta i minimi per sesso
    public int addPersona(Persona p){
        // check esistenza
        for(int j=0;j<persone.size();j++){
            // Matching is by idPersona, so calling this again for a chosen person removes them.
            if(persone.get(j).idPersona.equals(p.idPersona)){
                persone.remove(j);
                return 0;
            }
        }
        // This counts the slots left once p is added; for example, maxPref 3 with one person
        // chosen gives 1.
        int rimanenti=maxPref-persone.size()-1;

        // conto di M e F già votate
        int maschi=getPersoneVotateBySesso("M");
        int femmine=getPersoneVotateBySesso("F");

        if(p.sesso.equals("F")) femmine++;
        if(p.sesso.equals("M")) maschi++;
        // puo' votare

        if(maxPref>persone.size()&&femmine+rimanenti>=minF&&maschi+rimanenti>=minM){
            persone.add(p);
            return 1;
        }
        else if(maxPref>persone.size()&&(minM>0||minF>0)) return 3;
        else return 2;

    }

    public String getStrVotiTotali(){
        String ret="";
        for(int j=0;j<persone.size();j++){
            // Each entry is id###idCarica###name followed by a comma, including the last one; an
            // empty list gives "".
            ret+=persone.get(j).idPersona+"###"+persone.get(j).idCaricaPersona+"###"+persone.get(j).nomePersona+",";
        }
        return ret;
    }

    public String getSelPersona(Persona p){
        for(int j=0;j<persone.size();j++){
            if(p.idPersona.equals(persone.get(j).idPersona)){
                return persone.get(j).nomePersona;
            }
        }
        return "";
    }

    public String getStrVotati(boolean html){
        String ret="";
        for(int j=0;j<persone.size();j++){
            if(html)
                ret+="<b>"+persone.get(j).nomePersona+"</b><br/>";
            else
                ret+=" "+persone.get(j).nomePersona+"\n";
        }
        return ret;
    }

    public Boolean checkSelPersona(Persona p){
        for(int j=0;j<persone.size();j++){
            if(persone.get(j).idPersona.equals(p.idPersona)){
                return true;
            }
        }
        return false;
    }



    private int getPersoneVotateBySesso(String mf){
        int votati=0;
        for(int j=0;j<persone.size();j++){
            if(persone.get(j).sesso.equals(mf))
                votati++;
        }
        return votati;
    }


}
