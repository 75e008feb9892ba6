/*
 * Checks the angle tables against known directions: the x and y parts at the compass points, the
 * wrapping of angles into 0..359, and angleOf on axis, diagonal and 30-degree vectors.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AngleTablesTest {

    private final AngleTables tables = new AngleTables();

    @Test
    public void tablesPointClockwiseFromScreenUp() {
        assertEquals(0, tables.cos[0]);
        assertEquals(1024, tables.sin[0]);
        assertEquals(1024, tables.cos[90]);
        assertEquals(0, tables.sin[90]);
        assertEquals(-1024, tables.sin[180]);
        assertEquals(-1024, tables.cos[270]);
    }

    @Test
    public void normalizeWrapsNegativesAndFullTurns() {
        // Java's % keeps the sign, so -6 % 360 is -6, and adding 360 gives 354.
        assertEquals(354, AngleTables.normalize(-6));
        assertEquals(0, AngleTables.normalize(-360));
        assertEquals(0, AngleTables.normalize(360));
        assertEquals(5, AngleTables.normalize(725));
        assertEquals(359, AngleTables.normalize(359));
    }

    @Test
    public void angleOfScreenVectorsOnTheAxesAndDiagonals() {
        // dy is down the screen, dx to the right
        assertEquals(0, tables.angleOf(-1024, 0));
        assertEquals(45, tables.angleOf(-1024, 1024));
        assertEquals(90, tables.angleOf(0, 1024));
        assertEquals(135, tables.angleOf(1024, 1024));
        assertEquals(180, tables.angleOf(1024, 0));
        assertEquals(225, tables.angleOf(1024, -1024));
        assertEquals(270, tables.angleOf(0, -1024));
        assertEquals(315, tables.angleOf(-1024, -1024));
        // 1024 / 1774 is close to tan 30, so this up-and-right vector lies 30 degrees clockwise
        // from up.
        assertEquals(30, tables.angleOf(-1774, 1024));
    }

    @Test
    public void angleOffsetWrapsAcrossZero() {
        // -7 + 2 is -5, which normalize turns into 355.
        assertEquals(355, tables.angleOffset(-7, 2));
        assertEquals(3, tables.angleOffset(350, 13));
    }
}
