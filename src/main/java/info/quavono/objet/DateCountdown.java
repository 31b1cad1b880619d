package info.quavono.objet;

import android.content.Context;

import info.quavono.netherlandspolitics.R;

/**
 * L'age d'un article, en secondes, tel que le serveur l'envoie.
 */
public class DateCountdown {
    public long SECONDES = 0;

    /**
     * Retourne l'age en texte court : secondes, minutes, heures puis jours.
     */
    public String getTextAffichage(Context context) {
        if (SECONDES < 60) {
            return context.getString(R.string.countdown_seconds, SECONDES);
        } else if (SECONDES < 3600) {
            return context.getString(R.string.countdown_minutes, SECONDES / 60);
        } else if (SECONDES < 86400) {
            return context.getString(R.string.countdown_hours, SECONDES / 3600);
        }
        return context.getString(R.string.countdown_days, SECONDES / 86400);
    }
}
