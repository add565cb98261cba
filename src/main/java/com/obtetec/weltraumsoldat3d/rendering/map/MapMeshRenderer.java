/*
 * Deprecated renderer that builds one MapMesh for the whole map, floors and ceilings included, and
 * draws it as triangles; dispose releases that mesh.
 */
package com.obtetec.weltraumsoldat3d.rendering.map;

import com.obtetec.weltraumsoldat3d.Map;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL10;

@Deprecated
public final class MapMeshRenderer implements MapRenderer {
    private MapMesh mapMesh;

    public MapMeshRenderer(Map map, Camera cam) {
        mapMesh = new MapMesh(map, MapMesh.calcVxArrayLen(map.data, false), false, cam.position);
    }

    @Override
    public void render() {
        mapMesh.render(GL10.GL_TRIANGLES);
    }

    @Override
    public void dispose() {
        mapMesh.dispose();
    }
    
    @Override
    public float[] getPlainVertices() {
        return null;
    }
}
