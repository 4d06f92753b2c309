// Stand-in for MPAndroidChart's Highlight (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.highlight;

/**
 * A picked value, handed to OnChartValueSelectedListener. The app only names the type: it turns touch
 * off and registers no listener, so these charts never pick a value.
 */
public class Highlight {
}
