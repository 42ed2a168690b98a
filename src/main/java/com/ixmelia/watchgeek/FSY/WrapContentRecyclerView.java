/*
 * RecyclerView that grows to the full height of its items and animates item additions and
 * removals. Each constructor installs the same animator, so the view behaves the same whether it
 * is inflated from XML or built in code.
 */
package com.ixmelia.watchgeek.FSY;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentRecyclerView extends RecyclerView {

    public WrapContentRecyclerView(Context context) {
        super(context);
        initItemAnimator();
    }

    public WrapContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemAnimator();
    }

    public WrapContentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initItemAnimator();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with AT_MOST and a very large size, so every child
        // is measured and the total height is reported instead of a limited, scrolling one.
        // Integer.MAX_VALUE >> 2 keeps the size within the bits a MeasureSpec reserves for size,
        // because its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

    /**
     * 初始化RecyclerView的item动画
     */
    public final void initItemAnimator() {
        // 创建默认的item动画
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // 设置动画的持续时间
        itemAnimator.setAddDuration(500);
        // 设置动画的持续时间
        itemAnimator.setRemoveDuration(500);
        // 将创建的动画设置为RecyclerView的item动画
        setItemAnimator(itemAnimator);
    }
}
