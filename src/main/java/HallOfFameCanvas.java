import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//Shows the high score table kept in a local record store and can refresh it
//from a remote score list.
public final class HallOfFameCanvas extends Canvas {

	private Display display;

	private int screenWidth;
	private int screenHeight;

	private Image backgroundImage;
	private Image bottomBarImage;
	private Image weaponImage;
	private Image fontImage;
	public ExtraSpatials3D game = null;

	private int backKeyCode;
	private int charWidth, charHeight, charsPerRow;

	// Record store variables
	public RecordStore recordStore;
	private String recordData;

	private String fontChars;
	private String[] names;
	private String[] tags;
	private String[] scoreStrings;
	private int[] scores;
	private String title = "HALL OF FAME";

	private String[] scoreLines = new String[5]; // Format: "1.PLAYER..00000"	
	public int returnState;
	private boolean needsReload;
	private boolean leaving;
	public boolean busy;
	
	public HallOfFameCanvas(final ExtraSpatials3D midlet) {
		game = midlet;
		display = Display.getDisplay(midlet);
		names = new String[5];
		tags = new String[5];
		scoreStrings = new String[5];
		scores = new int[5];
		returnState = game.mainCanvas.menuState; // state restored on the main canvas when leaving
		busy = false;
		fontChars = game.font1harfleri;
		charWidth = game.font1genisligi;
		charHeight = game.font1yuksekligi;
		charsPerRow = game.font1satirindakiharfadedi;
	}

	/**Finds the soft key and requests a reload of the table on the next paint.
	 * */
	public final void activate() {
		findSoftKey();
		leaving = false;
		needsReload = true;
		repaint();
	}

	public final void paint(final Graphics g) {
		// the paint method draws the high scores table.
		screenWidth = getWidth();
		screenHeight = getHeight();

		final int width = screenWidth - 30;
		final int height = screenHeight - 60;

		if (needsReload) {
			// Open/Create record store and get high score data

			try {

				// Opening with create=false fails when the store does not exist yet; the catch
				// below then creates it with five blank records.
				recordStore = RecordStore.openRecordStore("Rekorlar", false);
				final byte[] temp = recordStore.getRecord(1);
				recordData = new String(temp, 0, temp.length);
				recordStore.closeRecordStore();

			} catch (final RecordStoreException rse) {

				try {
					recordStore = RecordStore.openRecordStore("Rekorlar",
							true);

					for (int i = 0; i < 5; i++) {

						// Blank record layout: 8 name chars, 3 tag chars, then a 5-digit score, 16
						// chars in all.
						final String emptyRecord = "           00000";
						final byte[] temp = emptyRecord.getBytes();

						// In a freshly created store these five adds get record IDs 1 to 5, which
						// the read loop and the save in parseAndSaveRecords rely on.
						recordStore.addRecord(temp, 0, temp.length);

					}
					recordStore.closeRecordStore();
				} catch (final RecordStoreException rsee) {
				}
			}

			try {
				recordStore = RecordStore.openRecordStore("Rekorlar", false);

				for (int i = 0; i < 5; i++) {

					final byte[] temp = recordStore.getRecord(i + 1);
					recordData = new String(temp, 0, temp.length);
					// Short records and records whose score field reads "00000" are both shown as
					// empty slots.
					if (recordData.length() < 16) {
						recordData = "           00000";
					}
					if (recordData.substring(recordData.length() - 5,
							recordData.length()).equals("00000")) {
						recordData = "           00000";
					}
					names[i] = recordData.substring(0, 8);
					tags[i] = recordData.substring(8, 11);

					// Stored scores carry an offset of 10000, so "10250" means 250. The blank
					// "00000" gives -10000, which the check below shows as "00000".
					int score = Integer.parseInt(recordData.substring(11, 16)) - 10000;

					String scoreText = "" + score;

					// Score text used to display the scores properly.
					if (score < 10000) {
						// Each check adds one more leading zero, so the result is always five
						// digits: 250 becomes "00250" and 7 becomes "00007".
						scoreText = "0" + score;
					}
					if (score < 1000) {
						scoreText = "00" + score;
					}
					if (score < 100) {
						scoreText = "000" + score;
					}
					if (score < 10) {
						scoreText = "0000" + score;
					}

					if (score <= 0) {
						scoreText = "00000";
					}
 
					scores[i] = score;

					scoreLines[i] = (i + 1) + "." + recordData.substring(0, 8)
							+ ".." + scoreText;
				}

				recordStore.closeRecordStore();
			} catch (final RecordStoreException rse) {
				System.out.println("error3:" + rse);
			}

			// create images
			try {

				backgroundImage = Image.createImage(game.arkaplanresmi);
				bottomBarImage = Image.createImage(game.altcubuk2resmi);
				weaponImage = Image.createImage(game.silahnamlusuresmi);
				fontImage = Image.createImage(game.font1resmi);

			} catch (final IOException ioe) {

				final Alert alert = new Alert("Error:",
						"Can't open image file.(1)", null, null);
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert);
				return;

			}

			// scale images
			bottomBarImage = ImageScaler.scale(bottomBarImage,
					screenWidth, bottomBarImage.getHeight());

			busy = false;
			needsReload = false;

		} // end if needsReload

		// Draw images
		// Draw background
		for (int i = 0; i < screenWidth / backgroundImage.getWidth() + 1; i++) {
			for (int j = 0; j < screenHeight / backgroundImage.getHeight() + 1; j++) {
				g.drawImage(backgroundImage, i * backgroundImage.getWidth(), j
						* backgroundImage.getHeight(), Graphics.TOP
						| Graphics.LEFT);
			}
		}

		// Draw Lower Bar image graphic
		g.drawImage(bottomBarImage, 0, screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);

		// Draw weapon image
		g.drawImage(weaponImage, screenWidth, screenHeight
				- bottomBarImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		// draw records
		// background
		g.fillRect(15, 20, width, height);
		g.setColor(0x60, 0x60, 0x60);
		g.drawRect(15, 20, width, height);

		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		g.setColor(0xC0, 0xC0, 0xC0);

		int x = (screenWidth - (title.length() * charWidth)) / 2;
		int y = 0;

		// paint the title
		for (int i = 0; i < title.length(); i++) {
			String letter = title.substring(i, i + 1).toUpperCase();

			// Each glyph is a cell of fontImage at its position in fontChars. With 10 chars per
			// row, index 23 is column 3, row 2.
			int index = fontChars.indexOf(letter);

			int cx = index % charsPerRow;
			int cy = index / charsPerRow;

			g.drawRegion(fontImage, cx * charWidth, cy * charHeight,
					charWidth, charHeight, 0, x + (i * charWidth), 25,
					Graphics.TOP | Graphics.LEFT);
		}// end for
		

		// paint the lines of text. Format is 1.XXXXXXXX..00000 
		for (int i = 0; i < 5; i++) {
			// Each line is 17 chars, such as "1.ABCDEFGH..00250", centred on the screen's
			// fixed-width font cells.
			x = (screenWidth - (scoreLines[i].length() * charWidth)) / 2;
			y = 60 + i * 15;

			// paint the lines
			for (int j = 0; j < scoreLines[i].length(); j++) {
				String letter = scoreLines[i].substring(j, j + 1)
						.toUpperCase();

				int index = fontChars.indexOf(letter);

				int cx = index % charsPerRow;
				int cy = index / charsPerRow;

				g.drawRegion(fontImage, cx * charWidth, cy * charHeight,
						charWidth, charHeight, 0, x + (j * charWidth), y,
						Graphics.TOP | Graphics.LEFT);
			}// end for
		} // end for


		/**Draws the hint text centered near the bottom of the record background.*/
		final String text = "Press any key";
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		x = (screenWidth - (text.length() * charWidth)) / 2;
		// The record box spans from 20 to 20 + height, so this puts the hint 20 px above its
		// bottom edge.
		y = 20 + height - 20; // y-position is the bottom of the record
		// background

		for (int i = 0; i < text.length(); i++) {
			String letter = text.substring(i, i + 1).toUpperCase();

			int index = fontChars.indexOf(letter);

			int cx = index % charsPerRow;
			int cy = index / charsPerRow;

			g.drawRegion(fontImage, cx * charWidth, cy * charHeight,
					charWidth, charHeight, 0, x + (i * charWidth), y,
					Graphics.TOP | Graphics.LEFT);
		} // end for

		  g.setColor(255, 255, 255);
		  
		  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
		  Font.SIZE_SMALL));
		 
		  // Render the bottom text
		 g.drawString("Download", screenWidth - 2, screenHeight - 2,
		  Graphics.BOTTOM | Graphics.RIGHT);
		

	}// end paint

	/** Handle Key input and state changes */
	public final void keyPressed(final int keyCode) {
		final int action = getGameAction(keyCode);

		// soft key or '#' refreshes the records
		if (keyCode == backKeyCode || keyCode == Canvas.KEY_POUND) {

			try {

				// The download runs off the event thread because a blocking HTTP call there would
				// freeze key handling.
				loadRecordsInBackground();
			} catch (final Exception e) {
			}
		}

		switch (action) {

		case Canvas.FIRE:

			// This is set before switching displays so hideNotify, which runs on the switch,
			// leaves the music playing.
			leaving = true;
			game.mainCanvas.init();
			game.mainCanvas.setFullScreenMode(true);
			Display.getDisplay(game).setCurrent(game.mainCanvas);
			game.mainCanvas.menuState = returnState;
			game.mainCanvas.previousMenuState = returnState;
			game.mainCanvas.redrawNeeded = true;
			backgroundImage = null;
			bottomBarImage = null;
			weaponImage = null;
			fontImage = null;

			needsReload = true; // images are released here and loaded again on the next paint
			break;
		}

	}

	private void loadRecordsInBackground() {
		Runnable backgroundLoadRecordRunnable = new Runnable() {
			public void run() {
				// try to download the records
				try {
					// Failures are ignored here, so serverResponse keeps its earlier value and
					// parsing runs on that.
					downloadRecords();
				} catch (final Exception ioe) {
				}
				// parse and save the data to the recordstore
				parseAndSaveRecords();
			}
		};
	 	Thread backgroundLoadThread = new Thread(backgroundLoadRecordRunnable, "Timer");
		backgroundLoadThread.start();
	}

	private String serverResponse = null;

	/*
	 * Expected reply: five entries of the form "name|tag|score=".
	 */
	private void downloadRecords() throws IOException {

		HttpConnection hc = null;
		InputStream in = null;

		// address of a script that returns the top 5 high scores
		final StringBuffer b = new StringBuffer();
		final String url = "http://www.scores.example/products/es3d/getrecords.php";
		try {

			hc = (HttpConnection) Connector.open(url);

			hc.setRequestMethod(HttpConnection.GET);

			hc.setRequestProperty("User-Agent",
					"CDmg Profile/MIDP-2.0 " + "Configuration/CLDC-1.1");

			in = hc.openInputStream();
			int ch;

			// Each byte becomes one char, so the reply is read as single-byte text.
			while ((ch = in.read()) != -1) {

				b.append((char) ch);
			}

			serverResponse = b.toString();
			

		} catch (final Exception e) {
		} finally {
			if (in != null)
				in.close();

			if (hc != null)
				hc.close();
		}
	}

	/**Parse the downloaded records and save them into the recordstore.*/
	private void parseAndSaveRecords() {

		Runnable parseAndSaveRunnable = new Runnable() {
			public void run() {
				String response = serverResponse;
				if (response == null) {
					return;
				}

				// All five entries are parsed into these temporaries first. Any malformed entry
				// returns before the shown table or the store is touched.
				final String[] newNames = new String[5];
				final String[] newTags = new String[5];
				final String[] newScoreStrings = new String[5];
				final String[] newScoreLines = new String[5];

				for (int i = 0; i < 5; i++) {

					final int end = response.indexOf("=");
					if (end < 0) {
						return;
					}

					// Example entry "ABCDEFGH|XYZ|10250=" gives name "ABCDEFGH", tag "XYZ" and
					// score "10250", shown as 250.
					String segment1 = response.substring(0, end);

					response = response.substring(end + 1, response.length());

					final int bar1 = segment1.indexOf("|");
					if (bar1 < 0) {
						return;
					}

					newNames[i] = segment1.substring(0, bar1);

					String segment2 = segment1.substring(bar1 + 1,
							segment1.length());

					final int bar2 = segment2.indexOf("|");
					if (bar2 < 0) {
						return;
					}

					newTags[i] = segment2.substring(0, bar2);

					String segment3 = segment2.substring(bar2 + 1,
							segment2.length());

					newScoreStrings[i] = segment3.substring(0, segment3.length());

					// The lengths must match the 16-char record layout, otherwise the substrings
					// in paint would split the fields wrongly.
					if (newNames[i].length() != 8 || newTags[i].length() != 3
							|| !isScoreField(newScoreStrings[i])) {
						return;
					}

					int score = Integer.parseInt(newScoreStrings[i]) - 10000;

					String scoreText = "" + score;

					// Score text for display.
					if (score < 10000) {
						scoreText = "0" + score;
					}
					if (score < 1000) {
						scoreText = "00" + score;
					}
					if (score < 100) {
						scoreText = "000" + score;
					}
					if (score < 10) {
						scoreText = "0000" + score;
					}

					if (score <= 0) {
						scoreText = "00000";
					}

					
					newScoreLines[i] = (i + 1) + "." + newNames[i] + ".."
							+ scoreText;
				}

				// Keeps whatever follows the fifth '=' as the next response.
				serverResponse = response;
				for (int i = 0; i < 5; i++) {
					names[i] = newNames[i];
					tags[i] = newTags[i];
					scoreStrings[i] = newScoreStrings[i];
					scoreLines[i] = newScoreLines[i];
				}

				// Now save to local record store
				try {

					recordStore = RecordStore.openRecordStore("Rekorlar",
							false);

					for (int i = 0; i < 5; i++) {

						String temp = names[i] + tags[i] + scoreStrings[i];

						// A zero score field is saved as the blank record so paint shows it as
						// empty.
						if (scoreStrings[i].equals("00000")) {
							temp = "           00000";
						}
						final byte[] b = temp.getBytes();

						// This overwrites IDs 1 to 5, so the store must already hold them. If it
						// does not, the exception is only printed.
						recordStore.setRecord(i + 1, b, 0, b.length);
					}

					recordStore.closeRecordStore();
				} catch (final RecordStoreException rse) {
					System.out.println("hata4:" + rse);
				}

				// needsReload stays false here, so the next paint draws the new scoreLines without
				// rereading the store.
				repaint();
				serviceRepaints();
			} // end run
		};

		Thread parseAndSaveThread = new Thread(parseAndSaveRunnable, "Timer");
		parseAndSaveThread.start();
	}

	private static boolean isScoreField(final String s) {
		if (s.length() != 5) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private void findSoftKey() {

		/** Locate the right soft key */
		backKeyCode = -7; // default

		// getKeyName throws for codes the device does not map, which marks them unsupported.
		for (int i = -127; i < 127; i++) {

			boolean supported = true;

			try {
				getKeyName(i);
			} catch (final Exception e) {
				supported = false;
			}

			if (supported) { // only check if it is supported

				// the last soft key whose name contains "2" but not "1" is taken
				if (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
					if (getKeyName(i).indexOf("1") < 0
							&& getKeyName(i).indexOf("2") >= 0) {
						
						backKeyCode = i;
					}
				}
			}

		}
	}

	public final void showNotify() {
		// Begin music or resume the current playing music
		if (!busy) {
			// Reloading on every show rebuilds the images and table that were released when the
			// canvas was left.
			needsReload = true;
			if (game.muzikdurumu) {
				try {
					game.musicPlayer.setLoopCount(-1);
					game.musicPlayer.start();
					game.muzikdurumu = true;

				} catch (final Exception e) {
				}
			} // end if
			repaint();
		}
	}

	public final void hideNotify() {
		// pause the music unless the canvas is being left on purpose
		if (game.muzikdurumu && !leaving) {
			try {
				game.musicPlayer.stop();
			} catch (final Exception e) {
			}
		}
		// Cleared so a later hide from another cause pauses the music again.
		leaving = false;
	}
}// end Class
