/*
 * Builds the mesh of one room and records where each door's sliding panel sits in it. Each empty
 * cell adds the inward faces of solid neighbours, plus its floor and ceiling. Each door cell adds
 * the two wall faces framing the opening, one door face moved into the cell and facing the room,
 * then its floor and ceiling. Door face ranges are kept as DoorQuads, and plainVertices keeps x,
 * y, z of the other vertices.
 */
package com.obtetec.weltraumsoldat3d.rendering.map;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.DoorManager;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.entities.Room;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

import java.nio.FloatBuffer;

public final class RoomMesh extends Mesh {
    public Room room;
    public DoorQuad[] doorQuads;
    public int numVertices;

    public static enum BlockSide { LEFT, RIGHT, FRONT, BACK }
    
    /**
     * Vertex range of one door face within the mesh, with offset and size counted in vertices,
     * plus the door's grid cell.
     */
    public static class DoorQuad {
        public int offset, size;
        public int x, z;
        
        public DoorQuad(int offset, int size, int x, int z) {
            this.offset = offset;
            this.size = size;
            this.x = x;
            this.z = z;
        }
    }
    
    /**
     * Linear search by cell; returns null when no door sits at (x, z).
     */
    public DoorQuad getDoorQuadAtPos(int x, int z) {
        for(int i = 0; i < doorQuads.length; i++) {
            DoorQuad dq = doorQuads[i];
            if(dq.x == x && dq.z == z){
                return dq;
            }
        }
        return null;
    }
    
    public RoomMesh(Room room, int vxArrayLen, Map map, DoorManager doorManager)
    {
        // vxArrayLen counts floats, so the mesh capacity is that count divided by the floats per
        // vertex.
        super(true,vxArrayLen/Constants.NUM_COMPS_PER_VX,0,new VertexAttribute[] {
                    new VertexAttribute(VertexAttributes.Usage.Position, 3, "pos"),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "txcoord"),
                    new VertexAttribute(VertexAttributes.Usage.Color, 4, "color")
                });

        this.room = room;
        this.doorQuads = new DoorQuad[room.doorSpaces.size()];
        int dk = 0;
        
        float[] vertices = new float[vxArrayLen];
        int k = 0;
        
        // Room ids cycle through the texture lists; with three entries, room 7 would take index 1.
        final int texIndex = room.id % Constants.FLOOR_TEXTURE_INDICES.length;
        // Each neighbour shows the face turned toward this cell, for example the block at z-1 its
        // FRONT face and the block at x-1 its RIGHT face. Neighbours are read without bounds
        // checks, so room cells must not lie on the map border.
        for(int i  = 0; i < room.emptySpaces.size(); i++) {
            Pos p = room.emptySpaces.get(i);
            
            // Walls of the neighbouring blocks
            k = addFaceToSolid(map,vertices,k,p.x,p.z-1,BlockSide.FRONT); // Front
            k = addFaceToSolid(map,vertices,k,p.x,p.z+1,BlockSide.BACK);  // Back
            k = addFaceToSolid(map,vertices,k,p.x-1,p.z,BlockSide.RIGHT); // Left
            k = addFaceToSolid(map,vertices,k,p.x+1,p.z,BlockSide.LEFT);  // Right
            
            // Floor and roof
            k = BlockVertices.addFloorRoofPiece(vertices, k, p.z, p.x, Constants.FLOOR_TEXTURE_INDICES[texIndex], Constants.ROOF_TEXTURE_INDICES[texIndex]);
        }

        Pos tmpPos = new Pos();
        for(int i = 0; i < room.doorSpaces.size(); i++) {
            Pos dp = room.doorSpaces.get(i);
            // determine shift and side
            float dZ = 0, dX = 0;
            int offset;
            // An empty cell at x-1 means the passage runs along x, so the framing walls are the
            // blocks at z-1 and z+1. Otherwise the walls are at x-1 and x+1 and the passage runs
            // along z.
            if(map.data[dp.z][dp.x-1] == 0) {
                vfaces.onlySide(BlockSide.FRONT);
                k = BlockVertices.addBlock(map.data, vertices, k, vfaces, dp.z-1, dp.x);
                vfaces.onlySide(BlockSide.BACK);
                k = BlockVertices.addBlock(map.data, vertices, k, vfaces, dp.z+1, dp.x);
                // offset is taken after the framing faces, so the DoorQuad covers only the door
                // face added below.
                offset = k;
                
                tmpPos.x = dp.x-1;
                tmpPos.z = dp.z;
                // The door face is the side turned toward the room cell. LEFT lies at x and moves
                // +0.5, RIGHT lies at x+BLOCK_SIZE and moves -0.5, so either ends half a unit
                // inside the door cell.
                if(room.spaceInRoom(tmpPos)) {
                    vfaces.onlySide(BlockSide.LEFT);
                    dX += 0.5f;
                } else {
                    vfaces.onlySide(BlockSide.RIGHT);
                    dX -= 0.5f;
                }
            } else {
                vfaces.onlySide(BlockSide.RIGHT);
                k = BlockVertices.addBlock(map.data, vertices, k, vfaces, dp.z, dp.x-1);
                vfaces.onlySide(BlockSide.LEFT);
                k = BlockVertices.addBlock(map.data, vertices, k, vfaces, dp.z, dp.x+1);
                offset = k;
                
                tmpPos.x = dp.x;
                tmpPos.z = dp.z-1;
                if(room.spaceInRoom(tmpPos)) {
                    vfaces.onlySide(BlockSide.BACK);
                    dZ += 0.5f;
                } else {
                    vfaces.onlySide(BlockSide.FRONT);
                    dZ -= 0.5f;
                }
                
            }
            
            // The door face uses the door cell's own value, minus one, as its texture number.
            k = BlockVertices.addBlock(map.data, vertices, k, vfaces, dp.z, dp.x, dZ, dX);
            int size = k - offset;
            doorQuads[dk++] = new DoorQuad(offset/Constants.NUM_COMPS_PER_VX, size/Constants.NUM_COMPS_PER_VX, dp.x, dp.z);
            
            // Add Floor and roof
            k = BlockVertices.addFloorRoofPiece(vertices, k, dp.z, dp.x, Constants.FLOOR_TEXTURE_INDICES[texIndex], Constants.ROOF_TEXTURE_INDICES[texIndex]);
        }
        
        setVertices(vertices,0,k);
        // numVertices must be set before setupPlainVertices, which sizes its array from it.
        numVertices = k / Constants.NUM_COMPS_PER_VX;
        setupPlainVertices();
    }
    
    private void setupPlainVertices() {
        plainVertices = new float[numVertices * 3];
        int g = 0;
        FloatBuffer buf = getVerticesBuffer();
        // g walks the interleaved buffer one vertex at a time while i fills three floats. A new
        // float array starts at zero, so door vertices stay at the origin.
        for(int i = 0; i < plainVertices.length; i+=3) {
            if(!vertexOfDoor(g)) {
                plainVertices[i] = buf.get(g);
                plainVertices[i+1] = buf.get(g+1);
                plainVertices[i+2] = buf.get(g+2);
            }
            g+=Constants.NUM_COMPS_PER_VX;
        }
    }
    
    /**
     * k is a float index into the interleaved data. It counts as a door vertex when it falls
     * within a DoorQuad's range after offset and size are converted back to floats.
     */
    private boolean vertexOfDoor(int k) {
        // Merken, welchen Vertex das hier ist.
        // Ganz einfach von siteindices her bestimmbar.

        for(int i = 0; i < doorQuads.length; i++) {
            DoorQuad dq = doorQuads[i];
            if(k >= dq.offset*Constants.NUM_COMPS_PER_VX && k < (dq.offset*Constants.NUM_COMPS_PER_VX + dq.size*Constants.NUM_COMPS_PER_VX)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Java runs field initialisers after the super call and before the constructor body, so this
     * is ready even though it is declared below the constructor.
     */
    private VisibleFaces vfaces = new VisibleFaces();
    
    // Sites: 9 floats: 3 für position, 2 tx, 4 col -- floats

    private int addFaceToSolid(Map map, float[] vertices, int k, int x, int z, BlockSide side) {
        // Empty and door neighbours add nothing; door cells are handled in the constructor's
        // second loop.
        if(map.data[z][x] == 0 || map.indexIsDoor(x, z))
            return k;
        vfaces.onlySide(side);
        return BlockVertices.addBlock(map.data, vertices, k, vfaces, z, x);
    }
    
    private float[] plainVertices;
    public float[] getPlainVertices() {
        return plainVertices;
    }
}
