package app.game;

import java.util.Vector;

public class BoardState {
	public int[][] cells;
	public Vector<Integer> playerIds;
	public int roomId;
	public int phase;
}
