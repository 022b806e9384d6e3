/*
 * Holds one person's ids, name, sex, group and zone as strings, all empty by default.
 */
package pridevan.gingu.pridevan.com.pridevan2.datamodel;

public class Persona {

    public String idPersona="";
    public String nomePersona="";
    public String idCaricaPersona="";

    public String sesso="";
    public String gruppo="";
    public String zona="";

    public Persona(){

    }
}
