/*
 * Navigation rail item view that gives the Material NavigationBarItemView base its own layout and
 * icon margin resources and keeps its height from collapsing when the parent leaves height
 * unconstrained.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.material.R;
import com.google.android.material.navigation.NavigationBarItemView;

public final class RailItemView extends NavigationBarItemView {

     public RailItemView(Context context) {
      super(context);
     }

    @Override
    public int getItemLayoutResId() {
        return R.layout.mtrl_navigation_rail_item;
    }

     @Override
     public int getItemDefaultMarginResId() {
      return R.dimen.mtrl_navigation_rail_icon_margin;
     }

     @Override
     public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
      int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
      // The height may come in unspecified, so make sure we have at least the measured height.
      if (heightMode == View.MeasureSpec.UNSPECIFIED) {
           // For example, an UNSPECIFIED spec of size 0 after super measured 56px gives max(56, 0)
           // = 56; EXACTLY and AT_MOST specs keep super's result, and width with its state bits is
           // kept.
           availableHeight = Math.max(getMeasuredHeight(), availableHeight);
           setMeasuredDimension(getMeasuredWidthAndState(), availableHeight);
      }
     }
}
