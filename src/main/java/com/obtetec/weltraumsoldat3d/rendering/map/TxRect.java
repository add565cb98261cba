package com.obtetec.weltraumsoldat3d.rendering.map;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Texture coordinates of block texture slot texNum ("tex" + (texNum + 1) in the atlas).
 */
public final class TxRect {
    public float minU, maxU, minV, maxV;

    public TxRect(int texNum) {
        // texNum is zero-based and must lie within texRegions.
        TextureRegion reg = BlockTextures.texRegions[texNum];
        minU = reg.getU();
        maxU = reg.getU2();
        minV = reg.getV();
        maxV = reg.getV2();
    }
}
