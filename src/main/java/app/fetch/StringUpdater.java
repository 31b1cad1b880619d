/*
 * Registers a push token with the server in the background, using a client built from the app code
 * and device id. It then stores the same token locally through SettingsStore. update writes a
 * shared field that the task reads when it runs.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;

import app.news.NewsApiClient;
import app.news.SettingsStore;

  public class StringUpdater 
  {
    NewsApiClient api;
    SettingsStore callback;
    String appCode;
    String value;

    public StringUpdater(Context context, String appCode, String deviceId, SettingsStore callback)
    {
      this.appCode = appCode;
      this.callback = callback;
      api = new NewsApiClient(context, appCode, deviceId);
    }

    public void update(String value)
    {
      this.value = value;
      StringUpdateTask task = new StringUpdateTask();
      task.execute();
    }

    private class StringUpdateTask extends AsyncTask<String, String, String> 
    {
      @Override
      protected void onPreExecute()
      {
      }

      @Override
      protected String doInBackground(String... args)
      {
        try 
        {
          api.registerPushToken(value);
          // The token is stored locally only after registerPushToken returns normally. A failure
          // leaves the local token unchanged and is only printed.
          callback.setPushToken(value);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }

        return "";
      }

      @Override
      protected void onPostExecute(String result)
      {
        onUpdated(result);
      }

      protected void onUpdated(String value)
      {
      }
    }
  }
