// Stand-in for the map SDK's MKAddrInfo: the answer of a reverse geocode.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
}
