/*
 * Builds interleaved vertex data for map cells as triangle lists. Each vertex becomes nine floats
 * (position, texture coordinates, RGBA color), written into a caller-owned array at a running
 * index that each add method returns advanced. determineVisibleFaces fills a VisibleFaces from the
 * four grid neighbours, verticesOfCube turns those flags into wall quads, and verticesOfFloorRoof
 * gives the floor and ceiling of one cell. The caller sizes the array.
 */
package com.obtetec.weltraumsoldat3d.rendering.map;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.Map;

import java.util.ArrayList;
import java.util.List;

public final class BlockVertices {
    /**
     * Clears all four flags, then sets one only where the neighbouring cell lies inside map.data
     * and is empty or a door. A cell on the grid border never shows its outward side. map.data is
     * indexed [z][x], so its row length is the x extent.
     */
    public static void determineVisibleFaces(Map map, VisibleFaces vfaces, int x, int z) {
        vfaces.left = false;
        vfaces.right = false;
        vfaces.back = false;
        vfaces.front = false;

        if(x > 0 && (map.isEmpty(x-1, z) || map.indexIsDoor(x-1, z)))
            vfaces.left = true;
        if(x < map.data[0].length-1 && (map.isEmpty(x+1, z) || map.indexIsDoor(x+1, z)))
            vfaces.right = true;
        if(z > 0 && (map.isEmpty(x, z-1) || map.indexIsDoor(x, z-1)))
            vfaces.back = true;
        if(z < map.data.length-1 && (map.isEmpty(x, z+1) || map.indexIsDoor(x, z+1)))
            vfaces.front = true;
    }

    /**
     * Same as the shifted overload with no offset; note that z comes before x.
     */
    static int addBlock(int[][] map, float[] vertices, int k, VisibleFaces vfaces, int z, int x)
    {
        return addBlock(map, vertices, k, vfaces, z, x, 0, 0);
    }

    /**
     * Appends the faces flagged in vfaces for cell (x, z) and returns the index after the last
     * float written. The texture number is the cell value minus one, so a cell holding 5 uses
     * texture number 4. dX and dZ move only x and z, never y. A cube with all four faces gives 24
     * vertices and advances k by 216.
     */
    static int addBlock(int[][] map, float[] vertices, int k, VisibleFaces vfaces, int z, int x, float dZ, float dX)
    {
        List<TxColVector3> voc = verticesOfCube(x, z, vfaces, map[z][x] - 1);
        for(int i = 0; i < voc.size(); i++)
        {
            TxColVector3 v = voc.get(i);
            vertices[k++] = v.x + dX;
            vertices[k++] = v.y;
            vertices[k++] = v.z + dZ;
            vertices[k++] = v.u;
            vertices[k++] = v.v;
            vertices[k++] = v.r;
            vertices[k++] = v.g;
            vertices[k++] = v.b;
            vertices[k++] = v.a;
        }
        return k;
    }
    
    /**
     * Appends twelve vertices (108 floats) for the floor and ceiling of cell (x, z), with no
     * offset, and returns the advanced index.
     */
    static int addFloorRoofPiece(float[] vertices, int k, int z, int x, int floorTexId, int roofTexId) {
        List<TxColVector3> vofr = verticesOfFloorRoof(x, z, floorTexId, roofTexId);
        for(int i = 0; i < vofr.size(); i++)
        {
            TxColVector3 v = vofr.get(i);
            vertices[k++] = v.x;
            vertices[k++] = v.y;
            vertices[k++] = v.z;
            vertices[k++] = v.u;
            vertices[k++] = v.v;
            vertices[k++] = v.r;
            vertices[k++] = v.g;
            vertices[k++] = v.b;
            vertices[k++] = v.a;
        }
        
        return k;
    }

    private static List<TxColVector3> verticesOfFloorRoof(int x, int z, int texNumFloor, int texNumRoof) {
        // Each quad is two triangles sharing one diagonal, the fourth vertex repeating the third
        // and the sixth the first. The floor at Y_OFFSET winds so its cross product points to +y,
        // and the roof one BLOCK_SIZE higher winds the other way, so both face into the cell.
        List<TxColVector3> result = new ArrayList<TxColVector3>();
        final float s = Constants.BLOCK_SIZE;
        final float k = Constants.Y_OFFSET;
        TxRect tr = new TxRect(texNumFloor);
        TxRect tr2 = new TxRect(texNumRoof);
        
        // Floor
        result.add(new TxColVector3(x,k,z, tr.minU,tr.maxV));
        result.add(new TxColVector3(x,k,z+s, tr.minU,tr.minV));
        result.add(new TxColVector3(x+s,k,z+s, tr.maxU,tr.minV));
        result.add(new TxColVector3(x+s,k,z+s, tr.maxU,tr.minV));
        result.add(new TxColVector3(x+s,k,z, tr.maxU,tr.maxV));
        result.add(new TxColVector3(x,k,z, tr.minU,tr.maxV));

        // Roof
        result.add(new TxColVector3(x,k+s,z+s, tr2.minU,tr2.maxV));
        result.add(new TxColVector3(x,k+s,z, tr2.minU,tr2.minV));
        result.add(new TxColVector3(x+s,k+s,z, tr2.maxU,tr2.minV));
        result.add(new TxColVector3(x+s,k+s,z, tr2.maxU,tr2.minV));
        result.add(new TxColVector3(x+s,k+s,z+s, tr2.maxU,tr2.maxV));
        result.add(new TxColVector3(x,k+s,z+s, tr2.minU,tr2.maxV));
        
        return result;
    }

    /**
     * Unit cube from y -0.5 to 0.5 covering x..x+1 and z..z+1. Only flagged faces are emitted, up
     * to 24 vertices. Left and right faces pass SIDE_DIM; front and back do not.
     */
    private static List<TxColVector3> verticesOfCube(int x, int z, VisibleFaces vfaces, int texNum) {
        // Each face lies on the cell edge it names: front at z+s, back at z, left at x, right at
        // x+s, all spanning Y_OFFSET to Y_OFFSET+s. Every face uses the whole texture rectangle
        // with minV at the top edge. Faces come in the order front, back, left, right, so a single
        // flagged face yields exactly six vertices.
        List<TxColVector3> result = new ArrayList<TxColVector3>();
        final float s = Constants.BLOCK_SIZE;
        final float k = Constants.Y_OFFSET;
        TxRect tr = new TxRect(texNum);
        if(vfaces.front) {
            // Vorne
            result.add(new TxColVector3(x,k+s,z+s, tr.minU,tr.minV));
            result.add(new TxColVector3(x,k,z+s, tr.minU,tr.maxV));
            result.add(new TxColVector3(x+s,k,z+s, tr.maxU,tr.maxV));
            result.add(new TxColVector3(x+s,k,z+s, tr.maxU,tr.maxV));
            result.add(new TxColVector3(x+s,k+s,z+s, tr.maxU,tr.minV));
            result.add(new TxColVector3(x,k+s,z+s, tr.minU,tr.minV));
        }
        if(vfaces.back) {
            // Hinten
            result.add(new TxColVector3(x+s,k+s,z, tr.minU,tr.minV));
            result.add(new TxColVector3(x+s,k,z, tr.minU,tr.maxV));
            result.add(new TxColVector3(x,k,z, tr.maxU,tr.maxV));
            result.add(new TxColVector3(x,k,z, tr.maxU,tr.maxV));
            result.add(new TxColVector3(x,k+s,z, tr.maxU,tr.minV));
            result.add(new TxColVector3(x+s,k+s,z, tr.minU,tr.minV));
        }
        if(vfaces.left) {
            // Links
            result.add(new TxColVector3(x,k+s,z, tr.minU,tr.minV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x,k,z, tr.minU,tr.maxV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x,k,z+s, tr.maxU,tr.maxV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x,k,z+s, tr.maxU,tr.maxV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x,k+s,z+s, tr.maxU,tr.minV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x,k+s,z, tr.minU,tr.minV, Constants.SIDE_DIM));
        }
        if(vfaces.right) {
            // Rechts
            result.add(new TxColVector3(x+s,k+s,z+s, tr.minU,tr.minV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x+s,k,z+s, tr.minU,tr.maxV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x+s,k,z, tr.maxU,tr.maxV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x+s,k,z, tr.maxU,tr.maxV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x+s,k+s,z, tr.maxU,tr.minV, Constants.SIDE_DIM));
            result.add(new TxColVector3(x+s,k+s,z+s, tr.minU,tr.minV, Constants.SIDE_DIM));
        }
        return result;
    }
}
