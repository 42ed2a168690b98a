/*
 * Converts a density-independent value to pixels using the view's display metrics, after checking
 * that the view and its resources are non-null.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public abstract class ViewDimensionsKt {
   /**
    * The result is an unrounded float.
    */
   public static final float dp(View view, int value) {
      ParameterChecks.checkNotNullParameter(view, "view");
      Resources resources = view.getResources();
      ParameterChecks.checkNotNullExpressionValue(resources, "resources");
      // A value of 8 gives 16 pixels at density 2.
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
   }
}
