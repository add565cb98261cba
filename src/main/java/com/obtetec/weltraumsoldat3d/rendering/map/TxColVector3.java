package com.obtetec.weltraumsoldat3d.rendering.map;

/**
 * One vertex: position, texture coordinates and a grey shade with full alpha.
 */
public final class TxColVector3 {
    public float x, y, z;
    public float u, v;
    public float r, g, b, a;

    public TxColVector3(float x, float y, float z, float u, float v) {
        // Brightness 1 gives the texture its own colour, unshaded.
        this(x, y, z, u, v, 1.0f);
    }

    public TxColVector3(float x, float y, float z, float u, float v, float brightness) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.u = u;
        this.v = v;
        // One brightness for r, g and b makes the tint a grey; alpha stays opaque.
        r = g = b = brightness;
        a = 1.0f;
    }
}
