/*
 * Caches lists per triple of classes, with every map read and write synchronized on the map.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MethodCache {
    // Reusable lookup key, taken out while in use so concurrent callers build their own
    public final AtomicReference keyCache = new AtomicReference<>();
    public final SyncMap cache = new SyncMap();

    public List get(Class<?> clazz, Class<?> resourceClass, Class<?> transcodeClass) {
        // Taking the key leaves null behind, so a concurrent caller allocates its own key instead
        // of refilling this one.
        MethodKey key = (MethodKey) keyCache.getAndSet(null);
        if (key == null) {
            key = new MethodKey(clazz, resourceClass, transcodeClass);
        } else {
            key.set(clazz, resourceClass, transcodeClass);
        }
        List cached;
        synchronized (cache) {
            cached = (List) cache.get(key);
        }
        // Returning the key lets the next lookup reuse it; put builds a fresh key because a stored
        // key must not be refilled.
        keyCache.set(key);
        return cached;
    }

    public void put(Class<?> clazz, Class<?> resourceClass, Class<?> transcodeClass, List<?> items) {
        synchronized (cache) {
            cache.put(new MethodKey(clazz, resourceClass, transcodeClass), items);
        }
    }
}
