/*
 * Declares an empty class with no fields or behaviour.
 */
package com.fennotia.wifispeed.devicescan;

public class MagicPacket  {

}
