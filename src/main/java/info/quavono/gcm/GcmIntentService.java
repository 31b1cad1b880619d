/*
 * Turns incoming push data messages into article notifications. onMessageReceived copies the data
 * map into a Bundle and loads the sound and vibration settings. Only messages whose CODE_APP
 * matches this app and whose TYPE is NEW_ARTICLE go on to handleNewArticle. That method makes sure
 * the channel exists, builds an intent for GestionActivity carrying the raw extras and an Article
 * as JSON, and calls showNotification. showNotification applies the stored preferences and uses
 * the feed id as the notification id.
 */
package info.quavono.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.news.DatabaseHelper;
import app.news.SettingsStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;
import info.quavono.objet.Article;

import java.util.Map;
import java.util.Random;

public class GcmIntentService extends FirebaseMessagingService {
    private NotificationManager notificationManager;
    SettingsStore preferences;

    /**
     * Channels exist only on Android 8 and later, and creating one with an existing id does not
     * add a second, so this can run for each article.
     */
    private void createNotificationChannel() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                String channelId = "new_article";
                CharSequence channelName = getString(R.string.new_articles_notif);
                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                channel.enableVibration(true);

                channel.enableLights(true);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    private void showNotification(Spanned title, Spanned text, Intent notificationIntent, int notificationId, NotificationCompat.Action action, String channelId) {

        // Create intent to pass to notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(Integer.MAX_VALUE), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A TITRE_TOP that is present but empty gives an empty title here, which is then replaced
        // by the app name.
        if (title.toString().equals(""))
            title = Html.fromHtml(getString(R.string.app_name));

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon_push)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setShowWhen(true)
                .setNumber(0)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setLights(Color.YELLOW, 500, 500)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);

        if (action != null)
            notiBuilder.addAction(action);

        // The two preferences choose between four setups. Vibration uses {100} when it is on
        // and {0} otherwise.
        if (preferences.isSoundEnabled() && preferences.isVibrationEnabled()) {
            notiBuilder.setVibrate(new long[]{100}).setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        else if (preferences.isSoundEnabled()) {
            // With sound only, the builder's own sound is cleared, the default sound is used and
            // there is no vibration.
            notiBuilder.setSound(null).setVibrate(new long[]{0}).setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        else if (preferences.isVibrationEnabled()) {
            notiBuilder.setVibrate(new long[]{100}).setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        else
            notiBuilder.setSound(null).setVibrate(new long[]{0}).setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        notiBuilder.setAutoCancel(true);
        notiBuilder.setContentIntent(contentIntent);

        // Each notification uses the id of its feed, so a new article from the same feed replaces
        // the earlier notification, and feeds with an unreadable id all share 0.
        notificationManager.notify(notificationId, notiBuilder.build());
    }

    private void handleNewArticle(Bundle data) {

        createNotificationChannel();

        Intent notificationIntent;
        Article article = new Article();

        notificationIntent = new Intent(this, GestionActivity.class);

        article.ID = data.getString("ID", "");
        article.LIEN = data.getString("URL", "");
        article.LANGUE_BASE = data.getString("LANGUE_BASE", "");

        // The JSON goes into the same Bundle, so the activity gets both the raw fields and the
        // serialized article under OBJ_ART.
        data.putString("OBJ_ART", new Gson().toJson(article));

        notificationIntent.putExtras(data);

        int idFlux = 0;
        try {
            // A missing ID_FLUX gives "0". A non-numeric value such as "abc" throws, is logged and
            // leaves 0.
            idFlux = Integer.parseInt(data.getString("ID_FLUX", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If GestionActivity is already running, the activities above it are cleared and that
        // instance receives the intent instead of a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Spanned title = Html.fromHtml(data.getString("TITRE_TOP", getString(R.string.new_articles_notif)));
        Spanned text = Html.fromHtml(data.getString("TITRE", ""));

        showNotification(title, text, notificationIntent, idFlux, null, "new_article");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("GCM_DEBUG", "Received: " + remoteMessage.getFrom());

        Bundle extras = new Bundle();
        // Only the string data payload is copied; a notification payload is not read.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        Log.i("GCM_DEBUG", "Received: " + extras.toString());

        try {
            preferences = new SettingsStore(new DatabaseHelper(this).getDatabase());

            // It is set here as well because createNotificationChannel assigns it only on Android
            // 8 and later, and showNotification needs it on every version.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (!remoteMessage.getData().isEmpty()) {
                String codeApp = extras.getString("CODE_APP", "");
                String type = extras.getString("TYPE", "");
                Log.i("GCM_DEBUG", "Received: CODE_APP=" + codeApp + "  type=" + type);
                // Messages with another app code or of another type are ignored and show no
                // notification.
                if (codeApp.equals(getString(R.string.code_app)) && type.equals("NEW_ARTICLE")) {
                    handleNewArticle(extras);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
