/*
 * An enemy sprite that on each update walks toward the player and fires a plasma shot whenever its
 * reload time has passed, and that dies on its third hit.
 */
package com.obtetec.weltraumsoldat3d.entities;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.SoundManager;
import com.obtetec.weltraumsoldat3d.rendering.sprite.Sprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

public final class Enemy extends Sprite {

    private Map map;
    /**
     * Holds a reference to the player's position vector, which is read on every update.
     */
    private Vector3 playerPos;
    private long lastShot;

    int hurtState;

    public Enemy(float x, float z, Map map, Vector3 playerPos) {
        super(x, z, Constants.ENEMY_SINDEX, false);
        this.map = map;
        this.playerPos = playerPos;
    }

    private final Vector3 oldPos = new Vector3();
    private final Vector3 tmpVec = new Vector3();

    public PlasmaShot update(long curTime) {
        final float delta = Gdx.graphics.getDeltaTime();

        oldPos.x = x;
        oldPos.z = z;

        // Each axis moves by ENEMY_SPEED times the frame time, toward the player's coordinate on
        // that axis.
        x += (playerPos.x < x ? -1 : 1) * delta * Constants.ENEMY_SPEED;
        z += (playerPos.z < z ? -1 : 1) * delta * Constants.ENEMY_SPEED;

        if (map.validIndex((int)x, (int)z)) {
            // Collision is tested per axis against the old value of the other coordinate, so a
            // blocked axis reverts while the free axis still slides along the wall.
            if (map.nonEmptyAround(x, oldPos.z)) x = oldPos.x;
            if (map.nonEmptyAround(oldPos.x, z)) z = oldPos.z;
        }

        if (curTime - lastShot > Constants.ENEMY_RELOAD_TIME) {
            lastShot = curTime;
            tmpVec.x = x; tmpVec.z = z;
            // PlasmaShot uses only the x and z of this normalised direction.
            return new PlasmaShot(x, z, playerPos.cpy().sub(tmpVec).nor());
        }

        return null;
    }

    /**
     * Returns true when the enemy dies. The first and second hits switch to sprite 8 and sprite 9
     * and play a scream; the third hit returns true with no sound.
     */
    public boolean hit() {
        hurtState++;
        switch (hurtState) {
            case 1: spriteIndex = 8; break;
            case 2: spriteIndex = 9; break;
            default: return true;
        }
        SoundManager.getInstance().playSnd(SoundManager.SCREAM_SND);
        return false;
    }
}
