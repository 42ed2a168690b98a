/*
 * Handles the HTTP reply for recommended apps. A successful body is parsed as a JSON array, each
 * object becomes a SettingsBuilder appended to the home fragment's list, and UI work is posted to
 * the activity's UI thread. The adapter and click listener are wired there, so the listener reads
 * the same list the adapter displays.
 */
package unnamed;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendResponseCallback implements OkHttpUtils.ResponseCallback {

    public final HomeFragment homeFragment;

    public RecommendResponseCallback(HomeFragment fragment) {
        super();
        this.homeFragment = fragment;
    }

    @Override
    public void onSuccess(final int statusCode, final String response) {
        try {
            // Entries are appended to the existing list rather than replacing it. If a later
            // object lacks a key, earlier entries stay added and only the parse-error toast is
            // shown.
            JSONArray jsonArray = new JSONArray(response.trim());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String appId = jsonObject.getString("app_id");
                String appname = jsonObject.getString("app_name");
                String appicon = jsonObject.getString("app_icon");
                String description = jsonObject.getString("app_description");
                String category = jsonObject.getString("app_category");
                String name_with_hash = jsonObject.getString("app_name_with_hash");
                this.homeFragment.recommendList.add(new SettingsBuilder()
                        .setId(appId).setName(appname).setIcon(appicon)
                        .setDescription(description).setCategory(category).setHash(name_with_hash));
                homeFragment.getActivity().runOnUiThread(this::initRecyclerView);
            }
        } catch (JSONException e) {
            homeFragment.getActivity().runOnUiThread(this::showParseError);
        }
    }

    @Override
    public void onFailure(final int statusCode, final String response) {
        // The status code and body are ignored, so every failure shows the same toast.
        homeFragment.getActivity().runOnUiThread(this::showLoadError);
    }

    private void initRecyclerView() {
        this.homeFragment.appListAdapter =
                new AppListAdapter(this.homeFragment.getActivity(), this.homeFragment.recommendList);
        this.homeFragment.topRecyclerView.setAdapter(this.homeFragment.appListAdapter);
        // The listener gets this callback so it can reach the fragment's list and activity.
        this.homeFragment.appListAdapter.setOnItemClickListener(new RecommendItemClickListener(this));
    }

    private void showLoadError() {
        Toast.makeText(homeFragment.getActivity(), "加载推荐应用失败", Toast.LENGTH_SHORT).show();
    }

    private void showParseError() {
        Toast.makeText(homeFragment.getActivity(), "解析推荐应用失败", Toast.LENGTH_SHORT).show();
    }

}
