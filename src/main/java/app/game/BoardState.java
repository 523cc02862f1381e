/*
 * Holds a 5x5 board, called numbers, room id and phase.
 */
package app.game;

import java.util.Vector;

public class BoardState {
	public int[][] cells;
	public Vector<Integer> calledNumbers;
	public int roomId;
	public int phase;
}
