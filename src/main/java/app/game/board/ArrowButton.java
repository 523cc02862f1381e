/*
 * A Button that reads its faces from ARROW_IMAGES, so its state indexes that five-entry table.
 */
package app.game.board;

import com.game.core.GameBean;

import app.config.GameConstants;

/** A small button or banner with faces of its own. */
public class ArrowButton extends Button {
    public ArrowButton(GameBean bean) {
        super(bean);
        images = GameConstants.ARROW_IMAGES;
    }
}
