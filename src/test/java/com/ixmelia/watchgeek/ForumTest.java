/*
 * Robolectric tests of the forum screens against the seeded Backend. They cover paging in
 * PostList, PostInfoActivity's rendering of posts, comments and sub-replies, replies to a post or
 * a comment, and publishing with AddPost. Each test starts activities from intents and waits with
 * await until background answers are handled on the main looper. It then checks both the views and
 * backend.state, the JSON the test backend keeps. Per the assertions, the seed holds two posts: id
 * 1 by alice with one comment by bob, and id 2 by bob with none.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.watchgeek.Post.AddPost;
import com.ixmelia.watchgeek.Post.PostInfoActivity;
import com.ixmelia.watchgeek.Post.PostList;
import com.ixmelia.watchgeek.Post.Respond.RespondComments;
import com.ixmelia.watchgeek.Post.Respond.RespondPost;
import com.ixmelia.watchgeek.stubs.Backend;
import com.ixmelia.watchgeek.stubs.FakeInternet;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;
import unnamed.StringBundle;

/** The forum: post list, post details with comments, replies to a post and to a comment, new posts. */
public class ForumTest extends AppTest {

    /** Started from the intent the screen before it made (the menus' item 4 starts PostList this way). */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume and makes the window visible, so clicks on views
        // work right after.
        return Robolectric.buildActivity(type, intent).setup();
    }

    PostInfoActivity details(String postId) throws Exception {
        PostInfoActivity info = start(PostInfoActivity.class,
                new Intent(context, PostInfoActivity.class).putExtra("postId", postId)).get();
        // createdAtView gets text only once the post has loaded, so waiting on it means the
        // details answer was handled.
        await(() -> info.createdAtView.length() > 0);
        return info;
    }

    /** Every text the latest dialog shows (title, message, buttons), one per line. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        // Only a showing dialog is read; otherwise the result is empty, so a contains check fails
        // rather than matching stale text.
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View v, StringBuilder out) {
        // Buttons are TextViews too, so their labels appear. Visibility is checked only on the
        // TextView itself, so a visible TextView inside a hidden group is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    void addPosts(int n) throws Exception {
        // Appended after the seeded posts: with n = 10 the ids run from 100 to 109, the titles
        // from 帖子0 to 帖子9, and the view counts from 0 to 9.
        JSONArray posts = backend.state.getJSONArray("posts");
        for (int i = 0; i < n; i++) {
            posts.put(new JSONObject().put("id", 100 + i).put("title", "帖子" + i).put("content", "<p>内容" + i + "</p>")
                    .put("category", "手表").put("tap", i).put("author", "bob").put("created_at", "2026-12-03 08:00:00")
                    .put("comments", new JSONArray()));
        }
    }

    @Test public void postListPagesOpensDetailsAndNewPost() throws Exception {
        // Ten added posts plus the two seeded ones make 12, more than the first page of 10 holds.
        signIn("alice", "alice123");
        addPosts(10);
        PostList list = start(PostList.class, new Intent(context, PostList.class)).get();
        await(() -> list.loadingProgress.getVisibility() == View.GONE);
        // The first page holds 10 posts, highest id first, so 帖子9 leads.
        assertEquals(10, list.posts.size());
        assertEquals("帖子9", ((StringBundle) list.posts.get(0)).getTitle());

        list.findViewById(R.id.loadingAppList).performClick();          // page 2 from the forum host
        // Page 2 adds the two seeded posts, making 12, and post 1 ends the list at index 11.
        await(() -> list.posts.size() == 12 && !list.loading);
        assertEquals("欢迎来到社区", ((StringBundle) list.posts.get(11)).getTitle());
        boolean forumHost = false;
        // At least one request must have carried the forum host in its Host header.
        for (RecordedRequest r : net.requests) forumHost |= "auth.forum.example".equals(r.getHeader("Host"));
        assertTrue(forumHost);
        // An empty page leaves the list as it was and also hides the progress spinner.
        list.findViewById(R.id.loadingAppList).performClick();          // page 3: empty, nothing added
        await(() -> !list.loading);
        assertEquals(12, list.posts.size());
        assertEquals(View.GONE, list.loadingProgress.getVisibility());  // the end of the list stops the spinner

        list.postListView.getChildAt(0).performClick();                 // the card grows, then the post opens
        // Idling 500 ms lets the card's animation run to the point where it starts
        // PostInfoActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent open = nextStarted(list);
        assertEquals(PostInfoActivity.class.getName(), open.getComponent().getClassName());
        // The top card is post 109, passed as a string extra.
        assertEquals("109", open.getStringExtra("postId"));

        list.findViewById(R.id.floating_action_button).performClick();
        assertEquals(AddPost.class.getName(), nextStarted(list).getComponent().getClassName());
        list.menuIcon.performClick();                                   // no watch UI: a back arrow
        assertTrue(list.isFinishing());
    }

    @Test public void aFailedPageIsAskedForAgainByTheButton() throws Exception {
        // No sign-in here; the first page loads anyway.
        PostList list = start(PostList.class, new Intent(context, PostList.class)).get();
        await(() -> list.loadingProgress.getVisibility() == View.GONE);
        // From here on, only requests to all_posts.php are cut off; other paths still answer.
        breakOff("all_posts.php", SocketPolicy.DISCONNECT_AFTER_REQUEST);   // the next page's request fails
        list.findViewById(R.id.loadingAppList).performClick();
        await(() -> list.loadingProgress.getVisibility() == View.GONE && !list.loading);
        // page stays at 1 after the failure, so the next click asks for page 2 again instead of
        // skipping it.
        assertEquals(1, list.page);
    }

    @Test public void watchUiMenuIconTogglesTheMenu() throws Exception {
        // Stored before the activity starts, so PostList comes up in watch UI mode.
        FileUtils.putBoolean(context, "use_watch_ui.set", true);
        PostList list = start(PostList.class, new Intent(context, PostList.class)).get();
        list.menuIcon.performClick();
        assertEquals(View.VISIBLE, list.postTargetLayout.getVisibility());
        list.menuIcon.performClick();
        // Hiding the menu is animated; a second of idle lets the animation end before the
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, list.postTargetLayout.getVisibility());
        // In watch UI the icon only toggles the menu and does not finish the activity.
        assertFalse(list.isFinishing());
    }

    @Test public void detailsShowPostCommentsRepliesAndVip() throws Exception {
        PostInfoActivity info = details("1");
        // Comments arrive after the post itself, so the wait is on the comment list.
        await(() -> info.commentList.size() == 1);
        assertEquals("欢迎来到社区", text(info, R.id.tvTitle));
        // Rendering a paragraph adds line breaks around its text, so the content is trimmed before
        // comparing.
        assertEquals("第一次发帖，请多关照。", text(info, R.id.tvContent).trim());
        assertEquals("By: alice", text(info, R.id.tvAuthor));
        // alice's level and VIP badge come from her record in the seeded backend; bob's comment
        // below shows no badge.
        assertEquals("Lv.5", text(info, R.id.level));
        assertEquals(View.VISIBLE, info.findViewById(R.id.vip).getVisibility());
        // Idling lets the RecyclerView lay out its rows before a child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View comment = info.commentsRecycler.getChildAt(0);
        assertEquals("bob", ((TextView) comment.findViewById(R.id.tvAuthor)).getText().toString());
        // Sub-replies show as author, full-width colon, then text, and a comment that has any
        // shows the sonlayout block.
        assertEquals("alice：欢迎", ((TextView) comment.findViewById(R.id.tvSonContent)).getText().toString());
        assertEquals(View.VISIBLE, comment.findViewById(R.id.sonlayout).getVisibility());
        assertEquals(View.GONE, comment.findViewById(R.id.vip).getVisibility());

        // details() waits only for the post, so 0 comments here relies on post 2 having none in
        // the seed.
        PostInfoActivity plain = details("2");                          // bob: no VIP badge, no comments
        assertEquals(View.GONE, plain.findViewById(R.id.vip).getVisibility());
        assertEquals(0, plain.commentList.size());
    }

    @Test public void detailsAskTheServerToCloseTheConnectionWithoutTheAppsMarker() throws Exception {
        details("2");
        // The first request to post_info.php is the one the details screen sent.
        RecordedRequest info = net.requests.stream().filter(r -> r.getPath().contains("post_info.php")).findFirst().get();
        assertEquals("close", info.getHeader("Connection"));       // OkHttp pools no connection answered so
        assertEquals(null, info.getHeader("X-Close-Connection"));
    }

    @Test public void webViewModeKeepsTheWholeContent() throws Exception {
        FileUtils.putBoolean(context, "use_web_view.set", true);
        // %, #, & and spaces are included, so the test sees whether the content reaches the
        // WebView unaltered.
        backend.state.getJSONArray("posts").getJSONObject(0).put("content", "<p>100% 好评 #1 & more</p>");
        PostInfoActivity info = details("1");
        // The WebView is attached only in this mode, after the post has loaded.
        await(() -> info.webView.getParent() != null);
        assertEquals("<p>100% 好评 #1 & more</p>", shadowOf(info.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test public void unreadableAnswerShowsErrorDialogAndFailureShowsToast() throws Exception {
        // Post 999 is not in the backend, so it answers with an error status, and the screen
        // reports that as a toast.
        start(PostInfoActivity.class, new Intent(context, PostInfoActivity.class).putExtra("postId", "999"));  // 404
        await(() -> "Failed to fetch post details".equals(ShadowToast.getTextOfLatestToast()));

        net.close();
        // post_info.php now answers 200 with an HTML body that cannot be parsed as JSON; other
        // paths still reach the backend.
        net = new FakeInternet((url, r) -> url.encodedPath().endsWith("post_info.php")
                ? new MockResponse().setBody("<html>busy</html>") : backend.handle(url, r), Backend.HOSTS);
        start(PostInfoActivity.class, new Intent(context, PostInfoActivity.class).putExtra("postId", "1"));
        // An unreadable body leads to an error dialog, unlike the toast for an error status.
        await(() -> dialogText().contains("发生错误"));
    }

    @Test public void replyToPostIsStoredAndShownWhenTheScreenComesBack() throws Exception {
        // bob replies, so the stored comment must name bob as its author.
        signIn("bob", "bob123");
        ActivityController<PostInfoActivity> controller = start(PostInfoActivity.class,
                new Intent(context, PostInfoActivity.class).putExtra("postId", "2"));
        PostInfoActivity info = controller.get();
        await(() -> info.createdAtView.length() > 0);
        // The details screen starts the reply screen; the test builds it from that same intent, so
        // it uses the post id the intent carries.
        info.findViewById(R.id.Respond_Post_Layout).performClick();
        RespondPost respond = start(RespondPost.class, nextStarted(info)).get();
        // &, #, + and % are special in URL and form text; the stored value must still match
        // exactly.
        respond.contentEditText.setText("a&b #c +d 100%");
        respond.findViewById(R.id.btn_send_reply).performClick();
        await(respond::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Post index 1 is id 2, and its first comment is the new reply.
        JSONObject stored = backend.state.getJSONArray("posts").getJSONObject(1).getJSONArray("comments").getJSONObject(0);
        assertEquals("a&b #c +d 100%", stored.getString("content"));
        assertEquals("bob", stored.getString("author"));

        // Returning to the screen reloads its comments, which now include the reply.
        controller.pause().stop().restart().start().resume();
        await(() -> info.commentList.size() == 1);
        assertEquals("a&b #c +d 100%", info.commentList.get(0).getContent());
    }

    @Test public void replyChecksRefuseBeforeSendingAndStandInRefusesUnknownToken() throws Exception {
        Intent toPost = new Intent(context, RespondPost.class).putExtra("id", "1");
        RespondPost empty = start(RespondPost.class, toPost).get();
        // Whitespace alone counts as empty; the dialog appears at once, before any request.
        empty.contentEditText.setText("   ");
        empty.findViewById(R.id.btn_send_reply).performClick();
        assertTrue(dialogText().contains("内容不得为空"));

        // token is null after AppTest's reset, so the reply is refused locally.
        RespondPost signedOut = start(RespondPost.class, toPost).get();       // nobody signed in
        signedOut.contentEditText.setText("hi");
        signedOut.findViewById(R.id.btn_send_reply).performClick();
        assertTrue(dialogText().contains("用户证书获取失败，请重新登录"));

        LoginActivity.token = "0000";                                   // a token the stand-in never issued
        RespondPost stale = start(RespondPost.class, toPost).get();
        stale.contentEditText.setText("hi");
        stale.findViewById(R.id.btn_send_reply).performClick();
        // This refusal comes from the server's answer, so the test waits for it.
        await(() -> dialogText().contains("用户验证失败，请重新登录"));
        assertFalse(stale.isFinishing());
        // Post 1 still has only its seeded comment.
        assertEquals(1, backend.state.getJSONArray("posts").getJSONObject(0).getJSONArray("comments").length());
    }

    @Test public void replyToCommentIsStoredUnderIt() throws Exception {
        signIn("alice", "alice123");
        ActivityController<PostInfoActivity> controller = start(PostInfoActivity.class,
                new Intent(context, PostInfoActivity.class).putExtra("postId", "1"));
        PostInfoActivity info = controller.get();
        await(() -> info.commentList.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the comment opens RespondComments with that comment's id.
        info.commentsRecycler.getChildAt(0).performClick();
        Intent intent = nextStarted(info);
        assertEquals("1", intent.getStringExtra("comments_id"));
        RespondComments respond = start(RespondComments.class, intent).get();
        respond.replyContent.setText("谢谢 & 再见");
        respond.findViewById(R.id.btn_send_reply).performClick();
        await(respond::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().restart().start().resume();
        // Waits until the reloaded sub-replies include the new one, which follows the seeded one
        // on its own line.
        await(() -> info.commentList.get(0).getSonContent().contains("谢谢"));
        assertEquals("alice：欢迎\nalice：谢谢 & 再见", info.commentList.get(0).getSonContent());
    }

    @Test public void newPostIsCreatedListedAndRefusalsShown() throws Exception {
        signIn("alice", "alice123");
        AddPost add = start(AddPost.class, new Intent(context, AddPost.class)).get();
        shadowOf(Looper.getMainLooper()).idle();
        add.titleEdit.setText("新表盘");
        // The tags use a full-width comma, a space and a | separator. Stored, they become
        // 表盘,分享好看,watch: the separators turn into commas and the space is dropped.
        add.tagEdit.setText("表盘，分享 好看|watch");
        add.contentEdit.setText("<p>看看</p>");
        add.sendButton.performClick();
        // Success shows a dialog, and the form fields are emptied afterwards.
        await(() -> dialogText().contains("发布成功"));
        assertEquals("", add.titleEdit.getText().toString());
        JSONArray posts = backend.state.getJSONArray("posts");
        JSONObject created = posts.getJSONObject(posts.length() - 1);
        assertEquals("新表盘", created.getString("title"));
        assertEquals("表盘,分享好看,watch", created.getString("tags"));
        // The form has no category field, yet the stored post carries 表极客.
        assertEquals("表极客", created.getString("category"));
        assertEquals("alice", created.getString("author"));

        PostList list = start(PostList.class, new Intent(context, PostList.class)).get();
        // Two seeded posts plus the new one, with the newest first.
        await(() -> list.posts.size() == 3);
        assertEquals("新表盘", ((StringBundle) list.posts.get(0)).getTitle());

        add.sendButton.performClick();                                  // fields are empty now: refused
        // Empty fields are refused with a toast, not a dialog.
        await(() -> "标题和内容不能为空".equals(ShadowToast.getTextOfLatestToast()));

        net.close();                                                    // no network at all
        add.titleEdit.setText("再来");
        add.contentEdit.setText("内容");
        add.sendButton.performClick();
        // With the network closed, sending fails with a dialog and the backend still has three
        // posts.
        await(() -> dialogText().contains("网络错误"));
        assertEquals(3, backend.state.getJSONArray("posts").length());
    }
}
