/*
 * Shows a scrollable page of 105 fixed text rows in a bitmap font on a tiled background. UP and
 * DOWN move the view one row, and FIRE returns to the menu canvas. reset must run before painting:
 * through loadResources it loads the images and text and scales the bottom bar, then it puts the
 * view at the top. paint works out how many rows fit on the panel for the current screen, draws
 * the window of cardText starting at scrollY, and greys out the up and down hints when that
 * direction is blocked. keyPressed uses the panel height left by the last paint to decide whether
 * scrolling down is allowed, and the leaving flag decides whether hiding stops the shared music.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//---------------------------------------------------
// Help page: keys, items, alerts and the story.
//---------------------------------------------------
public final class HelpCanvas extends Canvas {

    //--------------------------------------------------
    // Module variables for holding properties
    //--------------------------------------------------
    private int width, height;
    /**
     * Top-left corner of the panel, fixed at (10,10).
     */
    private int homeX, homeY;
    /**
     * Panel size, recomputed on every paint from the screen size and also read by keyPressed.
     */
    private int mainWidth, mainHeight;
    /**
     * Top-left of the first text row: the panel corner plus the left and top margins, giving
     * (20,35).
     */
    private int startX, startY;
    /**
     * Padding inside the panel; topMargin leaves room for the header, and topMargin plus
     * bottomMargin are taken off the panel height when counting visible rows.
     */
    private int leftMargin, topMargin, bottomMargin;
    /**
     * Kept between 0 and rows - scrollRow by keyPressed, so the visible window stays inside
     * cardText.
     */
    private int scrollY;                        // First visible row
    private int rowHeight;
    private int scrollRow;                      // Line per page
    private int rows;                   // Total number of rows
    /**
     * Glyph cell size and glyphs per sheet row, copied from the game's font1 settings.
     */
    private int charWidth, charHeight, charsPerRow;
    //--------------------------------------------------
    // Page Graphics
    //--------------------------------------------------
    private Image backgroundImage, bottomBarImage, weaponImage, charSetImage;
    /**
     * Font-sheet character order and the page title, which loadResources sets.
     */
    private String charSet, header;
    //--------------------------------------------------
    // Reference to owner Display for exiting
    //--------------------------------------------------
    private Display display;
    //--------------------------------------------------
    // Rows array of content
    //--------------------------------------------------
    private String[] cardText;
    // Referance to the main class
    public ExtraSpatials3D game = null;
    /**
     * Menu selection captured at construction and written back when FIRE returns to the menu.
     */
    public int returnState;
    /**
     * True only between FIRE and the hideNotify that follows the switch to the menu.
     */
    private boolean leaving;
    /**
     * While true, showNotify neither restarts music nor repaints.
     */
    public boolean pause;

    //---------------------------------------------------
    // Construct the page.
    //---------------------------------------------------
    public HelpCanvas(ExtraSpatials3D main) {
        //---------------------------------------------------
        // Referance to the main class
        //---------------------------------------------------
        this.game = main;
        display = Display.getDisplay(main);
        returnState = game.mainCanvas.menuState;
        pause = false;
        //---------------------------------------------------
        // Construct the page's text array.
        //---------------------------------------------------
        rows = 105;
        // The row count sets the array size; loadResources fills indices 0 to 104, so the two must
        // match.
        cardText = new String[rows];

        //--------------------------------------------------
        // Panel location
        //--------------------------------------------------
        homeX = 10;
        homeY = 10;

        //--------------------------------------------------
        // Panel padding
        //--------------------------------------------------
        leftMargin = 10;
        topMargin = 25;
        bottomMargin = 5;
        
        startX = homeX + leftMargin;
        startY = homeY + topMargin;

        //--------------------------------------------------
        // Row height
        //--------------------------------------------------
        rowHeight = 15;

        //--------------------------------------------------
        // Prepare Font
        //--------------------------------------------------
        charSet = game.font1harfleri;
        charWidth = game.font1genisligi;
        charHeight = game.font1yuksekligi;
        charsPerRow = game.font1satirindakiharfadedi;
    }

    //---------------------------------------------------
    // Reset the page.
    //---------------------------------------------------
    public final void reset() {
        // Cleared so that hiding this page stops the music unless FIRE has set the flag on the way
        // back to the menu.
        leaving = false;

        // Images and text are loaded here, because FIRE releases the images on the way out.
        loadResources();

        //---------------------------------------------------
        // Reset the page's state.
        //---------------------------------------------------
        pause = false;
        // The view starts again at the first row on every reset.
        scrollY = 0;
        repaint();
    }

    public final void paint(Graphics g) {

        //--------------------------------------------------
        // Screen size
        //--------------------------------------------------
        width = getWidth();
        height = getHeight();

        //--------------------------------------------------
        // Panel size
        //--------------------------------------------------
        mainWidth = this.getWidth() - 20;
        // The panel leaves 10 pixels on each side and 50 pixels of height: 10 above it and 40
        // below for the bottom bar and the command hints.
        mainHeight = this.getHeight() - 50;

        //--------------------------------------------------
        // Rows that fit on the panel
        //--------------------------------------------------
        scrollRow = (mainHeight - topMargin - bottomMargin) / rowHeight;
        if (rows < scrollRow) {
            scrollRow = rows;
        }

        //--------------------------------------------------
        // Draw Background
        //--------------------------------------------------
        int tx, ty;
        // Tiles from the top-left corner with one extra column and row covering the remainder of
        // the screen.
        for (tx = 0; tx < ((width / backgroundImage.getWidth()) + 1); tx++) {
            for (ty = 0; ty < (height / backgroundImage.getHeight()) + 1; ty++) {
                g.drawImage(backgroundImage, tx * backgroundImage.getWidth(), ty * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        g.drawImage(bottomBarImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        // The bottom bar was already scaled to the screen width in loadResources; the weapon image
        // rests on its top at the right edge.
        g.drawImage(weaponImage, width, height - bottomBarImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        //--------------------------------------------------
        // Draw Panel Elements
        //--------------------------------------------------
        g.setColor(0, 0, 0);
        // The panel is filled black and then outlined in grey over the same rectangle.
        g.fillRect(homeX, homeY, mainWidth, mainHeight);

        g.setColor(0x60, 0x60, 0x60);
        g.drawRect(homeX, homeY, mainWidth, mainHeight);

        //--------------------------------------------------
        // Draw Header
        //--------------------------------------------------
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xC0, 0xC0, 0xC0);
        int headerX,
                headerY;
        // "HELP" is centred from its glyph count: with 8-pixel glyphs on a 176-pixel screen it
        // starts at (176-32)/2 = 72.
        headerX = (width - (header.length() * charWidth)) / 2;
        headerY = homeY + 5;
        for (int i = 0; i < header.length(); i++) {
            int id,
                    ix,
                    iy;
            String letter = header.substring(i, i + 1).toUpperCase();
            // The upper-cased letter's index in charSet gives its sheet cell: column id %
            // charsPerRow, row id / charsPerRow.
            id = charSet.indexOf(letter);
            ix = id % charsPerRow;
            iy = id / charsPerRow;
            g.drawRegion(charSetImage, ix * charWidth, iy * charHeight, charWidth, charHeight, 0, headerX + (i * charWidth), headerY, Graphics.TOP | Graphics.LEFT);
        }

        //--------------------------------------------------
        // Draw Text
        //--------------------------------------------------
        for (int rowStep = 0; rowStep < scrollRow; rowStep++) {
            int rowX,
                    rowY;
            rowX = startX;
            // Rows are rowHeight apart from startY, so visible row 3 is drawn at 35 + 45 = 80.
            rowY = startY + (rowStep * rowHeight);
            for (int i = 0; i < cardText[scrollY + rowStep].length(); i++) {
                int id,
                        ix,
                        iy;
                String letter = cardText[scrollY + rowStep].substring(i, i + 1).toUpperCase();
                id = charSet.indexOf(letter);
                ix = id % charsPerRow;
                iy = id / charsPerRow;
                g.drawRegion(charSetImage, ix * charWidth, iy * charHeight, charWidth, charHeight, 0, rowX + (i * charWidth), rowY, Graphics.TOP | Graphics.LEFT);
            }
        }

        //--------------------------------------------------
        // Draw Commands
        //--------------------------------------------------
        g.setColor(0xFF, 0xFF, 0xFF);
        // The command hints use the device font rather than the bitmap sheet: OK is centred in
        // white, with a grey dash placed against each side of it.
        g.drawString("OK", width / 2, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setColor(0x60, 0x60, 0x60);
        g.drawString(" - ", (width / 2) - (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK") / 2), height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(" - ", (width / 2) + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK") / 2), height - 2, Graphics.BOTTOM | Graphics.LEFT);

        // Enable and Disable scrolling buttons
        int scrollActive,
                scrollPassive,
                scrollDrawColor;
        scrollActive = 0xFF;
        scrollPassive = 0x60;
        
        // The down hint is bright only when the text is longer than one page and the view has not
        // reached the last window; keyPressed applies the same test before scrolling down.
        if (rows > ((mainHeight - topMargin - bottomMargin) / rowHeight) && scrollY < (rows - scrollRow)) {
            scrollDrawColor = scrollActive;
        } else {
            scrollDrawColor = scrollPassive;
        }
        g.setColor(scrollDrawColor, scrollDrawColor, scrollDrawColor);

        // "dw" sits to the left of the whole " - OK - " group and "up" to its right, each half
        // that group's width from the centre.
        g.drawString("dw", (width / 2) - (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ") / 2), height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        
        // The up hint is bright whenever the view has moved below the first row.
        if (scrollY > 0) {
            scrollDrawColor = scrollActive;
        } else {
            scrollDrawColor = scrollPassive;
        }
        g.setColor(scrollDrawColor, scrollDrawColor, scrollDrawColor);

        g.drawString("up", (width / 2) + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ") / 2), height - 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    //---------------------------------------------------
    // Handle key events.
    //---------------------------------------------------
    public final void keyPressed(int tuskodu) {
        // Get the code of the key
        int gamekeycode = getGameAction(tuskodu);

        // Handle keypresses
        switch (gamekeycode) {
            //---------------------------------------------------
            // Up button == scroll up
            //---------------------------------------------------
            case Canvas.UP:
                // Scrolling repaints and returns at once; at the top the key falls through to the
                // break and does nothing.
                if (scrollY > 0) {
                    scrollY -= 1;
                    repaint();
                    return;
                }
                break;
            //---------------------------------------------------
            // Down button == scroll down
            //---------------------------------------------------
            case Canvas.DOWN:
                // Relies on mainHeight and scrollRow from the last paint; with 105 rows and 8 per
                // page it lets scrollY rise to 97.
                if (rows > ((mainHeight - topMargin - bottomMargin) / rowHeight) && scrollY < (rows - scrollRow)) {
                    scrollY += 1;
                    repaint();
                    return;
                }
                break;
            //---------------------------------------------------
            // OK button == return to the menu
            //---------------------------------------------------
            case Canvas.FIRE:

                // Set before switching displays so hideNotify keeps the music playing for the
                // menu.
                leaving = true;
                // The menu is reinitialised and shown before its selection is written back, so it
                // keeps the item captured when this page was built.
                game.mainCanvas.init();
                game.mainCanvas.setFullScreenMode(true);
                Display.getDisplay(game).setCurrent(game.mainCanvas);
                // Restores the menu item captured when this page was built.
                game.mainCanvas.menuState = returnState;
                game.mainCanvas.previousMenuState = returnState;
                game.mainCanvas.redrawNeeded = true;
                // Images are released while the menu runs; reset must reload them before this page
                // paints again.
                backgroundImage = null;
                bottomBarImage = null;
                weaponImage = null;
                charSetImage = null;
                break;
            //---------------------------------------------------
            // Default: Action for all other keys does nothing
            //---------------------------------------------------
            default:
                break;
        }

    }

    //--------------------------------------------------
    // Load the page's images and the help text
    //--------------------------------------------------
    private void loadResources() {

        // On a load failure, an alert that stays until dismissed is shown, and loading carries on
        // with the images that were created.
        try {
            backgroundImage = Image.createImage(game.arkaplanresmi);
            bottomBarImage = Image.createImage(game.altcubuk2resmi);
            weaponImage = Image.createImage(game.silahnamlusuresmi);
            charSetImage = Image.createImage(game.font1resmi);
        } catch (IOException e) {
            Alert hata_duyuru = new Alert("Hata:", "Resim dosyası açılamıyor.(1)", null, null);
            hata_duyuru.setTimeout(Alert.FOREVER);
            display.setCurrent(hata_duyuru);
        }

        // The bottom bar is stretched to the screen width once per reset and keeps its own height;
        // paint draws it without scaling again.
        bottomBarImage = ImageScaler.scale(bottomBarImage, getWidth(), bottomBarImage.getHeight());

        // The title is drawn through the same font sheet as the body, so each of its letters needs
        // a glyph in charSet.
        header = "HELP";

        // ----------------------------------------------
        // Construct the card's text array of content
        // ----------------------------------------------
        cardText[0] = "KEYS";
        cardText[1] = "Arrows: Move";
        cardText[2] = "OK: Fire";
        cardText[3] = "Soft1: Menu";
        cardText[4] = "Soft2: Exit";
        cardText[5] = " ";
        cardText[6] = "ITEMS";
        cardText[7] = "Baby: Fetus";
        cardText[8] = "Green: Soulstone";
        cardText[9] = "Grey: Ammo";
        cardText[10] = "Red: Health";
        cardText[11] = "Lamp: Bonus";
        cardText[12] = "Gold: Bonus";
        cardText[13] = " ";
        cardText[14] = "ALERTS";
        cardText[15] = "Red: Demon";
        cardText[16] = "Orange: Creture";
        cardText[17] = "Green: Soulstone";
        cardText[18] = "Yellow: Target";
        cardText[19] = " ";
        cardText[20] = "OBJECTIVE";
        cardText[21] = "You are sent to";
        cardText[22] = "Moracco by United";
        cardText[23] = "Nations regarding";
        cardText[24] = "a chaos started in";
        cardText[25] = "Casablanca after a";
        cardText[26] = "strange light";
        cardText[27] = "observed in the";
        cardText[28] = "Space.";
        cardText[29] = " ";
        cardText[30] = "Your team started";
        cardText[31] = "to the researches";
        cardText[32] = "and they found";
        cardText[33] = "that the locations";
        cardText[34] = "of starting points";
        cardText[35] = "of the anarchy was";
        cardText[36] = "resembling to";
        cardText[37] = "locations of";
        cardText[38] = "centers of the old";
        cardText[39] = "underground system";
        cardText[40] = "of Old Medina";
        cardText[41] = "Quarter, seen in a";
        cardText[42] = "ancient map you";
        cardText[43] = "found. The";
        cardText[44] = "situation was";
        cardText[45] = "reported to UN and";
        cardText[46] = "then the important";
        cardText[47] = "order was received";
        cardText[48] = "Go to underground";
        cardText[49] = "and destroy what";
        cardText[50] = "ever you will find";
        cardText[51] = "there!";
        cardText[52] = " ";
        cardText[53] = "But there is a";
        cardText[54] = "problem in the";
        cardText[55] = "tunnels what";
        cardText[56] = "nobody can imagine";
        cardText[57] = "Spiritual";
        cardText[58] = "creatures are";
        cardText[59] = "based in the";
        cardText[60] = "underground and";
        cardText[61] = "they are";
        cardText[62] = "controlling human";
        cardText[63] = "brains. Plus, they";
        cardText[64] = "trying to create";
        cardText[65] = "their own bad";
        cardText[66] = "humans.";
        cardText[67] = " ";
        cardText[68] = "You have to kill";
        cardText[69] = "all spirituals and";
        cardText[70] = "collect their";
        cardText[71] = "fetuses. But you";
        cardText[72] = "have to found";
        cardText[73] = "green soulstone";
        cardText[74] = "before arriving";
        cardText[75] = "to fetus otherwise";
        cardText[76] = "you can't take it.";
        cardText[77] = "After killing all";
        cardText[78] = "Daivas and getting";
        cardText[79] = "the fetus of your";
        cardText[80] = "floor, you have to";
        cardText[81] = "continue to the";
        cardText[82] = "next one.";
        cardText[83] = " ";
        cardText[84] = "Don't forget that";
        cardText[85] = "this mission will";
        cardText[86] = "not finish unless";
        cardText[87] = "all Daivas killed";
        cardText[88] = "and all fetuses";
        cardText[89] = "collected. Never";
        cardText[90] = "take off your";
        cardText[91] = "helmet because";
        cardText[92] = "Daivas can take";
        cardText[93] = "the control of";
        cardText[94] = "your brain. Pass";
        cardText[95] = "all floors using";
        cardText[96] = "your ancient map,";
        cardText[97] = "kill all Daivas";
        cardText[98] = "with your ultra";
        cardText[99] = "thermic gun,";
        cardText[100] = "collect all";
        cardText[101] = "fetuses of Zahak";
        cardText[102] = "and save the";
        cardText[103] = "World!";
        cardText[104] = " ";

    }

    /**
     * Restarts looping music when shown and not paused, with player exceptions ignored; images are
     * not reloaded here, because reset does that.
     */
    public final void showNotify() {
        if (!pause) {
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
        // Cleared so later hides stop the music unless FIRE sets the flag again.
        leaving = false;
    }
}
