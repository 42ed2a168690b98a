/*
 * Builds the home screen: a post list shown as one column or a grid depending on a stored setting,
 * a ViewPager2 slider with one dot per page that advances every 4 seconds, a bulletin text, and a
 * horizontal top list. onViewCreated wires the views, then starts the tip loads, the auto-scroll
 * loop, the recommendation request and the post request. The post request's OkHttp callback parses
 * the JSON into StringBundle objects, and the fragment swaps them into the adapter's list on the
 * UI thread. sliderItems is shared by the slider adapter, the indicator row and the scroll
 * runnable, so each added item is followed by an adapter refresh and a rebuild of the dots.
 * Tapping a post grows a coloured overlay from the item to the full screen over 200 ms, then opens
 * PostInfoActivity with the post's id, icon and starting bounds.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.ixmelia.watchgeek.Post.PostAdapter;
import com.ixmelia.watchgeek.Post.PostInfoActivity;
import com.ixmelia.watchgeek.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    // 推荐项
    public List recommendList;

    /**
     * Returns null for null input and returns the text unchanged when its length is at most
     * maxLength. Otherwise it keeps the first maxLength characters and appends "...", so a
     * 25-character text with maxLength 20 becomes 23 characters.
     */
    public static String truncate(String text,int maxLength) {
        if (text == null) return null;
        if (text.length() > maxLength) {
            return text.substring(0,maxLength) + "...";
        } else {
            return text;
        }
    }

    /**
     * The list object handed to PostAdapter, so it is changed in place (clear/addAll) rather than
     * replaced, and the adapter keeps seeing it.
     */
    public ArrayList posts;

    public RecyclerView postList;

    public PostAdapter postAdapter;

    public CircularProgressIndicator loadingIndicator;

    public ViewPager2 adViewPager;

    public AdSliderAdapter adSliderAdapter;

    public LinearLayout indicatorLayout;

    /**
     * Tip strings from the info loads; index i is both slider page i and the i-th indicator dot.
     */
    public List sliderItems = new ArrayList();

    /**
     * Runs sliderRunnable on the thread that created the fragment; its pending callbacks are
     * removed in onDestroyView.
     */
    public Handler handler = new Handler();

    public Runnable sliderRunnable;

    /**
     * Milliseconds between automatic slider advances.
     */
    public final long AUTO_SCROLL_DELAY = 4000;

    public TextView tipText;


    public RecyclerView topRecyclerView;
    public AppListAdapter appListAdapter;




    /**
     * Inflated with attachToRoot false because the fragment manager adds the view to the container
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home,container,false);
    }

    @Override
    public void onDestroyView() {
        // Removing the self-rescheduling runnable ends the loop, so it no longer touches the
        // destroyed view pager.
        super.onDestroyView();
        // 暂停自动滚动，防止内存泄漏
        handler.removeCallbacks(sliderRunnable);
    }




    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // 开始填充数据

        postList = view.findViewById(R.id.HomePostList);

        // A stored value of -1 selects a single-column list; any other value is passed as the
        // grid's span count.
        int spanCount = FileUtils.getInt(getContext(),"loadSliderHome");

        if (spanCount == -1) {
            // 单列
            postList.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            // 使用 GridLayout
            postList.setLayoutManager(new GridLayoutManager(getContext(),spanCount));
        }

        // Created before the adapter so that the adapter and the fragment share this same list.
        posts = new ArrayList<>();

        postAdapter = new PostAdapter(posts); // 传递数据源

        recommendList = new ArrayList();

        postList.setAdapter(postAdapter);


        loadingIndicator = view.findViewById(R.id.load);

        adViewPager = view.findViewById(R.id.ad_view_pager);

        // The adapter receives the sliderItems list itself, so later additions only appear after
        // notifyDataSetChanged.
        adSliderAdapter = new AdSliderAdapter(getContext(),sliderItems);

        adViewPager.setAdapter(adSliderAdapter);

        indicatorLayout = view.findViewById(R.id.indicator_layout);

        topRecyclerView = view.findViewById(R.id.topRecyclerView);

        // Builds one dot per item already in sliderItems; a new fragment instance starts with
        // none.
        rebuildIndicators();

        // Keeps the active dot in step with the selected page, whether the page changed by swipe
        // or by the auto-scroll loop.
        adViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateIndicator(position);
            }
        });

        tipText = view.findViewById(R.id.tiptip);

        // onShowTip falls back to the app_tip string resource, while onTipText shows the loaded
        // text. Each then posts a focus request so that it runs after the text change.
        TipManager.loadInfo("Bulletin", new TipManager.TipCallback() {
            @Override
            public void onShowTip() {

                tipText.setText(R.string.app_tip);

                tipText.post(() -> {
                    requestFocus();
                });

            }

            @Override
            public void onTipText(String data) {
                tipText.setText(data);
                tipText.post(() -> {
                    requestFocusWithText();
                });
            }

            private void requestFocusWithText() {
                tipText.requestFocus();
            }

            private void requestFocus() {
                tipText.requestFocus();
            }
        });


        // The top list scrolls horizontally and is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false);

        topRecyclerView.setLayoutManager(layoutManager);
        // 显示提示
        showInfoTips();

        // 开始自动循环
        startAutoScroll();

        // 推荐
        requestRecommendations();



        // The request is built on a separate thread; OkHttp's enqueue then delivers the response
        // on its own callback thread.
        new Thread(() -> {
            loadPosts();
        }).start();

        // The click is posted onto the item's queue, so the animation starts on the UI thread
        // after the current click dispatch has finished.
        postAdapter.setOnItemClickListener((itemView,position) -> {

            itemView.post(() -> {
                onPostClick(itemView,position);
            });

        });



    }

    private void onPostClick(View view,int position) {
        animateToPost(view,position);


    }

    private void loadPosts() {
        requestPosts();
    }

    /**
     * Resets recommendList, then requests star_app.php; the response is handled by
     * RecommendResponseCallback, which is given this fragment.
     */
    public final void requestRecommendations() {
        recommendList = new ArrayList();

        OkHttpUtils client = new OkHttpUtils();

        String url = UrlHelper.resolve("API/home/star_app.php");

        client.get(url,null,true,new RecommendResponseCallback(this));

    }


    /**
     * Loads three independent tips. Each delivered text becomes one slider page, in the order the
     * callbacks run.
     */
    public final void showInfoTips() {

        // 1
        TipManager.loadInfo("info1", new TipManager.TipCallback() {
            @Override
            public void onShowTip() {

            }

            @Override
            public void onTipText(String data) {

                // tip传进来了,添加item
                sliderItems.add(data);
                // Refreshes the pager before rebuilding the dots, so the dot count matches the
                // page count. The rebuild leaves every dot inactive until the next page change.
                adSliderAdapter.notifyDataSetChanged();
                rebuildIndicators();

            }
        });

        // 2

        TipManager.loadInfo("info2", new TipManager.TipCallback() {
            @Override
            public void onShowTip() {

            }

            @Override
            public void onTipText(String data) {
                // tip传进来了,添加item
                sliderItems.add(data);
                adSliderAdapter.notifyDataSetChanged();
                rebuildIndicators();
            }
        });

        // 3
        TipManager.loadInfo("info3", new TipManager.TipCallback() {
            @Override
            public void onShowTip() {

            }

            @Override
            public void onTipText(String data) {
                // tip传进来了,添加item
                sliderItems.add(data);
                adSliderAdapter.notifyDataSetChanged();
                rebuildIndicators();
            }
        });

    }
    /**
     * The endpoint comes from the entry "0x7" read by UrlHelper.readEntry and then resolved
     * through UrlHelper.resolve; a new OkHttpClient is built for each call.
     */
    public final void requestPosts() {
        OkHttpClient client = new OkHttpClient();

        String apiUrl = UrlHelper.resolve(UrlHelper.readEntry(getContext(),"0x7"));

        Request request = new Request.Builder()
                .url(apiUrl)
                .build();


        // 发送请求
        client.newCall(request).enqueue(new Callback() {
            // Runs on OkHttp's thread, so hiding the spinner and showing the toast are posted to
            // the UI thread through the indicator view.
            @Override
            public void onFailure(Call call,IOException e) {
                // 请求失败
                loadingIndicator.post(() -> {
                    loadingIndicator.setVisibility(View.GONE);
                    Toast.makeText(loadingIndicator.getContext(), "请求失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call,Response response)
                    throws IOException {
                // Only a successful response that has a body is read and parsed; the body string
                // is consumed once here.
                if (response.isSuccessful() && response.body() != null) {
                    String jsonData = response.body().string();
                    parsePosts(jsonData);
                }
            }
        });
    }
    /**
     * Every array element must have the string fields id, title, content, category, tap, author,
     * created_at and link. A missing one throws JSONException, which the catch below handles, so
     * one bad element discards the whole batch and the posts stay as they were.
     */
    public final void parsePosts(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            ArrayList loaded = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String title = jsonObject.getString("title");
                String contentFull = jsonObject.getString("content");
                String category = jsonObject.getString("category");
                String tap = jsonObject.getString("tap");
                String author = jsonObject.getString("author");
                String createdAt = jsonObject.getString("created_at");

                jsonObject.getString("link");

                // author_icon is optional and defaults to an empty string.
                String authorIcon = jsonObject.has("author_icon") ? jsonObject.getString("author_icon") : ""; // 获取作者头像，如果存在

                // The preview is the content with HTML removed, cut to 20 characters; a
                // 50-character text becomes 20 characters plus "...".
                String content = truncate(HtmlUtils.stripHtml(contentFull), 20);

                // 创建Post对象并添加到列表中
                StringBundle post = new StringBundle(id,title,content,author,category,tap,createdAt, authorIcon);
                loaded.add(post);
            }

            // Parsing runs on the OkHttp callback thread. The adapter's list, its refresh and view
            // changes are done on the UI thread.
            getActivity().runOnUiThread(() -> {
                // Clearing before adding replaces the previous batch, so a reload does not
                // duplicate posts.
                posts.clear();
                posts.addAll(loaded);
                onPostsLoaded();
            });


        } catch (Exception e) {
            e.printStackTrace();
            // Hides the spinner on the UI thread after any parse failure.
            loadingIndicator.post(() -> loadingIndicator.setVisibility(View.GONE));
        }
    }

    private void onPostsLoaded() {
        // 刷新列表并隐藏加载指示器
        postAdapter.notifyDataSetChanged();
        loadingIndicator.setVisibility(View.GONE);
    }
    /**
     * Builds the dots from scratch, all inactive. Each dot has 4 px margins on both sides, so
     * neighbouring dots sit 8 px apart.
     */
    public final void rebuildIndicators() {
        indicatorLayout.removeAllViews(); // 清空原有的指示器

        for (int i = 0; i < sliderItems.size(); i++) { // 根据轮播项数量创建指示器
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(R.drawable.indicator_inactive); // 默认未选中状态
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(4,0,4,0); // 设置指示器间距
            indicator.setLayoutParams(params);
            indicatorLayout.addView(indicator); // 将指示器添加到布局中
        }
    }

    /**
     * The first run is posted immediately and each run reschedules itself after AUTO_SCROLL_DELAY.
     * With three items and current page 2, (2 + 1) % 3 = 0 wraps back to the first page; with no
     * items the run only reschedules.
     */
    public final void startAutoScroll() {
        sliderRunnable = new Runnable() {
            @Override
            public void run() {
                if (sliderItems.size() > 0) {
                    int nextItem = (adViewPager.getCurrentItem() + 1) % sliderItems.size();
                    adViewPager.setCurrentItem(nextItem,true);
                }

                handler.postDelayed(this,AUTO_SCROLL_DELAY); // 再次延时
            }
        };

        handler.post(sliderRunnable); // 开始循环任务

        // 设置焦点属性
        adViewPager.setFocusable(true); // 设置为可聚焦
        adViewPager.setFocusableInTouchMode(true); // 可触摸时聚焦
    }

    public final void animateToPost(View itemView,int position) {

        // Returns early when the fragment is detached, because resources and the activity are
        // needed below.
        if (getContext() == null) return;

        // position must be a valid index into posts, as delivered by the adapter's click listener.
        StringBundle post = (StringBundle) posts.get(position);
        // 获取 item 在屏幕上的位置
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int itemX = location[0];
        int itemY = location[1];

        // 获取 item 的宽度和高度
        int itemWidth = itemView.getWidth();
        int itemHeight = itemView.getHeight();

        // 获取屏幕宽高
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // 创建与 item 同样大小的覆盖层
        View overlayView = new View(getActivity());
        overlayView.setBackgroundColor(getResources().getColor(R.color.bei_jing_color)); // 设置背景颜色
        // The overlay is measured and laid out at exactly the item's size before it is added.
        overlayView.measure(
                View.MeasureSpec.makeMeasureSpec(
                        itemWidth,
                        View.MeasureSpec.EXACTLY
                ),View.MeasureSpec.makeMeasureSpec(itemHeight,View.MeasureSpec.EXACTLY)
        ); // 设置预期大小
        overlayView.layout(0,0,overlayView.getMeasuredWidth(),
                overlayView.getMeasuredHeight()); // 设置位置

        // 将覆盖层添加到当前 Activity 的根 view 中
        ViewGroup rootView = getActivity().findViewById(android.R.id.content); // 获取根视图
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                itemWidth,
                itemHeight
        );
        // The overlay sits in the content FrameLayout, offset by margins to the item's on-screen
        // coordinates less the frame's own.
        int[] rootLocation = new int[2];
        rootView.getLocationOnScreen(rootLocation);
        // Converts screen coordinates into the content frame's coordinates. An item at (40, 600)
        // in a frame at (0, 80) gets margins of 40 and 520.
        params.leftMargin = itemX - rootLocation[0];
        params.topMargin = itemY - rootLocation[1];
        rootView.addView(overlayView,params);

        // 设置动画参数
        float scaleX = (float) screenWidth / itemWidth;
        float scaleY = (float) screenHeight / itemHeight;
        float translateX = screenWidth / 2f - (itemX + itemWidth / 2f);
        float translateY = screenHeight / 2f - (itemY + itemHeight / 2f);


        // 设置覆盖层的动画
        ValueAnimator overlayAnimator = ValueAnimator.ofFloat(0f,1f);
        overlayAnimator.setDuration(200); // 设置动画持续时间
        overlayAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        overlayAnimator.addUpdateListener(animation -> {
            applyAnimationFrame(overlayView,scaleX,scaleY,translateX,translateY,animation);
        });

        overlayAnimator.addListener(new AnimatorListenerAdapter() {

            // Detaches the overlay if it is still attached, then shows the original item again.
            public static void removeOverlay(View overlayView,View item) {
                if (overlayView.getParent() != null) {
                    ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                }

                item.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the real item so only the growing overlay is seen.
                itemView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The user may have left the screen during the animation: no host to start from.
                if (getContext() == null) return;

                // The extras carry the post id, the author icon and the item's starting bounds in
                // screen pixels for the next screen.
                Intent intent = new Intent(getContext(),PostInfoActivity.class);
                intent.putExtra("postId",post.getId()); // 传递文章ID
                intent.putExtra("postIcon",post.getAuthorIcon());
                // 传递起始视图的位置和大小
                intent.putExtra("ITEM_WIDTH",itemWidth);
                intent.putExtra("ITEM_HEIGHT",itemHeight);
                intent.putExtra("ITEM_X",itemX);
                intent.putExtra("ITEM_Y",itemY);

                startActivity(intent);


                // Zero animations disable the default activity transition, so the expanded overlay
                // is what the user sees during the switch.
                getActivity().overridePendingTransition(0,0);

                // 清理覆盖层
                Handler handler = new Handler(Looper.getMainLooper());
                // The overlay stays for 100 ms after the launch and is then removed on the main
                // looper, which also restores the item.
                handler.postDelayed(() -> removeOverlay(overlayView,itemView),100);
            }

        });

        // 启动动画
        overlayAnimator.start();

    }

    /**
     * Interpolates linearly from the identity transform at fraction 0 to the full scale and
     * translation at 1. At fraction 0.5 with scaleY 7.8, the height scale is 1 + 6.8 × 0.5 = 4.4.
     */
    public static void applyAnimationFrame(View overlay,float scaleX,float scaleY,float translateX,float translateY,ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        overlay.setScaleX(1f + (scaleX - 1f) * fraction);
        overlay.setScaleY(1f + (scaleY - 1f) * fraction);
        overlay.setTranslationX(translateX * fraction);
        overlay.setTranslationY(translateY * fraction);
    }

    /**
     * Marks only the dot at position as active; a position outside the dot range leaves every dot
     * inactive.
     */
    public final void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
            if (i == position) {
                indicator.setImageResource(R.drawable.indicator_active); // 选中状态
            } else {
                indicator.setImageResource(R.drawable.indicator_inactive); // 未选中状态
            }
        }
    }

}
