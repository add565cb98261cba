/*
 * Base for game screens that owns a shared perspective camera, an orthographic camera and the GL10
 * handle. setup must run once before renderScene: it fetches GL10 first because setupCam applies
 * the camera through it, then sets fixed GL state. renderScene re-applies the camera each frame
 * and clears only depth, while resize keeps the camera viewport in step with Constants. capFPS is
 * meant to be called once per frame.
 */
package com.obtetec.weltraumsoldat3d.framework;

import com.obtetec.weltraumsoldat3d.Constants;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;

public abstract class BasicScreen {
	
	protected PerspectiveCamera cam;
	protected OrthographicCamera orthoCam;
	
	protected GL10 gl10;
	
	public final void setup() {
		Gdx.input.setCursorCatched(true);
		orthoCam = new OrthographicCamera(Constants.scrW,Constants.scrH);
		gl10 = Gdx.graphics.getGL10();
		setupCam();
		setupGL();
	}
	
	private void setupCam() {
		// FOV is the field of view in degrees; near is lowered to 0.1 so close walls and sprites
		// are not clipped.
		cam = new PerspectiveCamera(Constants.FOV, Constants.scrW, Constants.scrH);
		cam.near = 0.1f;
		cam.update();
		cam.apply(gl10);
	}
	
	private void setupGL() {
        gl10.glClearColor(0, 0.3f, 0.7f, 1);
        gl10.glClearDepthf(1.0f);

        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glCullFace(GL10.GL_BACK);
        gl10.glEnable(GL10.GL_CULL_FACE);
        gl10.glEnable(GL10.GL_DEPTH_TEST);
        gl10.glDepthFunc(GL10.GL_LESS);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        
        // This blend function only takes effect where a caller enables GL_BLEND, as the HUD does.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_SRC_ALPHA);
        
        // The alpha test threshold is set but the test is left disabled; a later
        // glEnable(GL_ALPHA_TEST) would drop fragments with alpha up to 0.5.
        gl10.glAlphaFunc(GL10.GL_GREATER, 0.5f);
        gl10.glDisable(GL10.GL_ALPHA_TEST);
	}
	
	public final void renderScene(float delta) {
		gl10 = Gdx.graphics.getGL10();
		cam.update();
		cam.apply(gl10);
		// The color buffer is not cleared here, so pixels the scene does not draw over keep the
		// previous frame's content.
		gl10.glClear(GL10.GL_DEPTH_BUFFER_BIT);
	}
	
	public void resize(int width, int height) {
		Constants.updateScreenDimensions(width, height);
		// resize can arrive before setup, while cam is still null.
		if (cam != null) {
			cam.viewportWidth = Constants.scrW;
			cam.viewportHeight = Constants.scrH;
			cam.update();
		}
	}

	public void pause() {
	}
	
	public void resume() {
	}
	
	public void hide()
	{
	}
	
	private long lastRenderMsec;
	private long curTime;
	public void capFPS() {
		//limit FPS to 80
		curTime = System.currentTimeMillis();
		// Example: 5 ms since the last frame sleeps 12-5 = 7 ms; lastRenderMsec starts at 0, so
		// the first call never sleeps.
		if (curTime - lastRenderMsec < 12.5f)
			try {
				Thread.sleep(12-(curTime-lastRenderMsec));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		lastRenderMsec = System.currentTimeMillis();
	}

}
