/*
 * Reads a tile grid from a text file, groups its empty cells into rooms, and answers questions
 * about cells, doors and collisions. The file constructor loads data, flood-fills the rooms over
 * it, and only then sets mapW and mapH from the array. The size constructor leaves data all zero,
 * with no rooms and no start position. Room discovery and door lookups both read data directly, so
 * changing the tile codes below changes which cells count as doors. saveMapToFile writes the same
 * text format that the loader reads.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.entities.Room;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Map {
    /**
     * Door tile codes. In the text format these are '5' for a closed door, 'B' for a locked door
     * and 'A' for an exit, because letters map to 10 and upward.
     */
    private static final int DOOR_LOCKED = 11;
    private static final int DOOR_CLOSED = 5;
    private static final int DOOR_EXIT = 10;

    public static enum DoorType {
        UNLOCKED,
        LOCKED,
        EXIT;
    }

    /**
     * Indexed as data[z][x]. The outer array holds the rows, so its length is the height and each
     * row's length is the width. Zero means empty floor.
     */
    public int[][] data;
    public Pos startPos;

    public int mapW, mapH;

    /**
     * Filled only by the file constructor, in discovery order, so a room's id equals its index in
     * this list.
     */
    public List<Room> rooms = new ArrayList<Room>();

    /**
     * True when x lies in [0, mapW) and z in [0, mapH). isEmpty and indexIsDoor do no such check
     * themselves.
     */
    public boolean validIndex(int x, int z) {
        return !(x < 0 || z < 0 || x >= mapW || z >= mapH);
    }

    public Map(FileHandle fh) {
        loadMapFromFile(fh);
        setupRooms();
        mapW = data[0].length;
        mapH = data.length;
    }

    public Map(int mapW, int mapH) {
        data = new int[mapH][mapW];
        this.mapW = mapW;
        this.mapH = mapH;
    }

    /**
     * Scans column by column. Each empty cell not yet claimed starts a new room with the next id
     * from zero and is flood-filled, so each 4-connected empty region becomes one room.
     */
    private void setupRooms() {
        int roomId = 0;
        for (int x = 0; x < data[0].length; x++) {
            for (int z = 0; z < data.length; z++) {
                if (data[z][x] == 0 && !isPosTakenByRoom(new Pos(x, z))) {
                    Room nroom = new Room(roomId++);
                    rooms.add(nroom);
                    fillRoom(nroom, x, z);
                }
            }
        }
    }

    /**
     * Breadth-first fill: the head of toCheck joins the room, its four neighbours are queued if
     * empty and unseen, and then the head is removed. Door tiles that border the region are
     * recorded on the room instead of being queued.
     */
    private void fillRoom(Room room, int x, int z) {
        List<Pos> toCheck = new ArrayList<Pos>();
        List<Pos> alreadyChecked = new ArrayList<Pos>();

        toCheck.add(new Pos(x, z));
        while (!toCheck.isEmpty()) {
            Pos p = toCheck.get(0);
            room.emptySpaces.add(p);

            addIfEmpty(p.x, p.z + 1, toCheck, alreadyChecked, room);
            addIfEmpty(p.x + 1, p.z, toCheck, alreadyChecked, room);
            addIfEmpty(p.x, p.z - 1, toCheck, alreadyChecked, room);
            addIfEmpty(p.x - 1, p.z, toCheck, alreadyChecked, room);

            toCheck.remove(p);
        }
    }

    private void addIfEmpty(int x, int z, List<Pos> toCheck, List<Pos> alreadyChecked, Room room) {
        // Neighbours outside the grid are ignored, which keeps the fill inside data at the map
        // edges.
        if (z < 0 || x < 0 || z >= data.length || x >= data[0].length) {
            return;
        }

        Pos np = new Pos(x, z);
        if (data[z][x] == 0 && !alreadyChecked.contains(np)) {
            toCheck.add(np);
            alreadyChecked.add(np);
        } else {
            if (indexIsDoor(x, z)) {
                room.addDoorSpace(x, z);
            }
        }
    }

    /**
     * Precondition: p must be one of some room's spaces or doors, because posTakenByRoom yields
     * null otherwise.
     */
    public int posTakenByRoomId(Pos p) {
        return posTakenByRoom(p).id;
    }

    /**
     * Linear search in room order, so a door that borders two rooms resolves to the room with the
     * lower id.
     */
    public Room posTakenByRoom(Pos p) {
        for (int i = 0; i < rooms.size(); i++) {
            Room r = rooms.get(i);
            if (r.spaceInRoom(p) || r.doorInRoom(p)) {
                return r;
            }
        }
        return null;
    }

    private boolean isPosTakenByRoom(Pos p) {
        return posTakenByRoom(p) != null;
    }

    private void loadMapFromFile(FileHandle fh) {
        String text = fh.readString();

        // The first pass sizes the grid. The width is the character count before the first
        // newline, and the height is the newline count plus one. For "00\n1z" this gives rowLen 2
        // and numRows 2.
        int rowLen = -1;
        int numRows = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                if (rowLen == -1) {
                    rowLen = i;
                }
                numRows++;
            }
        }
        numRows++;

        data = new int[numRows][rowLen];

        int col = 0,
                row = 0;

        // Spaces are skipped without taking a column. Digits store their value, 'A' to 'Z' store
        // 10 to 35, and any other character leaves 0 but still advances the column. For "00\n1z",
        // data becomes [[0,0],[1,0]] and startPos becomes (1,1).
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (c == ' ') {
                continue;
            } else if (c == '0' || c == 'z') { // player position overlays empty floor.
                if (c == 'z') {
                    startPos = new Pos(col, row);
                }
                col++;
            } else if (c == '\n') {
                row++;
                col = 0;
            } else {
                if (c >= '1' && c <= '9') {
                    data[row][col] = c - '0';
                } else if (c >= 'A' && c <= 'Z') {
                    data[row][col] = (c - 'A') + 10;
                }
                col++;
            }
        }
    }

    /**
     * Writes one text line per row with no newline after the last row, which matches the loader's
     * newline-plus-one row count. The start cell is written as 'z' whatever its tile value.
     */
    public void saveMapToFile(FileHandle fh) throws IOException {
        int x, z;
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fh.write(false)));

        for (z = 0; z < data.length; z++) {
            for (x = 0; x < data[0].length; x++) {
                if (startPos.x == x && startPos.z == z) {
                    bw.write('z');
                } else if (data[z][x] <= 9) {
                    bw.write(String.valueOf(data[z][x]));
                } else {
                    // Values from 10 upward go through write(int) as a character code, so 11
                    // becomes 'B'.
                    bw.write((data[z][x] - 10) + 'A');
                }
            }

            if (z < data.length - 1) {
                bw.newLine();
            }
        }

        bw.flush();
        bw.close();
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        for (int[] row : data) {
            result.append(Arrays.toString(row));
            result.append('\n');
        }
        return result.toString();
    }

    /**
     * Expects in-range indexes, so check with validIndex first when the position may lie off the
     * map.
     */
    public boolean isEmpty(int x, int z) {
        return data[z][x] == 0;
    }

    public boolean indexIsDoor(int x, int z) {
        int tile = data[z][x];
        return tile == DOOR_CLOSED || tile == DOOR_LOCKED || tile == DOOR_EXIT;
    }

    /**
     * Scans column by column, so the list is ordered by x and then by z.
     */
    public List<Pos> getDoorPositions(DoorType doorType) {
        List<Pos> positions = new ArrayList<Pos>();
        Pos np;

        for (int x = 0; x < data[0].length; x++) {
            for (int z = 0; z < data.length; z++) {
                np = new Pos(x, z);
                if (doorType == DoorType.LOCKED && data[z][x] == DOOR_LOCKED) {
                    positions.add(np);
                } else if (doorType == DoorType.UNLOCKED && data[z][x] == DOOR_CLOSED) {
                    positions.add(np);
                } else if (doorType == DoorType.EXIT && data[z][x] == DOOR_EXIT) {
                    positions.add(np);
                }
            }
        }

        return positions;
    }

    /**
     * Samples a 3x3 pattern at offsets of -0.2, 0 and +0.2 on each axis and truncates each sample
     * to a cell index. The result is true if any sampled cell is not empty. At x = 3.1 the samples
     * are 2.9, 3.1 and 3.3, which are cells 2, 3 and 3, so a wall in column 2 counts.
     */
    public boolean nonEmptyAround(float x, float z) {
        return !(    isEmpty((int)(x-0.2f), (int)(z-0.2f)) && isEmpty((int)(x-0.2f), (int)z) && isEmpty((int)(x-0.2f), (int)(z+0.2f)) &&
                isEmpty((int)x,        (int)(z-0.2f)) && isEmpty((int)x,        (int)z) && isEmpty((int)x,        (int)(z+0.2f)) &&
                isEmpty((int)(x+0.2f),        (int)(z-0.2f)) && isEmpty((int)(x+0.2f), (int)z) && isEmpty((int)(x+0.2f), (int)(z+0.2f)));
    }
}
