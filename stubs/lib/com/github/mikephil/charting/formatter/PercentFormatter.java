// Stand-in for MPAndroidChart's PercentFormatter (no registry here serves the library); written from this app's calls.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Shows a value that already is a percentage with one decimal and a percent sign, e.g. "25.0 %". */
public class PercentFormatter {

    public String getFormattedValue(float value) {
        // There is no thousands grouping here, so 1234.5 gives "1234.5 %", while the library's
        // pattern writes "1,234.5 %".
        return String.format(Locale.US, "%.1f %%", value);
    }
}
