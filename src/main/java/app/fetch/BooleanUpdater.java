/*
 * Sends the notifications on/off choice to the server in the background, with a client built from
 * the app code and device id. It then stores the same value locally through SettingsStore. update
 * writes a shared field, and the task reads that field when it runs, not when it is created.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;

import app.news.NewsApiClient;
import app.news.SettingsStore;

  public class BooleanUpdater 
  {
    NewsApiClient api;
    SettingsStore callback;
    String appCode;
    boolean value;

    public BooleanUpdater(Context context, String appCode, String deviceId, SettingsStore callback)
    {
      this.appCode = appCode;
      this.callback = callback;
      api = new NewsApiClient(context, appCode, deviceId);
    }

    public void update(boolean value)
    {
      this.value = value;
      BooleanUpdateTask task = new BooleanUpdateTask();
      task.execute();
    }

    private class BooleanUpdateTask extends AsyncTask<String, String, String> 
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
          api.setNotifications(value);
          // The value is stored locally only after setNotifications returns normally. A failure
          // leaves the local setting unchanged and is only printed.
          callback.setNotificationsEnabled(value);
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
