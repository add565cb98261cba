/*
 * Checks which room vertices the renderer draws on map 1 as the camera moves between rooms and a
 * door opens. Each step calls updateCurrentRoom then render, and compares counts recorded in
 * TestGdx.drawn. drawnVertices clears that list, so each count covers only the draws since the
 * last call.
 */
package com.obtetec.weltraumsoldat3d.rendering;

import com.obtetec.weltraumsoldat3d.DoorManager;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.TestGdx;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.obtetec.weltraumsoldat3d.rendering.map.BlockTextures;
import com.obtetec.weltraumsoldat3d.rendering.map.RoomMesh;
import com.obtetec.weltraumsoldat3d.rendering.map.RoomMeshRenderer;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.junit.Test;

import static org.junit.Assert.*;

public class RoomMeshRendererTest {
    /**
     * Each recorded entry is read as {first vertex, count}, the layout the door-quad assertions
     * below expect.
     */
    private static int drawnVertices() {
        int sum = 0;
        for (int[] d : TestGdx.drawn) sum += d[1];
        TestGdx.drawn.clear();
        return sum;
    }

    @Test
    public void drawsTheCurrentRoomAndTheOneBehindTheOpenDoor() throws Exception {
        TestGdx.install();
        BlockTextures.setupRegions(new TextureAtlas(Utils.loadRes("pack")));
        Map map = new Map(Utils.loadRes("maps/map1"));
        PerspectiveCamera cam = new PerspectiveCamera(40, 800, 480);
        cam.position.set(1.5f, 0, 1.5f);
        DoorManager doorManager = new DoorManager(cam.position, map);
        RoomMeshRenderer rmr = new RoomMeshRenderer(map, cam, doorManager);
        // The constructor already picks the room from the camera's starting position (1.5, 1.5).
        assertSame(map.posTakenByRoom(new Pos(1, 1)), rmr.currentRoom);

        cam.position.set(10.5f, 0, 2.5f);
        rmr.updateCurrentRoom();
        assertSame(map.posTakenByRoom(new Pos(10, 2)), rmr.currentRoom);
        rmr.render();
        int otherRoomVertices = drawnVertices();

        cam.position.set(7.5f, 0, 3.5f);
        rmr.updateCurrentRoom();
        rmr.render();
        int startRoomVertices = drawnVertices();
        // Expects three floats per drawn vertex of the current room.
        assertEquals(startRoomVertices * 3, rmr.getPlainVertices().length);

        doorManager.openDoor(8, 3, false);
        rmr.updateCurrentRoom();
        assertSame(map.posTakenByRoom(new Pos(10, 2)), rmr.otherRoomMesh.room);
        RoomMesh.DoorQuad dq = rmr.otherRoomMesh.getDoorQuadAtPos(8, 3);
        rmr.render();
        int n = TestGdx.drawn.size();
        // With the door at (8, 3) open, the other room is drawn in two ranges whose gap, from
        // offset to offset plus size, is that room's door quad.
        assertArrayEquals(new int[] {0, dq.offset}, TestGdx.drawn.get(n - 2));
        assertArrayEquals(new int[] {dq.offset + dq.size, otherRoomVertices - dq.offset - dq.size}, TestGdx.drawn.get(n - 1));
        // Subtracting the quad size twice means the current room's draw also leaves out that many
        // vertices, not only the other room's.
        assertEquals(startRoomVertices + otherRoomVertices - 2 * dq.size, drawnVertices());

        cam.position.set(2.5f, 0, 2.5f);
        // With openTime zeroed, update is expected to return true; otherRoomMesh is cleared by
        // hand so that only the start room is drawn.
        doorManager.doors.get(0).openTime = 0;
        assertTrue(doorManager.update());
        rmr.otherRoomMesh = null;
        rmr.updateCurrentRoom();
        rmr.render();
        assertEquals(startRoomVertices, drawnVertices());
    }
}
