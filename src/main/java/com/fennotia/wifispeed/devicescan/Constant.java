/*
 * Holds shared scan settings and message codes as compile-time constants; the MSG codes are
 * distinct ints, with STOP set apart as -1.
 */
package com.fennotia.wifispeed.devicescan;

public class Constant {
	public final static int  SCAN_COUNT = 3;
	public final static int  UPD_TIMEOUT = 500;
	
	public final static int  COUNT  	= 255;
	public final static int  NETBIOS_PORT = 137;
	
	public interface MSG
	{
		public final static int START 	= 0;
		public final static int SCAN_ONE= 1;
		public final static int SCAN_OVER= 2;
		public final static int WIFI_SCAN_RESULT= 10;	
		
		public final static int STOP	= -1;
	}
	
}
