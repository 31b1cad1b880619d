/*
 * A group with an image, a label, a category, its feeds and a followed flag.
 */
package info.quavono.objet;

public class Group {
    public String ID = "";
    public String IMAGE = "";
    public String LIBELLE = "";
    public Category CATEGORY = new Category();
    public Flux[] FLUX = new Flux[0];
    public boolean FOLLOWED = false;
}
