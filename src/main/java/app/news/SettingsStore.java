/*
 * Typed accessors over the KeyValueStore table. Each setting is kept as a string under a fixed
 * integer key: booleans as "1" or "0", the text zoom as decimal digits and Param as Gson JSON.
 * Getters pass defaults, so until a value is set, notifications, sound and vibration read as
 * enabled and the saved count reads as "0".
 */
package app.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;

import core.KeyValueStore;
import info.quavono.objet.Param;

public class SettingsStore extends KeyValueStore {

    public SettingsStore(SQLiteDatabase mDb) {
        super(mDb);
    }

    /**
     * Identifiant utilisateur
     */
    public String getDeviceId(Context context) {

        // Created once and kept under key 5: the first call reads ANDROID_ID and stores it, and
        // later calls return the stored value without reading the secure setting again.
        String identifiant = getValue(5,"");

        if (identifiant.equals("")) {
            // Création de l'identifiant
            identifiant = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            setValue(5, identifiant);
            Log.i("DEBUG", "Creation identifiant = "+identifiant);
        }

        return identifiant;
    }

    public String getSavedCount() {
        return getValue(9, "0");
    }

    public Param getParam() {
        Gson lGson = new Gson();
        // With key 6 absent, the default is the JSON of a new Param, so the result is a Param with
        // default fields rather than null.
        String lJsonStr = getValue(6, new Gson().toJson(new Param()));
        return lGson.fromJson(lJsonStr, Param.class);
    }

    public int getTextZoom(int defaultZoom) {
        // Kept as text: a default of 100 is offered as "100" and parsed back to 100; a stored
        // value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(getValue(4, String.valueOf(defaultZoom)));
    }

    /**
     * Retourne si oui ou non les notifications sont activées
     */
    public boolean isNotificationsEnabled() {
        // Any stored value other than "1" reads as disabled.
        return getValue(8, "1").equals("1");
    }

    public boolean isSoundEnabled() {
        return getValue(10, "1").equals("1");
    }

    public boolean isVibrationEnabled() {
        return getValue(11, "1").equals("1");
    }

    public void setPushToken(String token) {
        setValue(7, token);
    }

    public void setSavedCount(String savedCount) {
        setValue(9, savedCount);
    }

    public void setNotificationsEnabled(boolean enabled) {
        if (enabled) {
            setValue(8, "1");
        } else {
            setValue(8, "0");
        }
    }

    public void setParam(Param param) {

        if (param == null) {
            // A null Param is written as an empty string; the key is not removed.
            setValue(6, "");
        } else {
            Gson lGson = new Gson();

            String lJsonString = lGson.toJson(param);
            setValue(6, lJsonString);
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        if (soundEnabled) {
            setValue(10, "1");
        } else {
            setValue(10, "0");
        }
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        if (vibrationEnabled) {
            setValue(11, "1");
        } else {
            setValue(11, "0");
        }
    }
}
