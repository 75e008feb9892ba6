/*
 * Starts the game once: startApp checks whether MP3 playback is available, prepares the looping
 * menu music, reads any saved game from the record store, then builds the menu and score canvases
 * and shows the menu. Its public fields hold the state that the canvases read and write: image
 * paths and font metrics for drawing, the music, sound and difficulty settings, the saved-game
 * text with its continue flag, and the current menu, game and score canvases.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//---------------------------------------------------
// The MIDlet: page resources, settings, the saved game and the three canvases.
//---------------------------------------------------
public final class ExtraSpatials3D extends MIDlet {

    //--------------------------------------------------
    // Page graphics and the bitmap font
    //--------------------------------------------------
    public String arkaplanresmi = "/resimler/arkaplan.png";
    public String altcubuk2resmi = "/resimler/altcubuk2.png";
    public String silahnamlusuresmi = "/resimler/silahnamlusu.png";
    public String font1resmi = "/resimler/font1.png";
    // The glyph sheet's characters in order, upper case, ten cells of 8 x 8 a row.
    public String font1harfleri = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 .,:!'-";
    /**
     * Glyph cells are 8 x 8 and ten to a row. The character at index 26 in font1harfleri, '0',
     * sits at column 6, row 2, which is x 48, y 16 in the font image.
     */
    public int font1genisligi = 8;
    public int font1yuksekligi = 8;
    public int font1satirindakiharfadedi = 10;

    //--------------------------------------------------
    // Settings
    //--------------------------------------------------
    public boolean muzikdurumu = true;
    public boolean efektdurumu = true;
    /**
     * Index into the menu's three difficulty names. 1 starts on NORMAL, and DIFFICULTY cycles it
     * 1, 2, 0.
     */
    public int zorlukdurumu = 1;
    public boolean mp3calinabilir;
    public Player musicPlayer;

    //--------------------------------------------------
    // Game state
    //--------------------------------------------------
    public boolean oyunoynaniyor;
    public boolean yenioyunbasladi;
    // "1" when the next game start continues from alinandurdurmaverisi.
    public String durdurmakaydi = "0";
    public String alinandurdurmaverisi = "";

    public MenuCanvas mainCanvas;
    public MazeCanvas gameCanvas;
    public ScoreCanvas scoreCanvas;

    public void startApp() {
        // startApp runs again when the MIDlet resumes after a pause. Returning here keeps the
        // canvases and the game as they are.
        if (mainCanvas != null) {
            return;
        }
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals("audio/mpeg")) {
                mp3calinabilir = true;
            }
        }
        try {
            // If this fails, musicPlayer stays null. MenuCanvas.music catches every exception, so
            // the game then runs without music.
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sesler/anamenu.mid"), "audio/midi");
            musicPlayer.prefetch();
        } catch (Exception e) {
        }
        // The saved game, written when a level is completed.
        try {
            // The store is opened without creating it. With no saved game, the exception leaves
            // alinandurdurmaverisi empty and CONTINUE has nothing to load. ScoreCanvas deletes the
            // store before adding, so its single record has id 1.
            RecordStore store = RecordStore.openRecordStore(ScoreCanvas.SAVED_GAME_STORE, false);
            alinandurdurmaverisi = new String(store.getRecord(1));
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        mainCanvas = new MenuCanvas(this);
        scoreCanvas = new ScoreCanvas(this);
        mainCanvas.init();
        mainCanvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(mainCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
