/*
 * Holds a room's id with lists of its empty cells and door cells, and tests whether a position
 * belongs to either list.
 */
package com.obtetec.weltraumsoldat3d.entities;

import com.obtetec.weltraumsoldat3d.framework.Pos;

import java.util.ArrayList;
import java.util.List;

public final class Room {
    public int id;
    public List<Pos> emptySpaces = new ArrayList<Pos>();
    public List<Pos> doorSpaces = new ArrayList<Pos>();

    public Room(int id) {
        this.id = id;
    }

    @Override public String toString() {
        return "Room [id=" + id + ", emptySpaces=" + emptySpaces + "]";
    }
    /**
     * Membership relies on Pos equality through List.contains.
     */
    public boolean spaceInRoom(Pos p) { return emptySpaces.contains(p);
    }

    public boolean doorInRoom(Pos p) {
        return doorSpaces.contains(p);
    }

    /**
     * Each door cell is stored once; adding a position that is already present does nothing.
     */
    public void addDoorSpace(int x, int z) {
        final Pos np = new Pos(x, z);
        if (!doorSpaces.contains(np)) doorSpaces.add(np);
    }

}
