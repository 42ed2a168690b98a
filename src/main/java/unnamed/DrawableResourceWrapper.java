/*
 * Lets a wrapped transformation run on drawables: transform converts the incoming drawable into a
 * DrawableResource through Glide's bitmap pool, hands it to the wrapped transform, then converts
 * the outcome back through the context's resources. Equality, hash code and disk cache key all
 * delegate to the wrapped object, so the failure flag plays no part in cache identity.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;

public class DrawableResourceWrapper implements Resource {
    public final Resource wrapped;
    /**
     * If true, a drawable that cannot be converted raises IllegalArgumentException; if false, the
     * input resource is returned untouched.
     */
    public final boolean throwOnFailure;

    public DrawableResourceWrapper(Resource resource, boolean throwOnFailure) {
        this.wrapped = resource;
        this.throwOnFailure = throwOnFailure;
    }

    @Override
    public boolean equals(Object obj) {

        if(obj instanceof DrawableResourceWrapper) {

            DrawableResourceWrapper other = (DrawableResourceWrapper)obj;

            return this.wrapped.equals(other.wrapped);

        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {

        return this.wrapped.hashCode();
    }

    @Override
    public DrawableResource transform(Context context, DrawableResource resource, int width, int height) {

        BitmapPool pool = Glide.get(context).getBitmapPool();

        Drawable drawable = (Drawable)resource.get();

        // A null result means the drawable could not be converted at this width and height.
        DrawableResource drawableResource = DrawableConverter.convert(pool, drawable, width, height);
        if(drawableResource == null) {

            if(this.throwOnFailure) {

                throw new IllegalArgumentException("Unable to convert " + drawable + " to a Bitmap");
            } else {
                return resource;
            }

        } else {

            DrawableResource result = this.wrapped.transform(context, drawableResource, width, height);

            // Unchanged by the wrapped transformation: release it and keep the original
            if(result.equals(drawableResource)) {
                result.recycle();
                return resource;
            }
            // Only a changed result is converted back for the caller.
            return this.convert(context, result);

        }
    }


    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        this.wrapped.updateDiskCacheKey(digest);
    }

    /**
     * Returns this wrapper itself, not the wrapped resource.
     */
    public Resource unwrap() {
        return this;
    }

    public final DrawableResource convert(Context context, DrawableResource resource) {

        return ResourceConverter.convert(context.getResources(), resource);
    }
}
