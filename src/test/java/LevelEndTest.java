/*
 * Drives the MIDlet through the emulator to check what happens when a game or level ends: ending
 * at once with POUND, carrying the player's state into the next level, and resuming a saved level
 * after a restart. All tests share one MIDlet started once, and the setup brings each test back to
 * the top of the menu first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

// The level-end page, the next level, the saved game and game over, inside the emulator.
public class LevelEndTest {

    /**
     * Reassigned by the restart test, so any test that runs after it drives the new instance.
     */
    private static ExtraSpatials3D midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
    }

    // Each test starts on the menu, with NEW GAME highlighted.
    @Before
    public void toTheMenu() throws Exception {
        // A test that finished inside a game leaves the game canvas shown, and SOFT1 takes it back
        // to the menu before the check below.
        if (Phone.shown(midlet) instanceof MazeCanvas) {
            Phone.press(Phone.SOFT1);
        }
        assertSame(midlet.mainCanvas, Phone.shown(midlet));
        for (int i = 0; i < 9; i++) {
            Phone.press(Phone.UP);
        }
    }

    /**
     * Waits up to ten seconds for the game canvas that the MIDlet holds to be shown with its
     * private playing flag set, and fails the test otherwise.
     */
    private static MazeCanvas play() throws Exception {
        MazeCanvas game = midlet.gameCanvas;
        assertTrue(Phone.waitFor(Phone.playing(midlet, game)));
        return game;
    }

    @Test
    public void poundEndsTheGameAndAKeyBringsTheMenuWithNothingToContinue() throws Exception {
        Phone.press(Phone.FIRE);
        MazeCanvas game = play();
        Phone.press(Phone.POUND);
        assertSame(midlet.scoreCanvas, Phone.shown(midlet));
        assertTrue(game.gameEnded);
        // A game ended before anything is scored yields 10000.
        assertEquals(10000, game.finalScore);
        Phone.press(Phone.FIRE);
        assertSame(midlet.mainCanvas, Phone.shown(midlet));
        assertFalse(midlet.oyunoynaniyor);
        // CONTINUE
        Phone.press(Phone.DOWN);
        // With no game in progress, CONTINUE leaves the menu shown.
        Phone.press(Phone.FIRE);
        assertSame(midlet.mainCanvas, Phone.shown(midlet));
    }

    @Test
    public void aCompletedLevelStartsTheNextWithWhatThePlayerCarries() throws Exception {
        Phone.press(Phone.FIRE);
        MazeCanvas game = play();
        Phone.press(Phone.SOFT1);
        // what endLevel leaves after level 1, whose bonus is 100
        game.health = 60;
        game.ammo = 25;
        game.lives = 2;
        game.finalScore = 10700;
        game.gameEnded = false;
        // The score page is reset and shown directly, so the FIRE press below acts on the values
        // set above.
        midlet.scoreCanvas.reset();
        Display.getDisplay(midlet).setCurrent(midlet.scoreCanvas);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.shown(midlet) == midlet.scoreCanvas;
            }
        }));
        Phone.press(Phone.FIRE);
        MazeCanvas next = play();
        // The next level gets a new canvas instead of the old one.
        assertTrue(next != game);
        assertEquals(2, next.level);
        assertEquals(60, next.health);
        assertEquals(25, next.ammo);
        assertEquals(2, next.lives);
        assertEquals(800, ((Integer) Phone.field(next, "score")).intValue());
        // Opening with false throws if no store exists, so this also checks that the level end
        // saved the game; the digits line up as level 02, health 060, ammo 025, lives 2 and score
        // 00800.
        RecordStore store = RecordStore.openRecordStore(ScoreCanvas.SAVED_GAME_STORE, false);
        assertEquals("02060025200800", new String(store.getRecord(1)));
        store.closeRecordStore();
    }

    @Test
    public void continueAfterARestartStartsTheSavedLevel() throws Exception {
        try {
            RecordStore.deleteRecordStore(ScoreCanvas.SAVED_GAME_STORE);
        } catch (RecordStoreException e) {
            // none saved yet
        }
        // The store starts empty, so the record written below gets ID 1.
        RecordStore store = RecordStore.openRecordStore(ScoreCanvas.SAVED_GAME_STORE, true);
        byte[] saved = "04080030101500".getBytes();
        store.addRecord(saved, 0, saved.length);
        store.closeRecordStore();
        // restart the MIDlet: the emulator keeps its record stores
        midlet.notifyDestroyed();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The restarted MIDlet is a new instance, so the shared field is replaced once its menu
        // shows.
        midlet = Phone.menu();
        // CONTINUE
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        MazeCanvas game = play();
        assertEquals(4, game.level);
        assertEquals(80, game.health);
        assertEquals(30, game.ammo);
        assertEquals(1, game.lives);
        assertEquals(1500, ((Integer) Phone.field(game, "score")).intValue());
    }
}
