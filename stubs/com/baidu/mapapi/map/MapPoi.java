// Stand-in for the Baidu map SDK (com.baidu.mapapi): a map point of interest; the stand-in has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
