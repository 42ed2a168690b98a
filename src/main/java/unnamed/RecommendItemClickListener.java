/*
 * Opens an app's detail screen when a recommended entry is tapped. It copies the tapped entry's
 * fields into an Intent and starts the detail activity from the fragment.
 */
package unnamed;

import android.content.Intent;

import com.ixmelia.watchgeek.LoginActivity;
import com.ixmelia.watchgeek.applicationStore.details;

public class RecommendItemClickListener implements AppListAdapter.OnItemClickListener {

    public final RecommendResponseCallback callback;

    public RecommendItemClickListener(RecommendResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the same list the adapter was built from, so the cast holds only
        // while that list holds SettingsBuilder entries.
        SettingsBuilder app = (SettingsBuilder) this.callback.homeFragment.recommendList.get(position);

        Intent intent = new Intent(this.callback.homeFragment.getActivity(), details.class);
        intent.putExtra("appname", app.getName());
        intent.putExtra("appdescription", app.getDescription());
        intent.putExtra("icon", app.getIcon());
        intent.putExtra("size", "");
        intent.putExtra("hash", app.getHash());

        String username = LoginActivity.getUsername();
        String token = LoginActivity.getToken();
        // Credentials are attached only when both are present; if either is missing, the detail
        // screen gets neither.
        if (username != null && token != null) {
            intent.putExtra("user", username);
            intent.putExtra("token", token);
        }

        callback.homeFragment.startActivity(intent);
    }
}
