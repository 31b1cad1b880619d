/*
 * Runs the save request off the main thread and keeps the local saved count matching the server's
 * count. Nothing is reported back to the caller.
 */
package app.fetch;

import android.os.AsyncTask;

import app.news.NewsApiClient;
import app.news.SettingsStore;
import info.quavono.objet.Divers;

  /**
   * Saves an article on the server, then stores the NB_SAVED it returns through setSavedCount.
   */
  public class DiversCountLoader 
  {
    SettingsStore callback;
    NewsApiClient api;

    public DiversCountLoader(SettingsStore callback, NewsApiClient api)
    {
      this.callback = callback;
      this.api = api;
    }

    public void saveArticle(String articleId)
    {
      CountTask task = new CountTask();
      // The article id reaches doInBackground as args[0].
      task.execute(articleId);
    }

    private class CountTask extends AsyncTask<String, String, String>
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
          Divers divers = api.saveArticle(args[0]);
          // This line is reached only if saveArticle returns normally. On an exception the stored
          // count stays as it was and the error is only printed.
          callback.setSavedCount(divers.NB_SAVED);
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
        onCountLoaded(result);
      }

      protected void onCountLoaded(String value)
      {
      }
    }
  }
