/*
 * Orders RouterInfo objects by mStrength, lowest value first.
 */
package com.fennotia.wifispeed.devicescan;

import java.util.Comparator;

public class RouterComparator  implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		// Arguments that are not RouterInfo throw ClassCastException; strengths -70 and -50 yield
		// -1, so -70 sorts first.
		return compare(((RouterInfo)o1).mStrength, ((RouterInfo)o2).mStrength);
	}

	private int compare(Integer o1, Integer o2) {
		int val1 = o1;
		int val2 = o2;
		return val1 < val2 ? -1 : ((val1 == val2) ? 0 : 1);
	}
}
