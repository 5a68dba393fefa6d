// Stand-in for the Baidu map SDK (com.baidu.mapapi): something kept on the map.
package com.baidu.mapapi.map;

public class Overlay {
}
