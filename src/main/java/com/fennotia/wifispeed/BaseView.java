package com.fennotia.wifispeed;

/**
 * Base View
 */
public interface BaseView {
}
