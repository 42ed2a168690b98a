/*
 * Shows a paged list of posts fetched as JSON with OkHttp in a linear or grid RecyclerView, and
 * opens a post with a zoom animation. onViewCreated sets up the views and sends the first-page
 * request. The load button calls loadPosts for each following page. Both paths pass the body to
 * parsePosts, which builds StringBundle rows on the network thread and appends them to postList on
 * the UI thread. The loading flag and the page counter are shared by the button, loadPosts and
 * parsePosts. A tapped row is covered by a plain coloured view that grows to fill the screen
 * before PostInfoActivity starts.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmelia.watchgeek.Post.PostInfoActivity;
import com.ixmelia.watchgeek.Post.PostAdapter;
import com.ixmelia.watchgeek.R;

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

public class PostListFragment extends Fragment {
    public RecyclerView postRecyclerView;
    /**
     * Starts at 1, which the request in onViewCreated uses; loadPosts increments before it
     * requests, so the first button press asks for page 2.
     */
    public int page = 1;
    public PostAdapter postAdapter;
    /**
     * Raw list of StringBundle rows, shared by reference with PostAdapter; it is only changed on
     * the UI thread, each time followed by notifyDataSetChanged.
     */
    public ArrayList postList;
    /**
     * Page size, sent as the limit value in both requests.
     */
    public int limit = 10;
    /**
     * True while a loadPosts request is in flight, and left true once a page comes back empty; the
     * first-page request in onViewCreated never sets it.
     */
    public boolean loading = false;
    public ProgressBar loadingProgress;
    public Map<String, Object> requestParams = new HashMap<>();
    /**
     * First visible adapter position. It is updated on every scroll, saved across recreation, and
     * reapplied by updateList after each batch of rows.
     */
    public int lastScrollPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post, container, false);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onViewCreated.
        outState.putInt("lastScrollPosition", lastScrollPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            lastScrollPosition = savedInstanceState.getInt("lastScrollPosition", 0);
        }
        loadingProgress = view.findViewById(R.id.loading_progress);
        loadingProgress.setVisibility(View.VISIBLE);

        TextView marqueeTextView = view.findViewById(R.id.post_marquee_text_view);
        postRecyclerView = view.findViewById(R.id.post_list);

        // 设置布局管理器：根据设置判断是否为网格视图
        int gridCount = FileUtils.getInt(getActivity(), "loadSliderCommunity");
        // A stored "loadSliderCommunity" value of -1 gives one post per row; any other value is
        // used as the grid's column count.
        if (gridCount == -1) {
            // 不启用网格，使用线性布局（一行一个）
            postRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            // 启用网格，按设置的列数排列
            postRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), gridCount));
        }

        // 初始化数据和适配器
        postList = new ArrayList<>();
        postAdapter = new PostAdapter(postList);
        postRecyclerView.setAdapter(postAdapter);

        // 添加滚动监听器以跟踪滚动位置
        postRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds for both layouts because GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastScrollPosition = layoutManager.findFirstVisibleItemPosition();
            }
        });

        Button loadingButton = view.findViewById(R.id.loadingAppList);
        loadingButton.setOnClickListener(this::onLoadClick);

        // The limit number is appended straight after the resolved string, then the page. noCache
        // and noStore make this request go to the network and keep its response out of the HTTP
        // cache.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(UrlHelper.resolve(UrlHelper.readEntry(getActivity(), "0x8")) + limit + "&page=" + page)
                .cacheControl(new CacheControl.Builder().noCache().noStore().build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingProgress.post(() -> showLoadError("请求失败：" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body and closes it, so only the error branch has to
                    // close the response itself.
                    String jsonData = response.body().string().trim();
                    parsePosts(jsonData);
                } else {
                    response.close();
                    // A non-success status goes through onFailure, so it shows the same toast,
                    // carrying the status code.
                    onFailure(call, new IOException("服务器返回错误：" + response.code()));
                }
            }
        });

        // 设置 Item 点击监听器
        postAdapter.setOnItemClickListener((itemView, position) -> {
            // Posting defers the click to a later pass of the UI message loop rather than running
            // it inside the adapter's click handling.
            itemView.post(() -> {
                onItemClicked(itemView, position);
            });
        });

        // 加载语录到跑马灯
        RemoteQuoteLoader.fetch(new RemoteQuoteLoader.QuoteCallback() {
            @Override
            public void onQuote(String quote) {
                marqueeTextView.setText(quote);
                // A marquee TextView only scrolls while it has focus or selection, so focus is
                // requested once the new text is set.
                marqueeTextView.post(marqueeTextView::requestFocus);
            }
        });
    }

    /**
     * Returns null for null, and cuts only when the text is longer than length: ("Hello world", 5)
     * gives "Hello...", which is length plus three characters.
     */
    public static String truncate(String str, int length) {
        if (str == null) return null;
        return str.length() > length ? str.substring(0, length) + "..." : str;
    }

    public final void loadPosts() {
        // Only one page load may be in flight. The flag is cleared in both callbacks, and a failed
        // load gives its page number back.
        if (loading) return;
        loading = true;
        // The page is raised before the request, so the URL already carries the next page number.
        page++;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://auth.forum-api.example/API/bbs/all_posts.php?limit=" + limit + "&page=" + page)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                page--;
                loading = false;
                loadingProgress.post(() -> showLoadError("请求失败：" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String jsonData = response.body().string()
                            .trim();
                    loading = false;
                    parsePosts(jsonData);
                } else {
                    response.close();
                    onFailure(call, new IOException("服务器返回错误：" + response.code()));
                }
            }
        });
    }

    public final void parsePosts(String jsonData) {
        ArrayList loaded = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // A missing "posts" key throws here and reaches the catch with nothing loaded, which
            // still hides the spinner.
            JSONArray postsArray = jsonObject.getJSONArray("posts");

            // An empty page sets loading to true so later loadPosts calls return at once. loadPosts
            // clears loading before it parses, so this sticks whichever request found the end.
            if (postsArray.length() == 0) {
                loading = true;
                loadingProgress.post(() -> loadingProgress.setVisibility(View.GONE));
                return;
            }

            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject postObject = postsArray.getJSONObject(i);
                // getString throws on a missing key, so one malformed post ends the loop; the
                // catch still shows the rows built before it.
                String id = postObject.getString("id");
                String title = postObject.getString("title");
                String content = postObject.getString("content");

                String category = postObject.getString("category");
                String tap = postObject.getString("tap");
                String author = postObject.getString("author");
                // 提取作者头像字段
                String authorIcon = postObject.has("author_icon") ? postObject.getString("author_icon") : "";

                String createdAt = postObject.getString("created_at");

                // Markup is stripped before truncating, so the 20-character limit counts the text
                // left after stripping.
                content = HtmlUtils.stripHtml(content);
                content = truncate(content, 20);

                // The title is cut to 10 characters here, while the content was cut to 20 above.
                StringBundle post = new StringBundle(id, truncate(title, 10), content,
                        author, category, tap, createdAt, authorIcon);
                loaded.add(post);
            }
            // OkHttp runs callbacks on a background thread, so the adapter's list, its refresh and
            // the progress bar change are moved to the UI thread.
            getActivity().runOnUiThread(() -> {
                postList.addAll(loaded);
                updateList();
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Posts read before the error are still shown, and the spinner is hidden.
            loadingProgress.post(() -> {
                postList.addAll(loaded);
                updateList();
            });
        }
    }

    private void onLoadClick(View view) {
        // A load in flight or the end of the list: nothing to wait for.
        if (loading) return;
        // The spinner is hidden again by updateList, by showLoadError, or by the empty-page branch
        // in parsePosts.
        loadingProgress.setVisibility(View.VISIBLE);
        loadPosts();
    }

    private void showLoadError(String message) {
        loadingProgress.setVisibility(View.GONE);
        // Both network callbacks reach this method through post, so the view and the toast are
        // touched on the UI thread.
        Toast.makeText(loadingProgress.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void onItemClicked(View itemView, int position) {
        animateAndOpenPost(itemView, position);
    }

    private void updateList() {
        postAdapter.notifyDataSetChanged();
        loadingProgress.setVisibility(View.GONE);
        // This runs after every appended page, not only the first, so the list is scrolled to the
        // first visible item that was last recorded.
        if (lastScrollPosition > 0) {
            postRecyclerView.scrollToPosition(lastScrollPosition);
        }
    }

    public final void animateAndOpenPost(View itemView, int position) {
        // Returns when the fragment has no host, since resources, the activity and its content
        // frame are all needed below.
        if (getContext() == null) return;

        // position indexes postList directly, so it must match the adapter's position for the same
        // row.
        StringBundle post = (StringBundle) postList.get(position);
        final int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int itemX = location[0];
        int itemY = location[1];
        int itemWidth = itemView.getWidth();
        int itemHeight = itemView.getHeight();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        final View snapshotView = new View(getActivity());
        // The overlay is a plain coloured view the size of the row, not an image of it. Measure
        // and layout give it that size before it is added to the frame.
        snapshotView.setBackgroundColor(getResources().getColor(R.color.bei_jing_color));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY);
        snapshotView.measure(widthSpec, heightSpec);
        snapshotView.layout(0, 0, snapshotView.getMeasuredWidth(), snapshotView.getMeasuredHeight());

        FrameLayout rootLayout = getActivity().findViewById(android.R.id.content);
        // The margins are inside the content frame, so its own place on the screen is taken off.
        final int[] rootLocation = new int[2];
        rootLayout.getLocationOnScreen(rootLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        params.leftMargin = itemX - rootLocation[0];
        params.topMargin = itemY - rootLocation[1];
        rootLayout.addView(snapshotView, params);

        // Each scale takes the overlay to full screen size, and each translation moves its centre
        // to the screen centre. For a 540x200 row at (0, 400) on a 1080x2280 screen: scale 2.0 and
        // 11.4, translateX 540 - 270 = 270, translateY 1140 - 500 = 640.
        float scaleXFactor = (float) screenWidth / itemWidth;
        float scaleYFactor = (float) screenHeight / itemHeight;
        float translateX = (screenWidth / 2.0f) - (itemX + itemWidth / 2.0f);
        float translateY = (screenHeight / 2.0f) - (itemY + itemHeight / 2.0f);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(animation -> {
            applyAnimationFrame(snapshotView, scaleXFactor, scaleYFactor, translateX, translateY, animation);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The real row is hidden so that only the growing overlay is seen in its place.
                itemView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The user may have left the screen during the animation: no host to start from.
                if (getContext() == null) return;
                Intent intent = new Intent(getContext(), PostInfoActivity.class);
                // The row's id, icon and on-screen geometry go to PostInfoActivity as extras.
                intent.putExtra("postId", post.getId());
                intent.putExtra("postIcon", post.getAuthorIcon());
                intent.putExtra("ITEM_WIDTH", itemWidth);
                intent.putExtra("ITEM_HEIGHT", itemHeight);
                intent.putExtra("ITEM_X", itemX);
                intent.putExtra("ITEM_Y", itemY);
                startActivity(intent);

                // Passing 0 for both animations turns off the activity transition, so the new
                // screen appears straight after the zoom.
                getActivity().overridePendingTransition(0, 0);
                // The overlay stays for 100 ms after the new activity is started. It is then
                // removed and the row is shown again.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    removeSnapshotAndShow(snapshotView, itemView);
                }, 100);
            }
        });

        animator.start();
    }

    public static void applyAnimationFrame(View snapshotView, float scaleXFactor, float scaleYFactor,
                                           float translateX, float translateY, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Scale runs from 1 to the full factor as value goes from 0 to 1: with factor 2.0, value
        // 0.5 gives 1.5. Translation grows the same way, 270 becoming 135.
        float currentScaleX = 1f + (scaleXFactor - 1f) * value;
        float currentScaleY = 1f + (scaleYFactor - 1f) * value;

        snapshotView.setScaleX(currentScaleX);
        snapshotView.setScaleY(currentScaleY);
        snapshotView.setTranslationX(translateX * value);
        snapshotView.setTranslationY(translateY * value);
    }

    private static void removeSnapshotAndShow(View snapshotView, View itemView) {
        // The parent check lets the method run even when the overlay has already been detached.
        if (snapshotView.getParent() != null) {
            ((ViewGroup) snapshotView.getParent()).removeView(snapshotView);
        }
        itemView.setVisibility(View.VISIBLE);
    }
}
