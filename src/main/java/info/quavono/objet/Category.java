/*
 * Holds a category's label, as an empty string by default.
 */
package info.quavono.objet;

public class Category {
    public String LIBELLE = "";
}
