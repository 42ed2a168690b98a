/*
 * Animates a set of bitmaps falling across a FrameLayout and draws them either under or over its
 * children without taking touch events from them. initFalling checks its arguments, turns the
 * drawable into a bitmap, and waits for a one-shot pre-draw callback so the real view size is
 * known. It then calls initFallObjects, which pre-scales one bitmap per item and sets up items
 * taken from the pool. On each dispatchDraw, drawFallObjects advances every item one step and
 * draws it, then posts invalidateRunnable 10 ms later, so drawing keeps the animation going.
 * Detaching from the window removes that pending runnable and clears all lists.
 */
package com.ixmelia.watchgeek.FSY.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 飘落特效控件：基于对象池绘制飘落图标，可选择绘制在子View之上或之下，不拦截触摸事件
 */
public class FallingView extends FrameLayout {
    // 全局变量
    public int viewWidth = 600;
    /**
     * Used by measureSize together with viewWidth above whenever the parent's measure spec is not
     * EXACTLY.
     */
    public int viewHeight = 1000;
    /**
     * Written by initFalling and read by dispatchDraw: when true the children are drawn first and
     * the items are painted over them.
     */
    public boolean drawOnTop = false;

    // 内部工具
    public List<FallingItem> fallingItems = new ArrayList<>();
    /**
     * Filled with POOL_SIZE fresh items by initView and emptied from the end by getFromPool. The
     * shown code never adds items back, so once it runs out getFromPool allocates new ones.
     */
    public List<FallingItem> itemPool = new ArrayList<>();
    /**
     * Sets both the starting pool size and the upper bound on fallCount that initFalling accepts,
     * so valid counts are 1 to 60.
     */
    private final int POOL_SIZE = 60;
    /**
     * True only while dispatchDraw's body runs. It lets dispatchDraw detect re-entry and keeps
     * invalidateRunnable from requesting a redraw during a frame.
     */
    public java.util.concurrent.atomic.AtomicBoolean isDrawing = new java.util.concurrent.atomic.AtomicBoolean(false);

    /**
     * Set to null on detach; Canvas.drawBitmap accepts a null paint and then draws without the
     * antialias and filter flags set here.
     */
    public Paint paint;
    // 复用的变换矩阵对象
    public Matrix matrix = new Matrix();
    /**
     * Only preScaleBitmaps uses this one; FallingItem has its own static Random.
     */
    public Random random = new Random();
    // 刷新驱动：当前不在绘制中时触发重绘
    public Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipping the request while a draw is running stops the redraw from being queued
            // inside the frame that posted it.
            if (!isDrawing.get()) {
                postInvalidate();
            }
        }
    };

    /**
     * Both constructors call initView, so every instance starts with a full pool and a configured
     * paint.
     */
    public FallingView(Context context) {
        super(context);
        initView();
    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returning false lets every touch reach the children; the falling layer has no touch handling
     * of its own.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 返回false，不拦截任何触摸事件
        return false;
    }

    /**
     * Removing from the end of an ArrayList needs no shifting of elements, and an empty pool falls
     * back to a new item.
     */
    private FallingItem getFromPool() {
        if (!itemPool.isEmpty()) {
            return itemPool.remove(itemPool.size() - 1);
        }
        return new FallingItem();
    }

    /**
     * When re-entered, only the children are drawn, so the items are not advanced twice in one
     * frame.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // 防止重入；drawOnTop决定飘落层画在子View之上还是之下
        if (isDrawing.get()) {
            super.dispatchDraw(canvas);
            return;
        }
        isDrawing.set(true);
        try {
            if (drawOnTop) {
                super.dispatchDraw(canvas);
                drawFallObjects(canvas);
            } else {
                drawFallObjects(canvas);
                super.dispatchDraw(canvas);
            }
        } finally {
            // Clearing the flag in finally means an exception in drawing cannot leave it set;
            // otherwise invalidateRunnable would never post again and the animation would freeze.
            isDrawing.set(false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending runnable is what stops the redraw loop once the view leaves the
        // window.
        removeCallbacks(invalidateRunnable);
        // The matrix is kept (reset), so a later initFalling can draw again. The emptied pool
        // makes getFromPool allocate new items.
        fallingItems.clear();
        itemPool.clear();
        if (paint != null) {
            paint.reset();
            paint = null;
        }
        if (matrix != null) {
            matrix.reset();
        }
    }

    /**
     * super.onMeasure still measures the children, and then this view's own size is replaced by
     * measureSize's result.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(viewWidth, widthMeasureSpec);
        int height = measureSize(viewHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Example: with defaultSize 600, EXACTLY 800 gives 800, AT_MOST 800 gives 600, AT_MOST 400
     * gives 400, and UNSPECIFIED gives 600.
     */
    public final int measureSize(int defaultSize, int spec) {
        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.EXACTLY) return size;
        if (mode == MeasureSpec.AT_MOST) return Math.min(defaultSize, size);
        return defaultSize;
    }

    /**
     * Each call both moves and draws, so one frame is one motion step and the speeds are in pixels
     * per frame rather than per second. Items without a bitmap are neither moved nor counted.
     */
    public final void drawFallObjects(Canvas canvas) {
        if (fallingItems.isEmpty() || canvas == null) return;
        int drawCount = 0;// 记录实际绘制的数量
        for (FallingItem item : fallingItems) {
            if (item.bitmap == null) continue;// 跳过没有图片的对象
            item.update();
            matrix.reset();
            // The rotation pivots on the bitmap's own centre at the origin and the translation
            // comes after it. Reversing the order would make the pivot point wrong.
            matrix.postRotate(item.rotation, item.centerX, item.centerY);
            matrix.postTranslate(item.posX, item.posY);
            canvas.drawBitmap(item.bitmap, matrix, paint);
            drawCount++;
        }
        // 有绘制内容时安排下一帧刷新
        if (drawCount > 0) {
            // The loop continues only while at least one item was drawn; a list with no drawable
            // items lets it stop after this frame.
            postDelayed(invalidateRunnable, 10);
        }
    }

    // ------------------------------ 核心对外方法：initFalling（初始化入口） ------------------------------
    public void initFalling(Drawable drawable,
                            int fallSpeed,
                            int fallCount,
                            boolean enableRandomSpeed,
                            float minItemSize,
                            float maxItemSize,
                            boolean drawOnTop,
                            DriftMode driftMode,
                            float resetItemSize,
                            boolean enableRandomItemSize,
                            float shrinkRate,
                            float tiltAngle,
                            float tiltVariance,
                            boolean isSpin,
                            float spinSpeed,
                            boolean enableRandomSpin,
                            float spinScale) {
        // 核心校验：drawable为null时直接返回
        if (drawable == null) return;
        // 前置校验：密度1~60
        if (fallCount <= 0 || fallCount > POOL_SIZE) {
            // A count outside 1..60 returns before any state changes, including drawOnTop.
            return;
        }
        // 参数容错
        if (minItemSize <= 0 || maxItemSize <= 0 || minItemSize > maxItemSize) {
            // An invalid range in dp falls back to 20 to 40 dp; for example min 30 with max 10
            // becomes 20..40.
            minItemSize = 20;
            maxItemSize = 40;
        }
        // Assigned before the bitmap conversion, so a failed conversion still changes the
        // layering.
        this.drawOnTop = drawOnTop;// 赋值层级参数
        // dp转px
        float minSizePx = dpToPx(minItemSize);
        float maxSizePx = dpToPx(maxItemSize);
        Bitmap bitmap = null;
        // 提前转换Drawable为Bitmap
        bitmap = toBitmap(drawable);
        if (bitmap == null) return;
        // 捕获转换后的Bitmap（必须是final，匿名类捕获要求）
        final Bitmap finalBitmap = bitmap;
        final int finalFallCount = fallCount;
        final int finalFallSpeed = fallSpeed;
        final boolean finalEnableRandomSpeed = enableRandomSpeed;
        final float finalMinSizePx = minSizePx;
        final float finalMaxSizePx = maxSizePx;
        final DriftMode finalDriftMode = driftMode;
        final float finalResetItemSize = resetItemSize;
        final boolean finalEnableRandomItemSize = enableRandomItemSize;
        final float finalShrinkRate = shrinkRate;
        final float finalTiltAngle = tiltAngle;
        final float finalTiltVariance = tiltVariance;
        final boolean finalIsSpin = isSpin;
        final float finalSpinSpeed = spinSpeed;
        final boolean finalEnableRandomSpin = enableRandomSpin;
        final float finalSpinScale = spinScale;
        // 等View尺寸确定后，再初始化雪花+刷新
        ViewTreeObserver observer = getViewTreeObserver();
        // Each initFalling call adds its own listener, and each listener runs once before the next
        // draw, when the layout size is known.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 只执行一次
                getViewTreeObserver().removeOnPreDrawListener(this);
                int actualWidth = getWidth(); // 获取View实际宽度
                int actualHeight = getHeight(); // 获取View实际高度
                // The listener has already been removed, so a zero width or height at that moment
                // means no items are ever created for this call.
                if (actualWidth > 0 && actualHeight > 0) {
                    initFallObjects(
                            finalBitmap,
                            actualWidth,
                            actualHeight,
                            finalFallCount,
                            finalFallSpeed,
                            finalEnableRandomSpeed,
                            finalMinSizePx,
                            finalMaxSizePx,
                            finalDriftMode,
                            finalResetItemSize,
                            finalEnableRandomItemSize,
                            finalShrinkRate,
                            finalTiltAngle,
                            finalTiltVariance,
                            finalIsSpin,
                            finalSpinSpeed,
                            finalEnableRandomSpin,
                            finalSpinScale
                    );
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

    }

    // ------------------------------ 初始化雪花（业务参数）------------------------------
    public final void initFallObjects(Bitmap originalBmp,
                                 int areaWidth,
                                 int areaHeight,
                                 int fallCount,
                                 int fallSpeed,
                                 boolean enableRandomSpeed,
                                 float minItemSize,
                                 float maxItemSize,
                                 DriftMode driftMode,
                                 float resetItemSize,
                                 boolean enableRandomItemSize,
                                 float shrinkRate,
                                 float tiltAngle,
                                 float tiltVariance,
                                 boolean isSpin,
                                 float spinSpeed,
                                 boolean enableRandomSpin,
                                 float spinScale) {
        // 先清空已有
        fallingItems.clear();
        // 预缩放Bitmap，避免重复创建
        List<Bitmap> scaledBitmaps = preScaleBitmaps(originalBmp, minItemSize, maxItemSize, fallCount);
        // 从对象池取出雪花（池空时新建）
        for (int i = 0; i < fallCount; i++) {
            // Items already in fallingItems were cleared above without going back to the pool, so
            // repeated setups draw the pool down.
            FallingItem item = getFromPool();
            if (item == null) break;
            // scaledBitmaps holds exactly fallCount entries, so i % size is just i and each item
            // gets its own scaled bitmap.
            Bitmap scaledBmp = scaledBitmaps.get(i % scaledBitmaps.size());
            // The noRotation slot takes !isSpin, so passing true turns spin on.
            item.init(scaledBmp, areaWidth, areaHeight, fallSpeed, enableRandomSpeed, driftMode, resetItemSize, enableRandomItemSize, shrinkRate, tiltAngle, tiltVariance, !isSpin, spinSpeed, enableRandomSpin, spinScale);
            fallingItems.add(item);// 仅添加引用
        }
        // The first draw reaches drawFallObjects, which then keeps itself going through
        // invalidateRunnable.
        postInvalidate();// 强制刷新
    }

    // ------------------------------ 工具方法 ------------------------------
    public final void initView() {
        // The lists are emptied before initObjectPool refills the pool, so the pool starts with
        // exactly POOL_SIZE items.
        fallingItems.clear();
        itemPool.clear();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAlpha(255);
        // A software layer makes all of this view's drawing, children included, rasterize on the
        // CPU.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Lets children draw outside their own bounds within this layout.
        setClipChildren(false);
        // FrameLayout may skip drawing itself by default; clearing that flag keeps the draw pass
        // running through this view.
        setWillNotDraw(false);
        initObjectPool();
    }

    /**
     * Each bitmap gets a uniform random target size in [minPx, maxPx] for its longer side.
     * Example: 100x50 source, target 40 → scale 0.4 → 40x20; with minPx 30 the height is raised to
     * 30, giving 40x30.
     */
    public final List<Bitmap> preScaleBitmaps(Bitmap origin, float minPx, float maxPx, int count) {
        List<Bitmap> bmpList = new ArrayList<>();
        int originWidth = origin.getWidth();
        int originHeight = origin.getHeight();
        for (int i = 0; i < count; i++) {
            float targetSize = minPx + (maxPx - minPx) * random.nextFloat();
            float scale = targetSize / Math.max(originWidth, originHeight);
            int scaledWidth = (int) (originWidth * scale);
            int scaledHeight = (int) (originHeight * scale);
            // Raising each side to minPx separately can change the aspect ratio of non-square
            // sources.
            scaledWidth = Math.max(scaledWidth, (int) minPx);
            scaledHeight = Math.max(scaledHeight, (int) minPx);
            Bitmap scaledBmp = Bitmap.createScaledBitmap(origin, scaledWidth, scaledHeight, true);
            bmpList.add(scaledBmp);
        }
        return bmpList;
    }

    /**
     * A BitmapDrawable returns its own bitmap. Other drawables are rendered at their intrinsic
     * size, and a drawable that reports no intrinsic size (−1) makes createBitmap throw, so null
     * is returned.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each entry is a blank item; its fields stay at defaults until init is called.
     */
    public final void initObjectPool() {
        for (int i = 0; i < POOL_SIZE; i++) {
            itemPool.add(new FallingItem());
        }
    }

    /**
     * Converts using the current display density from the view's resources.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    // ==================== 漂移方向枚举 ====================
    public enum DriftMode {
        NONE,              // 无额外水平漂移（仅倾斜角带来的偏移）
        LEFT_TO_RIGHT,     // 从左往右漂流
        RIGHT_TO_LEFT,     // 从右往左漂流
        NATURAL            // 自然飘散（随机摆动）
    }

    // ------------------------------ 内部类：对象池FallingItem ------------------------------
    public static class FallingItem {
        /**
         * Not scaled per frame: the matrix only rotates and translates, so the size fields below
         * affect drift and spin, not the drawn size.
         */
        public Bitmap bitmap;
        public float posX, posY;      // 当前绘制位置（图标左上角）
        public float rotation;        // 当前旋转角度（0~360度）
        public float centerX, centerY;// 旋转中心（图标中心）
        /**
         * The distance moved along the tilt direction each frame, split into dx and dy in update.
         */
        public float fallSpeed;       // 飘落速度（像素/帧）
        public int baseSpeed;         // 基础速度
        public boolean randomSpeed;   // 是否启用速度随机
        public int areaWidth, areaHeight; // 绘制区域（父容器宽高）

        // 漂移相关核心字段
        public DriftMode drift;
        public float wobblePhase;     // 摆动相位（用于NATURAL模式）
        /**
         * Static, so every item in every FallingView draws from one generator.
         */
        public static final Random random = new Random(); // 全局随机数（复用）

        public float baseSize;          // 初始化/重置后的随机尺寸
        public float currentSize;       // 当前实时尺寸（根据下落进度动态缩小）
        /**
         * Clamped to 0..1 in init; 0 keeps currentSize at baseSize.
         */
        public float shrinkFactor; // 缩小系数（0=不缩小，1=完全缩小到0）

        // 飘落角度控制字段
        public float tilt;  // 最终飘落角度（基础角度+随机波动）
        public float baseTilt;  // 初始基础飘落角度
        public float tiltRange; // 单侧随机波动范围
        /**
         * Worked out once in init from tilt; respawns keep the same angle because tilt is not
         * randomized again.
         */
        public float angleRad;  // 弧度值（供update使用，初始化计算一次，避免重复计算）

        // 自转相关字段
        public boolean noRotation; // 禁用自转（true=无自转，false=启用自转）
        public float spinSpeed;    // 自转基础角速度（度/帧）
        public float spinSpeedNow; // 当前实时角速度（支持随机）
        public boolean randomSpin; // 是否启用角速度随机化
        public float spinScale;    // 全局自转幅度系数

        /**
         * 初始化/重置飘落对象
         */
        public void init(Bitmap bitmap, int areaWidth, int areaHeight,
                  int baseSpeed, boolean randomSpeed,
                  DriftMode driftMode,  // 漂移参数
                  float resetItemSize, boolean randomItemSize, float shrinkRate,
                  float tiltAngle, float tiltVariance,  // 飘落角度参数
                  boolean noRotation, float spinSpeed, boolean randomSpin, float spinScale) {

            // bitmap must be non-null, since its dimensions set the rotation centre on the next
            // lines.
            this.bitmap = bitmap;
            this.areaWidth = areaWidth;
            this.areaHeight = areaHeight;
            // For example, a speed of 0 or −3 becomes 1 pixel per frame.
            this.baseSpeed = Math.max(1, baseSpeed); // 容错，避免速度为0
            this.randomSpeed = randomSpeed;
            this.centerX = bitmap.getWidth() / 2f;
            this.centerY = bitmap.getHeight() / 2f;
            this.drift = driftMode;

            // 重置尺寸（容错0~5）
            this.resetSize = Math.max(0f, Math.min(5f, resetItemSize));
            this.randomSize = randomItemSize;
            this.shrinkFactor = Math.max(0f, Math.min(1f, shrinkRate)); // 限制0~1
            // 角度容错（基础角度-90~90，范围0~45，避免无效值）
            this.baseTilt = Math.max(-90, Math.min(90, tiltAngle));
            this.tiltRange = Math.max(0, Math.min(45, tiltVariance)); // 限制0~45，过大失真
            // 初始化生成飘落角度（基础角度+随机波动）
            randomizeTilt();
            // 提前计算弧度值，供update方法使用（避免每次更新都算Math.toRadians）
            this.angleRad = (float) Math.toRadians(this.tilt);

            this.noRotation = noRotation;
            this.spinSpeed = spinSpeed;
            this.randomSpin = randomSpin;
            this.spinScale = Math.max(0.1f, spinScale); // 系数容错
            // Must run after spinSpeed and randomSpin are assigned, because it reads both.
            updateSpinSpeed();
            this.rotation = random.nextFloat() * 360; // 初始随机角度

            // 基础速度随机（如果启用）
            fallSpeed = randomSpeed
                    ? (float) (this.baseSpeed * (0.8 + random.nextDouble() * 0.4))
                    : this.baseSpeed;

            // 尺寸随机化（仅初始化/重置时执行一次）
            float tempSize = resetItemSize;
            if (randomItemSize) {
                // For example, resetItemSize 2 gives a size between 1 and 3.
                tempSize = (float) (resetItemSize * (0.5 + random.nextDouble() * 1.0)); // 50%~150%
            }
            baseSize = tempSize;
            currentSize = baseSize;

            // 漂移相位初始化（NATURAL）
            wobblePhase = random.nextFloat() * (float)Math.PI * 2f;

            // Needs areaWidth > 0 and areaHeight >= 2, since Random.nextInt needs a positive
            // bound; the caller only proceeds for positive sizes.
            reset();
        }

        // 仅在初始化时生成随机角速度
        public final void updateSpinSpeed() {
            if (!randomSpin) {
                spinSpeedNow = spinSpeed;
            } else {
                // 随机范围50%~150%
                spinSpeedNow = (float)(spinSpeed * (0.5 + random.nextDouble() * 1.0));
            }
        }

        /**
         * 动态尺寸更新
         */
        public final void updateSize() {
            // Example: baseSize 4, shrinkFactor 0.5, posY at half height gives 4 × (1 − 0.25) = 3.
            // While posY is still negative above the top, currentSize is slightly above baseSize.
            if (shrinkFactor <= 0) {
                currentSize = baseSize;
                return;
            }
            // 垂直下落进度（0≈顶部，1≈底部）
            float yProgress = Math.min(1.0f, posY / areaHeight);
            // 尺寸缩小公式：baseSize * (1 - 进度*缩小系数)，限制最小值不为负
            currentSize = Math.max(0.0f, baseSize * (1.0f - yProgress * shrinkFactor));
        }

        /**
         * 生成飘落角度（基础角度+随机波动）
         */
        public final void randomizeTilt() {
            // 随机波动范围：[-tiltRange, tiltRange]
            float variance = (random.nextFloat() * 2f - 1f) * tiltRange;
            // 最终角度 = 基础角度 + 随机波动，限制在-90~90度，避免过倾斜
            tilt = baseTilt + variance;
            tilt = Math.max(-90, Math.min(90, tilt));
        }

        /**
         * 每帧更新位置、尺寸和自转角度
         */
        public void update() {
            // 1. 动态更新实时尺寸
            updateSize();

            // 2. 垂直下落（使用初始化时已计算好的弧度值，优化性能）
            float dx = fallSpeed * (float)Math.sin(angleRad);
            float dy = fallSpeed * (float)Math.cos(angleRad);
            posY += dy;

            // 3. 按漂移模式计算水平位移
            switch (drift) {
                case NONE:
                    // 仅有角度带来的水平偏移
                    posX += dx;
                    break;
                case LEFT_TO_RIGHT:
                    // 每帧额外向右移动当前尺寸
                    posX += dx + currentSize;
                    break;
                case RIGHT_TO_LEFT:
                    // 每帧额外向左移动当前尺寸
                    posX += dx - currentSize;
                    break;
                case NATURAL:
                    // 自然摆动叠加
                    wobblePhase += currentSize / 2f * 0.02f;
                    float wobble = (float)Math.sin(wobblePhase) * currentSize;
                    posX += dx + wobble;
                    break;
            }

            // 4. 循环判断（底部出界）
            if (posY > areaHeight + centerY) {
                reset();   // 重置当前雪花
                // Speed, size and wobble phase are randomized again, but tilt and spin speed keep
                // their values from init.
                fallSpeed = randomSpeed ? (float)(baseSpeed * (0.8 + random.nextDouble() * 0.4)) : baseSpeed;
                baseSize = randomSize ? (float) (resetSize * (0.5 + random.nextDouble() * 1.0)) : resetSize;
                currentSize = baseSize; // 重置后恢复基础尺寸
                wobblePhase = random.nextFloat() * (float)Math.PI * 2;
            } else if (posX < -centerX || posX > areaWidth + centerX) {
                // 越界重置
                posX = random.nextInt(areaWidth);
            }

            // 自转逻辑（如果禁用自转，跳过角度更新）
            if (!noRotation) {
                // Example: spinSpeedNow 2, spinScale 1, currentSize 4 gives a step of 4; NONE
                // turns 2° per frame, and NATURAL turns a random amount in [−4, 4).
                float baseSpinStep = spinSpeedNow * spinScale * (currentSize / 2f); // 基础自转量
                switch (drift) {
                    case NONE:
                        rotation += baseSpinStep * 0.5f;
                        break;
                    case LEFT_TO_RIGHT:
                        rotation += baseSpinStep * 1f;
                        break;
                    case RIGHT_TO_LEFT:
                        rotation -= baseSpinStep * 1f;
                        break;
                    case NATURAL:
                        rotation += (random.nextFloat() - 0.5f) * baseSpinStep * 2f;
                        break;
                }
                // 角度归一化（0-360）
                if (rotation >= 360) rotation -= 360;
                else if (rotation < 0) rotation += 360;
            }
        }

        /**
         * 重置当前雪花（出界后复用）
         */
        public final void reset() {
            // Spawns at a random x and up to half the area height above the top, so items spread
            // out vertically instead of entering in one row.
            posX = random.nextInt(areaWidth);
            // 从视野之外刷新雪花
            posY = -centerY - random.nextInt(areaHeight / 2);
        }

        // 初始化时缓存resetSize（基础尺寸，非当前尺寸）
        public float resetSize;
        public boolean randomSize;
    }
}
