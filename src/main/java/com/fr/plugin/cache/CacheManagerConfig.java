/*
 * Keeps one process-wide Caffeine cache, built with no size bound or expiry, so entries stay until
 * invalidated.
 */
package com.fr.plugin.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

/**
 * 查询结果的共享缓存
 */
public class CacheManagerConfig {
    private static final Cache<Object, Object> JDK_CACHE = Caffeine.newBuilder().build();

    public static Cache<Object, Object> getJDKCache() {
        return JDK_CACHE;
    }
}
