// Stand-in for MPAndroidChart's Description (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.components;

/** A chart's description text. The app sets no text and only turns it off, so there is nothing to draw. */
public class Description extends ComponentBase {
}
