/*
 * Runs on the network thread: it sends a GET request to the prepared URL and posts a
 * ParseResultTask with the response back to the UI thread. A null response is passed on unchanged
 * and reported there as a network failure.
 */
package com.ixmelia.watchgeek.Post.Respond;

import unnamed.HttpClient;
import unnamed.HttpResponse;

public class SendReplyTask implements Runnable {

    public final RespondPost activity;
    public final String url;
    public final int postId;

    public SendReplyTask(RespondPost activity, String url, int postId) {
        this.activity = activity;
        this.url = url;
        this.postId = postId;
    }
    @Override
    public void run(){
        HttpResponse response = HttpClient.get(url);
        activity.runOnUiThread(new ParseResultTask(this, response));
    }
}
