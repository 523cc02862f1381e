package app.game;

import android.graphics.Path;

import app.constants.ScreenScale;

public class ScaledPath extends Path {
	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x*ScreenScale.scaleX, y*ScreenScale.scaleY);
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		super.quadTo(x1*ScreenScale.scaleX, y1*ScreenScale.scaleY, x2*ScreenScale.scaleX, y2*ScreenScale.scaleY);
	}
}
