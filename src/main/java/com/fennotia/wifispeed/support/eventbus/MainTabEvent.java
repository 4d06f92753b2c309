/*
 * Carries one int tab code from the sender to the host; it is 0 when never set.
 */
package com.fennotia.wifispeed.support.eventbus;

/**
 * Asks the main tab host to switch tab; each host reads type its own way.
 */
public class MainTabEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
