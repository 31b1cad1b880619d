/*
 * Loads one page of articles in the background, using the filters kept on the fetcher: mode,
 * saved-only, feed id, query and translate flag. setMode, setQuery and setTranslate only store
 * values, and setPage starts the fetch, so set the filters before calling setPage. The fetching
 * flag allows one task at a time. A setPage call made while a task runs only changes the stored
 * page, and the task reads that page when its background step builds the request.
 */
package app.fetch;

import android.os.AsyncTask;

import menus.FeedSource.FeedMode;
import app.news.NewsApiClient;
import info.quavono.objet.Articles;
import info.quavono.objet.Flux;

  public class ArticlesFetcher
  {
    public NewsApiClient api;
    boolean fetching = false;
    String pageNumber;
    Flux flux;
    boolean savedOnly = false;
    String query = "";
    boolean translate = false;
    FeedMode mode = FeedMode.LIVE;

    public interface ArticlesListener
    {
      public void onArticles(Articles articles);
      public void onError(String error);
    }

    protected ArticlesListener listener = null;

    public ArticlesFetcher(NewsApiClient api, boolean savedOnly, Flux flux)
    {
      this.savedOnly = savedOnly; this.api = api; this.flux = flux;
    }

    public void setListener(ArticlesListener listener)
    {
      this.listener = listener;
    }

    // Stores the page and starts a fetch unless one is already running.
    public void setPage(int page)
    {
      pageNumber = String.valueOf(page);

      if (! fetching)
      {
        fetching = true;
        FetchArticlesTask task = new FetchArticlesTask();
        task.execute();
      }
    }

    public void setTranslate(boolean value)
    {
      translate = value;
    }

    public void setMode(FeedMode value)
    {
      mode = value;
    }

    public void setQuery(String value)
    {
      query = value;
    }

    private class FetchArticlesTask extends AsyncTask<String, String, String>
    {
      Articles articles = new Articles();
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
          // A null flux is sent as an empty feed id.
          articles = api.getArticles(pageNumber, mode, savedOnly, flux == null ? "" : flux.ID, query, translate);
        }
        catch(Exception e)
        {
          // Retry once before reporting the error.
          try
          {
            // This is the same request, tried a second time. Only the second exception is
            // recorded; the first one is dropped without being printed.
            articles = api.getArticles(pageNumber, mode, savedOnly, flux == null ? "" : flux.ID, query, translate);
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
            errorMessage = ex.getMessage();
            failed = true;
          }
        }

        return "";
      }

      @Override
      protected void onPostExecute(String result)
      {
        onArticlesDone(result);
      }

      protected void onArticlesDone(String result)
      {
        try
        {
          if(null==errorMessage) { errorMessage=""; }

          if(failed) { listener.onError(errorMessage); }
          else
          {
            if(null != listener) { listener.onArticles(articles); }
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }

        // This is cleared after the listener call. A setPage call made from inside onArticles or
        // onError therefore stores the page but starts no fetch.
        fetching = false;
      }
    }
  }
