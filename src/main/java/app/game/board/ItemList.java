/*
 * Shows a scrollable, clipped list of Cell items, kept in ascending key order in a skip-list map
 * and drawn as coloured rows with outlined text. setBounds must run first, because it sets the
 * geometry and paints and creates the empty map. onTouch tracks a vertical drag to work out the
 * scroll and the pressed row, and on release returns the item whose last drawn row matches. State
 * 1 draws plain rows. State 2 adds a marker square, the line segments of each item's match mask
 * and a completed icon whose frame advanceIcon steps.
 */
package app.game.board;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.game.config.Resources;
import app.game.config.Screen;
import app.game.graphics.Animator;
import app.game.graphics.Effect;
import app.game.Cell;
import app.common.GameUtil;

import java.util.concurrent.ConcurrentSkipListMap;

public class ItemList extends Animator {

    public Effect whitePaint;
    public Effect framePaint;
    public Effect shadowPaint;
    public Effect textPaint;
    public Effect strokePaint;

    /**
     * Null until setBounds runs, and its iteration order decides each item's row number in
     * drawList.
     */
    public ConcurrentSkipListMap<Integer, Cell> items;

    public int centerX;
    public int centerY;
    public int maxScroll;
    public int width;
    public int height;
    public int halfHeight;
    public int halfWidth;
    public int itemHeight;
    /**
     * Row of the pressed item, or -1 for none; that row is drawn at alpha 125.
     */
    public int selectedIndex = -1;
    /**
     * Index into Resources.ICON_OFFSETS, shared by all completed icons so they move in step.
     */
    public int iconFrame;

    /*
    * Constructor
    * */

    public ItemList(GameBean gameBean) {
        super(gameBean);
    }

    /*
    * Touch tracking for scrolling
    * */

    public int touchStartY;

    /**
     * A touchStartY of 0 means no drag is tracked, since ACTION_MOVE and ACTION_UP test it for >
     * 0.
     */
    public int lastTouchY;

    /**
     * Scroll committed at the last ACTION_UP; currentScroll adds the live drag on top of it.
     */
    public int scrollOffset;

    /*
    * Draw the List box and buttons
    * */

    public void drawList(Canvas canvas) {

        int currentY;

        // Any other state draws nothing.
        switch (state) {
            case 1:

                // draw the frame
                drawShape(canvas, centerX, centerY,
                        halfWidth + 5, halfHeight + 5, framePaint);

                // draw the list box frame
                clipRect(canvas, x, y, width, height);

                // draw the guts
                drawShape(canvas, centerX, centerY, halfWidth, halfHeight, whitePaint);

                int i = 0;

                for(Cell item : items.values()) {
                    // The row number is written into item.row on every draw, and onTouch() finds
                    // the clicked item by it. Clicks therefore map to the rows as last drawn.
                    item.row = i;

                    String text = item.name;

                    if(item.effect == null) {
                        // Created once per item from its colour and then reused.
                        item.effect = new Effect(item.colour);
                        item.effect.mode = 1;
                    }

                    Effect effect = item.effect;

                    // Row centre on screen: with y 100, itemHeight 80, row 2 and scroll 40 it is
                    // 100 + 160 + 40 - 40 = 260.
                    currentY = y + ((itemHeight * i) + (itemHeight/2) - currentScroll());

                    if(selectedIndex == i) {
                        effect.setAlpha(125);
                    } else {
                        effect.setAlpha(255);
                    }

                    drawShape(canvas, centerX, currentY,
                            halfWidth, itemHeight/2, effect);

                    // The white stroked copy goes first so the filled text lands on top of it as
                    // an outline.
                    drawText(canvas, text, centerX,
                            currentY, strokePaint);

                    drawText(canvas, text, centerX,
                            currentY, textPaint);

                    // draw the between button shadows
                    drawShape(canvas, centerX, currentY +
                            (itemHeight/2), halfWidth, 1.0f, shadowPaint);

                    i++;
                }

                canvas.restore();
                break;
            case 2:

                i = 0;

                // draw the frame
                drawShape(canvas, centerX, centerY,
                        halfWidth + 5, halfHeight + 5, framePaint);

                // draw the list box frame
                clipRect(canvas, x, y, width, height);

                // draw the guts
                drawShape(canvas, centerX, centerY, halfWidth, halfHeight, whitePaint);

                for(Cell item : items.values()) {

                    item.row = i;

                    String text = item.name;

                    if(item.effect == null) {
                        item.effect = new Effect(item.colour);
                        item.effect.mode = 1;
                    }

                    Effect effect = item.effect;

                    // The text and its backdrop move right by half a row height and the backdrop
                    // narrows by the same amount, leaving the row's left part for the marker.
                    int textX = centerX + (itemHeight/2);
                    currentY = y + ((itemHeight * i) + (itemHeight/2) - currentScroll());

                    if(selectedIndex == i) {
                        effect.setAlpha(125);
                    } else {
                        effect.setAlpha(255);
                    }

                    int boxX = x + (itemHeight/2);
                    int boxY = y + ((itemHeight * i) + (itemHeight/2) - currentScroll());
                    float cx = 0, cy = 0, w = 0, h = 0;
                    Effect solid = null;

                    // box for a selected item
                    if(item.selected) {
                        cx = boxX;
                        cy = boxY;
                        w = itemHeight/2;
                        h = w;
                        solid = getEffect(26);

                    // box for any other item
                    } else {
                        cx = boxX;
                        cy = boxY;
                        w = itemHeight/2;
                        h = w;
                        solid = getEffect(25);
                    }

                    drawShape(canvas, cx, cy, w, h, solid);

                    // draw a line segment for each bit of the item's match mask

                    // top left of the item row
                    int rowX = x;
                    // Top of the row rather than its centre, because segment offsets are added to
                    // the row's top-left corner.
                    int rowY = y + (itemHeight * i) - currentScroll();

                    // Each set bit g of item.matchMask draws segment g, so a mask of 0b101 draws
                    // segments 0 and 2.
                    for(int g = 0; g < Resources.LINE_SEGMENTS.length; g++) {
                        if(GameUtil.hasBit(item.matchMask, g)) {

                            int startX = Resources.LINE_SEGMENTS[g][0] + rowX;
                            int startY = Resources.LINE_SEGMENTS[g][1] + rowY;
                            int endX = Resources.LINE_SEGMENTS[g][2] + rowX;
                            int endY = Resources.LINE_SEGMENTS[g][3] + rowY;

                            Effect line = getEffect(27);

                            canvas.save();

                            canvas.drawLine(startX * Screen.scaleX, startY * Screen.scaleY,
                                    endX * Screen.scaleX, endY * Screen.scaleY, line);

                            canvas.restore();
                        }
                    }

                    drawShape(canvas, textX, currentY,
                            halfWidth - (itemHeight/2), itemHeight/2, effect);

                    drawText(canvas, text, textX,
                            currentY, strokePaint);

                    drawText(canvas, text, textX,
                            currentY, textPaint);

                    // draw the vert. button shadows
                    drawShape(canvas, x + itemHeight, currentY, 1, itemHeight/2, shadowPaint);

                    // draw the between button shadows
                    drawShape(canvas, centerX, currentY + itemHeight / 2,
                            halfWidth, 1.0f, shadowPaint);

                    // draw the completed icon
                    if(item.completed) {
                        // The icon is placed at the row's top-left plus the offset for the current
                        // frame.
                        int iconX = x + Resources.ICON_OFFSETS[iconFrame][0];
                        int iconY = y + (itemHeight * i) - currentScroll() + Resources.ICON_OFFSETS[iconFrame][1];
                        drawImage(canvas, 16, iconX, iconY);
                    }

                    i++;
                }

                canvas.restore();

                break;
        }
    }

    /**
     * Committed offset plus the live drag, clamped to 0..maxScroll; moving the finger up raises
     * the scroll. For example, scrollOffset 50, touchStartY 400 and lastTouchY 300 give 150, cut
     * to maxScroll if that is smaller. With no drag both touch fields are 0, leaving just the
     * clamped offset.
     */
    public int currentScroll() {

        int scroll = (scrollOffset + (touchStartY - lastTouchY));

        if(scroll > maxScroll) {
            scroll = maxScroll;
        } else if(scroll < 0) {
            scroll = 0;
        }

        return scroll;
    }

    /**
     * Returns the index of the first item in key order whose address matches, or -1 if none does.
     */
    public final int findIndex(String address) {
        for(Cell item : items.values()) {
            // Every item needs a non-null address here, while a null argument matches nothing. The
            // result is the item's own index field, not its row.
            if(item.address.equals(address)) {
                return item.index;
            }
        }

        return -1;
    }

    /**
     * Must be rerun after items or itemHeight change, since currentScroll clamps to this. For
     * example, 10 items of 80 in a height of 600 give 200, and 5 items give 0.
     */
    public final void updateMaxScroll() {
        int bounds = items.size() * itemHeight;

        if(height < bounds) {
            maxScroll = bounds - height;
        } else {
            maxScroll = 0;
        }
    }

    /*
    * Define the drawing rect and paints
    * */

    public void setBounds(int[] xywh, int itemHeight) {
        // Derives the centre and half sizes that drawList uses for the frame and rows.
        x = xywh[0];
        y = xywh[1];
        width = xywh[2];
        height = xywh[3];
        this.itemHeight = itemHeight;
        halfWidth = width/2;
        halfHeight = height/2;
        centerX = x + halfWidth;
        centerY = y + halfHeight;

        // white backdrop paint
        whitePaint = new Effect(255, 255, 255, 255);
        whitePaint.mode = 1;

        // black frame paint
        framePaint = new Effect(255,
                0, 0, 0, 0);

        framePaint.mode = 1;

        // shadow between the buttons paint
        shadowPaint = new Effect(255,
                0, 0, 0, 0);

        shadowPaint.mode = 1;

        // Any items added before this call are dropped, because a new empty map replaces them.
        items = new ConcurrentSkipListMap<Integer, Cell>();

        // set the scroll area
        int [] rect = new int[4];
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = width;
        rect[3] = height;

        setRect(rect);

        // text paint for the text inside each button
        textPaint = new Effect(255,
                0, 0, 0, itemHeight - 30);

        // font's need to be centered
        textPaint.setTextAlign(Paint.Align.CENTER);

        // stroke text paint
        strokePaint = new Effect(255, 0, 0, 0, itemHeight - 30);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setARGB(255, 255, 255, 255);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(15);
    }

    public Cell onTouch(int x, int y, int action) {

        Cell clicked = null;
        int selected = 0;

        switch(action) {
            case MotionEvent.ACTION_DOWN:

                if(contains(x, y)) {
                    // start tracking the touch
                    touchStartY = y;
                    lastTouchY = y;

                    // Converts the touch into an offset within the list content. scrollOffset
                    // equals currentScroll here, since both touch fields were just set to y. For
                    // example, a list top of 100, a touch at 260 and scrollOffset 40 give 200, and
                    // with itemHeight 80 the loop picks row 2 (200 < 240). A touch below the last
                    // item leaves -1.
                    y = (y - this.y) + scrollOffset;

                    selectedIndex = -1;

                    for (int i = 0; i < items.size(); i++) {
                        if (y < itemHeight * (i + 1)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }

            break;

            case MotionEvent.ACTION_MOVE:

                // A move cancels the press once the list is scrolled away from 0, or at scroll 0
                // once the drag measured so far exceeds half a row.
                if(touchStartY > 0) {

                    if (currentScroll() == 0) {
                        int scroll = Math.abs(touchStartY - lastTouchY);

                        if (scroll > itemHeight / 2) {
                            selectedIndex = -1;
                        }
                    } else {
                        selectedIndex = -1;
                    }

                    lastTouchY = y;
                }

            break;

            case MotionEvent.ACTION_UP:
                // reset the scrolling
                if(touchStartY > 0) {

                    lastTouchY = y;
                    // lastTouchY is updated first so the final drag is included before it is
                    // committed. Zeroing both touch fields afterwards makes currentScroll return
                    // just the committed offset.
                    scrollOffset = currentScroll();

                    lastTouchY = touchStartY = 0;
                }

                // Returns the item whose drawn row equals selectedIndex, or null if no item has
                // that row. The press ends here.
                selected = selectedIndex;

                for(Cell item : items.values()) {
                    if(item.row == selected) {
                        clicked = item;
                        break;
                    }
                }
                // Clears the highlight whether or not an item was found.
                selectedIndex = -1;

                    break;
        }

        return clicked;
    }

    /*
    * Advance the completed icon animation
    * */

    public void advanceIcon() {
        // Frames step only in state 2 and wrap to 0 after the last offset.
        if(state == 2) {
            if (iconFrame < (Resources.ICON_OFFSETS.length - 1)) {
                iconFrame++;
            } else {
                iconFrame = 0;
            }
        }
    }
}
