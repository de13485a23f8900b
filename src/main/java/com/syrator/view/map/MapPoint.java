package com.syrator.view.map;

/**
 * Position of an entity on a map tile, in unscaled image coordinates. It is stored as JSON in the
 * map_position attribute, so the field names are the JSON keys.
 */
public class MapPoint {

	private long parentTileId;
	private int x;
	private int y;

	public MapPoint(long parentTileId, int x, int y) {
		this.parentTileId = parentTileId;
		this.x = x;
		this.y = y;
	}

	public long getParentTileId() {
		return parentTileId;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
