// Stand-in for the Tencent raster map SDK's Projection, which no registry serves. The app only
// declares a field of this type, so it has no members.
package com.tencent.tencentmap.mapsdk.map;

public class Projection {
}
