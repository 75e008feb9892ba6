import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//---------------------------------------------------
// Level-end page: the level's result, then the next level or, after the game, the menu.
//---------------------------------------------------
public final class ScoreCanvas extends Canvas {

    // Record store of the saved game: level 2 digits, health 3, ammo 3, lives 1, score 5.
    static final String SAVED_GAME_STORE = "Durdurma";

    // Referance to the main class
    public ExtraSpatials3D game = null;
    // background, bottom bar, weapon barrel, font
    private Image[] images;
    /**
     * Set while handing over to the menu or the next level, so hideNotify keeps the music playing.
     */
    private boolean leaving;

    public ScoreCanvas(ExtraSpatials3D main) {
        this.game = main;
    }

    //---------------------------------------------------
    // Reset the page for the level that has just ended.
    //---------------------------------------------------
    public final void reset() {
        leaving = false;
        images = null;
        repaint();
    }

    public final void paint(Graphics g) {
        MazeCanvas maze = game.gameCanvas;
        int width = getWidth();
        int height = getHeight();
        // reset and keyPressed clear the images, so they are loaded again for each showing.
        if (images == null) {
            images = MenuCanvas.loadPageImages(game, width);
        }
        int panelX = 15, panelY = 20, panelHeight = height - (panelY * 3);
        MenuCanvas.drawPage(g, images, width, height, panelX, panelY, width - (panelX * 2), panelHeight);
        String header = "LEVEL " + maze.level + " COMPLETE";
        if (maze.gameEnded) {
            header = "GAME OVER";
        }
        MenuCanvas.drawCentred(g, game, images[3], header, width, panelY + 5);
        // finalScore carries an offset of 10000.
        MenuCanvas.drawText(g, game, images[3], "SCORE: " + (maze.finalScore - 10000), panelX + 10, panelY + 35);
        MenuCanvas.drawText(g, game, images[3], "MEDALS: " + maze.medalsCollected, panelX + 10, panelY + 50);
        if (!maze.gameEnded) {
            MenuCanvas.drawText(g, game, images[3], "BONUS: " + maze.levelBonus, panelX + 10, panelY + 65);
        }
        MenuCanvas.drawCentred(g, game, images[3], "PRESS ANY KEY", width, panelY + panelHeight - 20);
    }

    //---------------------------------------------------
    // Any key leaves the page.
    //---------------------------------------------------
    public final void keyPressed(int tuskodu) {
        MazeCanvas maze = game.gameCanvas;
        // Set before the display changes, so hideNotify keeps the music playing.
        leaving = true;
        images = null;
        try {
            // Deleting first makes the new save record 1, which startApp reads. On game over, no
            // save remains.
            RecordStore.deleteRecordStore(SAVED_GAME_STORE);
        } catch (RecordStoreException e) {
        }
        if (maze.gameEnded) {
            // Game over: nothing is left to continue.
            game.alinandurdurmaverisi = "";
            game.oyunoynaniyor = false;
            game.mainCanvas.init();
            game.mainCanvas.setFullScreenMode(true);
            Display.getDisplay(game).setCurrent(game.mainCanvas);
            game.mainCanvas.menuState = 0;
            game.mainCanvas.previousMenuState = 0;
            game.mainCanvas.redrawNeeded = true;
            return;
        }
        // The next level starts from the player's health, ammo and lives, and the score with the
        // level bonus, handed over as a saved game.
        String data = digits(maze.level + 1, 2) + digits(maze.health, 3) + digits(maze.ammo, 3)
                + digits(maze.lives, 1) + digits((maze.finalScore - 10000) + maze.levelBonus, 5);
        try {
            RecordStore store = RecordStore.openRecordStore(SAVED_GAME_STORE, true);
            // Only digits are written, so the byte count equals data.length().
            store.addRecord(data.getBytes(), 0, data.length());
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        game.alinandurdurmaverisi = data;
        game.durdurmakaydi = "1";
        // durdurmakaydi "1" makes the new canvas start from this data.
        MenuCanvas.play(game, new MazeCanvas(game));
    }

    // The value in a fixed number of digits, with leading zeros.
    private static String digits(int value, int count) {
        // Values must be non-negative. A value with more digits than count keeps only its last
        // digits, so 123456 in 5 digits becomes "23456".
        String text = "0000" + value;
        return text.substring(text.length() - count);
    }

    public final void showNotify() {
        if (game.muzikdurumu) {
            MenuCanvas.music(game, true);
        }
        repaint();
    }

    public final void hideNotify() {
        // The music stops unless the page hands over to the menu or the next level.
        if (game.muzikdurumu && !leaving) {
            MenuCanvas.music(game, false);
        }
        leaving = false;
    }
}
