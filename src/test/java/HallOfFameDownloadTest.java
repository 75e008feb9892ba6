/*
 * Runs a score server as a separate Java process on a free local port, fed a six-entry list, and
 * points the HTTP proxy properties at it so the Hall of Fame's requests arrive there. The Hall of
 * Fame is opened from the menu, and the test waits until its fifth line is filled. The pound key
 * then downloads the list, and the top five must appear on screen and in the Rekorlar record
 * store. A second server on a new proxy port then sends a reply whose first name is short, and the
 * lines and records must stay as they were.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// The Hall of Fame's download from the score server's stand-in, through the proxy settings.
public class HallOfFameDownloadTest {

    /**
     * The five highest scores in descending order, each name padded to 8 characters and each score
     * written in 5 digits. DAN, with 300, is the one left out.
     */
    private static final String[] TOP_FIVE = {"1.EVE     ..12500", "2.CAROLINE..09100", "3.ALICE   ..04200",
        "4.BOB     ..01750", "5.FRANKLIN..00800"};

    private static Process scoreServer;
    private static ExtraSpatials3D midlet;
    private static HallOfFameCanvas hallOfFame;

    @BeforeClass
    public static void start() throws Exception {
        File list = File.createTempFile("scores", ".txt");
        list.deleteOnExit();
        FileWriter writer = new FileWriter(list);
        writer.write("ALICE|ACE|4200\nBOB|B|1750\nCAROLINE|CAR|9100\nDAN|DJ|300\nEVE|EVE|12500\nFRANKLIN|FRK|800\n");
        writer.close();
        // Binding port 0 lets the system pick an unused port, which is then released for the
        // server to take.
        int port = freePort();
        scoreServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
                String.valueOf(port), list.getPath()).redirectErrorStream(true).start();
        // it prints a line once it listens
        new BufferedReader(new InputStreamReader(scoreServer.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        midlet = Phone.start();
        // Seven DOWNs move the highlight from NEW GAME to HALL OF FAME, the eighth item.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        hallOfFame = (HallOfFameCanvas) Phone.shown(midlet);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return lines()[4] != null;
            }
        }));
    }

    @AfterClass
    public static void stop() {
        scoreServer.destroy();
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static String[] lines() throws Exception {
        return (String[]) Phone.field(hallOfFame, "scoreLines");
    }

    private static void assertTopFive() throws Exception {
        for (int i = 0; i < 5; i++) {
            assertEquals(TOP_FIVE[i], lines()[i]);
        }
        RecordStore store = RecordStore.openRecordStore("Rekorlar", false);
        // Stored scores are 10000 more than the listed ones: 12500 becomes 22500 and 800 becomes
        // 10800.
        assertEquals("EVE     EVE22500", new String(store.getRecord(1)));
        assertEquals("FRANKLINFRK10800", new String(store.getRecord(5)));
        store.closeRecordStore();
    }

    @Test
    public void poundDownloadsTheTopFiveThenAMalformedReplyChangesNothing() throws Exception {
        Phone.press(Phone.POUND);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return TOP_FIVE[4].equals(lines()[4]);
            }
        }));
        assertTopFive();

        // a reply whose first name is not 8 characters
        HttpServer malformed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An array, because the anonymous handler can only reach final locals but may change their
        // contents.
        final boolean[] asked = new boolean[1];
        malformed.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] reply = "SHORT|ABC|15000=AAAAAAAA|BBB|14000=CCCCCCCC|DDD|13000=EEEEEEEE|FFF|12000=GGGGGGGG|HHH|11000="
                        .getBytes("ISO-8859-1");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
                asked[0] = true;
            }
        });
        malformed.start();
        // With the proxy port changed, the next pound download is expected to reach this server.
        System.setProperty("http.proxyPort", String.valueOf(malformed.getAddress().getPort()));
        try {
            Phone.press(Phone.POUND);
            assertTrue(Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    return asked[0];
                }
            }));
            // asked is set only after the reply is written. This pause gives the Hall of Fame time
            // to read and reject it before the lines are checked.
            Thread.sleep(500);
            assertTopFive();
        } finally {
            malformed.stop(0);
        }
    }
}
