/*
 * A sprite that flies in a fixed x-z direction and reports when it leaves the map or enters a
 * non-empty cell.
 */
package com.obtetec.weltraumsoldat3d.entities;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.rendering.sprite.Sprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

public final class PlasmaShot extends Sprite {

    private float dx, dz;

    public PlasmaShot(float x, float z, Vector3 movDir) {
        super(x, z, Constants.PLASMA_SHOT_SINDEX, true);
        this.dx = movDir.x;
        this.dz = movDir.z;
    }

    /**
     * Move plasma shot. Return true if collision.
     */
    public boolean update(Map map) {
        final float delta = Gdx.graphics.getDeltaTime();
        x += dx * delta * Constants.PLASMA_SHOT_SPEED;
        z += dz * delta * Constants.PLASMA_SHOT_SPEED;
        // Bounds are checked before the array access, so this short-circuit order keeps the index
        // in range and must be kept.
        if (x < 0 || z < 0 || x >= map.mapW || z >= map.mapH || map.data[(int)z][(int)x] != 0) return true;
        return false;
    }
}
