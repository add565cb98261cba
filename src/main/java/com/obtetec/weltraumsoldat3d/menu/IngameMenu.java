/*
 * Pause menu that lays out four fixed buttons in a vertical column around the screen centre, draws
 * them with a caller-supplied SpriteBatch and font, and maps a touch to the action of the button
 * under it. Positions are in pixels with the origin at the bottom-left and are fixed at
 * construction. render switches GL to 2D state and restores culling and depth test afterwards.
 */
package com.obtetec.weltraumsoldat3d.menu;

import com.obtetec.weltraumsoldat3d.Constants;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public class IngameMenu {
	private static final int BUTTON_W=128, BUTTON_H=32;
	/**
	 * Static, so every instance shares the positions set by the latest constructor.
	 */
	private static int btnX, btnStartY;
	private SpriteBatch sb;
	private BitmapFont bf;
	private GL10 gl10;
	private OrthographicCamera orthoCam;
	private final TextureRegion btnRegion;
	private List<Button> btns;
	
	private static class Button {
		public int x, y;
		public String text;
		public MenuAction action;
		
		public Button(String pText, int pX, int pY, MenuAction pAction)
		{
			text = pText;
			x = pX;
			y = pY;
			action = pAction;
		}
		
		public boolean positionInside(int pX, int pY)
		{
			if (pX >= x && pY >= y && pX <= x+BUTTON_W && pY <= y+BUTTON_H)
				return true;
			return false;
		}
	}
	
	public IngameMenu(SpriteBatch pSpriteBatch, BitmapFont pBitmapFont, TextureRegion pBtnRegion)
	{
		orthoCam = new OrthographicCamera(Constants.scrW, Constants.scrH);
		sb = pSpriteBatch;
		bf = pBitmapFont;
		btnRegion = pBtnRegion;
		// Centres the 128-pixel-wide button horizontally.
		btnX = Constants.scrWH-64;
		btnStartY = Constants.scrHH+(BUTTON_H+5);
		btns = new ArrayList<Button>();
		addButton("RETURN TO GAME", MenuAction.MA_EXIT_MENU);
		addButton("RESTART MAP", MenuAction.MA_RESTART_MAP);
		addButton("RESTART GAME", MenuAction.MA_RESTART_GAME);
		addButton("EXIT GAME", MenuAction.MA_EXIT_GAME);
		// GL keeps this black clear color for later clears until something changes it.
		Gdx.gl10.glClearColor(0,0,0,1);
	}
	
	private void addButton(String text, MenuAction menuAction)
	{
		// Each new button sits 37 pixels (height plus a 5-pixel gap) below the previous one: the
		// first at scrHH+37, the fourth at scrHH-74.
		btns.add(new Button(text, btnX, btnStartY+(BUTTON_H+5)*btns.size()*-1, menuAction));
	}
	
	public MenuAction processTouchInput()
	{
		if (Gdx.input.isTouched())	{
			int px = Gdx.input.getX();
			// Input Y counts down from the top, so it is flipped to match the button coordinates.
			int py = Constants.scrH - Gdx.input.getY();
			Button btn;
			// The first button containing the point wins, and edges count as inside.
			for (int i=0;i<btns.size();i++)
			{
				btn = btns.get(i);
				if (btn.positionInside(px, py))
					return btn.action;
			}
		}
		// Returned when nothing is touched or the touch misses every button.
		return MenuAction.MA_UNKNOWN;
	}
	
	public void render()
	{
		gl10 = Gdx.gl10;
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl10.glDisable(GL10.GL_CULL_FACE);
		gl10.glDisable(GL10.GL_DEPTH_TEST);
		orthoCam.apply(gl10);
		// Shifts the centred orthographic origin to the bottom-left corner so button coordinates
		// map to pixels.
		gl10.glTranslatef(-Constants.scrW/2f, -Constants.scrH/2f, 0);

		sb.begin();
		Button btn;
		for (int i=0;i<btns.size();i++)
		{
			 btn = btns.get(i);
			 sb.draw(btnRegion, btn.x,btn.y);
			 // The text is offset 10 px right and 20 px up inside the button image.
			 bf.draw(sb, btn.text, btn.x+10, btn.y+20);
		}
		sb.end();
		
		gl10.glFlush();
		// Restores the 3D state that BasicScreen.setupGL enabled.
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glEnable(GL10.GL_DEPTH_TEST);
	}
}
