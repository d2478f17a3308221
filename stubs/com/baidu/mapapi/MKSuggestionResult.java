// Stand-in for the map SDK's MKSuggestionResult: a search result no search here produces.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
