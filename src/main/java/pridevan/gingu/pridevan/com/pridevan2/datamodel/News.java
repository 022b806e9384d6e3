/*
 * A serializable item holding id, titolo and descrizione strings, all empty by default.
 */
package pridevan.gingu.pridevan.com.pridevan2.datamodel;

import java.io.Serializable;

public class News implements Serializable {

    public String id="";
    public String titolo="";
    public String descrizione="";


    public News(){
    }
}
