/*
 * Builds one static mesh for the whole map in a single row-by-row pass over map.data. Solid cells
 * add only their visible wall faces, empty cells a floor and ceiling, and door cells both, unless
 * noFloorRoof suppresses floors and ceilings. calcVxArrayLen gives the most floats the pass can
 * need, and only the k floats actually written are uploaded.
 */
package com.obtetec.weltraumsoldat3d.rendering.map;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.Map;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.Vector3;

@Deprecated
public final class MapMesh extends Mesh {
    public MapMesh(Map map, int vxArrayLen, boolean noFloorRoof, Vector3 camPos)
    {
        super(true,vxArrayLen,0,new VertexAttribute[] {
                    new VertexAttribute(VertexAttributes.Usage.Position, 3, "pos"),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "txcoord"),
                    new VertexAttribute(VertexAttributes.Usage.Color, 4, "color")
                });
        
        float[] vertices = new float[vxArrayLen];
        int k = 0;

        VisibleFaces vfaces = new VisibleFaces();
        
        for(int z = 0; z < map.data.length; z++) {
            for(int x = 0; x < map.data[0].length; x++) {
                if(map.isEmpty(x,z)) {
                    if(!noFloorRoof)
                        k = BlockVertices.addFloorRoofPiece(vertices, k, z, x, Constants.FLOOR_TEX_ID, Constants.ROOF_TEX_ID);
                } else {
                    BlockVertices.determineVisibleFaces(map, vfaces, x, z);
                    k = BlockVertices.addBlock(map.data, vertices, k, vfaces, z, x);
                    if(map.indexIsDoor(x,z)) {
                        if(!noFloorRoof)
                            k = BlockVertices.addFloorRoofPiece(vertices, k, z, x, Constants.FLOOR_TEX_ID, Constants.ROOF_TEX_ID);
                    }
                }
            }
        }
        
        setVertices(vertices,0,k);
    }
    
    public static int calcVxArrayLen(int[][] map, boolean noFloorRoof) {
        int vxArrayLen = 0;
        // Upper bound in floats, assuming every face is visible. A solid cell needs 4 faces × 6
        // vertices × 9 floats = 216, a door 216 plus 108 for floor and roof, and an empty cell 108
        // (6*6*3 equals 12 vertices of 9 floats).
        for(int i = 0; i < map.length; i++) {
            for(int j = 0; j < map[0].length; j++) {
                if(map[i][j] != 0 && map[i][j] != Constants.DOOR_INDEX) { //nicht leer, und nicht Tür (extra hinzugefügt, daher einzeln zählen)
                    vxArrayLen += 6*4*9;
                } else if(map[i][j] == Constants.DOOR_INDEX) { // Tür: Seiten, ggf. Boden und Decke
                    vxArrayLen += 6 * (4+(noFloorRoof ? 0 : 2)) * 9;
                } else {
                    if(!noFloorRoof)
                        vxArrayLen += 6*6*3;
                }
            }
        }
        return vxArrayLen;
    }
}
