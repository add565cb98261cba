/*
 * Runs the sliding animations of doors through a lazily created singleton that owns one door mesh
 * shared by all of them. addDoorAnimation queues a slide for a grid cell, and render, called each
 * frame, draws every queued door offset by its progress. A finished opening door stays open for
 * DOOR_OPEN_STOP_DUR, then closes once the camera is outside it; a finished closing slide is
 * dropped. The mesh comes from texRegions[4], so BlockTextures.setupRegions must run first.
 */
package com.obtetec.weltraumsoldat3d.rendering.map;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.DoorManager;
import com.obtetec.weltraumsoldat3d.SoundManager;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public final class DoorAnimationManager {
    public static enum AnimType {OPENING, CLOSING}
    public static enum Dir { X_AXIS, Z_AXIS }
    private class DoorAnimation {
        private int x, z;
        long openTimeStart;
        long timeStarted;
        AnimType type;
        private Dir dir;
        
        public DoorAnimation(int x, int z, AnimType type, Dir dir) {
            this.x = x;
            this.z = z;
            timeStarted = System.currentTimeMillis();
            this.type = type;
            this.dir = dir;
        }

        public void render(GL10 gl10, long curTime)
        {
            // Progress s runs from 0 to 1 over DOOR_ANIM_DUR. For OPENING it is reversed to run
            // from 1 to 0, and the clamp holds it at the end value after the duration. Halfway
            // through either type, s is 0.5.
            float s = (curTime - timeStarted) / (float)Constants.DOOR_ANIM_DUR;
            if(type == AnimType.OPENING) {
                s = 1-s;
            }
            s = s < 0 ? 0 : s;
            s = s > 1 ? 1 : s;
            gl10.glPushMatrix();
            if(dir == Dir.Z_AXIS) {
                gl10.glTranslatef(x-0.5f+s,0,z+0.5f);
            } else {
                gl10.glTranslatef(x+0.5f, 0, z-0.5f+s);
                gl10.glRotatef(90, 0, 1, 0);
                // Doors along the X axis are turned 90 degrees and drawn in 0.6 grey. The color is
                // reset to white after drawing so later draws are not tinted.
                gl10.glColor4f(0.6f, 0.6f, 0.6f, 1);
            }
            doorMesh.render(GL10.GL_TRIANGLES);
            // Drawn a second time, turned 180 degrees, so the door shows from both sides.
            gl10.glRotatef(180, 0, 1, 0);
            doorMesh.render(GL10.GL_TRIANGLES);
            if(dir == Dir.X_AXIS) {
                gl10.glColor4f(1, 1, 1, 1);
            }
            gl10.glPopMatrix();
        }

        /**
         * Restarts the timer so the closing slide starts from the open position. openTimeStart is
         * left set, but it is not read for a closing animation.
         */
        public void transformToClosing() {
            SoundManager.getInstance().playSnd(SoundManager.DOOR_CLOSE_SND);
            type = AnimType.CLOSING;
            timeStarted = System.currentTimeMillis();
        }

        /**
         * Equality and hash use only the owning manager and the cell, so type and direction do not
         * tell two animations apart.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + x;
            result = prime * result + z;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof DoorAnimation))
                return false;
            DoorAnimation other = (DoorAnimation) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (x != other.x)
                return false;
            if (z != other.z)
                return false;
            return true;
        }

        private DoorAnimationManager getOuterType() {
            return DoorAnimationManager.this;
        }
    }
    
    private List<DoorAnimation> doorAnimations; 
    private static DoorAnimationManager instance;
    private static Mesh doorMesh;
    
    public static DoorAnimationManager getInstance() {
        if(instance == null) {
            instance = new DoorAnimationManager();
        }
        return instance;
    }

    /**
     * Disposes the old door mesh before building a fresh manager, which starts with no queued
     * animations.
     */
    public static DoorAnimationManager getNewInstance() {
        if(instance != null) {
            instance.dispose();
        }
        instance = null;
        return getInstance();
    }

    private DoorAnimationManager() {
        doorAnimations = new ArrayList<DoorAnimation>();
        doorMesh = Utils.genQMesh(BlockTextures.texRegions[4]);
    }

    public void dispose() {
        if(doorMesh != null) {
            doorMesh.dispose();
        }
    }

    /**
     * A request for a cell already in the list is dropped even when its type differs.
     */
    public void addDoorAnimation(int x, int z, AnimType type, Dir dir) {
        DoorAnimation nda = new DoorAnimation(x,z,type,dir);
        if(!doorAnimations.contains(nda)) {
            doorAnimations.add(nda);
        }
    }

    public void render(GL10 gl10, Vector3 camPos) {
        List<DoorAnimation> toRemove = new ArrayList<DoorAnimation>();
        long curTime = System.currentTimeMillis();
        for(int i = 0; i < doorAnimations.size(); i++) {
            DoorAnimation da = doorAnimations.get(i);
            da.render(gl10, curTime);
            
            // The first frame after an opening slide ends stamps openTimeStart. Closing is tried
            // only once DOOR_OPEN_STOP_DUR has passed, and it is retried each frame while the
            // camera stands inside the door.
            if(curTime - da.timeStarted >= Constants.DOOR_ANIM_DUR) {
                if(da.type == AnimType.OPENING) {
                    if(da.openTimeStart == 0) {
                        da.openTimeStart = curTime;
                    } else if(curTime - da.openTimeStart >= Constants.DOOR_OPEN_STOP_DUR) {
                        if(!DoorManager.camInsideOpenDoor(camPos, da.x, da.z)) {
                            da.transformToClosing();
                        }
                    }
                } else {
                    toRemove.add(da);
                }
            }
        }
        // Finished animations are removed after the loop, so the index-based iteration stays
        // undisturbed.
        doorAnimations.removeAll(toRemove);
    }
}
