/*
 * Keeps the state of every door in the current map and ensures that at most one door is open at a
 * time. The constructor builds Door objects from the map's unlocked, locked and exit positions.
 * openDoor opens a door on request: it starts the opening animation and sound, or shows a
 * throttled locked-door message. update, called each frame, closes the open door after
 * DOOR_OPEN_DUR. The aDoorIsOpen flag is the shared state: openDoor sets it, update clears it, and
 * getOpenDoor and update skip their search while it is false. camPos is the caller's Vector3, held
 * by reference, so later changes to it are seen here.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.entities.Door;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.obtetec.weltraumsoldat3d.rendering.MessageManager;
import com.obtetec.weltraumsoldat3d.rendering.map.DoorAnimationManager;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public final class DoorManager
{
    public List<Door> doors = new ArrayList<Door>();
    public boolean aDoorIsOpen;
    private Vector3 camPos;
    private DoorAnimationManager doorAnimMgr;
    private Map map;
    private long lastKeyMsg; // last time the message to show up after key is needed got shown

    public DoorManager(Vector3 camPosition, Map levelMap) {
        camPos = camPosition;
        map = levelMap;
        initDoors();
        doorAnimMgr = DoorAnimationManager.getInstance();
    }

    /**
     * Doors are added in a fixed order: unlocked first, then locked, then the exit. The map must
     * list at least one exit, because get(0) on an empty list throws IndexOutOfBoundsException.
     * Only the first exit position is used.
     */
    private void initDoors() {
        // init mutable doors
        List<Pos> doorPos = map.getDoorPositions(Map.DoorType.UNLOCKED);
        List<Pos> lockedDoorPos = map.getDoorPositions(Map.DoorType.LOCKED);
        Pos exitDoorPos = map.getDoorPositions(Map.DoorType.EXIT).get(0);
        for(int i = 0; i < doorPos.size(); i++) {
            Pos dpos = doorPos.get(i);
            doors.add(new Door(dpos.x, dpos.z, false, false, map));
        }
        for(int i = 0; i < lockedDoorPos.size(); i++) {
            Pos dpos = lockedDoorPos.get(i);
            doors.add(new Door(dpos.x, dpos.z, true, false, map));
        }
        // add the exit door which can't be toggled
        doors.add(new Door(exitDoorPos.x, exitDoorPos.z, false, true, map));
    }

    // checks if any door is open, if so checks if it might be closed
    // and returns true if this is the case, otherwise false
    public boolean update() {
        long curTime = System.currentTimeMillis();
        if(!aDoorIsOpen)
            return false;
        for(int i = 0; i < doors.size(); i++) {
            Door d = doors.get(i);
            // A door closes only after staying open longer than DOOR_OPEN_DUR (3000 ms). If close
            // returns false for the current camera position, the flag stays set and the check
            // repeats next frame.
            if(d.open && curTime-d.openTime > Constants.DOOR_OPEN_DUR) {
                if(d.close(camPos)) {
                    aDoorIsOpen = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first open door in list order. When the flag is clear it returns null without
     * searching.
     */
    public Door getOpenDoor() {
        if(!aDoorIsOpen) return null;
        for(int i = 0; i < doors.size(); i++) {
            Door d = doors.get(i);
            if(d.open) return d;
        }
        return null;
    }

    public boolean aDoorIsOpen() {
        return aDoorIsOpen;
    }

    // Opens a door if it's closed.
    // If this is the exit door, it returns true.
    public boolean openDoor(int x, int z, boolean hasKey) {
        // While any door is open, no other door can be opened, and reaching the exit door is not
        // reported either.
        if(aDoorIsOpen) return false;
        for(int i = 0; i < doors.size(); i++) {
            Door d = doors.get(i);
            if(d.x == x && d.z == z) {
                // The exit door is never opened here. A true result only tells the caller that the
                // exit was reached.
                if(d.isExit) {
                    return true;
                }
                if(!d.open && (hasKey || !d.needsKey)) {
                    d.open();
                    doorAnimMgr.addDoorAnimation(d.x, d.z, DoorAnimationManager.AnimType.OPENING, getDirOfDoor(d));
                    aDoorIsOpen = true;
                    // also play sound
                    SoundManager.getInstance().playSnd(SoundManager.DOOR_OPEN_SND);
                } else if(d.needsKey && !hasKey) {
                    // Limits the locked-door message and sound to once per KEY_MSG_FREQ (1000 ms).
                    // Repeated calls against a locked door therefore do not repeat them every
                    // frame.
                    if(System.currentTimeMillis()-lastKeyMsg >= Constants.KEY_MSG_FREQ) {
                        lastKeyMsg = System.currentTimeMillis();
                        // show info message
                        MessageManager.getInstance().addMsg("Door is locked. You need a key!");
                        SoundManager.getInstance().playSnd(SoundManager.NEED_KEY_SND);
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * If the map cells on both x-sides of the door are non-zero, the animation axis is Z_AXIS;
     * otherwise it is X_AXIS. The door must not lie in the first or last column, or the neighbor
     * lookup goes out of bounds.
     */
    private DoorAnimationManager.Dir getDirOfDoor(Door d) {
        if(map.data[d.z][d.x-1] != 0 && map.data[d.z][d.x+1] != 0)
            return DoorAnimationManager.Dir.Z_AXIS;
        return DoorAnimationManager.Dir.X_AXIS;
    }

    public boolean checkOpenDoorAt(int x, int z) {
        Door openDoor = getOpenDoor();
        if(openDoor != null && openDoor.x == x && openDoor.z == z) {
            return true;
        }
        return false;
    }

    /**
     * A coarse box test that is true when the camera is within 2 units of the door cell on both
     * axes. For example, a camera at x 5.9 with the door at x 4 passes (1.9 < 2), while x 6.0
     * fails.
     */
    public static boolean camInsideOpenDoor(Vector3 camPos, int doorX, int doorZ) {
        // check if in broad set of open door
        if( (Utils.fabs(camPos.x-doorX) < 2.0f) && (Utils.fabs(camPos.z-doorZ) < 2.0f)) {
            return true;
        }
        return false;
    }
}
