package com.garnobex.dragonsmoney.promo;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a single byte in the private file "rateruns".
 */
public class RateRunCounter {
	public int runs;
	
	private int readRuns(Context context, int maxVal) {
		runs = maxVal;
		try {
			InputStream in = context.openFileInput("rateruns");
			try {
				// read() returns 0 to 255, so the byte is cast back to keep the -2 written by
				// markDismissed and markRated. An empty file gives 9.
				runs = in.read();
				if (runs < 0) {
					runs = 9;
				}
				runs = (byte) runs;
			}
			catch (Exception ex) {}
			in.close();
		}
		catch (Exception ex) {}
		return runs;
	}
	
	private void saveRuns(Context context) {
		try	{
			OutputStream out = context.openFileOutput("rateruns", Context.MODE_PRIVATE);
			try	{
				out.write(runs);
			}
			catch(Exception ex) {}
			out.close();
		}
		catch(Exception ex) {}
	}
	
	/**
	 * Returns true only when the stored count is 0; otherwise it decrements a positive count and
	 * saves. A missing file counts as 9.
	 */
	public boolean tryConsumeRun(Context context) {
		runs = 9;
		runs = readRuns(context, runs);
		if (runs == 0) {
			return true;
		}
		else if (runs > 0) {
			runs -= 1;
		  }
		saveRuns(context);
		return false;
	}
	
	public void markDismissed(Context context) {
		runs = -2;
		saveRuns(context);
	}
	
	public void markRated(Context context) {
		runs = -2;
		saveRuns(context);
	}
	
	public void resetRuns(Context context) {
		runs = 9;
		saveRuns(context);
	}
}
