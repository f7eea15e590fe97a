/*
 * Keeps a cache of in-app contents in step with a server reply. requestContent first has the cache
 * manager load stored contents, and only then does fetchContent ask whether a refresh is due and,
 * if it is, request the contents. On success, parseContent rebuilds the cache from the JSON array,
 * reuses bitmaps already held for the same message id and starts downloads for the rest. It then
 * saves the cache and publishes per-category counts, both as a broadcast and to the identity
 * manager's counts subject. Image downloads finish later, and each one that yields a bitmap saves
 * the cache again.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

class InAppContentFeature extends BaseFeature {
  public InAppContentFeature() {
    super("SMInAppContent");
  }

  /**
   * now is taken before the request and captured by the callback, so the saved fetch time is when
   * the request began, not when the reply arrived. The error path only logs, so in this class it
   * never records a fetch time.
   */
  private void fetchContent(Context context, Object result) {
    long lastFetch = this.getLastFetchTimeIfDue(context, MelvarelSdk.contentRefreshType);
    long now = this.currentTime();
    // invalidTime means the contents do not need to be fetched yet
    if (lastFetch != invalidTime) {
      SendCallback callback = new SendCallback() {
        @Override
        public void onError(int errorCode, Exception ex) {
          SdkLog.debug("SM_SDK", "Could not retrieve the content from the server");
        }

        @Override
        public void onSuccess(String value) {
          SdkLog.info("SM_SDK", "Content retrieved from the server");
          parseContent(context, value, now);
        }
      };
      getFetcher().getInAppContent(context, callback);
    } else {
      SdkLog.debug("SM_SDK", "In-App contents: no fetch needed");
    }
  }

  /**
   * Each call builds a fresh fetcher through createImageFetcher and uses content.body as the
   * download source. When a download yields a non-null bitmap, applyImage sets it on the content
   * and saves the whole cache, so every image that arrives causes one more save.
   */
  void loadImage(final Context context, final InAppContent content) {
    DownloadImage downloadImage = createImageFetcher();
    downloadImage.execute(content.body, result -> applyImage(content, context, result));
  }

  private void applyImage(InAppContent content, Context context, Bitmap result) {
    if (result != null) {
      content.image = result;
      getManager().getCacheManager().saveContent(context);
    }
  }

  void requestContent(final Context context) {
    getManager().getCacheManager().loadContent(context, result -> fetchContent(context, result));
  }

  DownloadImage createImageFetcher() {
    return new DownloadImage();
  }

  /**
   * The fetch time is saved before the reply is checked, so a null or empty reply still counts as
   * a fetch and leaves the cache untouched.
   */
  void parseContent(Context context, String apiResponse, long now) {
    saveLastFetch(context, now);
    if (apiResponse != null && !apiResponse.equals("")) {
      ArrayList<InAppContent> list = new ArrayList<>();
      CacheManager cacheManager = getManager().getCacheManager();
      HashMap<String, Integer> categories = new HashMap<>();
      // Bitmaps and the current map are read before clearContent, so they reflect the cache as it
      // stood before this reply.
      HashMap<String, Bitmap> images = cacheManager.collectBitmaps();
      HashMap<String, ArrayList<InAppContent>> previousContents = cacheManager.inAppContents;
      cacheManager.clearContent();
      try {
        JSONArray array = new JSONArray(apiResponse);
        int length = array.length();

        for (int i = 0; i < length; i++) {
          Object item = array.get(i);
          InAppContent content = new InAppContent(item.toString());
          list.add(content);
          // count the received contents per category
          int count;
          // A reply with categories A, A, B gives {A=2, B=1}.
          if (!categories.containsKey(content.category)) {
            count = 1;
            categories.put(content.category, count);
          } else {
            count = categories.get(content.category) + 1;
            categories.put(content.category, count);
          }

          // Only downloadable image contents get a bitmap. A message id that is already cached
          // reuses its bitmap instead of downloading it again.
          if (content.contentType.equals(ContentType.Image) && content.downloadable) {
            if (images.containsKey(content.messageId)) {
              content.image = images.get(content.messageId);
            } else {
              loadImage(context, content);
            }
          }
        }

        images.clear();
        cacheManager.addContents(list);
        cacheManager.saveContent(context);
        sendBroadcast(context, "SMReceivedInAppContent", "SMDataInAppContents", categories);
        getManager().getIdentityManager().getCountsSubject().postValue(categories);
      } catch (Exception ex) {
        SdkLog.error("SM_SDK", "An error occurred while parsing the content", ex);
        // A reply that can't be parsed keeps the contents cached before it.
        cacheManager.inAppContents = previousContents;
      }
    }
  }
}
