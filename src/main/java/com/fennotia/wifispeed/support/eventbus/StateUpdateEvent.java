package com.fennotia.wifispeed.support.eventbus;

/**
 * The optimize tab was entered: Home refreshes delay and speed.
 */
public class StateUpdateEvent {
}
