// Stand-in for Baidu search's PoiAddrInfo: an address answer of a place search.
package com.baidu.mapapi.search.poi;

public class PoiAddrInfo {
    public String name;
    public String address;
}
