/*
 * Fetches the app's Param object in the background. On success it passes the object to the
 * listener on the main thread; on failure it passes the exception message to onError.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;

import app.news.NewsApiClient;
import info.quavono.objet.Param;

  /**
   * Builds its own client from the app code and device id. Every fetchParam starts a new task;
   * nothing stops overlapping fetches.
   */
  public class ParamFetcher
  {
    NewsApiClient api;
    String appCode;

    public interface ParamListener
    {
      public void onParam(Param param);
      public void onError(String error);
    }

    protected ParamListener listener = null;

    public ParamFetcher(Context context, String appCode, String deviceId)
    {
      this.appCode = appCode;
      api = new NewsApiClient(context, appCode, deviceId);
    }

    public void setListener(ParamListener listener)
    {
      this.listener = listener;
    }

    public void fetchParam()
    {
      FetchParamTask task = new FetchParamTask();
      // Each call needs a new task, because an AsyncTask instance can be executed only once.
      task.execute();
    }

    private class FetchParamTask extends AsyncTask<String, String, String>
    {
      /**
       * This starts as an empty Param and is replaced only when getParam returns normally. The
       * listener never sees it after a failure.
       */
      Param param = new Param();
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
          param = api.getParam();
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
        onParamDone(result);
      }

      protected void onParamDone(String result)
      {
        try
        {
          // getMessage can return null, so it is turned into "" before it reaches onError.
          if(null==errorMessage) { errorMessage=""; }

          if(failed) { listener.onError(errorMessage); }
          else
          {
            // On success with no listener set, the result is dropped.
            if(null != listener) { listener.onParam(param); }
          }
        }
        catch(Exception e)
        {
          // An exception thrown by the listener callback is printed and goes no further.
          e.printStackTrace();
        }
      }
    }
  }
