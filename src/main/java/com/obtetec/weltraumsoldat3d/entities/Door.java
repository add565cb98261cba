/*
 * A door at a map cell that opens by clearing its cell to 0 and closes by restoring the saved
 * value; two doors are equal when they share a cell position.
 */
package com.obtetec.weltraumsoldat3d.entities;

import com.obtetec.weltraumsoldat3d.DoorManager;
import com.obtetec.weltraumsoldat3d.Map;
import com.badlogic.gdx.math.Vector3;

public final class Door {
    public int x;
    public int z;

    public boolean open;
    public long openTime;
    public boolean needsKey;
    public boolean isExit;

    private Map map;
    /**
     * Cell value saved by open and written back by close.
     */
    private int val;

    public Door(int x, int z, boolean needsKey, boolean isExit, Map map) {
        this.x = x;
        this.z = z;
        this.open = false;
        this.needsKey = needsKey;
        this.isExit = isExit;
        this.map = map;
    }

    public void open() {
        openTime = System.currentTimeMillis();
        open = true;
        val = map.data[z][x];
        map.data[z][x] = 0;
    }

    public boolean close(Vector3 camPos) {
        // Closing is refused, and returns false, while the camera is inside the door cell, so the
        // cell is not filled in around the camera.
        if (DoorManager.camInsideOpenDoor(camPos, x, z)) return false;
        open = false;
        map.data[z][x] = val;
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Door)) return false;
        return ((Door)obj).x == x && ((Door)obj).z == z;
    }

    @Override
    public int hashCode() {
        // Doors that are equal by x and z always get the same hash, as equals requires.
        return x + z;
    }
}
