/*
 * Loads one page of groups for a search text in the background and reports them to the listener on
 * the main thread. setQuery only stores the text. setPage stores the page and, unless a fetch is
 * running, starts a task. The fetching flag stops overlapping fetches and is cleared once the
 * result has been delivered.
 */
package app.fetch;

import android.os.AsyncTask;

import app.news.NewsApiClient;
import info.quavono.objet.Groups;

  public class GroupsFetcher
  {
    public NewsApiClient api;
    boolean fetching = false;
    String pageText;
    String query = "";

    public interface GroupsListener
    {
      public void onGroups(Groups groups);
      public void onError(String error);
    }

    protected GroupsListener listener = null;

    public GroupsFetcher(NewsApiClient api)
    {
      this.api = api;
    }

    public void setListener(GroupsListener listener)
    {
      this.listener = listener;
    }

    // Stores the page and starts a fetch unless one is already running.
    public void setPage(int page)
    {
      pageText = String.valueOf(page);

      if (! fetching)
      {
        fetching = true;
        FetchGroupsTask task = new FetchGroupsTask();
        // The query is passed in now, so a later setQuery does not affect this task. pageText,
        // though, is read from the field when the background step runs.
        task.execute(query);
      }
    }

    public void setQuery(String value)
    {
      query = value;
    }

    private class FetchGroupsTask extends AsyncTask<String, String, String>
    {
      Groups groups = new Groups();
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
          groups = api.getGroups(args[0], pageText);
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
        onGroupsDone(result);
      }

      protected void onGroupsDone(String result)
      {
        try
        {
          // getMessage can return null, and this turns that into an empty message for onError.
          if(null==errorMessage) { errorMessage=""; }
          if(failed) { listener.onError(errorMessage); }
          else
          {
            if(null != listener) { listener.onGroups(groups); }
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }

        // This runs after the listener call, so a setPage call made from inside onGroups or
        // onError only stores the page and starts no fetch.
        fetching = false;
      }
    }
  }
