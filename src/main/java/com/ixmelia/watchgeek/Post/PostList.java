/*
 * Shows a paged list of forum posts fetched as JSON over HTTP, with a slide-down menu and a
 * grow-to-full-screen transition when a post is opened. onCreate builds the views and sends the
 * first page request, and the load-more button asks for later pages through loadPosts and
 * fetchPosts. Each network callback reads the body on its own thread and hands the text to the UI
 * thread. There parsePosts turns each JSON post into a StringBundle, appends it to the posts list
 * shared with PostAdapter, and refreshes the adapter. The page and loading fields pace the
 * requests, and menuExpanded tells toggleMenu which way to animate.
 */
package com.ixmelia.watchgeek.Post;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmelia.watchgeek.ACCOUNT.profile;
import com.ixmelia.watchgeek.HomeActivity;
import com.ixmelia.watchgeek.R;
import com.ixmelia.watchgeek.settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.FileUtils;
import unnamed.HtmlUtils;
import unnamed.StringBundle;
import unnamed.UrlHelper;

public class PostList extends AppCompatActivity {

    public RecyclerView postListView;
    public PostAdapter postAdapter;
    /**
     * The same list instance is handed to PostAdapter, so items added here appear once
     * notifyDataSetChanged is called; it holds StringBundle entries.
     */
    public ArrayList posts;
    /**
     * Holds the inflated homemenu view and stays GONE until toggleMenu expands it.
     */
    public LinearLayout postTargetLayout;
    public ImageView menuIcon;
    public ProgressBar loadingProgress;
    /**
     * True while the menu is shown; toggleMenu flips it as soon as an animation starts, not when
     * it ends.
     */
    public boolean menuExpanded = false;
    /**
     * Number of the last page asked for, starting at 1; fetchPosts raises it before each request.
     */
    public int page = 1;
    /**
     * Posts per page, sent as the limit value in each request address.
     */
    public int limit = 10;
    /**
     * Keeps fetchPosts from starting a second request while one is running; parsePosts also sets
     * it on an empty page.
     */
    public boolean loading = false;
    /**
     * Maps a menu view id (Integer) to the Runnable that tap runs; filled by initMenuActions and
     * read by bindMenuItems.
     */
    public Map menuActions = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.layout_post_list);

        // The progress bar is shown before fetching; updatePostList, showFailure or the empty-page
        // branch of parsePosts hides it again.
        Button loadMoreButton = findViewById(R.id.loadingAppList);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostList.getLoadingProgress(PostList.this).setVisibility(View.VISIBLE);
                PostList.loadPosts(PostList.this);
            }
        });

        loadingProgress = findViewById(R.id.loading_progress);
        loadingProgress.setVisibility(View.VISIBLE);
        postTargetLayout = findViewById(R.id.post_target_layout);
        menuIcon = findViewById(R.id.post_menu_icon);
        // This listener is always replaced by one of the two branches below.
        menuIcon.setOnClickListener(PostList::onNoOpClick);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without attaching so it can be added to postTargetLayout explicitly further
        // down.
        View menuContent = inflater.inflate(
                R.layout.homemenu,
                postTargetLayout,
                false);
        // With the stored flag set, the icon opens and closes the menu; otherwise it becomes a
        // back arrow that closes the page.
        if (FileUtils.getBoolean(this, "use_watch_ui.set")) {
            menuIcon.setOnClickListener(this::onWatchUiClick);
        } else {
            menuIcon.setOnClickListener(this::onBackClick);
            menuIcon.setImageResource(R.drawable.arrow_left);
        }
        postTargetLayout.addView(menuContent);
        // Starts hidden, matching menuExpanded being false.
        postTargetLayout.setVisibility(View.GONE);
        // Must come before bindMenuItems, which walks the map and would bind nothing while it is
        // empty.
        initMenuActions();
        bindMenuItems(menuContent);

        postListView = findViewById(R.id.post_list);
        // The value -1 gives a single-column list; any other value is used as the grid span count,
        // so 2 gives two columns.
        int loadSliderCommunity = FileUtils.getInt(this, "loadSliderCommunity");
        if (loadSliderCommunity == -1) {
            postListView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, loadSliderCommunity);
            postListView.setLayoutManager(layoutManager);
        }

        posts = new ArrayList<>();
        postAdapter = new PostAdapter(posts);
        postListView.setAdapter(postAdapter);

        // limit and page are appended to the resolved address as they are, so with limit 10 and
        // page 1 it ends in "10&page=1".
        String url = UrlHelper.readEntry(this, "0x8");

        OkHttpClient client = new OkHttpClient();
        // Asks that the reply neither come from nor be written to an HTTP cache, so each open
        // shows the current list.
        CacheControl cacheControl = new CacheControl.Builder()
                .noCache()
                .noStore()
                .build();

        Request request = new Request.Builder()
                .url(UrlHelper.resolve(url)+limit+"&page="+page)
                .cacheControl(cacheControl)
                .build();

        // This first request does not set loading, so a tap on the button can run alongside it. On
        // failure the progress bar is hidden and a toast says so.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful reply or missing body adds nothing and leaves the progress bar
                // as it is.
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body, so it runs here on the network thread and
                    // only the finished text goes to the UI thread.
                    String json = response.body().string().trim();
                    runOnUiThread(() -> PostList.handleResponse(PostList.this, json));
                }
                // Closing the response releases its connection whether or not the body was read.
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> showFailure(e));
            }
        });

        // Clicks go through onPostClickDeferred so the animation starts from the item view's own
        // message queue.
        postAdapter.setOnItemClickListener(this::onPostClickDeferred);
        // 发帖入口
        findViewById(R.id.floating_action_button).setOnClickListener(v -> startActivity(new Intent(this, AddPost.class)));
    }

    /**
     * Each value is cast to Runnable so runMenuAction can call it; menu_item_4 maps to doNothing,
     * so tapping it only collapses the menu.
     */
    public final void initMenuActions() {
        menuActions.put(R.id.menu_item_1, (Runnable) this::closePage);
        menuActions.put(R.id.menu_item_2, (Runnable) this::goHome);
        menuActions.put(R.id.menu_item_3, (Runnable) this::openProfile);
        menuActions.put(R.id.menu_item_4, (Runnable) PostList::doNothing);
        menuActions.put(R.id.menu_item_5, (Runnable) this::openSettings);
    }

    /**
     * Posting to the item view lets the click handler return before animatePostOpen reads the
     * view's size and screen place.
     */
    private void onPostClickDeferred(View itemView, int position) {
        itemView.post(() -> onPostClick(itemView, position));
    }

    private void onPostClick(View itemView, int position) {
        animatePostOpen(itemView, position);
    }

    /**
     * Loads the next page and appends it; while loading is set it returns at once, so extra taps
     * during a request start no second call.
     */
    public final void fetchPosts() {
        if (loading) {
            return;
        }

        loading = true;
        // The page advances before the request and is rolled back on failure, so a failed page is
        // asked for again. The first tap on the button loads page 2.
        page++;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://auth.forum.example/API/bbs/all_posts.php?limit="+limit+"&page="+page)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String json = response.body().string().trim();
                    runOnUiThread(() -> PostList.handleResponse(PostList.this, json));
                }
                response.close();
                runOnUiThread(() -> PostList.setLoading(PostList.this, false));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                page--;
                PostList.setLoading(PostList.this, false);
                runOnUiThread(() -> showFailure(e));
            }
        });
    }

    /**
     * Runs on the UI thread (the callbacks hand it there), so posts, which the adapter reads, is
     * only changed there. A missing required key throws, and the catch refreshes the list with
     * the posts already added and hides the progress bar.
     */
    public final void parsePosts(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The reply must be an object with a posts array, for example {"posts":[...]};
            // anything else jumps to the catch.
            JSONArray postList = obj.getJSONArray("posts");

            // An empty page sets loading so fetchPosts returns early. When this runs from
            // fetchPosts' callback, the flag is set back to false straight afterwards, so the
            // block holds only after the first request from onCreate. The progress bar is hidden.
            if (postList.length() == 0) {
                loading = true;
                loadingProgress.setVisibility(View.GONE);
                return;
            }

            for (int i = 0; i < postList.length(); i++) {
                JSONObject post = postList.getJSONObject(i);

                // id, title, content, category, tap, author and created_at are required; only
                // author_icon may be missing and then becomes an empty string.
                String id = post.getString("id");
                String title = post.getString("title");
                String content = post.getString("content");
                String category = post.getString("category");
                String tap = post.getString("tap");
                String author = post.getString("author");
                String authorIcon = post.has("author_icon") ? post.getString("author_icon") : "";
                String createdAt = post.getString("created_at");
                // HTML is stripped before cutting, so the 20-character limit counts visible text;
                // a 25-character body becomes its first 20 characters plus "...".
                String fulltext = HtmlUtils.stripHtml(content);
                content = truncate(fulltext, 20);
                title = truncate(title, 10);

                // The arguments go as id, title, content, author, category, tap, createdAt,
                // authorIcon, which puts author before category unlike the reads above.
                StringBundle p = new StringBundle(
                        id, title, content, author, category, tap, createdAt, authorIcon);

                posts.add(p);
            }

            // Already on the UI thread here, so runOnUiThread runs updatePostList straight away.
            runOnUiThread(this::updatePostList);

        } catch (Exception e) {
            // Posts parsed before the failing entry stay in the list and are shown.
            updatePostList();
        }
    }

    /**
     * Refreshes the whole adapter, since the number and place of the new items is not passed
     * along.
     */
    private void updatePostList() {
        postAdapter.notifyDataSetChanged();
        loadingProgress.setVisibility(View.GONE);
    }

    private void showFailure(IOException e) {
        loadingProgress.setVisibility(View.GONE);
        Toast.makeText(this, "请求失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Ids not found in menuContent are skipped, so a layout without some item simply leaves that
     * action unbound.
     */
    public final void bindMenuItems(View menuContent) {
        for (Object obj : menuActions.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            int viewId = (Integer) entry.getKey();
            View view = menuContent.findViewById(viewId);
            if (view != null) {
                view.setOnClickListener(v -> runMenuAction(entry, v));
            }
        }
    }

    /**
     * The action runs before toggleMenu, so even actions that call finish still start the collapse
     * animation.
     */
    private void runMenuAction(Map.Entry entry, View v) {
        Runnable action = (Runnable) entry.getValue();
        action.run();
        toggleMenu();
    }

    private void closePage() {
        finish();
    }

    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void openProfile() {
        Intent intent = new Intent(this, profile.class);
        startActivity(intent);
        finish();
    }

    public static void doNothing() {
    }

    private void openSettings() {
        Intent intent = new Intent(this, settings.class);
        startActivity(intent);
        finish();
    }

    public final void toggleMenu() {
        if (menuExpanded) {
            // The layout stays visible during the collapse animation and is set GONE only when it
            // ends.
            Animation collapseAnim = AnimationUtils.loadAnimation(this, R.anim.collapse_animation);
            rotateIcon(menuIcon, R.drawable.menu);
            postTargetLayout.startAnimation(collapseAnim);
            collapseAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PostList.getPostTargetLayout(PostList.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Set at once, so a second tap during the collapse animation takes the expand branch.
            menuExpanded = false;
        } else {
            // Made visible first so the expand animation has something to draw.
            postTargetLayout.setVisibility(View.VISIBLE);
            // The icon shows arrow_left while the menu is open and menu while it is closed.
            rotateIcon(menuIcon, R.drawable.arrow_left);
            Animation expandAnim = AnimationUtils.loadAnimation(this, R.anim.expand_animation);
            postTargetLayout.startAnimation(expandAnim);
            menuExpanded = true;
        }
    }

    private void onWatchUiClick(View v) {
        toggleMenu();
    }

    private void onBackClick(View v) {
        finish();
    }

    public static void onNoOpClick(View v) {
    }

    /**
     * Spins the icon once around its centre for 500 ms while squeezing its width to half and back
     * and fading it out; at the end it swaps the image, resets alpha and scaleX, and fades the new
     * image in over 100 ms.
     */
    public void rotateIcon(ImageView iconImageView, int targetDrawableResId) {
        iconImageView.setPivotX(0f);
        iconImageView.setPivotX(iconImageView.getWidth() / 2f);
        iconImageView.setPivotY(iconImageView.getHeight() / 2f);

        ObjectAnimator rotation = ObjectAnimator.ofFloat(iconImageView, "rotation", 0f, 360f);
        ObjectAnimator scale = ObjectAnimator.ofFloat(iconImageView, "scaleX", 1.0f, 0.5f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iconImageView, "alpha", 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, scale, alpha);
        set.setDuration(500);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iconImageView.setImageResource(targetDrawableResId);
                iconImageView.setAlpha(0f);
                iconImageView.setScaleX(1f);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(iconImageView, "alpha", 0f, 1f);
                fadeIn.setDuration(100);
                fadeIn.start();
            }
        });

        set.start();
    }

    /**
     * These static helpers take the activity explicitly; the callbacks and listeners above reach
     * its fields and methods through them.
     */
    public static void loadPosts(PostList activity) {
        activity.fetchPosts();
    }

    public static void handleResponse(PostList activity, String json) {
        activity.parsePosts(json);
    }

    public static void setLoading(PostList activity, boolean value) {
        activity.loading = value;
    }

    public static ProgressBar getLoadingProgress(PostList activity) {
        return activity.loadingProgress;
    }

    public static LinearLayout getPostTargetLayout(PostList activity) {
        return activity.postTargetLayout;
    }

    // Grows a placeholder view from the tapped item to full screen, then opens the post.
    public final void animatePostOpen(View itemView, int position) {
        if (itemView == null) {
            return;
        }

        // position indexes posts directly, so it must match the adapter's position for the same
        // list.
        StringBundle post = (StringBundle) posts.get(position);

        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int startX = location[0];
        int startY = location[1];
        int itemWidth = itemView.getWidth();
        int itemHeight = itemView.getHeight();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // A plain coloured view the size of the item; it is measured and laid out by hand so it
        // has that size before being added.
        View overlay = new View(this);
        overlay.setBackgroundColor(getResources().getColor(R.color.bei_jing_color));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY);
        overlay.measure(widthSpec, heightSpec);
        overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());

        ViewGroup rootLayout = findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        // The margins are inside the content frame, so its own place on the screen is taken off.
        int[] rootLocation = new int[2];
        rootLayout.getLocationOnScreen(rootLocation);
        layoutParams.leftMargin = startX - rootLocation[0];
        layoutParams.topMargin = startY - rootLocation[1];
        rootLayout.addView(overlay, layoutParams);

        // An item of 360 by 120 on a 1080 by 2400 screen gives scaleX 3 and scaleY 20, so the
        // overlay covers the screen at the end.
        float scaleX = (float) screenWidth / itemWidth;
        float scaleY = (float) screenHeight / itemHeight;
        // Moves the item's centre to the screen's centre; with startY 600 and height 120 on a
        // 2400-pixel screen this is 1200 - 660 = 540.
        float translateY = (float) screenHeight / 2 - (startY + itemHeight / 2f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        float translateX = (float) screenWidth / 2 - (startX + itemWidth / 2f);
        animator.addUpdateListener(animation -> applyScaleAndTranslation(overlay, scaleX, scaleY, translateX, translateY, animation));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The real item is hidden so only the growing overlay is seen.
                itemView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(PostList.this, PostInfoActivity.class);
                // The post id, its author icon and the item's original screen rectangle are passed
                // to PostInfoActivity.
                intent.putExtra("postId", post.getId());
                intent.putExtra("postIcon", post.getAuthorIcon());
                intent.putExtra("ITEM_WIDTH", itemWidth);
                intent.putExtra("ITEM_HEIGHT", itemHeight);
                intent.putExtra("ITEM_X", startX);
                intent.putExtra("ITEM_Y", startY);
                startActivity(intent);
                // Turns off the default window transition so the overlay is what the user sees
                // while the new screen opens.
                overridePendingTransition(0, 0);

                // The overlay is removed and the item shown again 100 ms later, after the new
                // activity has been started.
                new Handler(Looper.getMainLooper()).postDelayed(() -> removeOverlay(overlay, itemView), 100);
            }

            public static void removeOverlay(View overlay, View itemView) {
                // The parent check makes the removal harmless if the overlay was already taken
                // out.
                if (overlay.getParent() != null) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
                itemView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    public static void applyScaleAndTranslation(
            View overlay,
            float scaleX,
            float scaleY,
            float translateX,
            float translateY,
            ValueAnimator animation
    ) {
        // Progress runs from 0 to 1, and scale and shift are blended linearly; at 0.5 with scaleX
        // 3 the overlay is twice as wide.
        float progress = (float) animation.getAnimatedValue();
        overlay.setScaleX(1f + (scaleX - 1f) * progress);
        overlay.setScaleY(1f + (scaleY - 1f) * progress);
        overlay.setTranslationX(translateX * progress);
        overlay.setTranslationY(translateY * progress);
    }

    /**
     * null comes back as null and text no longer than maxLength comes back unchanged; longer text
     * gets maxLength characters plus "...", so truncate("abcdefghijkl", 10) gives "abcdefghij...".
     */
    public static String truncate(String text, int maxLength) {
        if (text == null) {
            return null;
        } else if (text.length() > maxLength) {
            return text.substring(0, maxLength) + "...";
        } else {
            return text;
        }
    }
}
