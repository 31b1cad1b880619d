/*
 * Opens the app database in a file named after the package name plus a .db suffix.
 */
package app.news;

import android.content.Context;

import core.DatabaseOpenHelper;

public class DatabaseHelper extends DatabaseOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, context.getPackageName() + ".db");
    }

}
