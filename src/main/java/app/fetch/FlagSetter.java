package app.fetch;

import android.os.AsyncTask;

import app.news.NewsApiClient;

  public class FlagSetter 
  {
    NewsApiClient api;
    /**
     * The last flag asked for. Each task copies it when it is made, so a later updateFlag call
     * does not change what an earlier task sends.
     */
    boolean flag;

    public FlagSetter(NewsApiClient api)
    {
      this.api = api;
    }

    public void updateFlag(String name, String value, boolean flag)
    {
      this.flag = flag;
      FlagTask task = new FlagTask();
      // The task reads args[0] as name and args[1] as value.
      task.execute(name, value);
    }

    private class FlagTask extends AsyncTask<String, String, String>
    {
      boolean flag = FlagSetter.this.flag;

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
