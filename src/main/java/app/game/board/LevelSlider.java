/*
 * A Button that adds scroll fields: the menu moves offset between 0 and maxOffset and counts
 * pauseTicks.
 */
package app.game.board;

import com.game.core.GameBean;

/** The menu's strip of icons; the menu scrolls it by offset, up to maxOffset. */
public class LevelSlider extends Button {
    public int offset;
    public int maxOffset;
    public int pauseTicks;

    public LevelSlider(GameBean bean) {
        super(bean);
    }
}
