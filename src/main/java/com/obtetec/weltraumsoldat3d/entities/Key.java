/*
 * A collectible sprite at the given position that uses the key sprite index.
 */
package com.obtetec.weltraumsoldat3d.entities;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.rendering.sprite.Sprite;

public final class Key extends Sprite {

    public Key(float pX, float pZ) {
        super(pX, pZ, Constants.KEY_SINDEX, true);
    }
}
