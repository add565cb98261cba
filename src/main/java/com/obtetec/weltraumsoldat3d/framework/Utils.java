/*
 * Static helpers that build quad meshes from texture regions, read the camera yaw, locate internal
 * assets under data/, and run a cheap view-cone test for sprites.
 */
package com.obtetec.weltraumsoldat3d.framework;

import com.obtetec.weltraumsoldat3d.Constants;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public final class Utils {
	
	private Utils() {}
	
	public static QuadMesh genQMesh(String imgName, TextureAtlas atlas) {
		TextureRegion reg = atlas.findRegion(imgName);
		// Sizes the quad in the region's pixels, which suits the HUD's pixel-unit orthographic
		// camera.
		return new QuadMesh(reg.getU(), reg.getU2(), reg.getV(), reg.getV2(), reg.getRegionWidth(), reg.getRegionHeight());
	}
	
	public static Mesh genQMesh(TextureRegion textureRegion) {
		// A 1x1 quad that keeps only the region's UVs.
		return new QuadMesh(textureRegion.getU(), textureRegion.getU2(), textureRegion.getV(), textureRegion.getV2(), 1,1);
	}
	
	public static float getYawOfCam(PerspectiveCamera cam)
	{
		// The +180 offset puts the result in 0..360.
		return 180.0f+(MathUtils.radiansToDegrees* MathUtils.atan2(cam.direction.x, cam.direction.z));
	}
	
	//resourceName = "data/namehere"; "/" as separator
	public static FileHandle loadRes(String resName) {
		return Gdx.files.internal("data/" + resName);
	}
	
	//frustum test for sprites
	private static final Vector3 tmpCamToSpr = new Vector3();
	/**
	 * Cosine of a half-angle of 25 degrees times ASPECT, computed once when the class loads; e.g.
	 * an ASPECT of 1.6 gives 40 degrees and a cosine near 0.766.
	 */
	private static final float FOV_THRESHOLD = MathUtils.cos(25f*Constants.ASPECT*MathUtils.degreesToRadians);
	public static boolean spriteInFrustum(PerspectiveCamera cam, float spriteX, float spriteZ)
	{
		// The sprite sits at height 0 while the camera keeps its own y, so camera height tilts the
		// measured angle. The shared static vector avoids an allocation per call, so calls must
		// stay on one thread.
		tmpCamToSpr.set(spriteX,0,spriteZ); 
		tmpCamToSpr.sub(cam.position); tmpCamToSpr.nor(); 
		// Accepts the sprite when the unit vector to it lies within the cone around the view
		// direction.
		if (tmpCamToSpr.dot(cam.direction) >= FOV_THRESHOLD)
		{
				return true;
		}
		return false;
	}
	
	public static float fabs(float f) {
		return f < 0 ? -f : f;
	}

}
