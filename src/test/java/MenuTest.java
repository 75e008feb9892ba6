/*
 * Drives the running MIDlet's main menu in the emulator: each test chooses an item by its
 * position, then checks the page or setting that item leads to. For pages, it presses FIRE and
 * waits for the menu to come back with the same item still highlighted. The MIDlet is started once
 * and shared, and choose moves to the top before every choice, so no test depends on where an
 * earlier one left the highlight.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The main menu and the pages that it opens, inside the emulator.
public class MenuTest {

    private static ExtraSpatials3D midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
    }

    // Highlights the item from the top of the menu and chooses it.
    private static void choose(int item) throws InterruptedException {
        // Positions from the top: 5 help, 6 about, 7 hall of fame, and 2 to 4 the option items.
        for (int i = 0; i < 9; i++) {
            Phone.press(Phone.UP);
        }
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    private static Phone.Condition menuShown() {
        return new Phone.Condition() {
            public boolean holds() {
                return Phone.shown(midlet) == midlet.mainCanvas;
            }
        };
    }

    @Test
    public void helpScrollsAndReturnsToTheMenuOnHelp() throws Exception {
        choose(5);
        final HelpCanvas help = (HelpCanvas) Phone.shown(midlet);
        // The DOWN press waits until the help page reports a positive mainHeight, so scrollY is
        // checked only on a page that can scroll.
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.field(help, "mainHeight") != null && ((Integer) Phone.field(help, "mainHeight")) > 0;
            }
        }));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.field(help, "scrollY"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(menuShown()));
        assertEquals(5, midlet.mainCanvas.menuState);
        assertEquals(5, midlet.mainCanvas.previousMenuState);
    }

    @Test
    public void aboutReturnsToTheMenuOnAbout() throws Exception {
        choose(6);
        assertTrue(Phone.shown(midlet) instanceof AboutCanvas);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(menuShown()));
        assertEquals(6, midlet.mainCanvas.menuState);
    }

    @Test
    public void hallOfFameShowsFiveBlankEntriesFromAFreshStore() throws Exception {
        choose(7);
        final HallOfFameCanvas hallOfFame = (HallOfFameCanvas) Phone.shown(midlet);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                // The score lines can be filled after the page is shown, so the test waits for the
                // fifth line.
                return ((String[]) Phone.field(hallOfFame, "scoreLines"))[4] != null;
            }
        }));
        String[] lines = (String[]) Phone.field(hallOfFame, "scoreLines");
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) + ".        ..00000", lines[i]);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(menuShown()));
        assertEquals(7, midlet.mainCanvas.menuState);
    }

    @Test
    public void optionItemsChangeTheSettingsThatTheGameReads() throws Exception {
        // The toggles are checked against the values read here, whatever they were before the
        // test.
        boolean music = midlet.muzikdurumu;
        boolean sound = midlet.efektdurumu;
        choose(2);
        assertEquals(!music, midlet.muzikdurumu);
        choose(3);
        assertEquals(!sound, midlet.efektdurumu);
        // Each choice of item 4 steps the value from 1 to 2, then to 0, then back to 1.
        assertEquals(1, midlet.zorlukdurumu);
        choose(4);
        assertEquals(2, midlet.zorlukdurumu);
        choose(4);
        assertEquals(0, midlet.zorlukdurumu);
        choose(4);
        assertEquals(1, midlet.zorlukdurumu);
        assertSame(midlet.mainCanvas, Phone.shown(midlet));
    }
}
