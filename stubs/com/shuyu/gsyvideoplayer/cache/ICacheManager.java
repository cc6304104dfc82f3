/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not the real library: the type of a
 * video cache that CacheFactory is told to use. No caches exist here.
 */
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
}
