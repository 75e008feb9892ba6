//---------------------------------------------------
// Angle tables in whole degrees, 0-359, measured clockwise from screen-up.
// cos[a] and sin[a] are the x and y parts of the direction a, scaled by 1024,
// with y pointing up: heading 0 is (0, 1024) and heading 90 is (1024, 0).
//---------------------------------------------------
public final class AngleTables {

    public int[] cos = new int[360];
    public int[] sin = new int[360];

    public AngleTables() {
        for (int a = 0; a < 360; a++) {
            double radians = Math.toRadians(a);
            // CLDC 1.1 has no Math.round, so 0.5 is added before the floor.
            cos[a] = (int) Math.floor((1024 * Math.sin(radians)) + 0.5);
            // The names are swapped against Math on purpose: with headings measured from
            // screen-up, the x part is the sine of the angle and the y part its cosine.
            sin[a] = (int) Math.floor((1024 * Math.cos(radians)) + 0.5);
        }
    }

    // Any angle, negatives too, into 0..359.
    public static int normalize(int angle) {
        angle = angle % 360;
        // Java's % keeps the sign of the dividend, so -6 % 360 is -6, and adding 360 gives 354.
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    // Integer length of the vector (dx, dy).
    public static int magnitude(int dx, int dy) {
        // The squares are taken in double so they cannot overflow int. For example, dx = 50000
        // would give 2.5e9. The cast drops the fraction.
        return (int) Math.sqrt(((double) dx * dx) + ((double) dy * dy));
    }

    // Angle of the screen vector dx right and dy down: 0 straight up, 90 right, 180 down.
    public int angleOf(int dy, int dx) {
        // CLDC 1.1 has no atan, so the table direction that points the same way (positive dot
        // product) and crosses the vector least (smallest cross product) is taken.
        int best = 0;
        // MAX_VALUE lets the first direction with a positive dot product always win.
        int bestCross = Integer.MAX_VALUE;
        for (int a = 0; a < 360; a++) {
            // dy is negated into y-up here, matching the tables. Both products stay within int
            // only while |dx| and |dy| stay below about a million.
            int dot = (cos[a] * dx) - (sin[a] * dy);
            int cross = Math.abs((cos[a] * dy) + (sin[a] * dx));
            // A strict < keeps the lower angle on a tie. A zero vector has no positive dot
            // product, so it returns 0.
            if ((dot > 0) && (cross < bestCross)) {
                best = a;
                bestCross = cross;
            }
        }
        return best;
    }

    // The angle a turned by b, into 0..359.
    public int angleOffset(int a, int b) {
        // For example, a = -7 and b = 2 give -5, which becomes 355.
        return normalize(a + b);
    }
}
