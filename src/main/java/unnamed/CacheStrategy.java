package unnamed;

/**
 * Decides which data and decoded resources are stored or read back from caches, based on where a
 * result came from.
 */
public abstract class CacheStrategy
{
    public abstract boolean decodesCachedResource();
    public abstract boolean decodesCachedData();

    public abstract boolean isDataCacheable(Context3 context);
    public abstract boolean isResourceCacheable(boolean isFromAlternate, Context3 context, TransformKind transformKind);

    public static final CacheStrategy ALL = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return true; }

        @Override
        public boolean decodesCachedData() { return true; }

        @Override
        public boolean isDataCacheable(Context3 dataSource) {
            // Only data fetched from REMOTE is stored; local and already cached sources are not.
            return dataSource == Context3.REMOTE;
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, Context3 dataSource, TransformKind encodeStrategy) {
            // Results already read from the resource disk cache or memory cache are not stored
            // again; every other source is.
            return (dataSource != Context3.RESOURCE_DISK_CACHE && dataSource != Context3.MEMORY_CACHE);
        }
    };

    public static final CacheStrategy NONE = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return false; }

        @Override
        public boolean decodesCachedData() { return false; }

        @Override
        public boolean isDataCacheable(Context3 dataSource) { return false; }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, Context3 dataSource, TransformKind encodeStrategy) {
            return false;
        }
    };

    public static final CacheStrategy DATA = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return false; }

        @Override
        public boolean decodesCachedData() { return true; }

        @Override
        public boolean isDataCacheable(Context3 dataSource) {
            // Data from every source except the data disk cache and memory cache is stored.
            return dataSource != Context3.DATA_DISK_CACHE && dataSource != Context3.MEMORY_CACHE;
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, Context3 dataSource, TransformKind encodeStrategy) {
            return false;
        }
    };

    public static final CacheStrategy RESOURCE = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return true; }
        @Override
        public boolean decodesCachedData() { return false; }
        @Override
        public boolean isDataCacheable(Context3 dataSource) {
            return false;
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, Context3 dataSource,  TransformKind encodeStrategy) {
            return (dataSource != Context3.RESOURCE_DISK_CACHE && dataSource != Context3.MEMORY_CACHE);
        }
    };

    public static final CacheStrategy AUTOMATIC = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return true; }

        @Override
        public boolean decodesCachedData() { return true; }

        @Override
        public boolean isDataCacheable(Context3 dataSource) {
            return (dataSource == Context3.REMOTE);
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, Context3 dataSource, TransformKind ex) {
            // Only transformed results are stored as resources, and only from LOCAL, or from
            // DATA_DISK_CACHE when isFromAlternate is set.
            return ((isFromAlternate && dataSource == Context3.DATA_DISK_CACHE) || dataSource == Context3.LOCAL) && ex == TransformKind.TRANSFORMED;
        }
    };


}
