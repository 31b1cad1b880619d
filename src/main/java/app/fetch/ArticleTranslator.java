/*
 * Reloads one article from the server in a background task. On success it replaces the held
 * article with the result, marks it TRAD_DONE and hands it to the listener on the main thread. The
 * translating flag allows only one load at a time: translate sets it and onTranslationDone clears
 * it.
 */
package app.fetch;

import android.os.AsyncTask;

import app.news.NewsApiClient;
import info.quavono.objet.Article;

  public class ArticleTranslator
  {
    public NewsApiClient api;
    Article article;
    boolean translating = false;

    public interface TranslationListener
    {
      public void onTranslated(Article article);
      public void onError(String error);
    }

    protected TranslationListener listener = null;

    public ArticleTranslator(NewsApiClient api, Article article)
    {
      this.api = api;
      this.article = article;
    }

    public void setListener(TranslationListener listener)
    {
      this.listener = listener;
    }

    // Starts a translation unless one is already running.
    public void translate()
    {
      if (! translating)
      {
        translating = true;
        TranslateTask task = new TranslateTask();
        task.execute();
      }
    }

    private class TranslateTask extends AsyncTask<String, String, String>
    {
      boolean failed = false;
      String errorMessage = "";

      @Override
      protected void onPreExecute()
      {
      }

      @Override
      protected String doInBackground(String... args)
      {
        try 
        {
          // The held article is replaced only when getArticle returns normally. On an exception
          // the old article stays and TRAD_DONE is not set.
          article = api.getArticle(article.ID);
          article.TRAD_DONE = true;
        }
        catch(Exception e)
        {
          e.printStackTrace();
          errorMessage = e.getMessage();
          failed = true;
        }

        return "";
      }

      @Override
      protected void onPostExecute(String result)
      {
        onTranslationDone(result);
      }

      protected void onTranslationDone(String result)
      {
        try
        {
          // getMessage can return null, so the listener always receives a String.
          if(null==errorMessage) { errorMessage=""; }
          if(failed) { listener.onError(errorMessage); }
          else
          {
            if(null != listener) { listener.onTranslated(article); }
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }

        // This runs after the try/catch, so an exception thrown by the listener does not leave
        // translating set. Because it runs after the callback, a translate call made from inside
        // the callback starts nothing.
        translating = false;
      }
    }
  }
