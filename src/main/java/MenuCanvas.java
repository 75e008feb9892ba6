/*
 * Draws the main menu and turns its key presses into settings changes or into a switch to another
 * page or the game. Its static helpers load the shared page images, draw the framed page, write
 * bitmap-font text, control the music and start a game canvas, and ScoreCanvas draws through them
 * too. The leaving flag is set before any other canvas is made current, so hideNotify, which
 * follows, keeps the music playing; otherwise hideNotify stops it. Images are loaded on the first
 * paint after init or showNotify and are dropped again in hideNotify.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//---------------------------------------------------
// Main menu: the first page, and the page that the others return to.
//---------------------------------------------------
public final class MenuCanvas extends Canvas {

    /**
     * Positions in ITEMS. choose relies on each constant matching its item's index.
     */
    private static final int NEW_GAME = 0, CONTINUE = 1, MUSIC = 2, SOUND = 3, DIFFICULTY = 4,
            HELP = 5, ABOUT = 6, HALL_OF_FAME = 7, EXIT = 8;
    /**
     * The trailing space in MUSIC, SOUND and DIFFICULTY separates the state that paint appends, as
     * in MUSIC ON.
     */
    private static final String[] ITEMS = {"NEW GAME", "CONTINUE", "MUSIC ", "SOUND ", "DIFFICULTY ",
            "HELP", "ABOUT", "HALL OF FAME", "EXIT"};
    private static final String[] DIFFICULTIES = {"EASY", "NORMAL", "HARD"};

    // Referance to the main class
    public ExtraSpatials3D game = null;
    public int menuState; // highlighted item
    public int previousMenuState; // item highlighted before it
    public boolean redrawNeeded; // reload the images on the next paint
    private boolean leaving; // handing over to a page or the game: the music keeps playing
    // background, bottom bar, weapon barrel, font
    private Image[] images;

    public MenuCanvas(ExtraSpatials3D main) {
        this.game = main;
    }

    //---------------------------------------------------
    // Ready the menu to be shown.
    //---------------------------------------------------
    public final void init() {
        leaving = false;
        redrawNeeded = true;
        repaint();
    }

    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        if (redrawNeeded) {
            images = loadPageImages(game, width);
            redrawNeeded = false;
        }
        // A 15 px margin on each side and a panel height of the screen less 60 px. On a 176 x 208
        // screen the panel is 146 x 148, drawn from (15, 20).
        int panelX = 15, panelY = 20, panelWidth = width - (panelX * 2);
        drawPage(g, images, width, height, panelX, panelY, panelWidth, height - (panelY * 3));
        drawCentred(g, game, images[3], "MAIN MENU", width, panelY + 5);
        for (int i = 0; i < ITEMS.length; i++) {
            String item = ITEMS[i];
            if (i == MUSIC) {
                item += game.muzikdurumu ? "ON" : "OFF";
            } else if (i == SOUND) {
                item += game.efektdurumu ? "ON" : "OFF";
            } else if (i == DIFFICULTY) {
                item += DIFFICULTIES[game.zorlukdurumu];
            }
            // Rows are 15 px apart, starting 25 px below the panel top, so the ninth item, EXIT,
            // is drawn at y 165 when panelY is 20.
            int y = panelY + 25 + (i * 15);
            if (i == menuState) {
                g.setColor(0x80, 0x00, 0x00);
                // The bar reaches 3 px above and 3 px below the 8 px glyphs and starts 1 px inside
                // the frame's left edge.
                g.fillRect(panelX + 1, y - 3, panelWidth - 1, game.font1yuksekligi + 6);
            }
            drawCentred(g, game, images[3], item, width, y);
        }
    }

    //---------------------------------------------------
    // UP and DOWN move the highlight, FIRE chooses.
    //---------------------------------------------------
    public final void keyPressed(int tuskodu) {
        // getGameAction maps the device's key code, so both the navigation keys and any keypad
        // keys the device assigns to UP, DOWN and FIRE work.
        switch (getGameAction(tuskodu)) {
            case Canvas.UP:
                previousMenuState = menuState;
                // The highlight stops at the first and last items rather than wrapping. At an end,
                // previousMenuState equals menuState, so no repaint follows.
                if (menuState > 0) {
                    menuState--;
                }
                break;
            case Canvas.DOWN:
                previousMenuState = menuState;
                if (menuState < (ITEMS.length - 1)) {
                    menuState++;
                }
                break;
            case Canvas.FIRE:
                choose();
                return;
            default:
                return;
        }
        // Only a moved highlight needs a new paint.
        if (menuState != previousMenuState) {
            repaint();
        }
    }

    private void choose() {
        switch (menuState) {
            case NEW_GAME:
                // With 0, the new game does not continue from the saved data, even if some was
                // loaded at start-up.
                game.durdurmakaydi = "0";
                leaving = true;
                play(game, new MazeCanvas(game));
                break;
            case CONTINUE:
                // A game still in progress keeps its canvas. Without one, the saved game read at
                // start-up or written at a level end is used, and with neither, CONTINUE does
                // nothing.
                if (game.oyunoynaniyor) {
                    // The paused game: startGame reloads its images and keeps the level.
                    leaving = true;
                    play(game, game.gameCanvas);
                } else if (game.alinandurdurmaverisi.length() > 0) {
                    game.durdurmakaydi = "1";
                    leaving = true;
                    play(game, new MazeCanvas(game));
                }
                break;
            case MUSIC:
                game.muzikdurumu = !game.muzikdurumu;
                // Takes effect at once: the looping music starts or stops while the menu is shown.
                music(game, game.muzikdurumu);
                repaint();
                break;
            case SOUND:
                game.efektdurumu = !game.efektdurumu;
                repaint();
                break;
            case DIFFICULTY:
                // Cycles 0, 1, 2 and back to 0, matching DIFFICULTIES.
                game.zorlukdurumu = (game.zorlukdurumu + 1) % DIFFICULTIES.length;
                repaint();
                break;
            case HELP:
                HelpCanvas help = new HelpCanvas(game);
                // Each page is built fresh and readied before show makes it current.
                help.reset();
                show(help);
                break;
            case ABOUT:
                AboutCanvas about = new AboutCanvas(game);
                about.restart();
                show(about);
                break;
            case HALL_OF_FAME:
                HallOfFameCanvas hallOfFame = new HallOfFameCanvas(game);
                hallOfFame.activate();
                show(hallOfFame);
                break;
            case EXIT:
                // Ends the MIDlet directly; notifyDestroyed does not call destroyApp.
                game.notifyDestroyed();
                break;
            default:
                break;
        }
    }

    private void show(Canvas page) {
        leaving = true;
        page.setFullScreenMode(true);
        Display.getDisplay(game).setCurrent(page);
    }

    //---------------------------------------------------
    // Show a game canvas and start its game thread.
    //---------------------------------------------------
    static void play(ExtraSpatials3D game, MazeCanvas canvas) {
        // gameCanvas is set first so that the score page and CONTINUE find this canvas. The game
        // thread starts only after the canvas is current.
        game.gameCanvas = canvas;
        canvas.setFullScreenMode(true);
        Display.getDisplay(game).setCurrent(canvas);
        canvas.startGame();
    }

    //---------------------------------------------------
    // Page images: background tile, bottom bar stretched to the width, weapon barrel, font.
    //---------------------------------------------------
    static Image[] loadPageImages(ExtraSpatials3D game, int width) {
        Image[] images = new Image[4];
        try {
            images[0] = Image.createImage(game.arkaplanresmi);
            images[1] = Image.createImage(game.altcubuk2resmi);
            images[2] = Image.createImage(game.silahnamlusuresmi);
            images[3] = Image.createImage(game.font1resmi);
        } catch (IOException e) {
            Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(game).setCurrent(alert);
        }
        // Only the bottom bar is stretched, to the screen width at its own height, which is why
        // callers pass the width.
        images[1] = ImageScaler.scale(images[1], width, images[1].getHeight());
        return images;
    }

    //---------------------------------------------------
    // Tiled background, bottom bar, weapon barrel above it, dark panel with a grey frame.
    //---------------------------------------------------
    static void drawPage(Graphics g, Image[] images, int width, int height, int panelX, int panelY,
            int panelWidth, int panelHeight) {
        // One extra tile in each direction covers a partial tile at the edge. For example, a 176
        // px wide screen with 32 px tiles draws 6 columns, 192 px in all.
        for (int tx = 0; tx < ((width / images[0].getWidth()) + 1); tx++) {
            for (int ty = 0; ty < ((height / images[0].getHeight()) + 1); ty++) {
                g.drawImage(images[0], tx * images[0].getWidth(), ty * images[0].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.drawImage(images[1], 0, height, Graphics.BOTTOM | Graphics.LEFT);
        // The barrel is anchored at the right edge, with its bottom resting on the top of the
        // bottom bar.
        g.drawImage(images[2], width, height - images[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0, 0, 0);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0x60, 0x60, 0x60);
        g.drawRect(panelX, panelY, panelWidth, panelHeight);
    }

    //---------------------------------------------------
    // Bitmap-font text: each character, upper case, is its cell in the font image.
    //---------------------------------------------------
    static void drawText(Graphics g, ExtraSpatials3D game, Image font, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            // Upper-casing first lets lower-case text use the same glyphs. Each glyph's cell comes
            // from its index, as column id % 10 and row id / 10.
            int id = game.font1harfleri.indexOf(text.substring(i, i + 1).toUpperCase());
            int ix = id % game.font1satirindakiharfadedi;
            int iy = id / game.font1satirindakiharfadedi;
            g.drawRegion(font, ix * game.font1genisligi, iy * game.font1yuksekligi, game.font1genisligi,
                    game.font1yuksekligi, 0, x + (i * game.font1genisligi), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    //---------------------------------------------------
    // Start the music, looping, or stop it.
    //---------------------------------------------------
    static void music(ExtraSpatials3D game, boolean play) {
        try {
            if (play) {
                // A loop count of -1 repeats without end. A null or failing player is caught
                // below, so the menu still works without music.
                game.musicPlayer.setLoopCount(-1);
                game.musicPlayer.start();
            } else {
                game.musicPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    // Bitmap-font text centred on a screen of the given width.
    static void drawCentred(Graphics g, ExtraSpatials3D game, Image font, String text, int width, int y) {
        // With 8 px glyphs, MAIN MENU is 72 px wide, so on a 176 px screen it starts at x 52.
        drawText(g, game, font, text, (width - (text.length() * game.font1genisligi)) / 2, y);
    }

    public final void showNotify() {
        // hideNotify dropped the images, so they are reloaded on the next paint, and the music
        // resumes if it is switched on.
        redrawNeeded = true;
        if (game.muzikdurumu) {
            music(game, true);
        }
        repaint();
    }

    public final void hideNotify() {
        // The music stops unless the menu hands over to a page or the game.
        if (game.muzikdurumu && !leaving) {
            music(game, false);
        }
        // Cleared so that a later hide from this canvas stops the music again, unless another
        // handover sets it.
        leaving = false;
        // The images are freed while another canvas is shown.
        images = null;
    }
}
