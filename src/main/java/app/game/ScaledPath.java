/*
 * Path whose moveTo and quadTo multiply x by Screen.scaleX and y by Screen.scaleY; other Path
 * methods pass coordinates through unchanged.
 */
package app.game;

import android.graphics.Path;

import app.game.config.Screen;

public class ScaledPath extends Path {
	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x*Screen.scaleX, y*Screen.scaleY);
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		super.quadTo(x1*Screen.scaleX, y1*Screen.scaleY, x2*Screen.scaleX, y2*Screen.scaleY);
	}
}
