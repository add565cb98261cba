/*
 * Keeps a single list of timed text messages and draws them down from the top-left of the HUD.
 * addMsg queues either a message that starts now with the default duration and white color, or one
 * with its own start time, duration and color. render, called inside an open SpriteBatch, shows
 * every message whose start time has come and drops those older than their duration.
 */
package com.obtetec.weltraumsoldat3d.rendering;

import com.obtetec.weltraumsoldat3d.Constants;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public final class MessageManager {
	
	private static final class Message {
		public String text;
		public long time, duration;
		public Color color;
		
		public Message(String text)
		{
			this.text = text;
			time = System.currentTimeMillis();
			duration = Constants.MSG_DUR;
			color = Color.WHITE;
		}
		
		public Message(String text, long time, long duration, Color color)
		{
			this.text = text;
			this.time = time;
			this.duration = duration;
			this.color = color;
		}
	}
	
	private List<Message> messages;
	private static MessageManager instance;
	
	public static MessageManager getInstance()
	{
		if (instance == null)
			instance = new MessageManager();
		return instance;
	}
	private MessageManager()
	{
		messages = new ArrayList<MessageManager.Message>();
	}
	
	public void addMsg(String msg) {
		messages.add(new Message(msg));
	}
	public void addMsg(String text, long time, long duration, Color color) {
		messages.add(new Message(text, time, duration, color));
	}
	
	/**
	 * Reused each frame to avoid allocating a new list.
	 */
	List<Message> toRemove = new ArrayList<Message>();
	public void render(BitmapFont bf, SpriteBatch sb)
	{
		toRemove.clear();
		int y = Constants.scrH-10;
		long curTime = System.currentTimeMillis();
		Message msg;
		for (int i = 0; i < messages.size(); i++)
		{
			msg = messages.get(i);
			// An expired message is still drawn in this frame and removed afterwards.
			if (curTime-msg.time > msg.duration)
				toRemove.add(msg);
			// A start time in the future keeps the message queued but hidden until then.
			if (msg.time <= curTime) {
				bf.setColor(msg.color);
				// Each line sits 15 pixels below the previous one, starting 10 pixels under the
				// top edge; hidden messages take no line.
				bf.draw(sb, msg.text, 10, y); y-=15;
			}
		}
		// removeAll matches by equals, which Message leaves as identity, so messages with
		// identical text stay separate.
		messages.removeAll(toRemove);
		// Resets the font color so later text is not tinted.
		bf.setColor(Color.WHITE);
	}
}
