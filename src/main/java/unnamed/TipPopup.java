/*
 * Shows a short-lived tip in a transparent, non-focusable PopupWindow. setLayout must run first:
 * it inflates the layout, builds the window and finds the tv_message text view, after which
 * setMessage fills in the text. show plays a pop-in scale and a horizontal shake, displays the
 * window, then posts dismissAnimated after displayDuration milliseconds, which shrinks the content
 * to zero and dismisses the window when that animation ends. Calls made before setLayout do
 * nothing because each method checks for null views.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelia.watchgeek.R;

public class TipPopup {
    public PopupWindow popupWindow;
    public TextView messageView;
    public Context context;
    public View contentView;
    /**
     * Milliseconds before show triggers dismissAnimated; the default of 3000 keeps the tip up for
     * three seconds.
     */
    public int displayDuration = 3000;
    /**
     * The no-argument constructor binds to the looper of the thread that creates this TipPopup, so
     * the delayed dismiss runs on that thread.
     */
    public Handler handler = new Handler();

    public TipPopup(Context context) {
        this.context = context;
    }

    /**
     * Closes the window at once, without animation, and leaves any delayed dismissAnimated
     * callback pending.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setLayout(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        // Stays null if the layout has no tv_message view, and then setMessage does nothing.
        messageView = contentView.findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void show(View parent, int gravity, int x, int y) {
        if (popupWindow != null && contentView != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.8f, 1f);
            // Keyframes swing the view 5 pixels left and right twice before returning it to its
            // rest position.
            ObjectAnimator shakeX = ObjectAnimator.ofFloat(contentView, "translationX", 0f, -5f, 5f, -5f, 5f, 0f);
            // Runs from 1 to 1, so this last step holds the full scale rather than changing it.
            ObjectAnimator scaleBackX = ObjectAnimator.ofFloat(contentView, "scaleX", 1f, 1f);
            ObjectAnimator scaleBackY = ObjectAnimator.ofFloat(contentView, "scaleY", 1f, 1f);

            AnimatorSet showAnimatorSet = new AnimatorSet();
            showAnimatorSet.playTogether(scaleX, scaleY);

            AnimatorSet backAnimatorSet = new AnimatorSet();
            backAnimatorSet.playTogether(scaleBackX, scaleBackY);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(showAnimatorSet, shakeX, backAnimatorSet);
            // AnimatorSet applies this duration to each child, so the three sequential steps take
            // about 500 + 500 + 500 = 1500 ms in total.
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();

            popupWindow.showAtLocation(parent, gravity, x, y);
            // Each call to show posts its own delayed dismiss, so calling show twice schedules two
            // dismissAnimated runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAnimated();
                }
            }, displayDuration);
        }
    }

    public final void dismissAnimated() {
        if (popupWindow != null && contentView != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 1f, 0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleX, scaleY);
            // Scaling both axes from 1 to 0 over 300 ms collapses the content before the window
            // closes.
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Dismissing only after the shrink ends keeps the window on screen until the
                    // animation has finished.
                    popupWindow.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
        }
    }
}
