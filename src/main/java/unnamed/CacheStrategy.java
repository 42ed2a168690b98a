/*
 * Five fixed cache policies are defined as anonymous constants. Each answers whether cached
 * resources or cached data may be decoded, and whether a data or resource result is cacheable
 * given its DataSource and, for resources, an alternate flag and an EncodeStrategy.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;

public abstract class CacheStrategy
{
    /**
     * The two decode flags are constant within each policy; only the two cacheable checks depend
     * on their arguments.
     */
    public abstract boolean decodesCachedResource();
    public abstract boolean decodesCachedData();

    public abstract boolean isDataCacheable(DataSource dataSource);
    public abstract boolean isResourceCacheable(boolean isFromAlternate, DataSource dataSource, EncodeStrategy encodeStrategy);

    public static final CacheStrategy ALL = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return true; }

        @Override
        public boolean decodesCachedData() { return true; }

        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            // ALL accepts data only when it came from REMOTE, so LOCAL or either disk cache
            // returns false.
            return dataSource == DataSource.REMOTE;
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, DataSource dataSource, EncodeStrategy encodeStrategy) {
            // Any source except the resource disk cache or memory cache qualifies, so results that
            // came from those two caches are rejected; isFromAlternate and encodeStrategy are
            // ignored.
            return (dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE);
        }
    };

    /**
     * NONE answers false to all four questions regardless of arguments.
     */
    public static final CacheStrategy NONE = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return false; }

        @Override
        public boolean decodesCachedData() { return false; }

        @Override
        public boolean isDataCacheable(DataSource dataSource) { return false; }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return false;
        }
    };

    public static final CacheStrategy DATA = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return false; }

        @Override
        public boolean decodesCachedData() { return true; }

        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            // DATA rejects only the data disk cache and memory cache, so REMOTE, LOCAL and
            // RESOURCE_DISK_CACHE all return true.
            return dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return false;
        }
    };

    /**
     * RESOURCE shares ALL's resource rule but accepts no data at all.
     */
    public static final CacheStrategy RESOURCE = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return true; }
        @Override
        public boolean decodesCachedData() { return false; }
        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            return false;
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, DataSource dataSource,  EncodeStrategy encodeStrategy) {
            return (dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE);
        }
    };

    public static final CacheStrategy AUTOMATIC = new CacheStrategy() {
        @Override
        public boolean decodesCachedResource() { return true; }

        @Override
        public boolean decodesCachedData() { return true; }

        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            // Same data rule as ALL: only REMOTE data is cacheable.
            return (dataSource == DataSource.REMOTE);
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternate, DataSource dataSource, EncodeStrategy encodeStrategy) {
            // Requires TRANSFORMED encoding plus either a LOCAL source or a data-disk-cache source
            // reached through an alternate; for example (true, DATA_DISK_CACHE, TRANSFORMED) gives
            // true, (false, DATA_DISK_CACHE, TRANSFORMED) gives false, and (false, LOCAL, SOURCE)
            // gives false.
            return ((isFromAlternate && dataSource == DataSource.DATA_DISK_CACHE) || dataSource == DataSource.LOCAL) && encodeStrategy == EncodeStrategy.TRANSFORMED;
        }
    };


}
