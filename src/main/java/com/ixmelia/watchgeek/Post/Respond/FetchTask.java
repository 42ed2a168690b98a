/*
 * Fetches a reply URL with one GET on the calling thread, normally the activity's background
 * HandlerThread.
 */
package com.ixmelia.watchgeek.Post.Respond;

import unnamed.HttpClient;
import unnamed.HttpResponse;

public class FetchTask implements Runnable {

    public final RespondComments activity;
    public final String url;
    public final int postId;

    public FetchTask(RespondComments activity, String url, int postId) {
        this.activity = activity;
        this.url = url;
        this.postId = postId;
    }

    @Override
    public void run() {
        HttpResponse response = HttpClient.get(this.url);
        // The response, possibly null, goes to ResponseTask on the UI thread, where dialogs and
        // finish may be used.
        this.activity.runOnUiThread(
                new ResponseTask(this, response)
        );
    }
}
