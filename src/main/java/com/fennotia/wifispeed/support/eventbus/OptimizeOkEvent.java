package com.fennotia.wifispeed.support.eventbus;

/**
 * One-tap optimize finished: Home shows its optimized state.
 */
public class OptimizeOkEvent {
}
