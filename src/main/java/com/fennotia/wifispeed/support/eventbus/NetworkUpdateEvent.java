package com.fennotia.wifispeed.support.eventbus;

/**
 * Home finished its check: the network tab shows its loading and new-items mark.
 */
public class NetworkUpdateEvent {
}
