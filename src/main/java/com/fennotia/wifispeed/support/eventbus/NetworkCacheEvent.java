package com.fennotia.wifispeed.support.eventbus;

/**
 * The network tab's pages may all stay loaded.
 */
public class NetworkCacheEvent {
}
