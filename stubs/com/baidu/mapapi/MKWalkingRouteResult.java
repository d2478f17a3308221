// Stand-in for the map SDK's MKWalkingRouteResult: a search result no search here produces.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
