/*
 * Shows a fixed about page drawn with a bitmap font on a tiled background, and returns to the menu
 * canvas on any key. restart marks the images for reloading and requests a paint. That paint loads
 * the four images, scales the bottom bar once, then draws the background, the bars, a dark panel
 * and the text glyph by glyph from the font sheet. keyPressed drops the images, switches the
 * display back to game.mainCanvas and restores its menu selection. The leaving flag, set by
 * keyPressed and cleared by hideNotify and restart, decides whether hiding the page stops the
 * shared music player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//---------------------------------------------------
// About card page.
//---------------------------------------------------
public final class AboutCanvas extends Canvas {

    //--------------------------------------------------
    // Module variables for holding properties
    //--------------------------------------------------
    private int width,  height;
    /**
     * Glyph cell size in pixels and the number of glyphs in each row of the font sheet, copied
     * from the game's font1 settings and used to find each character's cell.
     */
    private int charWidth,  charHeight,  charsPerRow;
    //--------------------------------------------------
    // Page Graphics
    //--------------------------------------------------
    private Image backgroundImage,  bottomBarImage,  weaponImage,  charSetImage;
    /**
     * Characters in the same order as the glyphs in the font sheet, so a character's index here is
     * its cell number.
     */
    private String charSet;
    //--------------------------------------------------
    // Reference to owner Display for exiting
    //--------------------------------------------------
    private Display display;
    // Referance to the main class
    public ExtraSpatials3D game = null;
    /**
     * When true, the next paint loads the images and scales the bottom bar, then clears the flag;
     * restart, keyPressed and showNotify set it.
     */
    private boolean imajyukle;
    public int returnState;
    /**
     * True only between a key press that returns to the menu and the next hideNotify.
     */
    private boolean leaving;
    /**
     * While true, showNotify neither marks images for reloading, restarts music nor repaints.
     */
    public boolean pause;

    //---------------------------------------------------
    // Construct the card page.
    //---------------------------------------------------
    public AboutCanvas(ExtraSpatials3D main) {
        //---------------------------------------------------
        // Referance to the main class
        //---------------------------------------------------
        this.game = main;
        display = Display.getDisplay(main);
        // The highlighted menu item is captured when the page is built and written back to the
        // menu on exit.
        returnState = game.mainCanvas.menuState;
        pause = false;

        //---------------------------------------------------
        // Prepare Font
        //---------------------------------------------------
        charSet = game.font1harfleri;
        charWidth = game.font1genisligi;
        charHeight = game.font1yuksekligi;
        charsPerRow = game.font1satirindakiharfadedi;

    }

    //---------------------------------------------------
    // Reset the card page.
    //---------------------------------------------------
    public final void restart() {
        // Cleared so that hiding this page stops the music unless a key press sends the player
        // back to the menu.
        leaving = false;

        //--------------------------------------------------
        // Reload the images on the next paint
        //--------------------------------------------------
        imajyukle = true;
        this.repaint();




    }

    public final void paint(Graphics g) {




        width = getWidth();
        height = getHeight();

        // Black stays the current colour through the image draws below, so it becomes the fill
        // colour of the panel.
        g.setColor(0, 0, 0);


        //--------------------------------------------------
        // Draw Background
        //--------------------------------------------------
        if (imajyukle == true) {
            // If any image fails to load, an alert that stays until dismissed replaces this page
            // and the paint stops before drawing anything.
            try {
                backgroundImage = Image.createImage(game.arkaplanresmi);
                bottomBarImage = Image.createImage(game.altcubuk2resmi);
                weaponImage = Image.createImage(game.silahnamlusuresmi);
                charSetImage = Image.createImage(game.font1resmi);
            } catch (IOException e) {
                Alert hata_duyuru = new Alert("Error:", "Can't open image file.(1)", null, null);
                hata_duyuru.setTimeout(Alert.FOREVER);
                display.setCurrent(hata_duyuru);
                return;
            }
        }

        int tx,
                ty;
        // Tiles from the top-left corner with one extra column and row to cover the remainder: a
        // 176-pixel-wide screen with 64-pixel tiles gets 176/64+1 = 3 columns, reaching 192
        // pixels.
        for (tx = 0; tx < ((width / backgroundImage.getWidth()) + 1); tx++) {
            for (ty = 0; ty < (height / backgroundImage.getHeight()) + 1; ty++) {
                g.drawImage(backgroundImage, tx * backgroundImage.getWidth(), ty * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        if (imajyukle == true) {
            // Scaled to the screen width only on the loading pass; later paints reuse the scaled
            // image.
            bottomBarImage = ImageScaler.scale(bottomBarImage, width, bottomBarImage.getHeight());
        }

        g.drawImage(bottomBarImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        // The weapon image sits at the right edge with its bottom resting on the top of the bottom
        // bar.
        g.drawImage(weaponImage, width, height - bottomBarImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        int panel_x = 15,
                panel_y = 20;
        // The panel keeps a 15-pixel margin on each side and 60 pixels of combined top and bottom
        // space; on a 176x208 screen it is 146x148 at (15,20).
        int panel_width = width - (panel_x * 2),
                panel_height = height - (panel_y * 3);

        g.fillRect(panel_x, panel_y, panel_width, panel_height);

        g.setColor(0x60, 0x60, 0x60);
        g.drawRect(panel_x, panel_y, panel_width, panel_height);

        //---------------------------------------------------
        // Set the font color and font size
        //---------------------------------------------------
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xC0, 0xC0, 0xC0);

        int temp_panel_line_x,
                temp_panel_line_y;

        String header = "ABOUT";
        String[] content = new String[7];

        content[0] = "Produced by";
        content[1] = "Publisher.example";
        content[2] = " ";
        content[3] = "Developed by";
        content[4] = "Developer.example";
        content[5] = " ";
        content[6] = "Copyright 2008";

        // Header Fill
        temp_panel_line_x = (width - (header.length() * charWidth)) / 2;
        for (int i = 0; i < header.length(); i++) {
            int id,
                    ix,
                    iy;
            String letter = header.substring(i, i + 1).toUpperCase();
            // Letters are upper-cased before lookup, so the sheet is matched in upper case. Index
            // id maps to column id % charsPerRow and row id / charsPerRow; with 16 per row, id 27
            // is cell (11,1), read from x = 11*charWidth, y = charHeight.
            id = charSet.indexOf(letter);
            ix = id % charsPerRow;
            iy = id / charsPerRow;
            g.drawRegion(charSetImage, ix * charWidth, iy * charHeight, charWidth, charHeight, 0, temp_panel_line_x + (i * charWidth), panel_y + 5, Graphics.TOP | Graphics.LEFT);
        }

        // Text Lines Fill
        for (int rowStep = 0; rowStep < content.length; rowStep++) {
            temp_panel_line_x = panel_x + 10;
            temp_panel_line_y = panel_y + 25 + (rowStep * 15);
            for (int i = 0; i < content[rowStep].length(); i++) {
                int id,
                        ix,
                        iy;
                String letter = content[rowStep].substring(i, i + 1).toUpperCase();
                id = charSet.indexOf(letter);
                ix = id % charsPerRow;
                iy = id / charsPerRow;
                g.drawRegion(charSetImage, ix * charWidth, iy * charHeight, charWidth, charHeight, 0, temp_panel_line_x + (i * charWidth), temp_panel_line_y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Loading happens once per restart, key press or show, so later paints reuse the images.
        if (imajyukle == true) {
            pause = false;
            imajyukle = false;
        }
    }

    //---------------------------------------------------
    // Handle key events: any key returns to the menu.
    //---------------------------------------------------
    public final void keyPressed(int tuskodu) {

        // The images are released before returning to the menu; imajyukle is set below so the next
        // paint of this page reloads them.
        backgroundImage = null;
        bottomBarImage = null;
        weaponImage = null;
        charSetImage = null;

        // Set before the display switch so hideNotify leaves the music running for the menu.
        leaving = true;
        // The menu is reinitialised and shown before its selection is written back, so after init
        // it holds the item captured in the constructor.
        game.mainCanvas.init();
        game.mainCanvas.setFullScreenMode(true);
        Display.getDisplay(game).setCurrent(game.mainCanvas);
        game.mainCanvas.menuState = returnState;
        game.mainCanvas.previousMenuState = returnState;
        game.mainCanvas.redrawNeeded = true;
        imajyukle = true;




    }

    /**
     * When shown and not paused, images are marked for reloading. If game.muzikdurumu is set, the
     * shared player starts with a loop count of -1, which repeats indefinitely, and any exception
     * from the player is ignored.
     */
    public final void showNotify() {
        if (!pause) {
            imajyukle = true;
            if (game.muzikdurumu) {
                try {
                    game.musicPlayer.setLoopCount(-1);
                    game.musicPlayer.start();
                    game.muzikdurumu = true;
                } catch (Exception e) {
                }
            }
            repaint();
        }
    }

    public final void hideNotify() {
        // Music stops only when the page is hidden by something other than its own return to the
        // menu.
        if (game.muzikdurumu && !leaving) {
            try {
                game.musicPlayer.stop();
            } catch (Exception e) {
            }
        }
        // Cleared so that the next hide stops the music unless another key press sets the flag
        // first.
        leaving = false;
    }
}
