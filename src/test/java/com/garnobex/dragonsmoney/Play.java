/*
 * Replays a script on one Device with echo on, so every event Device notes is printed as it
 * happens. Each line splits into a command word and the rest. Unknown words and blank lines fall
 * to default and are skipped. Reading stops at quit or at the end of input.
 */
package com.garnobex.dragonsmoney;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host: runs Main as a phone would and follows commands, one a line, from the
 * file named by -Dscript (or standard input). See README.md for the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		String script = System.getProperty("script", "");
		BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new FileReader(script));
		Device device = new Device();
		device.echo = true;
		String line;
		while ((line = in.readLine()) != null) {
			// The limit of 2 keeps spaces inside the argument, so "click Yes please" looks for
			// text starting with "Yes please".
			String[] word = line.trim().split("\\s+", 2);
			String arg = word.length > 1 ? word[1] : "";
			switch (word[0]) {
				case "tap":
					String[] xy = arg.split("\\s+");
					// tap takes raw screen pixels, not layout units. A missing or non-numeric
					// coordinate throws and ends the run.
					device.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
					break;
				case "key":
					// Any key word other than menu sends back.
					device.key(arg.equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK);
					break;
				case "wait":
					device.run(Long.parseLong(arg));
					break;
				case "shot":
					device.shot(arg);
					System.out.println("shot: " + arg);
					break;
				case "click":
					if (!device.click(arg)) {
						System.out.println("no view: " + arg);
					}
					break;
				case "pause":
					device.pause();
					break;
				case "resume":
					device.resume();
					break;
				case "launch":
					device.launch();
					break;
				case "network":
					device.network(arg.equals("on"));
					break;
				case "quit":
					return;
				default:
					break;
			}
		}
	}
}
