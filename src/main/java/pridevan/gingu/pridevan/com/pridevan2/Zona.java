/*
 * Plain data holder with three public String fields and no methods.
 */
package pridevan.gingu.pridevan.com.pridevan2;

public class Zona {
    public String nome, id, img;
}
