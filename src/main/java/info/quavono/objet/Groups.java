/*
 * Holds the group array of a groups response, empty by default.
 */
package info.quavono.objet;

public class Groups {
    public Group[] GROUPS = new Group[0];
}
