/*
 * Finds the AMP version of a web page. findAmpLink starts a background task that downloads the
 * page through the client set up in the constructor and takes the href of the page's amphtml link
 * tag, in double or single quotes. An href that starts with a slash is made absolute against the
 * page address, and the listener is then called on the main thread. Set the listener before
 * calling findAmpLink, because the finished task calls it without checking.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;

import app.news.NewsApiClient;
import app.util.TagExtractor;

  public class AmpLinkFinder
  {
    NewsApiClient api;

    public interface AmpListener
    {
      public void onAmpLink(String link);
      public void onError(String error);
    }

    protected AmpListener listener = null;

    public AmpLinkFinder(Context context)
    {
      api = new NewsApiClient(context, "", "");
      api.api.resetDefaults();
      // Set for one quick page load: 3*1000 = 3000 ms, so three seconds, with no retry and no
      // cache.
      api.api.timeoutMs       = 3*1000;
      api.api.retryOnFailure      = false;
      api.api.useCache = false;
    }

    public void findAmpLink(String link)
    {
      AmpLinkTask task = new AmpLinkTask();
      task.execute(link);
    }

    public void setListener(AmpListener listener)
    {
      this.listener = listener;
    }

    private class AmpLinkTask extends AsyncTask<String, String, String>
    {
      /**
       * doInBackground fills these per-task results and onAmpDone reads them on the main thread,
       * so the String that doInBackground returns carries nothing.
       */
      boolean failed = false;
      String  errorMessage = "";
      String  ampLink = "";

      @Override
      protected void onPreExecute()
      {
      }

      // Loads the page and reads the href of its <link rel="amphtml"> tag.
      @Override
      protected String doInBackground(String... args)
      {
        try
        {
          String link = args[0];
          String html = api.getRawResponse(link);

          TagExtractor extractor = new TagExtractor();
          String tag = extractor.extractBetween(html, "<link rel=\"amphtml\"", ">");
          android.util.Log.i("MY_DEBUG", "AMP amphtml=" + tag);

          if (tag.isEmpty()) { tag = extractor.extractBetween(html, "<link rel='amphtml'", ">"); }

          String ampHref = "";
          if (!tag.isEmpty())
          {
            ampHref = extractor.extractBetween(tag, "href=\"", "\"");
            if (ampHref.isEmpty()) { ampHref = extractor.extractBetween(tag, "href='", "'"); }
          }

          ampLink = ampHref.trim();
          android.util.Log.i("MY_DEBUG", "AMP linkAmp=" + ampLink);

          // Relative link: a path takes the page's protocol, host and port; a protocol-relative
          // link ("//host/path") takes only its protocol.
          if (!ampLink.isEmpty() && ampLink.startsWith("/"))
          {
            java.net.URL url = new java.net.URL(link);
            String base = ampLink.startsWith("//") ? url.getProtocol() + ":" : url.getProtocol() + "://" + url.getAuthority();
            ampLink = base + ampLink;
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          errorMessage = e.getMessage();
          failed = true;
          ampLink = "";
        }

        return "";
      }

      @Override
      protected void onPostExecute(String result)
      {
        onAmpDone(result);
      }

      protected void onAmpDone(String result)
      {
        try
        {
          if (null == errorMessage) { errorMessage = ""; }

          // A failure is reported first, with its message. Otherwise an empty link, meaning no
          // amphtml href was found, also goes to onError, with an empty message.
          if (failed) { listener.onError(errorMessage); }
          else if (!ampLink.isEmpty()) { listener.onAmpLink(ampLink); }
          else { listener.onError(""); }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          // An exception thrown by a listener callback ends up here and is passed on as
          // onError("").
          listener.onError("");
        }
      }
    }
  }
