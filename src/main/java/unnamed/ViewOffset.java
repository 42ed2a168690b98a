package unnamed;

import android.view.View;

/**
 * 一个类, 用于处理 {@link android.view.View} 偏移量的管理和应用。支持以下功能：
 * - 设置和管理顶部 (top) 和 左侧 (left) 偏移量。
 * - 记录布局时的初始位置，用于后续偏移计算。
 * - 动态更新视图的偏移位置。
 */
public class ViewOffset {
    public final View mView; // 与视图相关联的 View 对象。
    /**
     * applyOffsets passes offsetTop minus the shift already present. With layoutTop 100, getTop
     * 110 and offsetTop 30, it passes 20.
     */
    public int offsetTop; // 顶部偏移量。
    public int offsetLeft; // 左侧偏移量。
    /**
     * This stays 0 until updateLayoutOffsets runs, so applyOffsets would measure from 0.
     */
    public int layoutTop; // 视图在布局时的顶部位置。
    public int layoutLeft; // 视图在布局时的左侧位置。

    /**
     * 构造函数, 初始化视图的偏移管理。
     *
     * @param view 需要管理偏移的视图。
     */
    public ViewOffset(View view) {
        mView = view;
    }

    /**
     * 应用当前的偏移值到视图。通过调整视图的顶部和左侧位置实现偏移效果。
     */
    public void applyOffsets() {
        // 设置视图的顶部偏移
        ViewUtils.setTopOffset(mView, offsetTop - (mView.getTop() - layoutTop));
        // 设置视图的左侧偏移
        ViewUtils.setLeftOffset(mView, offsetLeft - (mView.getLeft() - layoutLeft));

    }

    /**
     * 获取视图布局时的顶部位置。
     *
     * @return 布局时的顶部位置。
     */
    public int getLayoutTop() {
        return layoutTop;
    }

    /**
     * 获取当前的顶部偏移量。
     *
     * @return 顶部偏移量。
     */
    public int getOffsetTop() {
        return offsetTop;
    }

    /**
     * Only the setters check these flags. applyOffsets still applies both axes.
     */
    public boolean horizontalEnabled = true;
    public boolean verticalEnabled = true;

    /**
     * 更新视图的布局偏移值。通过记录视图的当前顶部和左侧位置作为基准偏移。
     */
    public void updateLayoutOffsets() {
        // 记录当前视图的顶部和左侧位置
        layoutTop = mView.getTop();
        // The current position becomes the base that applyOffsets measures against.
        layoutLeft = mView.getLeft();
    }

    /**
     * 设置左侧偏移量。
     *
     * @param offsetLeft 新的左侧偏移量。
     * @return 是否偏移发生了改变。
     */
    public boolean setOffsetLeft(int offsetLeft) {
        // When disabled or unchanged, this returns false and does not reapply, even if the view
        // has moved since.
        if (horizontalEnabled && this.offsetLeft != offsetLeft) {
            this.offsetLeft = offsetLeft; // 更新左侧偏移量。
            applyOffsets(); // 应用偏移量到视图。
            return true; // 表示偏移量已更新。
        }
        return false; // 表示未发生偏移变化。
    }

    /**
     * 设置顶部偏移量。
     *
     * @param offsetTop 新的顶部偏移量。
     * @return 是否偏移发生了改变。
     */
    public boolean setOffsetTop(int offsetTop) {
        if (verticalEnabled && this.offsetTop != offsetTop) {
            this.offsetTop = offsetTop; // 更新顶部偏移量。
            applyOffsets(); // 应用偏移量到视图。
            return true; // 表示偏移量已更新。
        }
        return false; // 表示未发生偏移变化。
    }
}
