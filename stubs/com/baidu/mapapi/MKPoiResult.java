// Stand-in for the map SDK's MKPoiResult: a search result no search here produces.
package com.baidu.mapapi;

public class MKPoiResult {
}
