/*
 * Stand-in for the handset maker's full-screen canvas, which no registry serves. Written from
 * the game's calls alone: a Canvas whose key presses are handed on to KEYPRESSED.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas
{
	protected abstract void KEYPRESSED(int keyCode);

	protected void keyPressed(int keyCode)
	{
		KEYPRESSED(keyCode);
	}
}
