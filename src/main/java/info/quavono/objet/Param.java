/*
 * Holds the IS_WITH_GROUP flag, false until it is set.
 */
package info.quavono.objet;

public class Param {
    public boolean IS_WITH_GROUP = false;
}
