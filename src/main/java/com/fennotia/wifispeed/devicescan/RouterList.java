/*
 * Wraps a public, initially empty, mutable list of RouterInfo entries.
 */
package com.fennotia.wifispeed.devicescan;

import java.util.ArrayList;
import java.util.List;

/** for router scan */
public class RouterList {
	
	public List<RouterInfo>  mRouterList;
	
	public RouterList()
	{
		mRouterList = new ArrayList<RouterInfo>();
	}
}
