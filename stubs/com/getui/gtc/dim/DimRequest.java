/*
 * Stand-in for the Getui GTC DimRequest (outside code, not served by any registry):
 * the key of a device value and how its cached value may be used.
 */
package com.getui.gtc.dim;

public class DimRequest {
    final String key;
    final boolean useExpiredCacheForReserve;
    final long storageCacheValidTime;

    private DimRequest(Builder builder) {
        key = builder.key;
        useExpiredCacheForReserve = builder.useExpiredCacheForReserve;
        storageCacheValidTime = builder.storageCacheValidTime;
    }

    public static class Builder {
        private String key;
        private boolean useExpiredCacheForReserve;
        private long storageCacheValidTime = 5 * 60 * 1000L;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder useExpiredCacheForReserve(boolean use) {
            this.useExpiredCacheForReserve = use;
            return this;
        }

        /**
         * How long a cached value stays valid, in milliseconds; 0 always reads anew.
         */
        public Builder storageCacheValidTime(long millis) {
            this.storageCacheValidTime = millis;
            return this;
        }

        public DimRequest build() {
            return new DimRequest(this);
        }
    }
}
