/*
 * Draws the 2D heads-up display over the 3D scene: crosshair, gun with muzzle flash, status
 * overlay, key, tinted head, on-screen Android controls, text stats and timed messages. A single
 * shared instance owns the meshes built from the atlas plus its own SpriteBatch and font, and
 * getNewInstance disposes and rebuilds it. render switches GL to pixel-unit 2D with blending,
 * draws quads first and text second, then re-enables texturing, culling and depth test for the
 * next 3D pass. showLoadingScreen reuses the same 2D setup.
 */
package com.obtetec.weltraumsoldat3d.rendering;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.Movement;
import com.obtetec.weltraumsoldat3d.entities.Player;
import com.obtetec.weltraumsoldat3d.framework.QuadMesh;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class HudRenderer {
	private QuadMesh crosshairMesh, hudOverlayMesh, gunMesh, keyMesh, headMesh, gunIconMesh, shotFireMesh, joystickOuterMesh, joystickInnerMesh, padMesh,doorBtnMesh,gunBtnMesh;
	private OrthographicCamera orthoCam;
	private GL10 gl10;
	private SpriteBatch sb;
	private BitmapFont bf;
	private Player player;
	private MessageManager msgMgr;
	
	
	public SpriteBatch getSpriteBatch() {
		return sb;
	}
	
	public BitmapFont getBitmapFont() {
		return bf;
	}
	
	//singleton
	private static HudRenderer instance = null;
	/**
	 * Wide-screen layout flag; it starts false and updateRes only ever switches it on.
	 */
	private boolean hires;
	public static HudRenderer getInstance(TextureAtlas atlas, Player player) {
		if (instance==null) {
			instance = new HudRenderer(atlas, player);	
		}
		return instance;
	}
	/**
	 * Disposes the old instance's meshes, batch and font before building a fresh one, so earlier
	 * references must not be used afterwards.
	 */
	public static HudRenderer getNewInstance(TextureAtlas atlas, Player player) {
		if (instance!=null) instance.dispose();
		instance = null;
		return getInstance(atlas, player);
	}
	
	private HudRenderer(TextureAtlas atlas, Player player) {
		orthoCam = new OrthographicCamera(Constants.scrW, Constants.scrH);
		// Each mesh is sized in its atlas region's pixels, matching the orthographic camera.
		crosshairMesh = Utils.genQMesh("crosshair", atlas);
		hudOverlayMesh = Utils.genQMesh("hudBg", atlas);
		gunMesh = Utils.genQMesh("gun", atlas);
		gunIconMesh = Utils.genQMesh("gunHud", atlas);
		headMesh = Utils.genQMesh("head", atlas);
		keyMesh = Utils.genQMesh("key", atlas);
		shotFireMesh = Utils.genQMesh("fire", atlas);
		padMesh = Utils.genQMesh("pad", atlas);
		doorBtnMesh = Utils.genQMesh("doorButton", atlas);
		gunBtnMesh = Utils.genQMesh("gunButton", atlas);
		joystickOuterMesh = Utils.genQMesh("joystickCircle", atlas);
		joystickInnerMesh = Utils.genQMesh("joystickInnerCircle", atlas);
		
		orthoCam.update();		
		sb = new SpriteBatch();
		// Loads the font from data/font.fnt with its page image data/font.png.
		bf = new BitmapFont(Utils.loadRes("font.fnt"),Utils.loadRes("font.png"), false);

		updateRes();
		
        this.player = player;
        msgMgr = MessageManager.getInstance();
	}
	
	public void updateRes() {
		// e.g. a 480- or 800-pixel-wide screen switches to the full layout, while narrower screens
		// keep the compact one.
		if (Constants.scrW >= 480) {
			hires = true;
		}
	}
	
	public void dispose() {
		joystickInnerMesh.dispose();
		joystickOuterMesh.dispose();
		gunBtnMesh.dispose();
		doorBtnMesh.dispose();
		padMesh.dispose();
		crosshairMesh.dispose();
        hudOverlayMesh.dispose();
		gunMesh.dispose();
		gunIconMesh.dispose();
		headMesh.dispose();
		keyMesh.dispose();
		shotFireMesh.dispose();
		bf.dispose();
		sb.dispose();
	}
	
	public void render(boolean gameOver, int joystickX, int joystickY) {
		gl10 = Gdx.gl10;		
		gl10.glDisable(GL10.GL_CULL_FACE);
		gl10.glDisable(GL10.GL_DEPTH_TEST);
		orthoCam.apply(gl10);
		// The orthographic camera centres the origin; this shifts it to the bottom-left so the
		// coordinates below are pixels.
		gl10.glTranslatef(-Constants.scrW/2f, -Constants.scrH/2f, 0);
		// Blending uses the function set in BasicScreen.setupGL.
		gl10.glEnable(GL10.GL_BLEND);
		if (!gameOver) {
			drawQuadAtPos(Constants.scrWH, Constants.scrHH, crosshairMesh);
			// These factors scale only positions, not meshes; e.g. a gun mesh 200 wide and 100
			// high sits at (scrW-10, 5) on small screens, so most of it falls off the bottom-right
			// corner.
			float gunScale = hires ? 1 : 0.1f;
			float fireScale = hires ? 1 : 0.5f;
			// The flash shows for SHOT_FIRE_OVERLAY_DUR milliseconds after player.lastShot.
			if (System.currentTimeMillis()-player.lastShot <= Constants.SHOT_FIRE_OVERLAY_DUR) {
				drawQuadAtPos(Constants.scrW-(gunMesh.wh*gunScale)-shotFireMesh.wh+10, (shotFireMesh.hh+40)*fireScale, shotFireMesh);
			}
			
			drawQuadAtPos(Constants.scrW-(gunMesh.wh*gunScale), gunMesh.hh*gunScale, gunMesh);
			
			if (hires) {
				renderHudOverlay();
				if (player.hasKey) drawQuadAtPos(Constants.scrWH+200, 20, keyMesh);
				drawHead();
				drawQuadAtPos(Constants.scrWH-200, 40, gunIconMesh);
			} else {
				if (player.hasKey) drawQuadAtPos(40, 20, keyMesh);				
			}
			drawAndroidControls(joystickX, joystickY);
		}
		gl10.glDisable(GL10.GL_BLEND);
		sb.begin();
		if (gameOver) bf.draw(sb, "GAME OVER!!!", Constants.scrWH-40, Constants.scrHH);
		else {
			bf.draw(sb, "Ammo: " + player.ammo, Constants.scrWH-120, 45);
			// Small screens pull HP and Score left, closer to Ammo.
			bf.draw(sb, "HP: " + player.healthPoints, Constants.scrWH+ (hires ? 50 : -10), 45); 
			bf.draw(sb, "Score: " + player.score, Constants.scrWH+ (hires ? 140 : 80), 45);
			if (hires) msgMgr.render(bf, sb);
		}
		sb.end();
		gl10.glEnable(GL10.GL_TEXTURE_2D);
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glEnable(GL10.GL_DEPTH_TEST);
	}
	
	private void drawAndroidControls(int joystickX, int joystickY) {
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			// SCHEME_1 shows no on-screen buttons or joystick.
			if (Constants.ctrlScheme != Movement.AndroidControlScheme.SCHEME_1) {
				// Both buttons are right-aligned by the door button's width: the gun button at the
				// bottom-right, the door button at the top-right.
				drawQuadAtPos(Constants.scrW-doorBtnMesh.wh-10, gunBtnMesh.hh+10, gunBtnMesh);
				drawQuadAtPos(Constants.scrW-doorBtnMesh.wh-10, Constants.scrH-doorBtnMesh.hh-10, doorBtnMesh);
				// glColor4f multiplies the texture, so the outer ring is drawn half transparent;
				// the color is reset to opaque white because it persists into later draws.
				gl10.glColor4f(1,1,1,0.5f);
				drawQuadAtPos(joystickOuterMesh.wh, joystickOuterMesh.hh, joystickOuterMesh);
				gl10.glColor4f(1,1,1,1);
				// joystickY arrives in touch coordinates counted from the top, so it is flipped.
				drawQuadAtPos(joystickX, Constants.scrH-joystickY, joystickInnerMesh);
			}
		}
	}
	
	private void drawHead() {
		// Clamped to 0..1; e.g. 40 HP gives 0.4 and tints the head (1, 0.4, 0.4), growing redder
		// as health falls.
		float healthFrac = player.healthPoints/100.f;
		healthFrac = healthFrac < 0 ? 0 : healthFrac;
		healthFrac = healthFrac > 1 ? 1 : healthFrac;
		if (healthFrac<1) gl10.glColor4f(1, healthFrac, healthFrac, 1);
		drawQuadAtPos(Constants.scrWH, 50, headMesh);
		// The color is reset only when a tint was applied, since full health leaves it white.
		if (healthFrac<1) gl10.glColor4f(1, 1, 1, 1);
	}
	
	private void drawQuadAtPos(float x, float y, QuadMesh quad) {
		// Push and pop keep each translation local, so positions do not accumulate across quads; x
		// and y are the quad's centre.
		gl10.glPushMatrix();
		gl10.glTranslatef(x,y,0);
		quad.render(GL10.GL_TRIANGLES);
		gl10.glPopMatrix();
	}
	
	private void renderHudOverlay()
	{
		gl10.glColor4f(1,1,1,0.8f);
		// A y equal to the half-height puts the overlay flush with the bottom edge, and alpha 0.8
		// lets the scene show through.
		drawQuadAtPos(Constants.scrWH, hudOverlayMesh.hh, hudOverlayMesh);
		gl10.glColor4f(1,1,1,1);
	}
	
	public void showLoadingScreen() {
		// Uses the gl10 field stored by the last render call, so render must have run at least
		// once.
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl10.glDisable(GL10.GL_CULL_FACE);
		gl10.glDisable(GL10.GL_DEPTH_TEST);
		orthoCam.apply(gl10);
		gl10.glTranslatef(-Constants.scrW/2f, -Constants.scrH/2f, 0);

		sb.begin();
		bf.draw(sb, "Loading next map...", Constants.scrWH-120, Constants.scrHH);
		sb.end();
		
		gl10.glFlush();
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glEnable(GL10.GL_DEPTH_TEST);
	}
}
