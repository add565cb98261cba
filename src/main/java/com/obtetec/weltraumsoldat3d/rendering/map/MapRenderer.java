/*
 * Common contract for map renderers: draw, release, return position-only vertices.
 */
package com.obtetec.weltraumsoldat3d.rendering.map;

public interface MapRenderer {
    public void render();
    public void dispose();
    public float[] getPlainVertices();
}
