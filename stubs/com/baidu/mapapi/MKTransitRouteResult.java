// Stand-in for the map SDK's MKTransitRouteResult: a search result no search here produces.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
