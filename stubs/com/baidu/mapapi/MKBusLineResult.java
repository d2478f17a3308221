// Stand-in for the map SDK's MKBusLineResult: a search result no search here produces.
package com.baidu.mapapi;

public class MKBusLineResult {
}
