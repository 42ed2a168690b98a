/*
 * Attaches and detaches a BadgeDrawable to an anchor view and moves badge state to and from a
 * parcelable array. attachBadgeDrawable first sizes the badge from the source view. It then draws
 * it either as the foreground of the badge's own custom parent FrameLayout or in the source view's
 * overlay. detachBadgeDrawable undoes whichever of those two paths applies. The two array helpers
 * convert between live drawables and their saved states, keeping each badge id as the key.
 */
package com.google.android.material.badge;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.FrameLayout;

import com.google.android.material.internal.ParcelableSparseArray;

/**
 * 此类用于将 BadgeDrawable 附加到目标布局和从目标布局分离。用于将徽章绑定到目标视图的帮助程序。
 */
public abstract class b {
  /**
   * Fixed at false, so the chosen path depends only on whether the badge reports a custom parent.
   */
  public static final boolean USE_COMPAT_PARENT = false;

  /**
   * 从给定的父布局中移除给定的徽章 <p>
   * 注意：如果给定的徽章为空，则不执行任何操作。
  */
  public static void detachBadgeDrawable(BadgeDrawable badgeDrawable, View anchorView) {
    if (badgeDrawable == null) {
      return;
    }
    // With the flag false, this branch runs exactly when the badge has no custom parent, matching
    // the overlay path used in attachBadgeDrawable.
    if (!USE_COMPAT_PARENT && badgeDrawable.getCustomBadgeParent() == null) {
      // 无需使用自定义父视图。
      ViewOverlay viewOverlay = anchorView.getOverlay();
      viewOverlay.remove(badgeDrawable);
    } else {
      // 使用/验证自定义父视图
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    }
  }

  /**
   * 将徽章附加到源视图。
   */
  public static void attachBadgeDrawable(
      BadgeDrawable badgeDrawable, View sourceView, FrameLayout customBadgeParent) {
    // Bounds and coordinates are set before the badge is shown, so it is never drawn at stale
    // bounds.
    setBadgeDrawableBounds(badgeDrawable, sourceView, customBadgeParent);
    if (badgeDrawable.getCustomBadgeParent() != null) {
      // 如果使用自定义父视图
      // Always re-set the foreground so the badge is drawn on top of the parent's contents.
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else {
      if (USE_COMPAT_PARENT) {
        throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      } else {
        ViewOverlay viewOverlay = sourceView.getOverlay();
        viewOverlay.add(badgeDrawable);
      }
    }
  }

  public static void setBadgeDrawableBounds(
      BadgeDrawable badgeDrawable, View sourceView, FrameLayout customBadgeParent) {
    Rect sourceRect = new Rect();
    // The drawing rect is the view's width and height shifted by its scroll offsets, which gives
    // the badge's starting bounds.
    sourceView.getDrawingRect(sourceRect);
    badgeDrawable.setBounds(sourceRect);
    badgeDrawable.updateBadgeCoordinates(sourceView, customBadgeParent);
  }

  public static void updateBadgeBounds(Rect rectToSet, float centerX, float centerY, float halfW,
      float halfH) {
    // Each edge is cast to int, which truncates toward zero: center 10.5 and half-width 3 give
    // left (int)7.5 = 7 and right (int)13.5 = 13.
    rectToSet.set(
        (int) (centerX - halfW),
        (int) (centerY - halfH),
        (int) (centerX + halfW),
        (int) (centerY + halfH));
  }

  public static SparseArray<BadgeDrawable> createBadgeDrawablesFromSavedStates(
      Context context, ParcelableSparseArray savedBadges) {
    SparseArray<BadgeDrawable> badgeDrawables = new SparseArray<>(savedBadges.size());
    for (int i = 0; i < savedBadges.size(); i++) {
      int badgeId = savedBadges.keyAt(i);
      // Each saved value is cast to BadgeState.State, and a null state yields a null drawable
      // under the same id.
      BadgeState.State savedState = (BadgeState.State) savedBadges.valueAt(i);
      badgeDrawables.put(
          badgeId, savedState != null ? BadgeDrawable.createFromSavedState(context, savedState) : null);
    }
    return badgeDrawables;
  }

  public static ParcelableSparseArray createParcelableBadgeStates(
      SparseArray<BadgeDrawable> badgeDrawables) {
    ParcelableSparseArray badgeStates = new ParcelableSparseArray();
    for (int i = 0; i < badgeDrawables.size(); i++) {
      int badgeId = badgeDrawables.keyAt(i);
      BadgeDrawable badgeDrawable = badgeDrawables.valueAt(i);
      // Null drawables are stored as null states, so the ids round-trip through
      // createBadgeDrawablesFromSavedStates.
      badgeStates.put(
          badgeId, badgeDrawable != null ? badgeDrawable.getSavedState() : null);
    }
    return badgeStates;
  }
}
