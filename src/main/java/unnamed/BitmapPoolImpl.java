/*
 * Implements the pool without pooling: get always allocates a new bitmap, put recycles the one
 * handed back, and trim and clear have nothing to release.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapPoolImpl implements BitmapPool {

    @Override
    public void trimMemory(int level) {
        // Do nothing
    }

    @Override
    public void clearMemory() {
        // Do nothing
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void put(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return createBitmap(width, height, config);
    }
}
