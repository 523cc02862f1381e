/*
 * Holds the working state of the strike. cur is the pen, end the target, next the following point
 * and direction the unit step. current collects the stroke in progress and done the finished ones.
 */
package app.game.board;

import android.graphics.Path;

import com.game.core.GameBean;

import app.game.ScaledPath;
import app.game.graphics.Animator;
import app.game.graphics.Direction;

import java.util.Random;

/**
 * Strikes the board's complete lines one after another: current is the line being drawn, done the
 * finished ones, bits the lines already started.
 */
public class PathMover extends Animator {
    public int bits;
    public int curX;
    public int curY;
    public int endX;
    public int endY;
    public int nextX;
    public int nextY;
    public Random random = new Random();
    public Direction direction = new Direction();
    public ScaledPath current = new ScaledPath();
    public Path done = new Path();

    public PathMover(GameBean bean) {
        super(bean);
    }

    /** next holds a step; this makes it the point one step on from cur. */
    public void updateStep() {
        // With next (3, -2) and cur (100, 50), next becomes (103, 48).
        nextX += curX;
        nextY += curY;
    }
}
