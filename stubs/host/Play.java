// Stand-in for a player's device: runs the game's Activity under Robolectric, which is its host
// here, and plays a script of taps, Back and dialog answers, saving the screen as PNG files.
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.game.core.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;

import app.game.config.Screen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Script lines: wait MS | until KEY [MS] | tap X Y | back | type TEXT | button yes|no | item N |
 * shot NAME. X and Y are in the game's 800x480 coordinates; KEY is a scene key. # starts a note.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    GameBean bean;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("play.script", "-");
        File out = new File(System.getProperty("play.out", "target/screens"));
        out.mkdirs();
        bean = Robolectric.buildActivity(GameBean.class).setup().get();
        try (BufferedReader in = new BufferedReader(script.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(script))) {
            for (String line; (line = in.readLine()) != null && !bean.isFinishing(); ) {
                String[] word = line.trim().split("\\s+", 2);
                String arg = word.length > 1 ? word[1] : "";
                switch (word[0]) {
                    case "wait": run(Long.parseLong(arg)); break;
                    case "until": until(arg.split(" ")); break;
                    case "tap": tap(arg.split(" ")); break;
                    case "back": bean.onBackPressed(); run(100); break;
                    case "type": ((EditText) shadowOf(dialog()).getView()).setText(arg); break;
                    case "button": dialog().getButton(arg.equals("yes") ? AlertDialog.BUTTON_POSITIVE
                            : AlertDialog.BUTTON_NEGATIVE).performClick(); run(100); break;
                    case "item": shadowOf(dialog()).clickOnItem(Integer.parseInt(arg)); run(100); break;
                    case "shot": shot(new File(out, arg + ".png")); break;
                    default: if (!word[0].isEmpty() && !word[0].startsWith("#")) {
                        throw new IllegalArgumentException(line);
                    }
                }
                System.out.println("> " + line + "   [scene " + bean.shownKey + "]");
            }
        }
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the loop for ms of game time, giving the network threads the same real time. */
    void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms && !bean.isFinishing(); t += 16) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    void until(String[] arg) throws InterruptedException {
        long limit = arg.length > 1 ? Long.parseLong(arg[1]) : 30000;
        for (long t = 0; t < limit && bean.shownKey != Integer.parseInt(arg[0]); t += 16) {
            run(16);
        }
    }

    void tap(String[] arg) throws InterruptedException {
        float x = Float.parseFloat(arg[0]) * Screen.scaleX;
        float y = Float.parseFloat(arg[1]) * Screen.scaleY;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bean.view.dispatchTouchEvent(event);
            event.recycle();
        }
        run(100);
    }

    void shot(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Screen.width, Screen.height, Bitmap.Config.ARGB_8888);
        bean.view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
