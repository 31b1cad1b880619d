/*
 * A feed with an id, a label, a category and a notification flag.
 */
package info.quavono.objet;

public class Flux {
    public String ID = "";
    public String LIBELLE = "";
    public Category CATEGORY = new Category();
    public boolean NOTIF = false;
}
