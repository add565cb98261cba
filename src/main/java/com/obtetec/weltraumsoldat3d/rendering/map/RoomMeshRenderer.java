package com.obtetec.weltraumsoldat3d.rendering.map;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.DoorManager;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.entities.Door;
import com.obtetec.weltraumsoldat3d.entities.Room;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL10;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws only the room the camera is in and, while a door is open, the room on its other side.
 */
public final class RoomMeshRenderer implements MapRenderer {
    public Room currentRoom;
    public RoomMesh otherRoomMesh;

    private Map map;
    private Camera cam;
    private DoorManager doorManager;
    private List<RoomMesh> roomMeshes = new ArrayList<RoomMesh>();
    private final Pos tmpPos = new Pos();

    public RoomMeshRenderer(Map map, Camera cam, DoorManager doorManager) {
        this.map = map;
        this.cam = cam;
        this.doorManager = doorManager;
        final int facesPerCell = Constants.NUM_FACES_PER_BLOCK + Constants.NUM_FACES_PER_ROOF_FLOOR;
        final int facesPerDoor = Constants.NUM_FACES_PER_DOOR + Constants.NUM_FACES_PER_ROOF_FLOOR;
        final int floatsPerFace = Constants.NUM_VERTICES_PER_FACE * Constants.NUM_COMPS_PER_VX;
        // Rooms are numbered in list order, so a room's mesh sits at its id.
        for (Room room : map.rooms) {
            // Floats = (cells × faces per cell + doors × faces per door) × vertices per face ×
            // components per vertex; a door cell counts with door faces, not block faces.
            int vxArrayLen = (room.emptySpaces.size() * facesPerCell + room.doorSpaces.size() * facesPerDoor) * floatsPerFace;
            roomMeshes.add(new RoomMesh(room, vxArrayLen, map, doorManager));
        }
        updateCurrentRoom();
    }

    /**
     * A cell outside every room (a wall the camera grazes) keeps the room it had.
     */
    public void updateCurrentRoom() {
        // The cast truncates, so a camera at x 7.9 stands in cell 7.
        tmpPos.x = (int)cam.position.x;
        tmpPos.z = (int)cam.position.z;
        Room r = map.posTakenByRoom(tmpPos);
        if (r != null) currentRoom = r;
        Door d = doorManager.getOpenDoor();
        // Without a current room there is no room to pair the open door with.
        if (d == null || currentRoom == null) return;
        tmpPos.x = d.x;
        tmpPos.z = d.z;
        for (RoomMesh rm : roomMeshes) {
            // The door cell belongs to both rooms it joins, so the current room is skipped to find
            // the room on the other side.
            if (rm.room != currentRoom && rm.room.doorInRoom(tmpPos)) {
                otherRoomMesh = rm;
            }
        }
    }

    @Override
    public void render() {
        // Needs currentRoom; it stays null until the camera has stood in a room cell once.
        renderWithoutOpenDoor(roomMeshes.get(currentRoom.id));
        if (otherRoomMesh != null) renderWithoutOpenDoor(otherRoomMesh);
    }

    /**
     * The open door's quad is left out, since DoorAnimationManager draws the sliding door there.
     */
    private void renderWithoutOpenDoor(RoomMesh rm) {
        Door d = doorManager.getOpenDoor();
        // Null when no door is open or the open door is not part of this room; then the whole mesh
        // is drawn.
        RoomMesh.DoorQuad dq = d == null ? null : rm.getDoorQuadAtPos(d.x, d.z);
        if (dq == null) {
            rm.render(GL10.GL_TRIANGLES, 0, rm.numVertices);
        } else {
            // Draws around the door's vertex range: with numVertices 600, offset 120 and size 6,
            // it draws 0 to 119 and then 126 to 599.
            rm.render(GL10.GL_TRIANGLES, 0, dq.offset);
            int rest = dq.offset + dq.size;
            rm.render(GL10.GL_TRIANGLES, rest, rm.numVertices - rest);
        }
    }

    @Override
    public void dispose() {
        for (RoomMesh rm : roomMeshes) rm.dispose();
    }

    @Override
    public float[] getPlainVertices() {
        // Only the current room's walls, so wall hit tests see no other room.
        return roomMeshes.get(currentRoom.id).getPlainVertices();
    }
}
