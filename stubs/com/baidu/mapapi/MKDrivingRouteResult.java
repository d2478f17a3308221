// Stand-in for the map SDK's MKDrivingRouteResult: a search result no search here produces.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
