package com.ixmelia.watchgeek.FSY;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义的高度自动适应内容的 GridView 控件。
 * 当这个 GridView 控件的高度由其内容决定时，使用这个控件。
 */
public class WrapContentGridView  extends GridView {

    /**
     * 构造函数。
     *
     * @param context 应用程序上下文对象。
     */
    public WrapContentGridView(Context context) {
        super(context);
    }

    /**
     * 构造函数。
     *
     * @param context 应用程序上下文对象。
     * @param attrs   视图的 XML 属性集合。
     */
    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数。
     *
     * @param context     应用程序上下文对象。
     * @param attrs       视图的 XML 属性集合。
     * @param defStyleAttr 该视图应用主题的默认样式资源ID。
     */
    public WrapContentGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 重写测量方法。
     *
     * @param widthMeasureSpec  父视图传递的宽度测量规范。
     * @param heightMeasureSpec 父视图传递的高度测量规范。
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度测量规范保持不变，高度测量为 AT_MOST 模式，使其高度自动适应内容
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
