/*
 * Creates the shared services once in onCreate, after sizing Screen from the display. It then
 * drives the current scene from a Runnable that reposts itself on the main looper every 16 ms
 * while the Activity is resumed. frame builds a new scene through ModeFactory whenever sceneKey
 * differs from shownKey, and the View forwards drawing and scaled touches to that scene. Scenes
 * send codes to uiHandler to ask for dialogs, web pages or saving, and dialog answers come back to
 * them through scene.onMessage.
 */
package com.game.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.game.wifibingo.R;

import app.engine.GameScreen;
import app.game.BoardState;
import app.game.Cell;
import app.game.board.Shuffler;
import app.game.config.Screen;
import app.multicast.GameServer;
import app.multicast.MulticastClient;
import app.multicast.MulticastServer;
import game.render.DrawableCache;
import game.render.ModeFactory;
import game.render.PaintFactory;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The game's Activity: it holds what the scenes share, runs the loop on the UI thread and shows
 * the scene whose key is sceneKey (-2 ends it). uiHandler answers the scenes' requests.
 */
public class GameBean extends Activity implements Handler.Callback {
    /**
     * shownKey starts at 0, so the first frame always builds scene 1.
     */
    public int sceneKey = 1;
    public Handler uiHandler;
    public GameServer gameServer;
    public MulticastServer multicastServer;
    public MulticastClient multicastClient;
    public int[][] board;
    public BoardState boardState;
    public boolean boardStateReceived;
    public String nickname;
    public int playerColour;
    public String hostAddress;
    public ConcurrentSkipListMap<Integer, Cell> records = new ConcurrentSkipListMap<>();

    public PaintFactory paints;
    public DrawableCache drawables;
    public ModeFactory modes;
    public SharedPreferences preferences;
    public GameScreen scene;
    public int shownKey;
    public long lastFrame;
    public View view;

    /**
     * Runs on the UI thread because uiHandler uses the main looper. The 16 ms delay gives about 60
     * frames a second, and onPause removes the pending post.
     */
    public final Runnable loop = new Runnable() {
        @Override
        public void run() {
            frame();
            if (!isFinishing()) {
                uiHandler.postDelayed(this, 16);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen must be set before PaintFactory is built, because Effect scales text sizes when
        // it is created. A 1600x960 display gives scales of 2 and 2.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Screen.width = metrics.widthPixels;
        Screen.height = metrics.heightPixels;
        Screen.scaleX = Screen.width / 800f;
        Screen.scaleY = Screen.height / 480f;

        preferences = getSharedPreferences("player", MODE_PRIVATE);
        nickname = preferences.getString("name", getString(R.string.default_name));
        playerColour = preferences.getInt("colour", colour(0));
        // board is the Shuffler's own array, not a copy.
        board = new Shuffler().values;
        paints = new PaintFactory(this);
        drawables = new DrawableCache(this);
        modes = new ModeFactory(this);
        gameServer = new GameServer();
        multicastServer = new MulticastServer(this);
        multicastClient = new MulticastClient();
        // Passing this as the callback routes every message to handleMessage on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper(), this);

        view = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                // scene is null until the first frame, so early draws and touches are skipped.
                if (scene != null) {
                    scene.draw(canvas);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (scene != null) {
                    // Dividing by the scale turns pixels into virtual coordinates: pixel 400, 240
                    // on a 1600x960 screen reaches the scene as 200, 120.
                    scene.onTouch(event.getX() / Screen.scaleX, event.getY() / Screen.scaleY, event);
                }
                // Returning true keeps the move and up events of the same gesture coming to this
                // view.
                return true;
            }
        };
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting lastFrame keeps the time spent paused out of the first elapsed value.
        lastFrame = SystemClock.uptimeMillis();
        uiHandler.post(loop);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHandler.removeCallbacks(loop);
    }

    /** One step of the loop: switch scenes when the key changed, then update, tick and draw. */
    public void frame() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastFrame;
        lastFrame = now;
        // Key -2 finishes the Activity without updating any scene, and loop then stops reposting
        // because isFinishing is true.
        if (sceneKey == -2) {
            finish();
            return;
        }
        // A scene is rebuilt only when the key changes, so asking again for the key already shown
        // does not rerun init.
        if (sceneKey != shownKey) {
            shownKey = sceneKey;
            scene = modes.getMode(shownKey);
            scene.state = 0;
            scene.init();
        }
        scene.update();
        scene.tick(elapsed);
        // invalidate only schedules onDraw, so drawing happens after this frame returns, not
        // inside it.
        view.invalidate();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key never closes the Activity by itself; the scene
        // decides what happens.
        if (scene != null) {
            scene.onBack();
        }
    }

    public int colour(int index) {
        // The TypedArray is recycled once the one colour has been read.
        TypedArray colours = getResources().obtainTypedArray(R.array.colours);
        int colour = colours.getColor(index, 0);
        colours.recycle();
        return colour;
    }

    public void openPage(int address) {
        // address is a string resource id whose text is parsed as the URI to view.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(address))));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1, 6, 9 and 10 open pages, 2 shows a toast, 3, 4 and 5 open dialogs and 8 saves.
        // Any other code is ignored but still reported as handled.
        switch (msg.what) {
            case 1:
                openPage(R.string.games_page);
                break;
            case 2:
                Toast.makeText(this, R.string.port_busy, Toast.LENGTH_LONG).show();
                break;
            case 3: {
                EditText input = new EditText(this);
                input.setText(nickname);
                new AlertDialog.Builder(this).setTitle(R.string.name_title).setView(input)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            String name = input.getText().toString().trim();
                            // A blank entry keeps the old name, but the scene is told either way.
                            if (!name.isEmpty()) {
                                nickname = name;
                            }
                            scene.onMessage(3);
                        }).show();
                break;
            }
            case 4:
                // No has no listener, so only a yes reaches the scene.
                new AlertDialog.Builder(this).setTitle(R.string.leave_title)
                        .setPositiveButton(R.string.yes, (dialog, which) -> scene.onMessage(4))
                        .setNegativeButton(R.string.no, null).show();
                break;
            case 5:
                new AlertDialog.Builder(this).setTitle(R.string.colour_title)
                        .setItems(R.array.colour_names, (dialog, which) -> {
                            // which is the position in colour_names and indexes colours directly,
                            // so both arrays must list the colours in the same order.
                            playerColour = colour(which);
                            scene.onMessage(5);
                        }).show();
                break;
            case 6:
                openPage(R.string.more_page);
                break;
            case 8:
                // The name and colour set through codes 3 and 5 live only in memory until code 8
                // writes them; apply writes in the background.
                preferences.edit().putString("name", nickname).putInt("colour", playerColour).apply();
                break;
            case 9:
                openPage(R.string.video_page);
                break;
            case 10:
                openPage(R.string.news_page);
                break;
        }
        return true;
    }
}
