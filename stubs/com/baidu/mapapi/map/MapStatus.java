// Stand-in for the Baidu map SDK (com.baidu.mapapi): a map state, here only its zoom level.
package com.baidu.mapapi.map;

public class MapStatus {

    final float zoom;

    private MapStatus(float zoom) {
        this.zoom = zoom;
    }

    public static class Builder {

        private float zoom = BaiduMap.DEFAULT_ZOOM;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(zoom);
        }
    }
}
