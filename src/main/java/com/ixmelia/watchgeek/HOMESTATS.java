/*
 * Runs a home screen with an auto-advancing slider of text items and dot indicators, a slide-in
 * menu, and a list of posts fetched as JSON over HTTP. onCreate wires it all: tip callbacks append
 * text to adItems, which createIndicators mirrors as one dot per item and updateIndicator
 * highlights on each page change. Fetched JSON goes through parsePosts into postItems, the list
 * the adapter reads; tapping a post grows an overlay from the item to fill the screen before
 * PostInfoActivity starts. The flag menuOpen is shared by the Back button, the menu icon and each
 * bound menu item, all of which go through toggleMenu.
 */
package com.ixmelia.watchgeek;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixmelia.watchgeek.ACCOUNT.profile;
import com.ixmelia.watchgeek.Post.PostAdapter;
import com.ixmelia.watchgeek.Post.PostInfoActivity;
import com.ixmelia.watchgeek.Post.PostList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.AdSliderAdapter;
import unnamed.FileUtils;
import unnamed.HtmlUtils;
import unnamed.StringBundle;
import unnamed.TipManager;
import unnamed.UpdateChecker;
import unnamed.UrlHelper;

public class HOMESTATS extends AppCompatActivity {

    /**
     * True while the menu panel is shown; toggleMenu flips it, and onBackPressed reads it so Back
     * closes the menu first.
     */
    public boolean menuOpen = false;

    public ViewPager2 adViewPager;
    public AdSliderAdapter adSliderAdapter;
    /**
     * Shared by the slider adapter, the indicator dots and the slider task; it starts empty and
     * grows by one entry per loadInfo callback.
     */
    public List<String> adItems = new ArrayList<>();
    public LinearLayout indicatorLayout;
    public RecyclerView homePostList;
    public PostAdapter postAdapter;
    /**
     * Created once in onCreate and handed to PostAdapter, so parsePosts clears and refills this
     * same list instead of replacing it; animatePostOpen indexes it by adapter position.
     */
    public ArrayList<StringBundle> postItems;

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable sliderTask;
    /**
     * Milliseconds between automatic page turns in startSlider.
     */
    public final long sliderDelay = 4000;
    public final long refreshDelay = 10000;

    public TextView tipView;
    public LinearLayout targetLayout;
    public ImageView menuIcon;

    public int spanCount = 1;
    /**
     * Maps each menu item view id to what a tap runs; initMenuActions must fill it before
     * setupMenuItems walks it.
     */
    public Map<Integer, Runnable> menuActions = new HashMap<>();

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; the default handling runs only when the menu is closed.
        if (menuOpen) {
            toggleMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.home);

        tipView = findViewById(R.id.tiptip);
        // The bulletin either supplies text or falls back to the app_tip string; in both cases
        // focus is requested through post, so it runs after the current pass on the UI thread.
        TipManager.loadInfo("Bulletin", new TipManager.TipCallback() {
            @Override
            public void onTipText(String tipText) {
                tipView.setText(tipText);
                tipView.post(() -> focusTipAgain());
            }

            @Override
            public void onShowTip() {
                tipView.setText(R.string.app_tip);
                tipView.post(() -> focusTip());
            }

            private void focusTip() { tipView.requestFocus(); }
            private void focusTipAgain() { tipView.requestFocus(); }
        });

        adViewPager = findViewById(R.id.ad_view_pager);
        adSliderAdapter = new AdSliderAdapter(this, adItems);
        adViewPager.setAdapter(adSliderAdapter);

        indicatorLayout = findViewById(R.id.indicator_layout);
        // Built from whatever adItems holds now; each loadInfo callback rebuilds the dots as items
        // arrive.
        createIndicators();

        // Each page change redraws the dots so only the one at the new position is active.
        adViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateIndicator(position);
            }
        });

        // loadInfo must follow the adapter and indicator setup above, because its callbacks call
        // notifyDataSetChanged and createIndicators on those fields.
        loadInfo();
        startSlider();

        tipView.post(new Runnable() {
            @Override
            public void run() {
                tipView.requestFocus();
            }
        });

        targetLayout = findViewById(R.id.target_layout);
        menuIcon = findViewById(R.id.menu_icon);

        // Inflated with attachToRoot false and added by hand, then hidden until toggleMenu first
        // shows it; inflatedMenu is kept so setupMenuItems can find the items inside it.
        View inflatedMenu = LayoutInflater.from(this)
                .inflate(R.layout.homemenu, targetLayout, false);
        targetLayout.addView(inflatedMenu);
        targetLayout.setVisibility(View.GONE);

        menuIcon.setOnClickListener(this::onMenuClick);

        // initMenuActions must run first, since setupMenuItems binds only the ids already in
        // menuActions.
        initMenuActions();
        setupMenuItems(inflatedMenu);

        new UpdateChecker(this).checkUpdate(false);

        // Home Post
        homePostList = findViewById(R.id.HomePostList);

        // The stored value picks the layout: -1 gives a vertical list, any other value is the
        // grid's column count, so 2 gives two columns.
        int loadSliderHome = FileUtils.getInt(this, "loadSliderHome");
        if (loadSliderHome == -1) {
            homePostList.setLayoutManager(new LinearLayoutManager(this));
        } else {
            homePostList.setLayoutManager(new GridLayoutManager(this, loadSliderHome));
        }

        postItems = new ArrayList<>();
        postAdapter = new PostAdapter(postItems);
        homePostList.setAdapter(postAdapter);

        // The posts URL comes from a stored entry resolved by UrlHelper; enqueue sends the request
        // in the background, so onCreate does not wait for it.
        OkHttpClient client = new OkHttpClient();
        Request req = new Request.Builder()
                .url(UrlHelper.resolve(UrlHelper.readEntry(this, "0x7"))).build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures arrive off the UI thread, so the toast with the error message is posted
                // to it.
                runOnUiThread(() -> Toast.makeText(HOMESTATS.this, "请求失败：" + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, so parsePosts, which changes the list the
                // adapter reads, is handed to the UI thread.
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body; a non-success response or a missing body is
                    // ignored, leaving the list as it was.
                    String json = response.body().string();
                    runOnUiThread(() -> parsePosts(json));
                }
                // Closing here releases the response on both the success and the non-success path.
                response.close();
            }
        });

        // Clicks are deferred through view.post, so the open animation starts after the current
        // touch handling ends.
        postAdapter.setOnItemClickListener(this::schedulePostClick);
    }

    /**
     * Requests three keys, and each onTipText call appends one item to adItems, refreshes the
     * slider and rebuilds the dots; onShowTip does nothing, so a key that yields no text adds no
     * slide.
     */
    public final void loadInfo() {
        TipManager.loadInfo("info1", new TipManager.TipCallback() {
            @Override public void onShowTip() { }
            @Override public void onTipText(String tipText) {
                adItems.add(tipText);
                adSliderAdapter.notifyDataSetChanged();
                createIndicators();
            }
        });

        TipManager.loadInfo("info2", new TipManager.TipCallback() {
            @Override public void onShowTip() { }
            @Override public void onTipText(String tipText) {
                adItems.add(tipText);
                adSliderAdapter.notifyDataSetChanged();
                createIndicators();
            }
        });

        TipManager.loadInfo("info3", new TipManager.TipCallback() {
            @Override public void onShowTip() { }
            @Override public void onTipText(String tipText) {
                adItems.add(tipText);
                adSliderAdapter.notifyDataSetChanged();
                createIndicators();
            }
        });
    }

    /**
     * Expects a JSON array of post objects. Text that is not an array throws in the JSONArray
     * constructor before the clear, so the earlier posts stay and are redrawn by the catch.
     */
    public final void parsePosts(String json) {
        try {
            JSONArray arr = new JSONArray(json);
            postItems.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject post = arr.getJSONObject(i);
                // Every key except author_icon is required. A missing one throws, which ends the
                // loop; the catch still refreshes the adapter with the posts added so far.
                String id = post.getString("id");
                String title = post.getString("title");
                String content = post.getString("content");
                String category = post.getString("category");
                String tap = post.getString("tap");
                String author = post.getString("author");
                String time = post.getString("created_at");
                String link = post.getString("link");
                // author_icon is optional and becomes an empty string when absent.
                String authorIcon = post.has("author_icon") ? post.getString("author_icon") : "";

                String cleaned = HtmlUtils.stripHtml(content);
                // Example: a 25-character cleaned text keeps its first 20 characters plus "...",
                // 23 in all.
                String preview = truncate(cleaned, 20);

                StringBundle item = new StringBundle(id, title, preview, author, category, tap, time, authorIcon);
                postItems.add(item);
            }
            // parsePosts is called on the UI thread, so runOnUiThread runs refreshPosts at once.
            runOnUiThread(this::refreshPosts);
        } catch (Exception e) {
            refreshPosts();
        }
    }

    /**
     * Returns null for null, the value itself when it fits, otherwise the first length characters
     * plus "..."; "abcdef" with length 4 gives "abcd...".
     */
    public static String truncate(String value, int length) {
        if (value == null) return null;
        if (value.length() <= length) return value;
        return value.substring(0, length) + "...";
    }

    private void schedulePostClick(View view, int position) {
        view.post(() -> onPostClick(view, position));
    }
    private void onPostClick(View view, int position) {
        animatePostOpen(view, position);
    }
    /**
     * Puts a plain view of the item's size over the item, then grows it to the screen size while
     * moving its centre to the screen centre. When that ends, PostInfoActivity starts with the
     * item's bounds, and the overlay is removed shortly after.
     */
    public final void animatePostOpen(View item, int position) {
        if (item == null) return;
        // Read before the animation, so the end listener sends the post that was tapped even if
        // the list changes meanwhile.
        StringBundle bundle = postItems.get(position);

        int[] loc = new int[2];
        item.getLocationOnScreen(loc);
        int startX = loc[0];
        int startY = loc[1];
        final int w = item.getWidth();
        final int h = item.getHeight();

        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;

        // 创建一个占位矩形，使用窗口背景颜色
        View overlay = new View(this);
        overlay.setBackgroundColor(getResources().getColor(R.color.bei_jing_color)); // 窗口背景色
        overlay.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
        );
        overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());

        // 添加到 activity 最外层
        ViewGroup root = findViewById(android.R.id.content);
        // The overlay gets the item's exact size; scaling then works around the view's default
        // centre pivot, which together with the translation lets it cover the screen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        // The margins are inside the content frame, so its own place on the screen is taken off.
        int[] rootLoc = new int[2];
        root.getLocationOnScreen(rootLoc);
        lp.leftMargin = startX - rootLoc[0];
        lp.topMargin = startY - rootLoc[1];
        root.addView(overlay, lp);

        // scaleX/scaleY 逐渐放大
        float scaleX = screenW / (float) w;
        float scaleY = screenH / (float) h;

        // The animator only produces a fraction from 0 to 1 over 200 ms; applyScaleTranslate turns
        // each fraction into scale and offset.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        // 缩放和平移参数
        // This moves the item's centre onto the screen centre. With startX 0 and w 540 on a
        // 1080-wide screen, offsetX is 540 - 270 = 270.
        float offsetX = screenW / 2f - (startX + w / 2f);
        float offsetY = screenH / 2f - (startY + h / 2f); // 精准对准屏幕中心

        anim.addUpdateListener(animator -> applyScaleTranslate(overlay, scaleX, scaleY, offsetX, offsetY, animator));

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The item is hidden so only the overlay seems to grow out of its place.
                item.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The extras carry the post id, the author icon and the item's screen position and
                // size.
                Intent i = new Intent(HOMESTATS.this, PostInfoActivity.class);
                i.putExtra("postId", bundle.getId());
                i.putExtra("postIcon", bundle.getAuthorIcon());
                i.putExtra("ITEM_WIDTH", w);
                i.putExtra("ITEM_HEIGHT", h);
                i.putExtra("ITEM_X", startX);
                i.putExtra("ITEM_Y", startY);

                startActivity(i);

                // Turning off the window transition makes the new activity appear straight over
                // the full-screen overlay.
                overridePendingTransition(0, 0);

                // After 100 ms the overlay is removed and the item shown again, so the list looks
                // unchanged when the user comes back.
                new Handler(Looper.getMainLooper())
                        .postDelayed(() -> restoreView(overlay, item), 100);
            }

            // Removes the view only while it still has a parent, so calling this again just makes
            // the item visible.
            public static void restoreView(View view, View item) {
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                item.setVisibility(View.VISIBLE);
            }
        });

        anim.start();
    }

    /**
     * Interpolates linearly from identity to the full transform: with sx 2, a fraction of 0.5
     * gives scale 1.5 and half of tx.
     */
    public static void applyScaleTranslate(View view, float sx, float sy, float tx, float ty, ValueAnimator animator) {
        float v = (float) animator.getAnimatedValue();
        view.setScaleX(1 + (sx - 1) * v);
        view.setScaleY(1 + (sy - 1) * v);
        view.setTranslationX(tx * v);
        view.setTranslationY(ty * v);
    }

    private void refreshPosts() {
        postAdapter.notifyDataSetChanged();
    }

    // ---- 菜单相关逻辑 ----
    private void onMenuClick(View v) {
        toggleMenu();
    }

    /**
     * menu_item_1 maps to noOp, so tapping it only closes the menu.
     */
    public final void initMenuActions() {
        menuActions.put(R.id.menu_item_1, HOMESTATS::noOp);
        menuActions.put(R.id.menu_item_2, this::openHome);
        menuActions.put(R.id.menu_item_3, this::openProfile);
        menuActions.put(R.id.menu_item_4, this::openPosts);
        menuActions.put(R.id.menu_item_5, this::openSettings);
    }

    public static void noOp() { }
    private void openHome() { startActivity(new Intent(this, HomeActivity.class)); }
    private void openProfile() {
        startActivity(new Intent(this, profile.class));
    }
    private void openPosts() { startActivity(new Intent(this, PostList.class)); }
    private void openSettings() {
        startActivity(new Intent(this, settings.class));
    }

    public final void setupMenuItems(View menu) {
        for (Map.Entry<Integer, Runnable> entry : menuActions.entrySet()) {
            View item = menu.findViewById(entry.getKey());
            if (item != null) {
                // runMenuAction runs the action first and then calls toggleMenu, so an activity
                // started by it opens while the menu collapses.
                item.setOnClickListener(view -> runMenuAction(entry, view));
            }
        }
    }

    private void runMenuAction(Map.Entry<Integer, Runnable> entry, View view) {
        entry.getValue().run();
        toggleMenu();
    }

    /**
     * Rebuilds the dots from scratch, one inactive dot per item with 4 pixel side margins; none is
     * active until the next page change.
     */
    public final void createIndicators() {
        indicatorLayout.removeAllViews();
        for (int i=0;i<adItems.size();i++){
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.indicator_inactive);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(4,0,4,0);
            dot.setLayoutParams(lp);
            indicatorLayout.addView(dot);
        }
    }

    /**
     * A position outside the dot count leaves every dot inactive.
     */
    public final void updateIndicator(int pos){
        for(int i=0;i<indicatorLayout.getChildCount();i++){
            ImageView dot = (ImageView)indicatorLayout.getChildAt(i);
            if(i==pos){
                dot.setImageResource(R.drawable.indicator_active);
            } else {
                dot.setImageResource(R.drawable.indicator_inactive);
            }
        }
    }

    /**
     * Posted at once, then each run moves to the next page and wraps, so with 3 items page 2 goes
     * to 0; it reposts itself every 4000 ms even while adItems is empty, so sliding starts once
     * items arrive.
     */
    public final void startSlider(){
        sliderTask = new Runnable() {
            @Override
            public void run() {
                if(adItems.size()>0){
                    int cur = adViewPager.getCurrentItem();
                    cur = (cur+1)%adItems.size();
                    adViewPager.setCurrentItem(cur,true);
                }
                mainHandler.postDelayed(this, sliderDelay);
            }
        };
        mainHandler.post(sliderTask);
    }

    public final void stopSlider(){
        // Removes the pending run; onDestroy calls this so the task stops posting itself after the
        // activity is gone.
        mainHandler.removeCallbacks(sliderTask);
    }

    @Override
    public void onDestroy(){
        stopSlider();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tipView.requestFocus();
    }

    public final void toggleMenu() {
        // The flag flips at once, but on closing the panel is hidden only when the collapse
        // animation ends.
        if (menuOpen) {
            // 折叠
            Animation collapseAnim = AnimationUtils.loadAnimation(this, R.anim.collapse_animation);
            animateIconSwap(menuIcon, R.drawable.menu);
            targetLayout.startAnimation(collapseAnim);

            collapseAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    targetLayout.setVisibility(View.GONE);
                }
            });
            menuOpen = false;
        } else {
            // The panel is made visible before the expand animation starts so that the animation
            // is drawn.
            targetLayout.setVisibility(View.VISIBLE);
            animateIconSwap(menuIcon, R.drawable.arrow_left);
            Animation expandAnim = AnimationUtils.loadAnimation(this, R.anim.expand_animation);
            targetLayout.startAnimation(expandAnim);
            menuOpen = true;
        }
    }

    /**
     * Spins the icon once, squeezes its width to half and back, and fades it out over 500 ms; at
     * the end it swaps in the new drawable and fades that in over 100 ms.
     */
    public void animateIconSwap(ImageView imageView, final int newDrawableRes) {
        imageView.setPivotX(0f);
        imageView.setPivotX(imageView.getWidth() / 2f);
        imageView.setPivotY(imageView.getHeight() / 2f);

        ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.5f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, scaleXAnim, alpha);
        set.setDuration(500);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageResource(newDrawableRes);
                // Alpha and scaleX are reset before the fade-in so the new icon starts invisible
                // but at full width.
                imageView.setAlpha(0f);
                imageView.setScaleX(1f);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
                fadeIn.setDuration(100);
                fadeIn.start();
            }
        });

        set.start();
    }
}
