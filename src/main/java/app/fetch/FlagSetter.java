package app.fetch;

import android.os.AsyncTask;

import app.news.NewsApiClient;

  public class FlagSetter 
  {
    NewsApiClient api;
    /**
     * Shared by all tasks. A second updateFlag call before an earlier task runs changes the value
     * that task sends.
     */
    boolean flag;

    public FlagSetter(NewsApiClient api)
    {
      this.api = api;
    }

    public void updateFlag(String id, String sub, boolean flag)
    {
      this.flag = flag;
      FlagTask task = new FlagTask();
      // The task reads args[0] as id and args[1] as sub.
      task.execute(id, sub);
    }

    private class FlagTask extends AsyncTask<String, String, String>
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
          api.setUserConfig(args[0], args[1], flag);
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
        onFlagApplied(result);
      }

      protected void onFlagApplied(String value)
      {
      }
    }
  }
