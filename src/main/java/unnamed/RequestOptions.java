/*
 * Holds the final references a request works with: URL, clock, scheduler, cache, serializer,
 * bounds provider and listener, assembled through the nested Builder. Callers set optional parts
 * on the Builder (the clock through setClock, the others through its public fields), then call
 * build with the URL and listener. Build fills each missing optional part with a default and
 * copies every builder field into this class.
 */
package unnamed;

public class RequestOptions {

    public final HttpUrl httpUrl;
    public final Clock clock;
    public final Scheduler scheduler;
    public final Cache cache;
    public final Serializer serializer;
    public final BoundsProvider boundsProvider;
    public final Listener listener;

    public Clock getClock() {
        return clock;
    }

    public Serializer getSerializer() {
        return serializer;
    }

    public BoundsProvider getBoundsProvider() {
        return boundsProvider;
    }

    public Cache getCache() {
        return cache;
    }

    public Listener getListener() {
        return listener;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public HttpUrl getHttpUrl() {
        return httpUrl;
    }

    /**
     * Copies the builder's fields unchanged, so a null left in the builder stays null here; build
     * fills defaults before calling this.
     */
    public RequestOptions(Builder builder) {
        this.httpUrl = builder.httpUrl;
        this.clock = builder.clock;
        this.scheduler = builder.scheduler;
        this.cache = builder.cache;
        this.serializer = builder.serializer;
        this.boundsProvider = builder.boundsProvider;
        this.listener = builder.listener;
    }

    public static class Builder {
        public HttpUrl httpUrl;
        public Clock clock;
        public Scheduler scheduler;
        public Cache cache;
        public Serializer serializer;
        public BoundsProvider boundsProvider;
        public Listener listener;


        public Builder setClock(Clock clock) {
            this.clock = clock;
            return this;
        }

        /**
         * Defaults are written into the builder's own fields, so a builder reused after build
         * keeps them; httpUrl and listener are stored without a null check.
         */
        public RequestOptions build(HttpUrl httpUrl, Listener listener) {
            this.httpUrl = httpUrl;
            this.listener = listener;
            if (clock == null) {
                clock = Clock.systemClock();
            }
            if (scheduler == null) {
                scheduler = new DefaultScheduler();
            }
            if (cache == null) {
                cache = new DefaultCache();
            }
            if (serializer == null) {
                serializer = Serializer.defaultSerializer();
            }
            if (boundsProvider == null) {
                boundsProvider = new DefaultExecutor();
            }
            return new RequestOptions(this);
        }
    }


}
