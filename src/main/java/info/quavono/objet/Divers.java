/*
 * Holds NB_SAVED as a string, "0" until it is set.
 */
package info.quavono.objet;

public class Divers {
    public String NB_SAVED = "0";
}
