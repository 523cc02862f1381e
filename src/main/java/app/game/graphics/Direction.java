/*
 * Plain holder of a step's x and y parts, as doubles.
 */
package app.game.graphics;

/** A unit step along a path. */
public class Direction {
    public double dx;
    public double dy;
}
