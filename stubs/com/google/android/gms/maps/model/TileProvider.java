// Stand-in for Google Play services Maps' TileProvider: the source of an overlay's tiles. With no
// renderer no tile is ever asked for, so it declares nothing.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
