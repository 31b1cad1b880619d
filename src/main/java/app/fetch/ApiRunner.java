/*
 * Sends an article-view event off the main thread. Any failure is only printed, and nothing is
 * reported back to the caller.
 */
package app.fetch;

import android.os.AsyncTask;

import app.news.NewsApiClient;

  public class ApiRunner
  {
    NewsApiClient api;

    public ApiRunner(NewsApiClient api)
    {
      this.api = api;
    }

    public void sendArticleView(String articleId)
    {
      LoadTask task = new LoadTask();
      // Each call makes a new task, because an AsyncTask instance can be executed only once.
      task.execute(articleId);
    }

    private class LoadTask extends AsyncTask<String, String, String>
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
          api.sendArticleView(args[0]);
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
