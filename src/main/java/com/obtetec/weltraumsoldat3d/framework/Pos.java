package com.obtetec.weltraumsoldat3d.framework;

/**
 * A map cell, column x and row z; equal by both, so lists of cells can be searched with contains.
 */
public final class Pos {
	/**
	 * The fields can change, so a Pos must not be changed while it is a key in a hash set or map.
	 */
	public int x, z;

	public Pos() {
	}

	public Pos(int x, int z) {
		this.x = x;
		this.z = z;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Pos)) return false;
		return ((Pos)obj).x == x && ((Pos)obj).z == z;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: cells equal by x and z get the same hash, so HashSet and HashMap
		// lookups work.
		return 31 * x + z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + z + ")";
	}
}
