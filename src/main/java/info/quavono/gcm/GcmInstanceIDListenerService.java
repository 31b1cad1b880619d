/*
 * Receives new messaging tokens and hands them to a StringUpdater. onNewToken first builds the
 * settings store and API client from the service context. It then stores the token and, unless
 * this instance has already succeeded, starts a background task that sends it with the app code
 * and device id. The registered flag is set only after the send returns without throwing, so a
 * failed attempt is tried again on the next token.
 */
package info.quavono.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.fetch.StringUpdater;

import app.news.DatabaseHelper;
import app.news.NewsApiClient;
import app.news.SettingsStore;

import com.google.firebase.messaging.FirebaseMessagingService;

import info.quavono.netherlandspolitics.R;

public class GcmInstanceIDListenerService extends FirebaseMessagingService {

    SettingsStore idProvider;
    NewsApiClient registrar;
    StringUpdater gcmSender;
    Context appContext;

    boolean registered = false;
    String regId = "";

    private void registerInBackground()
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                try
                {
                    Log.d("DEBUG", "new regId getToken: " + regId);

                    gcmSender = new StringUpdater(appContext, appContext.getString(R.string.code_app), idProvider.getDeviceId(appContext), idProvider );
                    gcmSender.update(regId);

                    registered = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    msg = e.getMessage();
                    Log.e("DEBUG", "ErrorBase: " + msg);
                }
                return msg;
            }
        }.execute(null, null, null);
    }


    @Override
    public void onNewToken(String token)
    {
        // This must run first, because the background task reads appContext and idProvider, which
        // are set here.
        initClients(this);
        refreshRegistration(token);
    }

    public void initClients(Context context)
    {
        appContext = context;
        idProvider = new SettingsStore(new DatabaseHelper(context).getDatabase());
        registrar = new NewsApiClient(context, appContext.getString(R.string.code_app), idProvider.getDeviceId(appContext));
    }

    public void refreshRegistration(String regId)
    {
        // The task reads this field when it runs, not when it is started.
        this.regId = regId;
        if(!registered)
            registerInBackground();
        else
            Log.i("DEBUG", "checkRegisterGCM already done");
    }
}
