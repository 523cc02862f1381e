/*
 * shuffle refills the same values array in place, so anything holding that array, such as
 * GameBean.board, sees the new order. Each of 1 to 25 appears exactly once.
 */
package app.game.board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Deals the numbers 1 to 25 onto a 5x5 board in random order. */
public class Shuffler {
    public int[][] values = new int[5][5];

    public Shuffler() {
        shuffle();
    }

    public void shuffle() {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
        for (int i = 0; i < 25; i++) {
            // i / 5 picks the first index and i % 5 the second, so i = 7 fills values[1][2].
            values[i / 5][i % 5] = numbers.get(i);
        }
    }
}
