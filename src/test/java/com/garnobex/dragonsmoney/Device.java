/*
 * Drives Main through Robolectric's ActivityController and the paused main looper. Every action
 * ends by advancing time through run, which calls frame in real 16 ms steps, so the game's own
 * timer thread and looper time move together. Each frame draws the window only after an
 * invalidate, then note turns newly shown dialogs, started activities and finishing into lines in
 * events. start fills activity, gameView and window, so the constructor runs it before anything
 * else can be called. launch runs it again on a fresh activity, while connectivity stays the one
 * captured from the first activity.
 */
package com.garnobex.dragonsmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays a phone's part for Main under Robolectric: starts it from the launcher's intent, runs the
 * main looper and draws its window whenever the game has asked for a frame, feeds it touches and
 * keys, and notes each dialog that shows, each activity the game opens and when the activity
 * finishes.
 */
public class Device {
	public ActivityController<Main> controller;
	public Main activity;
	/**
	 * Lines are kept in order. Each is "dialog: " followed by the dialog's visible texts joined
	 * with " | ", or "activity: " followed by an action and a shared text or data string, or
	 * "finished".
	 */
	public final List<String> events = new ArrayList<String>();
	public boolean echo;
	private Bitmap window;
	private View gameView;
	private final ConnectivityManager connectivity;
	private final NetworkInfo network;
	/**
	 * This is the last dialog reported, so a dialog still showing on later frames is not reported
	 * again. A new dialog instance is always reported, even when its texts repeat.
	 */
	private Dialog seenDialog;
	private boolean finishSeen;

	public Device() {
		// Longer than any run: each loop of the looping music would double the looper's messages.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		start();
		connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original active NetworkInfo is kept so that network(true) can restore it after
		// network(false) has set it to null.
		network = connectivity.getActiveNetworkInfo();
	}

	private void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.garnobex.dragonsmoney", Main.class.getName());
		// setup drives the activity through create, start, postCreate, resume and visible, so the
		// decor view is laid out and has a size before the bitmap below is made.
		controller = Robolectric.buildActivity(Main.class, launcher).setup();
		activity = controller.get();
		finishSeen = false;
		// gameView is cached for the isDirty check in frame. It has to be read again after every
		// start, because each new Main builds its own state.
		gameView = game().view;
		View decor = activity.getWindow().getDecorView();
		window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// A hardware canvas, as a phone gives the view, draws bitmaps at their decoded size.
		window.setDensity(Bitmap.DENSITY_NONE);
	}

	/** Closes the app as a phone does (pause, stop, destroy) and starts Main again, with its files. */
	public void launch() {
		controller.close();
		// These 100 ms of frames let the closed activity's posted messages run before the new
		// activity is built.
		run(100);
		start();
	}

	/**
	 * Runs the main looper for one frame's time and, as a phone does, draws the window only when the
	 * game's view has been invalidated since its last draw: the game's timer thread waits for that
	 * draw before it touches the bitmaps again.
	 */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		// Drawing clears the view's dirty state, so the window is drawn again only after the game
		// invalidates it again.
		if (gameView.isDirty()) {
			activity.getWindow().getDecorView().draw(new Canvas(window));
		}
		note();
	}

	public void run(long ms) {
		// Wall-clock time bounds the loop, and each pass sleeps out the rest of its 16 ms. The
		// do-while always runs at least one frame, even for 0 ms. An interrupt ends the run early.
		long end = System.currentTimeMillis() + ms;
		do {
			long start = System.currentTimeMillis();
			frame();
			long left = 16 - (System.currentTimeMillis() - start);
			if (left > 0) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Draws frames until the condition holds; false when it still fails after ms. */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any frame, so one that already holds returns true at
		// once. Otherwise it is rechecked after every 16 ms of frames.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(16);
		}
		return true;
	}

	/** The game's state, for tests: the host itself reads none of it. */
	public GameState game() {
		return game(activity);
	}

	public static GameState game(Main main) {
		try {
			// Reads Main's private gameState field by reflection. If the field is missing, an
			// AssertionError fails the test.
			java.lang.reflect.Field field = Main.class.getDeclaredField("gameState");
			field.setAccessible(true);
			return (GameState) field.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the main menu, running the splash and the intro at their end. */
	public void toMenu() {
		GameState game = game();
		until(() -> {
			// The condition runs before each batch of frames, so these jumps to scale 55 and then
			// 85 cut the splash and the intro short as soon as each begins. A timeout here passes
			// silently, because the result of until is ignored.
			if (game.loopPhase == 1 && game.scale < 55) {
				game.scale = 55;
			}
			if (game.screen == 100 && game.scale < 85) {
				game.scale = 85;
			}
			return game.screen == 101 || game.screen == 110 || openDialog() != null;
		}, 15000);
		run(100);
	}

	/** Writes one of the game's files before it starts, as an earlier run left it. */
	public static void writeFile(String name, int... bytes) throws IOException {
		// Mode 0 is private mode, which replaces any earlier content. write(int) keeps only the
		// low 8 bits, so 256 is stored as 0.
		try (java.io.OutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
			for (int b : bytes) {
				out.write(b);
			}
		}
	}

	public static int[] readFile(String name) throws IOException {
		try (java.io.InputStream in = org.robolectric.RuntimeEnvironment.getApplication().openFileInput(name)) {
			byte[] data = in.readAllBytes();
			int[] bytes = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				// Masking turns Java's signed bytes into 0 to 255, so a stored -2 reads back as
				// 254.
				bytes[i] = data[i] & 0xff;
			}
			return bytes;
		}
	}

	/** Screen pixels of a point in game units. */
	public static int px(int units, GameState game) {
		// Integer division truncates. For example, 4800 units at gridUnit 9 gives 4800*9/60 = 720
		// pixels.
		return units * game.gridUnit / 60;
	}

	public void tapUnits(int x, int y) {
		tap(px(x, game()), px(y, game()));
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Frames run between down and up, so the game sees the press held across several of its
		// frames.
		run(120);
		touch(MotionEvent.ACTION_UP, x, y);
		run(120);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Sends a key press to the open dialog, or to the activity when none shows. */
	public void key(int keyCode) {
		// The dialog is looked up once, before both events, so a dialog that opens on ACTION_DOWN
		// does not receive the matching ACTION_UP.
		Dialog dialog = openDialog();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(action, keyCode);
			if (dialog != null) {
				dialog.dispatchKeyEvent(event);
			} else {
				activity.dispatchKeyEvent(event);
			}
		}
		run(150);
	}

	/** Clicks the view in the open dialog whose text starts with the given text. */
	public boolean click(String text) {
		Dialog dialog = openDialog();
		// The search is depth-first over the dialog's decor view, and the first match wins.
		View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
		if (view == null) {
			return false;
		}
		view.performClick();
		run(150);
		return true;
	}

	public void pause() {
		controller.pause();
		run(100);
		controller.stop();
		run(50);
	}

	public void resume() {
		// restart runs onRestart and onStart before resume.
		controller.restart().resume();
		run(50);
	}

	public void network(boolean on) {
		shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
	}

	/** Runs one frame and saves the window as last drawn, as PNG. */
	public void shot(String file) throws IOException {
		// If nothing invalidated the view, the saved PNG shows the last drawing made.
		frame();
		try (FileOutputStream out = new FileOutputStream(file)) {
			window.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public Bitmap window() {
		return window;
	}

	public Dialog openDialog() {
		// getLatestDialog can return a dialog that was already dismissed, so only a showing dialog
		// counts.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void note() {
		Dialog dialog = openDialog();
		if (dialog != null && dialog != seenDialog) {
			seenDialog = dialog;
			List<String> texts = new ArrayList<String>();
			texts(dialog.getWindow().getDecorView(), texts);
			say("dialog: " + String.join(" | ", texts));
		}
		Intent started;
		// Drains every intent started since the last frame. For a chooser it reports the wrapped
		// intent's EXTRA_TEXT, otherwise the data string.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
			say("activity: " + started.getAction() + " " + (shared != null ? shared.getStringExtra(Intent.EXTRA_TEXT) : started.getDataString()));
		}
		// finishSeen is reset by start, so "finished" is logged once per activity.
		if (activity.isFinishing() && !finishSeen) {
			finishSeen = true;
			say("finished");
		}
	}

	private void say(String line) {
		events.add(line);
		if (echo) {
			System.out.println(line);
		}
	}

	private static void texts(View view, List<String> out) {
		// Hidden views are skipped together with their children, and empty TextViews add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static View find(View view, String text) {
		// Unlike texts, this search ignores visibility, so a hidden view can match.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
