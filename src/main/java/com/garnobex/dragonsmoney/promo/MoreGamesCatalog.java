/*
 * Reads the promo app list from an XML asset, drops this game and entries of other types, and
 * keeps a rotating window of up to six entries whose images are decoded into bitmaps. The
 * constructor parses the index once. setIndex or randomizeIndex then choose currentIndex and the
 * following slot indexes, and refresh decodes the images for those positions after recycling the
 * previous set. apps is null when the index cannot be read or parsed, and loadBitmaps then decodes
 * nothing.
 */
package com.garnobex.dragonsmoney.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnobex.dragonsmoney.GameResources;
import com.garnobex.dragonsmoney.GameState;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreGamesCatalog {
	public AppList apps;
	/**
	 * currentIndex feeds imageOne, and slot2 to slot6 hold the indexes for the other images. They
	 * start at 1 to 5 until an index method recomputes them.
	 */
	public int currentIndex;
	public int slot2, slot3, slot4, slot5, slot6;
	public Bitmap imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix;
	public boolean stopped;
	public int sizeIndex;
	public int prefixIndex;
	/**
	 * sizeIndex picks the prefix for bitmap assets and prefixIndex the prefix for the panel's flat
	 * icon names, so each must be 0 or 1.
	 */
	public static final String[] prefixes = {"med_", "large_"};
	public String ownId, category;
	public int maxLength;
	/**
	 * imageCount is how many images are filled, from 2 to 6; slots above it keep their old values
	 * and their bitmaps stay null.
	 */
	public int imageCount;
	
	public MoreGamesCatalog(Context context, String ownId, String category, int sizeIndex, int prefixIndex, int maxLength, int imageCount) {

		this.imageCount = imageCount;
		this.maxLength = maxLength;  // Maximum title length to be displayed on single line
		this.sizeIndex = sizeIndex;
		this.prefixIndex = prefixIndex;
		this.ownId = ownId;
		this.category = category;
		stopped = false;
		currentIndex = 0;
		slot2 = 1;
		slot3 = 2;
		slot4 = 3;
		slot5 = 4;
		slot6 = 5;
		apps = loadIndex(context);		
	}
	
	/**
	 * One parsed app element; every string defaults to empty, so a missing attribute never leaves
	 * a null field.
	 */
	public class AppEntry {
		public String appId = "";
		public String title = "";
		public String url = "";
		public String type = "";
		public String imagePath = "";
		public int version = 0;
		public String text = "";

		public String line1 = "";
		public String line2 = "";
		public String displayName = "";

		/**
		 * Lowercases every space-separated word, then uppercases the first letter of each except
		 * and, or, for, of, which stay lowercase even as the first word. For example, "LORD OF THE
		 * rings" becomes "Lord of The Rings". Empty pieces from repeated spaces are kept, so the
		 * spacing survives. The result goes to displayName and title is untouched.
		 */
		public void capitalizeTitle() {
			String[] smallWordArray = {"and", "or", "for", "of"};
			String[] inWords = title.split(" ");
			
			StringBuilder bld = new StringBuilder();
			for (int i = 0; i < inWords.length; i++) {
				if (i > 0) {
					bld.append(" ");
				}
				inWords[i] = inWords[i].toLowerCase();
				boolean found = false;
				for (int j = 0; j < smallWordArray.length; j++) {
					if (inWords[i].equals(smallWordArray[j])) {
						found = true;
						break;
					}
				}
				if (!found && inWords[i].length() > 0) {
					String s = "" + inWords[i].charAt(0);
					s = s.toUpperCase();
					bld.append(s + inWords[i].substring(1));
				}
				else {
					bld.append(inWords[i]);
				}
			}
			displayName = bld.toString();
		}

		/**
		 * Works on title, not displayName. A title up to maxLength stays on line1. A longer title
		 * splits by words; with three or more words only the first three are placed, and a pair
		 * shares a line when its letter count, without the space, is below maxLength. With
		 * maxLength 14, "Dragons Money Saga" has 18 chars, and 7 + 5 = 12 < 14, so line1 is
		 * "Dragons Money" and line2 is "Saga".
		 */
		public void splitTitle() {
            if (title.length() <= maxLength) {
            	line1 = title;
            	line2 = "";
            }
            else {
            	String[] inWords = title.split(" ");
            	// A single long word cannot be split, so it stays whole on line1 even past
            	// maxLength.
            	if (inWords.length == 1) {
            		line1 = title;
            		line2 = "";
            	}
            	else if (inWords.length == 2) {
            		line1 = inWords[0];
            		line2 = inWords[1];
            	}
            	else if (inWords.length >= 3) {
            		if (inWords[0].length() + inWords[1].length() < maxLength) {
                		line1 = inWords[0] + " " + inWords[1];
                		line2 = inWords[2];
            		}
            		else if (inWords[1].length() + inWords[2].length() < maxLength) {
                		line1 = inWords[0];
                		line2 = inWords[1] + " " + inWords[2];
            		}
            		else {
            			line1 = inWords[0];
            			line2 = inWords[1];
            		}
            	}
            }
		}
	}
	
	public class AppList {
		private ArrayList<AppEntry> apps;

		public AppList()
		{
			apps = new ArrayList<AppEntry>();
		}

		public int size() {
			return apps.size();
		}
		
		public AppEntry get(int index) {
			return apps.get(index);
		}

		public void add(AppEntry app) {
			// Entries are rejected before any text work if they match ownId or, unless category is
			// "any", if their type differs from category.
			if (app.appId.equals(ownId)) {
				return;
			}
			if (!app.type.equals(category) && !category.equals("any")) {  // Skip type filter if "any"
				return;
			}			
			app.capitalizeTitle();
			app.splitTitle();
			apps.add(app);
		}
	}
	
	/**
	 * Wraps to 0 after the last entry; the list must be non-empty or the modulo throws
	 * ArithmeticException.
	 */
	private int nextSlot(int slot) {
		return (slot + 1) % apps.size();
	}
	
	/**
	 * Fills slot2 onward with consecutive indexes after position, wrapping at the end. With 5
	 * entries, position 3 and imageCount 4, slot2 is 4, slot3 is 0 and slot4 is 1.
	 */
	private void advanceSlots(int position) {
		slot2 = nextSlot(position);
		
		if (imageCount >= 3) {
			slot3 = nextSlot(slot2);
		}
		if (imageCount >= 4) {
			slot4 = nextSlot(slot3);
		}
		if (imageCount >= 5) {
			slot5 = nextSlot(slot4);
		}
		if (imageCount == 6) {
			slot6 = nextSlot(slot5);
		}
	}
	
	private AppList loadIndex(Context context) {
		AppList rc = new AppList();
		try	{
			int eventType = 0;
			XmlPullParserFactory pullParserFactory;
			XmlPullParser parser;
	        pullParserFactory = XmlPullParserFactory.newInstance();
	        pullParserFactory.setNamespaceAware(true);
	        parser = pullParserFactory.newPullParser();
	        InputStream indexFile;
	        // The asset is parsed as XML. An app start tag builds an entry from its known
	        // attributes, and the matching end tag hands it to add, which may drop it.
	        indexFile = context.getAssets().open("moregames/index.txt");
	        parser.setInput(indexFile, "UTF-8"); // Set input stream encoding	        
			eventType = parser.getEventType();
			AppEntry curApp = null;
			try	{
				while (eventType != XmlPullParser.END_DOCUMENT) {
					eventType = parser.next();
					if (eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) {
						continue;
					}
					if (eventType == XmlPullParser.START_TAG) {
						String tag = parser.getName();
						if (tag.equals("app"))
						{
							curApp = new AppEntry();
							for (int i = 0; i < parser.getAttributeCount(); i++)
							{
								String name = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								if (name.equals("id")) {
									curApp.appId = value;
								}
								if (name.equals("name")) {
									curApp.title = value;
								}
								if (name.equals("image")) {
									curApp.imagePath = value;
								}
								if (name.equals("type")) {
									curApp.type = value;
								}
								if (name.equals("url")) {
									curApp.url = value;
								}
								if (name.equals("text")) {
									curApp.text = value;
								}
								if (name.equals("version")) {
									// A non-numeric version throws here, which reaches the inner
									// catch and makes the whole list null.
									curApp.version = Integer.parseInt(value);
								}
							}
						}
					}
					else if (eventType == XmlPullParser.END_TAG) {
						String tag = parser.getName();
						if (tag.equals("app"))
						{
							rc.add(curApp);
						}
					}
				}
				indexFile.close();
			} 
			catch (Exception ex) {
				// The stream is closed before the partial list is discarded. Failures while
				// opening the asset or creating the parser reach the outer catch instead.
				indexFile.close();
				rc = null;
			}
		} 
		catch (Exception ex) {
			rc = null;
		}
		return rc;
	}
	
	private void loadBitmaps(Context context, GameResources gameResources, GameState gameState) {

		// The previous bitmaps are recycled first, so only one set is held. setDensity gets the
		// grid unit before any decode that uses defaultOptions.
		recycleBitmaps();
		gameResources.setDensity(gameState.gridUnit);
		if (apps != null) {
			// Each image is opened and decoded in its own try, so a missing asset leaves only that
			// bitmap null. Paths are "moregames/" plus the size prefix plus the entry's imagePath.
			try {
				InputStream is;
				is = context.getAssets().open("moregames/" + prefixes[sizeIndex] + apps.get(currentIndex).imagePath);
				imageOne = BitmapFactory.decodeStream(is, null, gameResources.defaultOptions);
				is.close();
			} catch (Exception ex) {}
			try {
				InputStream is;
				is = context.getAssets().open("moregames/" + prefixes[sizeIndex] + apps.get(slot2).imagePath);
				imageTwo = BitmapFactory.decodeStream(is, null, gameResources.defaultOptions);
				is.close();
			} catch (Exception ex) {}
			if (imageCount >= 3) {
				try {
					InputStream is;
					is = context.getAssets().open("moregames/" + prefixes[sizeIndex] + apps.get(slot3).imagePath);
					imageThree = BitmapFactory.decodeStream(is, null, gameResources.defaultOptions);
					is.close();
				} catch (Exception ex) {}
			}
			if (imageCount >= 4) {
				try {
					InputStream is;
					is = context.getAssets().open("moregames/" + prefixes[sizeIndex] + apps.get(slot4).imagePath);
					imageFour = BitmapFactory.decodeStream(is, null, gameResources.defaultOptions);
					is.close();
				} catch (Exception ex) {}
			}
			if (imageCount >= 5) {
				try {
					InputStream is;
					is = context.getAssets().open("moregames/" + prefixes[sizeIndex] + apps.get(slot5).imagePath);
					imageFive = BitmapFactory.decodeStream(is, null, gameResources.defaultOptions);
					is.close();
				} catch (Exception ex) {}
			}
			if (imageCount == 6) {
				try {
					InputStream is;
					is = context.getAssets().open("moregames/" + prefixes[sizeIndex] + apps.get(slot6).imagePath);
					imageSix = BitmapFactory.decodeStream(is, null, gameResources.defaultOptions);
					is.close();
				} catch (Exception ex) {}
			}
		}
	}
	
	public void recycleBitmaps() {
		if (imageOne != null)
			imageOne.recycle();
		if (imageTwo != null)
			imageTwo.recycle();
		if (imageThree != null)
			imageThree.recycle();
		if (imageFour != null)
			imageFour.recycle();
		if (imageFive != null)
			imageFive.recycle();
		if (imageSix != null)
			imageSix.recycle();
		// Fields are nulled after recycling, so a later call never recycles the same bitmap twice.
		imageOne = imageTwo = imageThree = imageFour = imageFive = imageSix = null;
	}
	
	/**
	 * The cast applies before the modulo, so the random offset is 0 to imageCount - 1, reduced
	 * modulo the list size. With 10 entries and imageCount 2, currentIndex becomes 9 or 8, then
	 * the slots wrap on from there.
	 */
	public void randomizeIndex(Context context) {
		// Start at a random position among the last imageCount entries
		currentIndex = apps.size() - 1 - (int)(Math.random() * imageCount) % apps.size();
		advanceSlots(currentIndex);
	}
	
	public void setIndex(Context context, int position) {
		// Starts one past position, wrapping. With 5 entries, position 4 gives currentIndex 0, and
		// with imageCount 2, slot2 becomes 1.
		currentIndex = (position + 1) % apps.size();
		advanceSlots(currentIndex);
	}
	
	/**
	 * Decodes images for the current index and slots, so setIndex or randomizeIndex must run first
	 * to move them.
	 */
	public void refresh(Context context, GameResources gameResources, GameState gameState) {
		loadBitmaps(context, gameResources, gameState);
	}
}
