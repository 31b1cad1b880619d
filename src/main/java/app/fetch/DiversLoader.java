/*
 * Runs the unsave request off the main thread so the local saved count follows the server's count.
 * No result or error is reported back to the caller.
 */
package app.fetch;

import android.os.AsyncTask;

import app.news.NewsApiClient;
import app.news.SettingsStore;
import info.quavono.objet.Divers;

  /**
   * Unsaves an article on the server, then stores the NB_SAVED it returns through
   * setSavedCount.
   */
  public class DiversLoader 
  {
    SettingsStore callback;
    NewsApiClient api;

    public DiversLoader(SettingsStore callback, NewsApiClient api)
    {
      this.callback = callback;
      this.api = api;
    }

    public void unsaveArticle(String articleId)
    {
      LoadDiversTask task = new LoadDiversTask();
      // The article id reaches doInBackground as args[0].
      task.execute(articleId);
    }

    private class LoadDiversTask extends AsyncTask<String, String, String>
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
          Divers divers = api.unsaveArticle(args[0]);
          // This line is reached only if unsaveArticle returns normally. On an exception the
          // stored count is left unchanged and the error is only printed.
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
        onLoaded(result);
      }

      protected void onLoaded(String value)
      {
      }
    }
  }
