/*
 * Checks the Activity's dialogs and outside actions through Robolectric's shadows. It covers
 * renaming, colour picking, the leave prompt, a busy port's toast, name and colour surviving a new
 * Activity, and the view intents behind links. Each test taps in game coordinates and then reads
 * the latest dialog, toast or started activity.
 */
package app;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.game.core.GameBean;
import com.game.wifibingo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import app.game.ClientScene2;
import app.game.ServerScene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UiHandlerTest extends GameTest {
    /**
     * Runs a frame first so a dialog opened by the last tap exists before it is fetched.
     */
    private AlertDialog dialog() {
        frames(1);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The tap at (555, 150) opens a dialog whose view is an EditText, and Yes confirms the typed
     * text.
     */
    private void rename(String name) {
        tap(555, 150);
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        answer(true);
    }

    @Test
    public void renamingKeepsOldNameWhenEmpty() {
        show(3);
        rename("Ann");
        ClientScene2 lobby = scene();
        assertEquals("Ann", lobby.playerName.text);
        // A name that is only a space must leave both the shown name and bean.nickname at the last
        // accepted one.
        rename(" ");
        assertEquals("Ann", lobby.playerName.text);
        assertEquals("Ann", bean.nickname);
    }

    @Test
    public void colourPickedReachesSwatch() {
        show(3);
        tap(718, 150);
        // Picking item 4 must set playerColour to colour(4) and give the swatch's effect the same
        // colour.
        shadowOf(dialog()).clickOnItem(4);
        ClientScene2 lobby = scene();
        assertEquals(bean.colour(4), bean.playerColour);
        assertEquals(bean.colour(4), lobby.colourBtn.effect.getColor());
    }

    @Test
    public void leaveAsksFirst() {
        show(4);
        ServerScene lobby = scene();
        bean.onBackPressed();
        // No must keep ServerScene in state 1 after ten frames. Yes must leave for the menu.
        answer(false);
        frames(10);
        assertEquals(1, lobby.state);
        bean.onBackPressed();
        answer(true);
        until(() -> bean.shownKey == 2);
    }

    @Test
    public void portInUseIsTold() throws Exception {
        // Holding port 9893 in this JVM before scene 4 opens means the game finds its port taken
        // and must show the port_busy text as a toast. The try block frees the port before
        // stopNetwork runs.
        try (ServerSocket taken = new ServerSocket(9893)) {
            show(4);
            until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(bean.getString(R.string.port_busy), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void nameAndColourKeptAcrossRestart() {
        // The values are set directly and the menu is shown before a second Activity is built,
        // which must read Bo and colour(2) back.
        bean.nickname = "Bo";
        bean.playerColour = bean.colour(2);
        show(2);
        GameBean again = Robolectric.buildActivity(GameBean.class).setup().get();
        assertEquals("Bo", again.nickname);
        assertEquals(bean.colour(2), again.playerColour);
    }

    @Test
    public void outsideLinksOpen() {
        show(2);
        // Three menu taps, each paired by index with the page string that its ACTION_VIEW intent
        // must carry. After the lobby list's tap at (718, 240), exactly one more intent may be
        // queued.
        int[][] taps = {{300, 300}, {695, 305}, {105, 305}};
        int[] pages = {R.string.games_page, R.string.video_page, R.string.news_page};
        for (int i = 0; i < taps.length; i++) {
            tap(taps[i][0], taps[i][1]);
            frames(1);
            Intent intent = shadowOf(bean).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(bean.getString(pages[i]), intent.getDataString());
        }
        show(3);
        tap(718, 240);
        frames(2);
        assertEquals(bean.getString(R.string.more_page), shadowOf(bean).getNextStartedActivity().getDataString());
        assertNull(shadowOf(bean).getNextStartedActivity());
    }
}
