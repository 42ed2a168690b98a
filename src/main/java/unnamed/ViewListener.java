/*
 * Declares callbacks for a view being attached, detached or clicked.
 */
package unnamed;

import android.view.View;

public interface ViewListener {

    void onViewAttached(View view);

    void onViewDetached(View view);

    void onViewClicked(View view);
}
