/*
 * Loads a small text map through a temporary file and checks parsing, room splitting, saving and
 * doors against it. In TEXT each line is a row and each character a cell: z marks the start, and
 * A, B and 5 are the exit, locked and unlocked doors. data is indexed [row][column].
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.entities.Door;
import com.obtetec.weltraumsoldat3d.entities.Room;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class MapTest {
    /**
     * Three rooms: cells (1..2, 1..2) with the start, cells (4..5, 1..2) beyond door 5 at (3, 1),
     * and row 4 below door B at (4, 3).
     */
    static final String TEXT = "1111111\n1z05001\n1001001\n11A1B11\n1100011\n1111111";

    static Map load(String text) throws Exception {
        File f = File.createTempFile("map", "");
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return new Map(new FileHandle(f));
    }

    @Test
    public void readsSizeStartWallsAndDoors() throws Exception {
        Map map = load(TEXT);
        assertEquals(7, map.mapW);
        assertEquals(6, map.mapH);
        assertEquals(new Pos(1, 1), map.startPos);
        assertTrue(map.isEmpty(1, 1));
        assertEquals(1, map.data[0][0]);
        assertEquals(10, map.data[3][2]);
        assertEquals(11, map.data[3][4]);
        assertEquals(5, map.data[1][3]);
        assertEquals(new Pos(3, 1), map.getDoorPositions(Map.DoorType.UNLOCKED).get(0));
        assertEquals(new Pos(4, 3), map.getDoorPositions(Map.DoorType.LOCKED).get(0));
        assertEquals(new Pos(2, 3), map.getDoorPositions(Map.DoorType.EXIT).get(0));
        // x 1.1 lies close to the wall column at 0; x 1.5 is the cell's centre.
        assertTrue(map.nonEmptyAround(1.1f, 1.5f));
        assertFalse(map.nonEmptyAround(1.5f, 1.5f));
    }

    @Test
    public void splitsRoomsAtDoorsAndSharesTheDoor() throws Exception {
        Map map = load(TEXT);
        assertEquals(3, map.rooms.size());
        Room start = map.posTakenByRoom(new Pos(1, 1));
        Room right = map.posTakenByRoom(new Pos(5, 2));
        Room below = map.posTakenByRoom(new Pos(3, 4));
        assertNotSame(start, right);
        assertNotSame(right, below);
        assertTrue(start.doorInRoom(new Pos(3, 1)));
        assertTrue(right.doorInRoom(new Pos(3, 1)));
        assertTrue(right.doorInRoom(new Pos(4, 3)));
        assertTrue(below.doorInRoom(new Pos(4, 3)));
        assertTrue(start.doorInRoom(new Pos(2, 3)));
        // A wall cell belongs to no room.
        assertNull(map.posTakenByRoom(new Pos(0, 0)));
    }

    @Test
    public void savesTheTextItRead() throws Exception {
        Map map = load(TEXT);
        File out = File.createTempFile("saved", "");
        map.saveMapToFile(new FileHandle(out));
        // Line separators are normalized so the comparison holds on any platform.
        assertEquals(TEXT, new String(Files.readAllBytes(out.toPath()), "UTF-8").replace(System.lineSeparator(), "\n"));
    }

    @Test
    public void doorKeepsItsValueAndStaysOpenOnThePlayer() throws Exception {
        Map map = load(TEXT);
        Door door = new Door(4, 3, true, false, map);
        door.open();
        assertTrue(door.open);
        assertEquals(0, map.data[3][4]);
        // Closing is refused while the given position stands in the door cell (4, 3). The cell
        // stays 0 until closing succeeds, and then it gets its 11 back.
        assertFalse(door.close(new Vector3(4.5f, 0, 3.5f)));
        assertTrue(door.open);
        assertEquals(0, map.data[3][4]);
        assertTrue(door.close(new Vector3(1.5f, 0, 1.5f)));
        assertFalse(door.open);
        assertEquals(11, map.data[3][4]);
    }
}
