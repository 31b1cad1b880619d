/*
 * Holds the article array of an articles response, empty by default.
 */
package info.quavono.objet;

public class Articles {
    public Article[] ARTICLES = new Article[0];
}
