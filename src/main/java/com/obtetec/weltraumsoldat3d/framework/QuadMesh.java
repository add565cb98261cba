/*
 * Builds a static textured quad centred on the origin in the XY plane, sized in the given units
 * and mapped to a UV rectangle; update rewrites its vertices and indices.
 */
package com.obtetec.weltraumsoldat3d.framework;

import com.obtetec.weltraumsoldat3d.Constants;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

public final class QuadMesh extends Mesh {
	public float width,height,wh,hh;
	
	public QuadMesh(int texRow, int texCol, int width, int height) {
		// Picks one grid cell: the column gives U and the row gives V, each spanning TX_FACTOR;
		// e.g. with a factor of 0.25, column 2 covers U 0.5 to 0.75.
		this(Constants.TX_FACTOR*texCol,Constants.TX_FACTOR*(texCol+1),Constants.TX_FACTOR*texRow,Constants.TX_FACTOR*(texRow+1),width,height);	
	}
	
	public QuadMesh(float minU, float maxU, float minV, float maxV, int width, int height) {
		super(true, Constants.UNIQUE_VERTICES_PER_QUAD, Constants.INDICES_PER_QUAD,
				  new VertexAttribute(VertexAttributes.Usage.Position, 3, "pos"), 
				  new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "txCoords"));
		this.width = width;
		this.height = height;
		wh = width/2f;
		hh = height/2f;
		update(minU, maxU, minV, maxV);
	}
	
	public void update(float minU, float maxU, float minV, float maxV) {
		// Each vertex is x, y, z, u, v; corners run top-left, bottom-left, bottom-right,
		// top-right, which is counterclockwise seen from +z.
		float[] vertices = new float[] {
				 -wh, hh, 0, minU, minV,
				 -wh,-hh, 0, minU, maxV,
				  wh,-hh, 0, maxU, maxV,
				  wh, hh, 0, maxU, minV};
		// With six slots, the unset first and last entries stay 0, giving triangles 0-1-2 and
		// 2-3-0.
		short[] indices = new short[Constants.INDICES_PER_QUAD];
		indices[1] = 1;
		indices[2] = indices[3] = 2;
		indices[4] = 3;
		setVertices(vertices);
		setIndices(indices);
	}
}
