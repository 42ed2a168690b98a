package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public abstract class ViewDimensionsKt {
   public static final float dp(View $this$dp, int value) {
      ParameterChecks.checkNotNullParameter($this$dp, "$this$dp");
      Resources resources = $this$dp.getResources();
      ParameterChecks.checkNotNullExpressionValue(resources, "resources");
      // A value of 8 gives 16 pixels at density 2.
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
   }
}
