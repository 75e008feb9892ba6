import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Game canvas for a grid maze shown by ray casting. It owns the game thread, the player state, the
 * entity arrays of the current level and the images used to draw them. Positions use 10-bit fixed
 * point, so 1024 is one map cell and 512 is the middle of a cell.
 */
public final class MazeCanvas extends GameCanvas implements Runnable {

    private Display display; // display of the midlet
    private Graphics backBuffer; // double buffer
    private ExtraSpatials3D midlet = null; // main class
    private Player[] players; // sound players array
    public Thread thread; // game thread
    private AngleTables trigTables; // sine and cosine tables
    private Random random = new Random(); // global random generator

    // ---- boolean flags ----
    private boolean running; // is main loop running?
    private boolean needsLevelLoad; // need to load a new level?
    private boolean playing; // is the player playing the level?
    private boolean exiting; // is exiting?
    private boolean firing; // firing a shot?
    private boolean underFire; // player is under fire?
    private boolean showingIntro; // is showing the new level image?
    private boolean missionComplete; // has the level been finished?
    private boolean alarmActive; // any enemy sees the player?
    private boolean loading; // still loading the game?
    public boolean resourcesPending; // still loading resources?
    public boolean musicDisabled; // is there a problem with the music?
    public boolean gameEnded; // is level ended because game ended or not
    private boolean[] enemyTargetable; // target is seen? enemies that are seen
    private boolean[] enemyVisible; // enemy is in the field of view
    private boolean[] enemyAttacking; // enemy attacking?
    private boolean[] enemyAlive; // enemy is alive?
    private boolean[] itemAvailable; // item is available?
    private boolean[] spriteSway; // does sprite sway?
    private boolean[] repeatingAnim = new boolean[8]; // is repeating?

    // ---- int variables ----
    private int frameDelay; // delay between frames in milliseconds
    private int moveDx, moveDy; // player's movement dir. & mag.
    private int turnRate; // player's turn rate, in degrees (right > 0)
    private int animPhase; // animation phase
    private int stateTimer; // state timer for showing the new level image
    private int blinkFrame; // blinking frame index

    // ---- player variables ----
    private int playerX, playerY; // player's x and y in 10-bit fp
    private int tileX, tileY; // player's map cell (x and y truncated)
    private int fieldOfView; // field of view (in degrees)
    private int heading; // player's heading
    private int viewStartAngle; // angle of the first ray in the field of view
    private int bobOffset; // weapon bobbing offset
    private int bobDirection; // axis of bobbing motion
    private int targetIndex; // nearest targeted enemy
    private int targetDistance; // nearest targeted enemy's distance
    private int rollAngle; // angle for the roll illusion
    private int enemyCount; // number of enemies in the currently loaded level
    private int score; // current score
    private int keysCollected; // key count
    private int activeSpawns; // spawned enemies cur. active
    private int maxSpawns; // max. number of spawnable enemies

    // ---- misc. variables ----
    private int leftSoftKey; // left soft key code
    private int rightSoftKey; // right soft key code
    private int ericssonPhone; // is this an Ericsson phone?
    private int slideSteps; // player's sliding steps after release
    private int slideDx, slideDy; // player's sliding direction & magnitude

    // ---- world/display constants ----
    private int viewHeight; // height of the 3D viewport
    public int finalScore; // final score achieved (after end of level)
    public int level; // current level
    public int ammo; // current ammo
    public int health; // current health
    public int lives; // current lives
    public int medalsCollected; // medal count
    public int levelBonus; // bonus points for current level
    public int startScore; // starting score
    public int startHealth; // starting health
    public int startAmmo; // starting ammo
    public int startLives; // starting lives

    // ---- array attributes ----
    private int[] pixels; // viewport pixels
    private int[] enemyType; // id's for enemy types
    private int[] ceilingPixels; // pixels for ceiling texture
    private int[] floorPixels; // pixels for floor texture
    private int[] rowDistance; // distances of the floor & ceiling rows
    /**
     * frameLimit and repeatingAnim are indexed by the sequence code in entities[i][5]. Codes 1, 2,
     * 4 and 6 are attack loops of 2 frames. Codes 0, 3, 5 and 7 are one-shot death sequences of 3
     * frames.
     */
    private int[] frameLimit = new int[8]; // # of frames in each sequence
    private int[][] map; // current level's map
    /**
     * Cells that hold no entity keep the default 0, so a lookup there returns entity 0.
     */
    private int[][] enemyIndexMap; // parallel map of enemy array indexes
    /**
     * Each row holds one entity: [0] angle from the player, [1] distance, [2] y (row), [3] x
     * (column), [4] 1 if alive and 0 if dead or a pickup, [5] animation sequence (-1 for none),
     * [6] current frame in that sequence.
     */
    private int[][] entities; // enemies' relative angle, dist., x, y
    private int[][] wallTextures; // pixels of the game's wall textures

    // ----static variables ----
    private static int screenWidth; // screen width
    private static int screenHeight; // screen height
    private static int centerX; // center x
    private static int centerY; // center y
    private static int crosshairX; // crosshair
    private static int crosshairY; // position
    private static int crosshairIndex; // location of crosshair in pixels
    private static int skyColor; // color of the sky
    private static int maxDistance; // maximum distance before entity disappears
    private static int sfxVariants; // # of variants of special sound effects

    // ---- static attributes ----
    private static Image levelFinishedImage; // level complete
    private static Image newLevelImage; // new level
    private static Image gameOverImage; // game over
    private static Image missionDoneImage; // mission done
    private static Image largeNumbersImage; // large digits sprite sheet
    private static Image digitsImage; // digits sprite sheet
    private static Image panelImage; // control panel
    private static Image alarmIconsImage; // alarm icons
    private static Image weaponImage; // image for weapon
    private static Image weaponFireImage;// image for weapon firing
    private static Image redFilterImage; // red screen filter guy is hit
    private static Image fontImage; // font sprite sheet
    private static Image faceImage; // player's face image
    private static Image minimapImage; // minimap image
    private static Image[] enemySprites = new Image[18]; // map of enemy sprites

    // ---- math variables ----
    private long frameTime; // starting frame time in game loop
    private long lastBlinkTime; // last time face blinked

    // ---- misc. variables ----
    private int gcCounter = 0; // garbage collection counter
    private int swayOffset; // offset for sprite sway effect
    private int swayStep; // steps for sprite sway effect
    private int swayLimit; // sway limit
    private int visibleCount; // # visible enemies per frame
    /**
     * Holds one slot for each of the level's entities and spawns, so every sprite visible in
     * one frame fits, ordered from farthest to nearest.
     */
    private int[] sortedSprites; // sprite enemy indices, distance ordered (sized by loadLevel)

    /*
     * MAIN CANVAS CONSTRUCTOR
     *
     */
    public MazeCanvas(ExtraSpatials3D midlet) {
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        backBuffer = getGraphics();
        trigTables = new AngleTables(); // tables for trigonometric functions
        swayOffset = 0;
        swayStep = 1;
        swayLimit = 3;
        frameDelay = 10; // 10 ms pause between frames
        screenWidth = 176; // 176 pixels wide
        screenHeight = 190; // with a lower view window
        fieldOfView = 60; // 60-degree field of view
        viewHeight = screenHeight; // view is same as screen height
        centerX = screenWidth >> 1; // view center (x)
        centerY = screenHeight >> 1; // view center (y)
        // 95 * 176 + 88 = 16808, the index of the view center in the pixel buffer.
        crosshairIndex = centerY * screenWidth + centerX;
        pixels = new int[screenHeight * screenWidth];
        skyColor = 0xFF242016; // dark default color for sky
        bobOffset = 0; // weapon bobbing offset
        bobDirection = -1; // axis of bobbing motion
        running = true; // game loop is running
        animPhase = -1; // animation phase is undefined
        // Index is the sequence code; see the note on frameLimit.
        frameLimit[0] = 3; // number of explosion frames * sequence length
        repeatingAnim[0] = false; // explosion frame doesn't repeat
        frameLimit[1] = 2; // number of attack frames * sequence length
        repeatingAnim[1] = true; // attack frame repeats
        frameLimit[2] = 2; // number of attack frames * sequence length
        repeatingAnim[2] = true; // attack frame repeats
        frameLimit[3] = 3; // number of explosion frames * sequence length
        repeatingAnim[3] = false; // explosion frame doesn't repeat
        frameLimit[4] = 2; // number of attack frames * sequence length
        repeatingAnim[4] = true; // attack frame repeats
        frameLimit[5] = 3; // number of explosion frames * sequence length
        repeatingAnim[5] = false; // explosion frame doesn't repeat
        frameLimit[6] = 2; // number of attack frames * sequence length
        repeatingAnim[6] = true; // attack frame repeats
        frameLimit[7] = 3; // number of explosion frames * sequence length
        repeatingAnim[7] = false; // explosion frame doesn't repeat
        stateTimer = 0; // state timer for the new level image
        startScore = 0; // starting score
        startAmmo = 40; // starting ammo
        startHealth = 100; // starting health
        startLives = 3; // starting lives
        finalScore = 0; // final score for current level
        level = 1; // current level
        lives = 3; // current number of lives
        medalsCollected = 0; // set & reset medal counter
        needsLevelLoad = true; // game is started, level will be loaded
        frameTime = 0; // initialize starting frame time
        rollAngle = 0; // roll angle
        slideSteps = 0; // player's sliding steps after release
        activeSpawns = 0; // spawned enemies are not active
        maxSpawns = 1; // max. number of spawnable enemies
        blinkFrame = 1; // blinking frame index
        // Seven cells. Entities at this distance or farther are not updated or drawn.
        maxDistance = 7 * 1024; // maximum ray length before disappearance
        sfxVariants = 2; // # of variants of special sound effects
    }

    /*
     * START CANVAS
     *
     */
    public final void startGame() {
        resourcesPending = true; // resources still need to be loaded
        detectSoftKeys(); // detect left & right soft keys
        ericssonPhone = 0; // initial value for Ericsson
        if (System.getProperty("microedition.platform").indexOf("Ericsson") >= 0) {
            ericssonPhone = 1; // checks for Ericsson phone
        }
        running = true; // game loop is running
        midlet.oyunoynaniyor = true; // game is being played
        midlet.yenioyunbasladi = true; // new game just started
        showingIntro = true; // show the intro image of new level
        playing = false; // game is not being played yet (just the intro screen)
        loading = true; // starting to load the game
        thread = new Thread(this); // main canvas thread is started
        thread.start();
        lastBlinkTime = System.currentTimeMillis(); // last time face blinked
    }

    /*
     * RUN = MAIN GAME LOOP
     *
     */
    public final void run() {
        int enemySpawnFactor; // variable for enemy spawning probability
        loading = true; // loading the level
        // perform the following actions only when the game is continued from a saved game
        if (midlet.durdurmakaydi.equals("1")) {
            // The saved string is fixed width: chars 0-1 are the level, 2-4 health, 5-7 ammo, 8
            // lives and 9-13 score. It must be at least 14 digits long, or substring or parseInt
            // throws out of run().
            level = Integer.parseInt(midlet.alinandurdurmaverisi.substring(0, 2));
            startHealth = Integer.parseInt(midlet.alinandurdurmaverisi.substring(2, 5));
            startAmmo = Integer.parseInt(midlet.alinandurdurmaverisi.substring(5, 8));
            startLives = Integer.parseInt(midlet.alinandurdurmaverisi.substring(8, 9));
            startScore = Integer.parseInt(midlet.alinandurdurmaverisi.substring(9, 14));
            // The flag is cleared so a later restart of the thread does not reload the same save.
            midlet.durdurmakaydi = "0"; // continued from a saved game
        }
        // load animation frame index locations, create new pixel array for 3D world, etc.
        if (resourcesPending) {
            showLoadingScreen(); // shows "loading" screen while reading game resources
            loadTextures(); // loads texture files
            loadAssets(); // loads other image files
            // screen and panel sizes are queried, the fixed viewport size is kept
            getWidth();
            getHeight();
            panelImage.getHeight();
            crosshairX = centerX; // set x coordinate of crosshair
            crosshairY = centerY; // and y coordinate
        }
        // load map and populate map, entity arrays, etc.
        if (needsLevelLoad) {
            loadLevel();
            needsLevelLoad = false; // level is loaded
            // Reading the key state discards presses made during loading, so they do not act in
            // the first frame.
            getKeyStates(); // flush keyboard array with accumulated keys thus far
        }
        loading = false; // loading is over
        /* ---- BEGINNING OF MAIN LOOP ---- */
        enemySpawnFactor = 150 + ((2 - midlet.zorlukdurumu) * 100); // lower difficulty values give a larger factor
        while (running && (thread == Thread.currentThread())) { // a later start ends this loop
            frameTime = System.currentTimeMillis(); // take time
            handleInput(); // handles player's input & movement
            handlePickups(); // handles key, health & ammo pickups
            /* enemy spawn code*/
            if ((Math.abs(random.nextInt() % enemySpawnFactor) == 0) && (activeSpawns < maxSpawns) && (playing)) {
                spawnEnemy();
            }
            // Order matters. castRays fills the distances and the targetable flags that fireWeapon
            // and updateEnemyStates read in the same frame. The sprite sort from updateEnemyStates
            // is drawn in the next frame's drawFrame.
            castRays(); // ray casting
            fireWeapon(); // weapon firing
            updateEnemyStates(); // updates state of enemy entities
            drawFrame(backBuffer); // draws final frame to back buffer
            flushGraphics(); // flushes drawn image to screen
            // triggers random sound effect if sound effects are enabled
            if ((ericssonPhone == 1) && (midlet.efektdurumu) && (midlet.mp3calinabilir && (playing))) {
                if (Math.abs(random.nextInt() % (400)) == 0) {
                    // 5 plus a remainder of 0 or 1 gives player 5 or 6. They exist only on
                    // Ericsson phones, which is why this branch checks that flag.
                    playSound(5 + Math.abs(random.nextInt() % sfxVariants));
                }
            }
            /* main loop forced garbage collection */
            gcCounter++;
            // The counter wraps at 50, so a collection is requested once every 50 frames.
            if (gcCounter >= 50) {
                gcCounter = 0;
            }
            if (gcCounter == 0) {
                Runtime.getRuntime().gc(); // recommends garbage collection
            }
            /* end of main loop forced garbage collection */
            try {
                // An interrupt only ends this sleep early. The loop exits only when running
                // becomes false.
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {
            }
        }
        /* ---- END OF MAIN LOOP ---- */
    }

    /*
     * LOAD ASSETS = LOADS IMAGE & SOUND FILES FOR THE GAME (EXCEPT FOR WALLS)
     *
     */
    private void loadAssets() {
        try { // loading various game images
            levelFinishedImage = Image.createImage("/resimler/seviyebitti.png");
            newLevelImage = Image.createImage("/resimler/yeniseviye.png");
            gameOverImage = Image.createImage("/resimler/oyunbitti.png");
            missionDoneImage = Image.createImage("/resimler/gorevbitti.png");
            largeNumbersImage = Image.createImage("/resimler/rakamlarbuyuk.png");
            digitsImage = Image.createImage("/resimler/saatrakamlar.png");
            panelImage = Image.createImage("/resimler/panel176.png");
            weaponImage = Image.createImage("/resimler/silah01kucuk2.png");
            enemySprites[0] = Image.createImage("/resimler/canavar1.png");
            enemySprites[1] = Image.createImage("/resimler/yaratik2.png");
            enemySprites[2] = Image.createImage("/resimler/saglikkutusu.png");
            enemySprites[3] = Image.createImage("/resimler/mermikutusu.png");
            enemySprites[4] = Image.createImage("/resimler/anahtar.png");
            enemySprites[5] = Image.createImage("/resimler/cenin2c.png");
            enemySprites[6] = Image.createImage("/resimler/canavar1patlama.png");
            enemySprites[7] = Image.createImage("/resimler/canavar1ates2.png");
            enemySprites[8] = Image.createImage("/resimler/yaratik2ates2.png");
            enemySprites[9] = Image.createImage("/resimler/yaratik2patlama.png");
            enemySprites[10] = Image.createImage("/resimler/yaratik9.png");
            enemySprites[11] = Image.createImage("/resimler/yaratik9ates2.png");
            enemySprites[12] = Image.createImage("/resimler/yaratik9patlama.png");
            enemySprites[13] = Image.createImage("/resimler/lamba.png");
            enemySprites[14] = Image.createImage("/resimler/madalya.png");
            enemySprites[15] = Image.createImage("/resimler/yaratik1.png");
            enemySprites[16] = Image.createImage("/resimler/yaratik1ates2.png");
            enemySprites[17] = Image.createImage("/resimler/yaratik1patlama.png");
            redFilterImage = Image.createImage("/resimler/kirmizifiltre.png");
            alarmIconsImage = Image.createImage("/resimler/alarmlar.png");
            weaponFireImage = Image.createImage("/resimler/silahatesi.png");
            faceImage = Image.createImage("/resimler/suratlar2.png");
            /* load sound files and create player array elements */
            int soundCount = 5;
            if (ericssonPhone == 1) {
                soundCount = 7; // first five items are midi files, last two are mp3 files
            }
            InputStream[] is = new InputStream[soundCount];
            is[0] = this.getClass().getResourceAsStream("/sesler/nesnealma.mid"); // effect: pickup
            is[1] = this.getClass().getResourceAsStream("/sesler/fanfarebitis.mid"); // oneshot: mission completed
            is[2] = this.getClass().getResourceAsStream("/sesler/taiko4b.mid"); // effect: horrific taiko
            is[3] = this.getClass().getResourceAsStream("/sesler/ates.mid"); // effect: weapon firing
            is[4] = this.getClass().getResourceAsStream("/sesler/muziktehlike1.mid"); // new level
            // mp3 files for Ericsson phones
            if (ericssonPhone == 1) {
                is[5] = this.getClass().getResourceAsStream("/sesler/hirilti1.mp3"); // growl
                is[6] = this.getClass().getResourceAsStream("/sesler/nefes.mp3"); // guy's breathe
            }
            this.players = new Player[soundCount];
            for (int i = 0; i < this.players.length; i++) {
                String type = "audio/midi"; // MIDI is the default content type
                // The content type follows the index, so the MIDI files must stay at indexes 0-4.
                if (i > 4) {
                    type = "audio/mpeg"; // entries after the first five are MP3 files
                }
                this.players[i] = Manager.createPlayer(is[i], type);
                // Prefetching now keeps the first playSound from stalling a frame.
                this.players[i].prefetch();
                is[i] = null;
            }
        } catch (Exception e) {
            Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        resourcesPending = false; // resources are loaded
    }

    /*
     * DRAW FRAME = DRAWS ALL ELEMENTS FOR A FRAME
     *
     */
    private synchronized void drawFrame(Graphics graphics) {
        // hideNotify, which releases the images and clears thread, waits for a frame in
        // progress. A frame that starts after it, or on a thread that a later start replaced, is
        // not drawn.
        if (thread != Thread.currentThread()) {
            return;
        }
        graphics.setColor(skyColor);
        // The sky strip above the viewport is bobOffset/2 rows high, 0 to 4. It covers the band
        // uncovered when the view image shifts down.
        graphics.fillRect(0, 0, screenWidth, bobOffset / 2);
        drawSprites();
        // The viewport image is drawn bobOffset/2 rows lower, which gives the vertical walk bob.
        graphics.drawRGB(pixels,
                         0,
                         screenWidth,
                         0,
                         bobOffset / 2,
                         screenWidth,
                         viewHeight,
                         false);
        graphics.setColor(0xFFFFFF);
        /* drawing weapon image */
        if (firing) {
            graphics.drawImage(weaponFireImage,
                               screenWidth - 88 + 10, screenHeight - 100 - 5,
                               Graphics.TOP | Graphics.HCENTER);
        }
        // The weapon's bottom edge also moves with bobOffset/2, so weapon and view bob together.
        graphics.drawImage(weaponImage,
                           screenWidth + 10,
                           screenHeight + (bobOffset / 2),
                           Graphics.BOTTOM | Graphics.RIGHT);
        // Offset by one pixel as a shadow. The white lines below are drawn over it.
        graphics.drawLine(crosshairX - 21, crosshairY + 1, crosshairX - 10, crosshairY + 1);
        graphics.drawLine(crosshairX + 21, crosshairY + 1, crosshairX + 10, crosshairY + 1);
        graphics.drawLine(crosshairX + 1, crosshairY - 24, crosshairX + 1, crosshairY - 10);
        graphics.drawLine(crosshairX + 1, crosshairY + 24, crosshairX + 1, crosshairY + 10);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(crosshairX - 22, crosshairY, crosshairX - 10, crosshairY);
        graphics.drawLine(crosshairX + 22, crosshairY, crosshairX + 10, crosshairY);
        graphics.drawLine(crosshairX, crosshairY - 25, crosshairX, crosshairY - 10);
        graphics.drawLine(crosshairX, crosshairY + 25, crosshairX, crosshairY + 10);
        /* under-fire effect */
        if (underFire) {
            graphics.drawImage(redFilterImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        /* if health = 0, player dies */
        if (health == 0) {
            playing = false; // stop accepting player input
            graphics.drawImage(redFilterImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            stateTimer++;
            if (stateTimer >= 40) {
                if (lives > 1) {
                    // ---- redrawing new level display ----
                    graphics.drawImage(newLevelImage, centerX, 50, Graphics.TOP | Graphics.HCENTER);
                    // drawing 1st digit of the level
                    graphics.drawRegion(largeNumbersImage,
                                        ((level - (level % 10)) / 10) * (largeNumbersImage.getWidth() / 10),
                                        0, // x & y coordinates
                                        (largeNumbersImage.getWidth() / 10),
                                        largeNumbersImage.getHeight(),
                                        0, // no transformation
                                        centerX,
                                        75,
                                        Graphics.TOP | Graphics.RIGHT);
                    // drawing 2nd digit of the level
                    graphics.drawRegion(largeNumbersImage,
                                        (level % 10) * (largeNumbersImage.getWidth() / 10),
                                        0, // x & y coordinates
                                        (largeNumbersImage.getWidth() / 10),
                                        largeNumbersImage.getHeight(),
                                        0, // no transformation
                                        centerX,
                                        75,
                                        Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(gameOverImage, centerX, 50, Graphics.TOP | Graphics.HCENTER);
                }
            }
            if (stateTimer >= 80) { // 80 frames
                // lives is decremented here, so with lives at 1 the else branch ends the game.
                lives--;
                if (lives > 0) {
                    score = startScore;
                    ammo = startAmmo;
                    health = startHealth;
                    // Saving the remaining lives as the start value keeps loadLevel from restoring
                    // the old count.
                    startLives = lives;
                    // reloads current level
                    loadLevel(); // loads map of current level
                    stateTimer = 0;
                    // loadLevel has already reset enemyCount from the level data, without the
                    // spawned enemies of the previous life.
                    if (activeSpawns > 0) {
                        activeSpawns = 0;
                    }
                } else {
                    // --- ends game ---
                    running = false; // game loop is over
                    playing = false; // game is not being played anymore
                    gameEnded = true; // level is over because game is ended
                    endLevel();
                }
            }
        }
        /* show the "mission completed" image */
        if (missionComplete) {
            stateTimer++;
            // The result image shows for 39 frames. Level 9 and above counts as the end of the
            // whole game.
            if (stateTimer < 40) {
                if (level < 9) {
                    graphics.drawImage(levelFinishedImage, centerX, 50, Graphics.TOP | Graphics.HCENTER);
                    gameEnded = false;
                } else {
                    graphics.drawImage(missionDoneImage, centerX, 50, Graphics.TOP | Graphics.HCENTER);
                    gameEnded = true;
                }
            }
            if (stateTimer >= 40) { // 40 frames
                running = false; // game loop is over
                playing = false; // game is not being played anymore
                endLevel();
            }
        }
        /* show new level image at the beginning of each level */
        if (showingIntro) {
            // The sound plays once, on the first frame of the intro, before stateTimer is
            // incremented.
            if ((stateTimer == 0) && midlet.efektdurumu) {
                playSound(4); // new level
            }
            stateTimer++;
            if (stateTimer < 40) {
                graphics.drawImage(newLevelImage, centerX, 50, Graphics.TOP | Graphics.HCENTER);
                // drawing 1st digit of the level
                graphics.drawRegion(largeNumbersImage,
                                    ((level - (level % 10)) / 10) * (largeNumbersImage.getWidth() / 10),
                                    0, // x & y coordinates
                                    (largeNumbersImage.getWidth() / 10),
                                    largeNumbersImage.getHeight(),
                                    0, // no transformation
                                    centerX,
                                    75,
                                    Graphics.TOP | Graphics.RIGHT);
                // drawing 2nd digit of the level
                graphics.drawRegion(largeNumbersImage,
                                    (level % 10) * (largeNumbersImage.getWidth() / 10),
                                    0, // x & y coordinates
                                    (largeNumbersImage.getWidth() / 10),
                                    largeNumbersImage.getHeight(),
                                    0, // no transformation
                                    centerX,
                                    75,
                                    Graphics.TOP | Graphics.LEFT);
            }
            if (stateTimer >= 40) { // 40 frames
                stateTimer = 0;
                showingIntro = false;
                // Keys pressed during the intro are dropped before input is enabled.
                getKeyStates(); // flush keyboard
                playing = true;
            }
        }
        /* draw control panel at the bottom of the screen */
        graphics.drawImage(panelImage,
                           0,
                           getHeight(),
                           Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(minimapImage,
                           screenWidth - 3,
                           getHeight() - 2,
                           Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setColor(0xFF0000);
        // Each map cell is 2 x 2 pixels on the 32 x 32 minimap, so the red dot is placed at tile *
        // 2 from the minimap's top-left corner.
        graphics.fillRect(screenWidth - 3 - minimapImage.getWidth() + (tileX << 1),
                          getHeight() - 2 - minimapImage.getHeight() + (tileY << 1),
                          2,
                          2);
        /* drawing face image */
        if (health > 0) {
            // Toggles the face between two columns every 500 ms or more. The last frame stays
            // frozen once health reaches 0.
            if (((frameTime - lastBlinkTime) / 500) > 0) { // blink animation is continuously repeating
                blinkFrame = Math.abs(blinkFrame - 1); // either 0 or 1
                lastBlinkTime = frameTime; // reset last blink time
            }
        }
        graphics.drawRegion(faceImage,
                            blinkFrame * 32,
                            (4 - (health / 25)) * 32, // 4 cropping heights
                            32,
                            32,
                            0,
                            3,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.LEFT);
        /* drawing alarm icons */
        if (activeSpawns > 0) {
            graphics.drawRegion(alarmIconsImage,
                                24,
                                0, // 4th cropping width of icon image
                                8,
                                8,
                                0,
                                84,
                                getHeight() - 18,
                                Graphics.BOTTOM | Graphics.LEFT);
        }
        if (alarmActive) {
            graphics.drawRegion(alarmIconsImage,
                                16,
                                0, // 3rd cropping width of icon image
                                8,
                                8,
                                0,
                                75,
                                getHeight() - 18,
                                Graphics.BOTTOM | Graphics.LEFT);
        }
        if (targetIndex != -1) {
            graphics.drawRegion(alarmIconsImage,
                                8,
                                0, // 2nd cropping width of icon image
                                8,
                                8,
                                0,
                                66,
                                getHeight() - 18,
                                Graphics.BOTTOM | Graphics.LEFT);
        }
        if (keysCollected > 0) {
            graphics.drawRegion(alarmIconsImage,
                                0,
                                0, // 1st cropping width of icon image
                                8,
                                8,
                                0,
                                57,
                                getHeight() - 18,
                                Graphics.BOTTOM | Graphics.LEFT);
        }
        /* drawing score, level and life numbers */
        graphics.drawRegion(digitsImage,
                            (score % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            90,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((score - (score % 10)) / 10 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            84,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((score - (score % 100)) / 100 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            78,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((score - (score % 1000)) / 1000 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            72,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((score - (score % 10000)) / 10000 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            66,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        // Lives and level are drawn as a single digit, so values above 9 read past the digit
        // strip.
        graphics.drawRegion(digitsImage,
                            lives * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            49,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            level * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            49,
                            getHeight() - 15,
                            Graphics.BOTTOM | Graphics.RIGHT);
        // Ammo and health use three digits each. Health 100 shows as 1 0 0.
        graphics.drawRegion(digitsImage,
                            (ammo % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            133,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((ammo - (ammo % 10)) / 10 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            127,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((ammo - (ammo % 100)) / 100 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            121,
                            getHeight() - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            (health % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            133,
                            getHeight() - 15,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((health - (health % 10)) / 10 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            127,
                            getHeight() - 15,
                            Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(digitsImage,
                            ((health - (health % 100)) / 100 % 10) * 6,
                            0, // x & y coordinates
                            6,
                            12,
                            0, // no transformation
                            121,
                            getHeight() - 15,
                            Graphics.BOTTOM | Graphics.RIGHT);
    }

    /*
     * HANDLE INPUT = Processes any incoming keyboard data and then
     *                modifies appropriate structures
     */
    private void handleInput() {
        int keyState = getKeyStates();
        if ((playing) && (keyState >= 0)) {
            // ---- WEAPON FIRING CODE ----
            if ((keyState & FIRE_PRESSED) != 0) {
                if (ammo > 0) {
                    firing = true;
                }
            } else {
                firing = false;
            }
            // ---- MOVEMENT CODE ----
            if ((keyState & UP_PRESSED) != 0) { // forward
                // ---- BOB WEAPON AND SCREEN WHEN MOVING FORWARD/BACKWARD ----
                if ((bobOffset >= 8) || (bobOffset <= 0)) { // if at limits of motion
                    bobDirection = -bobDirection; // reverse direction
                }
                bobOffset = bobOffset + bobDirection; // apply bobbing change
                // Screen y grows downward, so the sine is negated. Heading 0 moves toward -y (up).
                moveDx = trigTables.cos[heading];
                moveDy = -trigTables.sin[heading];
                slideDx = moveDx; // initial sliding steps value is set
                slideDy = moveDy; // after release of up/down keys
                // Counts up to 16 held frames. That becomes the number of glide frames after
                // release.
                if (slideSteps <= 15) {
                    slideSteps++;
                }
            } else if ((keyState & DOWN_PRESSED) != 0) { // backward
                // ---- BOB WEAPON AND SCREEN WHEN MOVING FORWARD/BACKWARD ----
                if ((bobOffset >= 8) || (bobOffset <= 0)) { // if at limits of motion
                    bobDirection = -bobDirection; // reverse direction
                }
                bobOffset = bobOffset + bobDirection; // apply bobbing change
                moveDx = -trigTables.cos[heading];
                moveDy = trigTables.sin[heading];
                slideDx = moveDx; // initial sliding steps value is set
                slideDy = moveDy; // after release of up/down keys
                if (slideSteps <= 15) {
                    slideSteps++;
                }
            } else { // stopped
                moveDx = 0;
                moveDy = 0;
                bobOffset = 0;
                bobDirection = -1;
            }
            if ((keyState & LEFT_PRESSED) != 0) {
                turnRate = -6;
                // rollAngle cycles through 0..175 in steps of 4 and wraps at either end.
                rollAngle -= 4; // decrement roll angle counter
                if (rollAngle < 0) {
                    rollAngle = 175;
                }
            } else if ((keyState & RIGHT_PRESSED) != 0) {
                turnRate = 6;
                rollAngle += 4; // increment roll angle counter
                if (rollAngle > 175) {
                    rollAngle = 0;
                }
            } else { // not turning
                turnRate = 0;
            }
            /* modifying player coordinates according to passability of region */
            // x coordinate is altered first
            if ((map[tileY][playerX + (moveDx >> 2) >> 10] < 40) || (map[tileY][playerX + (moveDx >> 2) >> 10] > 49)) {
                playerX += moveDx >> 3;
            }
            // y coordinate is altered second
            if ((map[playerY + (moveDy >> 2) >> 10][tileX] < 40) || (map[playerY + (moveDy >> 2) >> 10][tileX] > 49)) {
                playerY += moveDy >> 3;
            }
            // A turn of 6 degrees per frame is wrapped into the angle table range.
            heading = AngleTables.normalize(heading + turnRate);
        }
        // ---- sliding code (upon release of up/down keys) ----
        if (((keyState & UP_PRESSED) == 0) && ((keyState & DOWN_PRESSED) == 0) && (slideSteps > 0)) {
            if ((map[tileY][playerX + (slideDx >> 2) >> 10] < 40) || (map[tileY][playerX + (slideDx >> 2) >> 10] > 49)) {
                playerX += slideDx >> 4;
            }
            if ((map[playerY + (slideDy >> 2) >> 10][tileX] < 40) || (map[playerY + (slideDy >> 2) >> 10][tileX] > 49)) {
                playerY += slideDy >> 4;
            }
            slideSteps--;
        }
        // ---- rubberbanding code ----
        /* for spawned enemies only */
        if ((activeSpawns > 0) && ((Math.abs(tileY - (entities[enemyCount - 1][2] >> 10)) > 1) ||
                                   (Math.abs(tileX - (entities[enemyCount - 1][3] >> 10)) > 1))) {
            // rubberband if too far
            int rowDifference = tileY - (entities[enemyCount - 1][2] >> 10);
            int columnDifference = tileX - (entities[enemyCount - 1][3] >> 10);
            if (rowDifference != 0) {
                // abs(d)/d gives the sign, ±1, of the gap.
                entities[enemyCount - 1][2] += ((Math.abs(rowDifference) / rowDifference) * 128);
            }
            if (columnDifference != 0) {
                entities[enemyCount - 1][3] += ((Math.abs(columnDifference) / columnDifference) * 128);
            }
        }
        /* updates tile coordinates based on any changes made to x and y coordinates */
        tileX = playerX >> 10;
        tileY = playerY >> 10;
    }

    /*
     * HANDLE PICKUPS = CHECKS FOR PLAYER'S PICKUP OF ANY KEY ITEMS
     *
     */
    private void handlePickups() {
        // Cells without an entity map to index 0.
        int i = enemyIndexMap[tileY][tileX]; // get index of enemy in parallel array
        /* check if the entity is a pickup */
        if (((enemyType[i] >= 2) && (enemyType[i] <= 5)) || ((enemyType[i] >= 13) && (enemyType[i] <= 14))) {
            // checking for health item
            if ((enemyType[i] == 2) && (itemAvailable[i]) && (map[tileY][tileX] == map[entities[i][2] >> 10][entities[i][3] >> 10]) &&
                (health < 100)) {
                health += 40;
                if (health > 100) {
                    health = 100;
                }
                itemAvailable[i] = false;
                enemyType[i] = -1; // disappears!
                if (midlet.efektdurumu) {
                    playSound(0);
                }
            }
            // checking ammo item
            if ((enemyType[i] == 3) && (itemAvailable[i]) && (map[tileY][tileX] == map[entities[i][2] >> 10][entities[i][3] >> 10])) {
                ammo += 20;
                itemAvailable[i] = false;
                enemyType[i] = -1; // disappears!
                if (midlet.efektdurumu) {
                    playSound(0);
                }
            }
            // checking key item
            if ((enemyType[i] == 4) && (itemAvailable[i]) && (map[tileY][tileX] == map[entities[i][2] >> 10][entities[i][3] >> 10])) {
                keysCollected++;
                itemAvailable[i] = false;
                enemyType[i] = -1; // disappears!
                if (midlet.efektdurumu) {
                    playSound(0);
                }
            }
            // checking mission complete item
            if ((enemyType[i] == 5) && (itemAvailable[i]) && (map[tileY][tileX] == map[entities[i][2] >> 10][entities[i][3] >> 10]) &&
                (keysCollected == 1)) {
                score += 500;
                itemAvailable[i] = false;
                enemyType[i] = -1; // disappears!
                missionComplete = true;
                playing = false; // player cannot play anymore
                if (midlet.efektdurumu) {
                    playSound(1);
                }
            }
            // checking big medal item
            if ((enemyType[i] == 13) && (itemAvailable[i]) && (map[tileY][tileX] == map[entities[i][2] >> 10][entities[i][3] >> 10])) {
                score += 200;
                medalsCollected++;
                itemAvailable[i] = false;
                enemyType[i] = -1; // disappears!
                if (midlet.efektdurumu) {
                    playSound(0);
                }
            }
            // checking small medal item
            if ((enemyType[i] == 14) && (itemAvailable[i]) && (map[tileY][tileX] == map[entities[i][2] >> 10][entities[i][3] >> 10])) {
                score += 100;
                medalsCollected++;
                itemAvailable[i] = false;
                enemyType[i] = -1; // disappears!
                if (midlet.efektdurumu) {
                    playSound(0);
                }
            }
        }
    }

    /*
     * SPAWN ENEMY = SPAWN ONE OF MANY AVAILABLE ENEMIES IN THE LEVEL
     *
     */
    private void spawnEnemy() {
        int[][] availableSpawnTiles = new int[8][2];
        int index = 0;
        // Scans the 3 x 3 block around the player; the player's own cell is skipped. This needs a
        // border of at least one cell.
        for (int i = tileY - 1; i < tileY + 2; i++) {
            for (int j = tileX - 1; j < tileX + 2; j++) {
                if (map[i][j] == 11) {
                    if (!(i == tileY && j == tileX)) {
                        availableSpawnTiles[index][0] = i;
                        availableSpawnTiles[index][1] = j;
                        index++;
                    }
                }
            }
        }
        // No free floor cell around the player: nothing spawns this time.
        if (index == 0) {
            return;
        }
        int n = Math.abs(random.nextInt()) % index;
        // The slot exists only because loadLevel sized every array as enemyCount + maxSpawns.
        enemyIndexMap[availableSpawnTiles[n][0]][availableSpawnTiles[n][1]] = enemyCount;
        entities[enemyCount][2] = (availableSpawnTiles[n][0] << 10) + 512; // set y coordinate (row)
        entities[enemyCount][3] = (availableSpawnTiles[n][1] << 10) + 512; // set x coordinate (column)
        enemyAlive[enemyCount] = true; // alive by default
        itemAvailable[enemyCount] = false;// (not a pickup, thus not available)
        entities[enemyCount][4] = 1; // dead or alive flag
        entities[enemyCount][5] = -1; // explosion or attack
        entities[enemyCount][6] = 0; // start at beginning of frame
        enemyVisible[enemyCount] = false;
        int[] spawnableTypes = {1, 10, 15};
        // Spawned enemies are picked from the three walking types. Each has its own attack and
        // death sprites.
        enemyType[enemyCount] = spawnableTypes[Math.abs(random.nextInt()) % spawnableTypes.length];
        spriteSway[enemyCount] = true;
        enemyCount++; // increase enemy count by one
        // activeSpawns and the last entity slot stay paired. drawSprites undoes them together; a
        // lost life reloads the level and clears activeSpawns.
        activeSpawns++;
    }

    /*
     * CAST RAYS = PERFORMS ALL RAY CASTING/RENDERING
     *
     */
    private void castRays() {
        int edgeAngle;
        // One flag per entity for each edge of the sprite. Both must be hit by some ray in this
        // frame for the sprite to be targetable.
        boolean[] leftAngleFound = new boolean[enemyCount];
        boolean[] rightAngleFound = new boolean[enemyCount];
        this.underFire = false;
        // calculate starting ray angle = field of vision
        viewStartAngle = AngleTables.normalize(heading - (fieldOfView >> 1));
        /* calculate coordinates and distances of textured & sprite objects */
        for (int i = 0; i < enemyCount; i++) {
            if ((enemyType[i] > -1) && (entities[i][1] < maxDistance)) {
                enemyTargetable[i] = false;
                leftAngleFound[i] = false;
                rightAngleFound[i] = false;
                // calculate enemy's angle relative to player's position & heading
                entities[i][0] = trigTables.angleOf(entities[i][2] - playerY, entities[i][3] - playerX);
                // Near 90 or 270 degrees the cosine is close to zero, so the distance is taken
                // from the x gap over the sine. Elsewhere it comes from the y gap over the cosine,
                // which keeps the divisor away from zero.
                if (((entities[i][0] >= 45) && (entities[i][0] <= 135)) || // if over 90th degree
                    ((entities[i][0] >= 225) && (entities[i][0] <= 315))) { // or over 270th degree
                    entities[i][1] = Math.abs(((playerX - entities[i][3]) << 10) /
                                              trigTables.sin[AngleTables.normalize(90 - entities[i][0])]);
                } else {
                    entities[i][1] = Math.abs(((playerY - entities[i][2]) << 10) /
                                              trigTables.cos[AngleTables.normalize(90 - entities[i][0])]);
                }
                // living enemies within range start attacking
                if ((entities[i][4] == 1) && (entities[i][1] < maxDistance)) {
                    enemyAttacking[i] = true;
                }
            }
            // Two sight lines, ±2 degrees from the enemy's bearing, or ±1 beyond two cells. This
            // gives them roughly the sprite's width.
            edgeAngle = 2; // angular offset of the two sight lines
            if (entities[i][1] > 2048) {
                edgeAngle = 1;
            }
            if (enemyAttacking[i]) { // line-of-sight check: a wall between player and enemy stops the attack
                int leftProjectile_dx = trigTables.cos[AngleTables.normalize((entities[i][0] - edgeAngle))] >> 2;
                int leftProjectile_dy = trigTables.sin[AngleTables.normalize((entities[i][0] - edgeAngle))] >> 2;
                int rightProjectile_dx = trigTables.cos[AngleTables.normalize((entities[i][0] + edgeAngle))] >> 2;
                int rightProjectile_dy = trigTables.sin[AngleTables.normalize((entities[i][0] + edgeAngle))] >> 2;
                // Each step is the vector length. The loop runs distance/step + 1 times, so the
                // march reaches the enemy and stops there.
                int projectileMag = AngleTables.magnitude(leftProjectile_dx, leftProjectile_dy);
                for (int j = 0; j < (Math.abs(entities[i][1]) + projectileMag) / projectileMag; j++) {
                    int leftProjX = playerX + (j * leftProjectile_dx);
                    int leftProjY = playerY - (j * leftProjectile_dy);
                    int rightProjX = playerX + (j * rightProjectile_dx);
                    int rightProjY = playerY - (j * rightProjectile_dy);
                    // If either sight line meets a wall cell (40-49), the attack stops and its
                    // animation frame resets.
                    if ((((map[leftProjY >> 10][leftProjX >> 10]) >= 40) && ((map[leftProjY >> 10][leftProjX >> 10]) <= 49)) ||
                        (((map[rightProjY >> 10][rightProjX >> 10]) >= 40) && ((map[rightProjY >> 10][rightProjX >> 10]) <= 49))) {
                        enemyAttacking[i] = false;
                        entities[i][6] = 0;
                        break;
                    }
                }
            }
            // The distance is multiplied by the sine of the entity's angular offset from the
            // heading, scaled back by 1024. This turns it into the depth used for sprite size and
            // ordering.
            entities[i][1] = ((entities[i][1]) *
                              trigTables.sin[AngleTables.normalize(Math.abs(entities[i][0] - heading))]) >> 10;
            /* used later for vertical screen sprite placement */
        }
        /* cast rays for all required horizontal rays in the field of view */
        for (int i = 0; i < screenWidth; i += 3) { // ^ each ray slices 1/width of the maze
            // Column 88 gives viewStartAngle + 30, the heading itself.
            int angle = AngleTables.normalize(viewStartAngle + ((i * fieldOfView) / screenWidth));
            // map cell of the wall that was hit
            int rowIndex = 0;
            int columnIndex = 0;
            // global x and y grid coordinates to hold coords of each grid within the map
            int globalX = 0;
            int globalY = 0;
            // grid point and distance variables to hold distance for rays
            int distP, walldistance = 99999;
            int intersectDist = 99999; // hold intersections
            int vertical_strip = -1; // texture column of the wall hit
            int minRayDist = 99999;
            // 0 and 180 are skipped because the cosine used as a divisor is zero there.
            if ((angle > 0) && (angle < 180)) {
                /* check for intersections on vertical grid lines */
                for (int col = tileX + 1; col < map[0].length; col++) {
                    // Row position, in fixed point, where the ray crosses vertical grid line col.
                    distP = playerY + (((playerX - (col << 10)) * trigTables.sin[angle]) / trigTables.cos[angle]);
                    if ((distP > 0) && (distP < (map.length << 10))) {
                        intersectDist = ((Math.abs(playerX - (col << 10)) << 10) /
                                         trigTables.sin[Math.abs(90 - angle)]);
                        int row = distP >> 10;
                        // A crossing within 2 units of a cell's top edge is counted in the row
                        // above, so ray-edge corners do not pick the wrong cell.
                        if ((angle <= 90) && ((distP % 1024) < 2)) {
                            row = (distP >> 10) - 1;
                        }
                        // Rows computed from distP can still fall outside the map. The catch ends
                        // the search for this ray.
                        try {
                            if (((map[row][col] >= 40) && (map[row][col] <= 49)) &&
                                (intersectDist < minRayDist)) {
                                columnIndex = col;
                                rowIndex = row;
                                minRayDist = intersectDist;
                                // Only this vertical hit is stored in minRayDist. A nearer
                                // horizontal hit found later can replace it.
                                walldistance = (intersectDist *
                                                trigTables.sin[AngleTables.normalize(Math.abs(angle - heading))]) >> 10;
                                // Texture column 0..63, from the offset inside the cell. 1024 >> 4
                                // = 64.
                                vertical_strip = (distP % 1024) >> 4;
                                globalX = col << 10;
                                globalY = distP;
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    } // ^ distance from intersection to player added to distance from player to grid line
                }
            } else if ((angle > 180) && (angle < 360)) {
                // Leftward rays test the cell to the left of each grid line, hence col - 1.
                for (int col = tileX; col > 0; col--) {
                    distP = playerY + (((playerX - (col << 10)) * trigTables.sin[angle]) / trigTables.cos[angle]);
                    if ((distP > 0) && (distP < (map.length << 10))) {
                        intersectDist = ((Math.abs(playerX - (col << 10)) << 10) /
                                         trigTables.sin[Math.abs(270 - angle)]);
                        int row = distP >> 10;
                        if ((angle >= 270) && ((distP % 1024) < 2)) {
                            row = (distP >> 10) - 1;
                        }
                        try { // handles exception if your x/y coords exceed the size of your map in memory
                            if (((map[row][col - 1] >= 40) && (map[row][col - 1] <= 49)) &&
                                (intersectDist < minRayDist)) {
                                columnIndex = col - 1;
                                rowIndex = row;
                                minRayDist = intersectDist;
                                intersectDist = (intersectDist *
                                                 trigTables.sin[AngleTables.normalize(Math.abs(angle - heading))]) >> 10;
                                walldistance = intersectDist;
                                // Mirrored so the texture reads the same way from this side.
                                vertical_strip = 1024 - (distP % 1024);
                                vertical_strip = vertical_strip >> 4;
                                globalX = col << 10;
                                globalY = distP;
                                break; // point has been found
                            }
                        } catch (Exception e) {
                            break; // index out of bounds
                        }
                    }
                }
            }
            /* check for horizontal intersections */
            if ((angle > 90) && (angle < 270)) { // look down
                for (int row = tileY + 1; row < map.length; row++) {
                    // Column position where the ray crosses horizontal grid line row.
                    distP = playerX + (((playerY - (row << 10)) * trigTables.cos[angle]) / trigTables.sin[angle]);
                    if ((distP > 0) && (distP < (map[0].length << 10))) {
                        intersectDist = (Math.abs(playerY - (row << 10)) << 10) /
                                        trigTables.sin[Math.abs(180 - angle)];
                        int col = distP >> 10;
                        try {
                            if (((map[row][col] >= 40) && (map[row][col] <= 49)) &&
                                (intersectDist < minRayDist)) {
                                columnIndex = col;
                                rowIndex = row;
                                intersectDist = (intersectDist *
                                                 trigTables.sin[AngleTables.normalize(Math.abs(angle - heading))]) >> 10;
                                walldistance = intersectDist;
                                vertical_strip = 1024 - (distP % 1024);
                                vertical_strip = vertical_strip >> 4;
                                globalX = distP;
                                globalY = row << 10;
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            } else if (((angle >= 0) && (angle < 90)) || ((angle > 270) && (angle <= 360))) { // look up
                for (int row = tileY; row > 0; row--) {
                    distP = playerX + (((playerY - (row << 10)) * trigTables.cos[angle]) / trigTables.sin[angle]);
                    if ((distP > 0) && (distP < (map[0].length << 10))) {
                        // Two ranges set intersectDist. At exactly 270 the branch is skipped, and
                        // the last computed value is reused.
                        if ((angle >= 0) && (angle < 90)) {
                            intersectDist = (Math.abs((playerY) - (row << 10)) * 1024) /
                                            trigTables.sin[angle];
                        }
                        if ((angle > 270) && (angle < 360)) {
                            intersectDist = (Math.abs((playerY) - (row << 10)) * 1024) /
                                            trigTables.sin[360 - angle];
                        }
                        int col = distP >> 10;
                        try {
                            // Upward rays test the cell above the grid line, hence row - 1.
                            if (((map[row - 1][col] >= 40) && (map[row - 1][col] <= 49)) &&
                                (intersectDist < minRayDist)) {
                                columnIndex = col;
                                rowIndex = row - 1;
                                walldistance = (intersectDist *
                                                trigTables.sin[AngleTables.normalize(Math.abs(angle - heading))]) >> 10;
                                vertical_strip = (distP % 1024) >> 4;
                                globalX = distP;
                                globalY = row << 10;
                                break; // point has been found
                            }
                        } catch (Exception e) {
                            break; // index out of bounds
                        }
                    }
                }
            }
            /* check for intersections with sprites */
            for (int j = 0; j < enemyCount; j++) {
                // Sprites closer than half a cell or beyond seven cells are not tested.
                if ((enemyType[j] > -1) && ((entities[j][1] > 512) && (entities[j][1] <= maxDistance))) {
                    // Half-width in degrees used to detect the sprite's edges: 12 for wider types,
                    // 10 for the others, 5 beyond two cells.
                    edgeAngle = 10;
                    if ((enemyType[j] == 1) || (enemyType[j] == 8) || (enemyType[j] == 9) || (enemyType[j] == 13)) {
                        edgeAngle = 12;
                    }
                    if (entities[j][1] > (2 * 1024)) {
                        edgeAngle = 5;
                    }
                    /* check for left side of enemy sprite */
                    if ((angle == AngleTables.normalize(entities[j][0] - edgeAngle - 1)) ||
                        (angle == AngleTables.normalize(entities[j][0] - edgeAngle))) {
                        // An edge counts only if the sprite is nearer than the wall on that ray,
                        // so sprites behind walls are not targetable.
                        if (entities[j][1] < walldistance) {
                            leftAngleFound[j] = true;
                        }
                    }
                    /* check for right side of enemy sprite */
                    if ((angle == AngleTables.normalize(entities[j][0] + edgeAngle + 1)) ||
                        (angle == AngleTables.normalize(entities[j][0] + edgeAngle))) {
                        if (entities[j][1] < walldistance) {
                            rightAngleFound[j] = true;
                        }
                    }
                    /* both sides of enemy sprite must have an intersection with a ray for the enemy to be targetable */
                    if ((leftAngleFound[j]) && (rightAngleFound[j])) {
                        enemyTargetable[j] = true;
                        // Becoming targetable also makes a living enemy attack, even without the
                        // earlier range test.
                        if (entities[j][4] == 1) {
                            enemyAttacking[j] = true;
                        }
                    }
                }
            }
            /* draw the wall pixels */
            int h = 2097152 / walldistance;
            // The strip is drawn from the middle row outward: lowerIndex goes down and upperIndex
            // goes up, one row per texture sample.
            int lowerIndex = pixels.length / 2 + i; // lower half of the strip, drawn downward
            int upperIndex = pixels.length / 2 + i - screenWidth; // upper half of the strip, drawn upward
            for (int j = 0; j < h >> 5; j++) { // vertical scaling of strip to SCALE closed-cell walls
                try { // try catch block intercepts any buffer overruns
                    // Stops writing below the viewport. A close wall still keeps drawing its upper
                    // half.
                    if (lowerIndex <= viewHeight * screenWidth) { // ensuring overflow doesn't occur, before loop
                        // Lower texture rows 31..62: row 31 + 31*j/(n-1) for j = 0..n-1. When n is
                        // 1 the division by zero lands in the catch and ends the strip.
                        int m = wallTextures[map[rowIndex][columnIndex] - 40][((31 + (((31) * j) / ((h >> 5) - 1))) << 6) + vertical_strip]; // pixel fetched
                        // An alpha byte of 0xFF makes the int negative, so only opaque texels are
                        // written.
                        if (m < 0) {
                            pixels[lowerIndex] = m;
                            // The column guards keep the copies from wrapping into the next screen
                            // row.
                            if (i < (screenWidth - 1)) {
                                pixels[lowerIndex + 1] = m; // duplicate pixel correction code
                            }
                            if (i < (screenWidth - 2)) {
                                pixels[lowerIndex + 2] = m; // duplicate pixel correction code
                            }
                        }
                        lowerIndex += screenWidth; // moves one pixel down
                    }
                    if (upperIndex >= 0) {
                        // Upper texture rows 31 down to 0, mirrored from the lower half.
                        int c = wallTextures[map[rowIndex][columnIndex] - 40][((31 - ((31 * j) / ((h >> 5) - 1))) << 6) + vertical_strip]; // pixel fetched
                        if (c < 0) { // non-transparent or alpha pixel?
                            pixels[upperIndex] = c; // put pixel
                            if (i < (screenWidth - 1)) { // duplicate pixel correction code
                                pixels[upperIndex + 1] = c; // duplicate pixel correction code
                            }
                            if (i < (screenWidth - 2)) {
                                pixels[upperIndex + 2] = c; // duplicate pixel correction code
                            }
                        }
                        upperIndex -= screenWidth; // move one pixel up
                    }
                } catch (Exception e) {
                    break;
                }
            }
            /* draw floor/ceiling */
            int y_end = (lowerIndex - i) / screenWidth; // attempts to retrieve the y ending coord of wall strip
            // When the wall reaches the bottom edge, no floor is drawn for this column.
            if (y_end <= viewHeight) {
                int center = centerY + 1;
                // rowDistance is indexed from the row below the center, so y_end must be past the
                // center. Otherwise the index is negative and throws.
                int wallFootDistance = rowDistance[y_end - center];
                for (int j = y_end; j < viewHeight; j++) { // calculate bounds of pixel color extraction from map
                    int distF = rowDistance[j - center];
                    // The wall hit point is scaled back toward the player by the ratio of this
                    // row's distance to the wall-foot distance, giving the point on the plane seen
                    // at row j.
                    int planeX = playerX + ((distF * (globalX - playerX)) / wallFootDistance);
                    int planeY = playerY + ((distF * (globalY - playerY)) / wallFootDistance);
                    // 1024 >> 4 = 64 texels per cell. The modulo repeats the 64 x 64 texture in
                    // every cell.
                    int xCell = (planeX >> 4) % 64; // converting from fixed point to integer coord
                    int yCell = (planeY >> 4) % 64;
                    int b = (j * screenWidth) + i; // buffer index
                    // Mirror row of j, so the lower and upper halves are filled in one pass from
                    // the same plane point.
                    int p = ((screenHeight - j - 1) * screenWidth) + i; // buffer index
                    pixels[b] = floorPixels[(yCell << 6) + xCell]; // lower half of the view
                    pixels[p] = ceilingPixels[(yCell << 6) + xCell]; // upper half of the view
                    if (i < (screenWidth - 1)) { // duplicate pixel correction code
                        pixels[b + 1] = pixels[b];
                        pixels[p + 1] = pixels[p];
                    }
                    if (i < (screenWidth - 2)) { // duplicate pixel correction code
                        pixels[b + 2] = pixels[b];
                        pixels[p + 2] = pixels[p];
                    }
                }
            }
        } // 1 vertical strip = 1 horizontal ray cast
    }

    /*
     * FIRE WEAPON = CHECK FOR ANY ENEMIES HIT BY PLAYER
     *
     */
    private void fireWeapon() {
        // Runs only while playing. It picks the nearest targetable living enemy within about ±7
        // degrees of the heading, applies enemy damage and spends ammo.
        if (playing) {
            targetIndex = -1; // target index set for nearest targeted enemy
            targetDistance = 99999; // default distance recorded
            for (int i = 0; i < enemyCount; i++) {
                // checking for nearest target's distance & index
                if (firing && (enemyTargetable[i]) && (entities[i][4] > 0)) {
                    if (entities[i][1] < targetDistance) {
                        // The target must fall within about seven degrees on each side of the
                        // heading.
                        if ((90 > trigTables.angleOffset(entities[i][0] - 7, 90 - heading)) &&
                            (90 < trigTables.angleOffset(AngleTables.normalize(entities[i][0] + 7),
                                                         90 - heading))) {
                            if ((targetIndex == -1) || ((targetIndex != -1) &&
                                                        (entities[i][1] < entities[targetIndex][1]))) {
                                targetIndex = i;
                                targetDistance = entities[i][1];
                            }
                        }
                    }
                }
                /* checking if enemy captured the player */
                if ((enemyAttacking[i]) && ((entities[i][5] == 1) || (entities[i][5] == 2) || (entities[i][5] == 4) || (entities[i][5] == 6))) { // only attack frames are checked
                    // One chance in 40 per frame and per attacker, 5 points each. Health is
                    // clamped at 0, which drawFrame treats as death.
                    if (Math.abs(random.nextInt() % 40) == 0) { // randomly decrement health if under fire from an enemy
                        underFire = true; // player now under fire
                        health -= 5; // decrement health
                        if (health < 0) {
                            health = 0;
                        }
                    }
                }
            }
            /* decrement ammo if shot is fired by player */
            if (firing) { // decrements only if there is a shot fired by player
                // Ammo is spent on every frame the fire key is held, not once per press.
                ammo--;
                if (ammo < 0) {
                    ammo = 0;
                    firing = false; // player already out of ammo
                }
                if (midlet.efektdurumu) {
                    playSound(3);
                }
            }
            if (firing) {
                // disable enemy entity and change it to explosion (already dying enemies are ignored)
                if ((targetIndex != -1)) {
                    // The sequence code and sprite type are remapped to death versions: 7 becomes
                    // sequence 0 and type 6, 8 becomes 3 and 9, 11 becomes 5 and 12, 16 becomes 7
                    // and 17. Only attacking types, set by drawSprites, have these mappings.
                    entities[targetIndex][4] = 0; // death flag
                    if (enemyType[targetIndex] == 7) {
                        entities[targetIndex][5] = 0; // death flag set
                    }
                    if (enemyType[targetIndex] == 8) {
                        entities[targetIndex][5] = 3;
                    }
                    if (enemyType[targetIndex] == 11) {
                        entities[targetIndex][5] = 5;
                    }
                    if (enemyType[targetIndex] == 16) {
                        entities[targetIndex][5] = 7;
                    }
                    // -1, so the first increment in updateEnemyStates shows frame 0.
                    entities[targetIndex][6] = -1; // start at first frame immediately
                    // used for selecting proper explosion sprites
                    if (enemyType[targetIndex] == 7) {
                        enemyType[targetIndex] = 6;
                    }
                    if (enemyType[targetIndex] == 8) {
                        enemyType[targetIndex] = 9;
                    }
                    if (enemyType[targetIndex] == 11) {
                        enemyType[targetIndex] = 12;
                    }
                    if (enemyType[targetIndex] == 16) {
                        enemyType[targetIndex] = 17;
                    }
                    enemyVisible[targetIndex] = false; // set to not visible
                    enemyAttacking[targetIndex] = false; // turn off attack flag
                    spriteSway[targetIndex] = false; // dying enemy doesn't sway anymore
                    score += 100; // increase score by 100
                }
            }
        }
    }

    /*
     * UPDATE ENEMY STATES = UPDATES STATE OF ENEMY OBJECTS IN THE LEVEL
     *
     */
    private void updateEnemyStates() {
        // -1 means no sprite visible. drawSprites loops visibleCount + 1 times.
        visibleCount = -1;
        // preparation for animations
        animPhase++;
        if (animPhase == 8) {
            animPhase = 0;
        }
        alarmActive = false;
        /* update state of all enemies */
        for (int i = 0; i < enemyCount; i++) {
            // enemy is attacking
            if (enemyAttacking[i]) { // is enemy attacking?
                // The last slot is left out, so the spawned enemy does not light the alarm icon.
                if (i != (enemyCount - 1)) {
                    alarmActive = true; // warning lamp!
                }
            }
            // this sorts sprites by z (depth) so that the ones farthest from the player are drawn first!
            if ((enemyType[i] > -1) && (enemyTargetable[i])) { // targeted? (enemy in vision)?
                visibleCount++;
                int slot = 0;
                if (visibleCount == 0) {
                    slot = 0; // only one sprite on screen
                } else { // multiple sprites on screen
                    slot = visibleCount; // start at last slot
                    // locate correct slot for sprite
                    for (int q = visibleCount - 1; q >= 0; q--) { // VISCOUNT >= 1
                        if (entities[i][1] > entities[sortedSprites[q]][1]) { // LARGER DISTANCE = 1ST SPRITE
                            slot = q; // found a better slot for the sprite
                        }
                    }
                    // shift elements if necessary based on slot value
                    if (slot < visibleCount) {
                        for (int q = visibleCount - 1; q >= slot; q--) {
                            sortedSprites[q + 1] = sortedSprites[q]; // right-shift 1 place
                        }
                    }
                }
                sortedSprites[slot] = i; // index i goes into correct slot
            }
            // attack frames advance on one phase out of eight, death frames on every frame
            if (((playing) && (enemyAlive[i])) && ((animPhase == 1) &&
                                                   ((entities[i][5] == 1) || (entities[i][5] == 2) || (entities[i][5] == 4) || (entities[i][5] == 6)) || (entities[i][5] == 0) ||
                                                   (entities[i][5] == 3) || (entities[i][5] == 5) || (entities[i][5] == 7))) {
                entities[i][6]++; // enemy explosion/attack frame incremented on each cycle
                if (enemyAttacking[i]) {
                    // The attack sound plays when the attack loop reaches frame 1.
                    if (((entities[i][5] == 1) || (entities[i][5] == 2) || (entities[i][5] == 4) || (entities[i][5] == 6)) &&
                        (entities[i][6] == 1) && (midlet.efektdurumu)) { // plays attack effect
                        playSound(3); // for all attacking enemy sprites
                    }
                }
                // enemy explosion
                if ((entities[i][6]) == 1 && (!(repeatingAnim[entities[i][5]]))) { // plays once if it won't repeat
                    if (midlet.efektdurumu) {
                        playSound(2); // for all dying enemy sprites
                    }
                    Display.getDisplay(midlet).vibrate(500); // vibrate for half a second
                }
                // enemy death when last frame of explosion sprite is drawn
                if (((entities[i][6]) == frameLimit[entities[i][5]]) && (!(repeatingAnim[entities[i][5]]))) {
                    // "remove" sprite
                    entities[i][6] = frameLimit[entities[i][5]] - 1;
                    entities[i][5] = 0;
                    enemyAlive[i] = false;
                    enemyType[i] = -1;
                }
                // repeating animation code
                if (((entities[i][6]) == frameLimit[entities[i][5]]) && (repeatingAnim[entities[i][5]])) {
                    // restart animation cycle
                    entities[i][6] = 0;
                }
            }
        }
    }

    /*
     * DRAW SPRITES = DRAWS ENEMY, HEALTH, & ITEM SPRITES
     *
     */
    private void drawSprites() {
        /* perform loop for each visible sprite (visible flags are on) */
        // loop is iterated for each slot in sorted array
        for (int slot = 0; slot < (visibleCount + 1); slot++) {
            int index = sortedSprites[slot]; // maps slot to correct enemy number!
            // LARGER DISTANCE = 1ST SPRITE = PAINT FIRST
            if ((enemyType[index] > -1) && (enemyTargetable[index])) { // only visible sprites are drawn
                int[] pixelMap = new int[4096]; // 64x64 frame pixel map
                // retrieving the appropriate sprite sheet for this enemy
                enemySprites[enemyType[index]].getRGB(pixelMap, 0, 64, 0, entities[index][6] * 64, 64, 64);
                // width & height sizes below retrieved from size of sprite/frame + dist. formula
                int h = 4194304 / (entities[index][1]);
                // Screen column of the sprite center: offset from the first ray times 176 / 60.
                int centerColumn = (AngleTables.normalize(entities[index][0] - viewStartAngle) * screenWidth) / fieldOfView;
                // The bottom row is centerY + h/64. Rows are then drawn upward.
                int screenRow = centerY + (h >> 6);
                int spriteRow = 0; // current row of the scaled sprite
                int r_column;
                int l_column;
                // code to update sprite sway variables
                if (Math.abs(swayOffset) == swayLimit) {
                    swayStep = -swayStep;
                }
                swayOffset += swayStep;
                int sway = swayOffset;
                if (!(spriteSway[index])) {
                    sway = 0; // disable sway if enemy is dying and doesn't sway
                }
                int j;
                /* image scaling block */
                do {
                    r_column = (screenRow * screenWidth) + centerColumn;
                    l_column = (screenRow * screenWidth) + (centerColumn - 1);
                    j = 0;
                    do {
                        // right half and left half of the sprite, mirrored from the middle column
                        try {
                            // Texture row 63 - (row * 64 / rows), so the bottom of the frame is
                            // drawn first. The right half reads columns 32 and up, the left half
                            // reads 31 and down.
                            int rightPixel = pixelMap[((63 - ((spriteRow << 6) / (h >> 5))) << 6) + 32 + ((j << 6) / (h >> 5))];
                            int leftPixel = pixelMap[((63 - ((spriteRow << 6) / (h >> 5))) << 6) + 31 - ((j << 6) / (h >> 5))];
                            // only opaque pixels inside the current screen row are drawn
                            if ((rightPixel < 0) && ((r_column + sway - ((screenWidth) * screenRow)) < screenWidth)) {
                                pixels[r_column + sway] = rightPixel;
                            }
                            if ((leftPixel < 0) && ((l_column + sway - ((screenWidth) * screenRow)) >= 0)) {
                                pixels[l_column + sway] = leftPixel;
                            }
                        } catch (Exception e) {
                            break;
                        }
                        j++;
                        r_column++;
                        l_column--;
                    } while (j < (h >> 6)); // loop iterates half the buffer width
                    screenRow--;
                    spriteRow++; // a whole row has been drawn, go to next row
                } while (spriteRow < (h >> 5));
            } // end of enemyType[index] > -1
        }
        for (int i = 0; i < enemyCount; i++) { // setting animation frames of supported enemy sprites for attacking
            // new special code for attacking framed sprites
            if (enemyAttacking[i]) {
                // An enemy that starts attacking from rest begins at frame 0.
                if (entities[i][5] == -1) { // if enemy is not dying or attacking
                    entities[i][6] = 0; // start enemy at beginning of animation index (values are correct)
                }
                // check if enemy type requires an attack animation, and set it
                if (enemyType[i] == 0) {
                    enemyType[i] = 7;
                    entities[i][5] = 1; // attack sequence
                    enemyAlive[i] = true;
                }
                if (enemyType[i] == 1) {
                    enemyType[i] = 8;
                    entities[i][5] = 2; // attack sequence
                    enemyAlive[i] = true;
                }
                if (enemyType[i] == 10) {
                    enemyType[i] = 11;
                    entities[i][5] = 4;
                    enemyAlive[i] = true;
                }
                if (enemyType[i] == 15) {
                    enemyType[i] = 16;
                    entities[i][5] = 6;
                    enemyAlive[i] = true;
                }
            }
        }
        // remove the spawned enemy once it is dead
        if ((activeSpawns > 0) && (!enemyAlive[enemyCount - 1])) {
            enemyCount--; // decrease enemy count
            activeSpawns--; // 1 unit of spawn subtracted in total
        }
        // place a color pixel in the center of viewport (for crosshair)
        pixels[crosshairIndex] = 0xFFFF0000;
    }

    /*
     * KEY PRESSED = USED FOR SOFT KEY INTERRUPTS
     *
     */
    public final void keyPressed(int keyCode) {
        if (!(loading)) {
            // check for left soft key- pause game
            if ((keyCode == leftSoftKey) || (keyCode == KEY_STAR)) {
                running = false; // game loop stopped
                playing = false; // game is not being played anymore
                // hideNotify follows the screen change, and this flag keeps it from stopping the
                // music.
                exiting = true;	// keeps hideNotify from stopping the music
                midlet.mainCanvas.menuState = 0;
                midlet.mainCanvas.previousMenuState = 0;
                midlet.mainCanvas.init();
                midlet.mainCanvas.setFullScreenMode(true);
                Display.getDisplay(midlet).setCurrent(midlet.mainCanvas);
                midlet.mainCanvas.redrawNeeded = true;
            }
            // check for right soft key- exit
            if ((keyCode == rightSoftKey) || (keyCode == KEY_POUND)) {
                running = false; // game loop stopped
                playing = false; // game is not being played anymore
                gameEnded = true; // level is over because game is ended
                endLevel();
            }
        }
    }

    /*
     * LOAD LEVEL = LOAD MAP AND ENTITIES OF THE CURRENT LEVEL INTO MEMORY
     *
     */
    private void loadLevel() {
        heading = 0; // reset player's heading
        // retrieve adequate map data
        LevelLoader loader = new LevelLoader();
        map = loader.loadMap(level);
        // The level's entity count must match the number of codes 20, 21 and 30-35 in its map.
        // Otherwise the arrays are too short or the count covers empty slots.
        enemyCount = loader.countEnemies(level);
        levelBonus = loader.bonusFor(level);
        // Extra slots at the end are reserved for spawned enemies.
        int entities_length = enemyCount + maxSpawns;
        /* memory allocation */
        enemyIndexMap = new int[map.length][map[0].length];
        entities = new int[entities_length][7];
        enemyTargetable = new boolean[entities_length];
        enemyVisible = new boolean[entities_length];
        enemyAttacking = new boolean[entities_length];
        enemyAlive = new boolean[entities_length];
        itemAvailable = new boolean[entities_length];
        spriteSway = new boolean[entities_length];
        enemyType = new int[entities_length];
        sortedSprites = new int[entities_length];
        // copy data for level's starting values of score, ammo, health, lives
        score = startScore;
        ammo = startAmmo;
        health = startHealth;
        lives = startLives;
        // states
        keysCollected = 0;
        firing = false;
        underFire = false; // not under fire
        missionComplete = false; // mission is yet to be completed
        playing = true; // player input is enabled
        int enemyIndex = -1;
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                if (map[i][j] == 20) { // FIRST ENEMY TYPE
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    // Entities start at the center of their cell (+512).
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = true; // alive by default
                    itemAvailable[enemyIndex] = false; // (not a pickup, thus not available)
                    entities[enemyIndex][4] = 1; // dead or alive flag
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 0;
                    spriteSway[enemyIndex] = false;
                }
                if (map[i][j] == 21) { // SECOND ENEMY TYPE
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = true; // alive by default
                    itemAvailable[enemyIndex] = false; // (not a pickup, thus not available)
                    entities[enemyIndex][4] = 1; // dead or alive flag
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 1;
                    spriteSway[enemyIndex] = true;
                }
                if (map[i][j] == 30) { // HEALTH PACK
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = false; // not alive
                    itemAvailable[enemyIndex] = true; // this is a usable pickup
                    entities[enemyIndex][4] = 0; // dead!
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 2;
                    spriteSway[enemyIndex] = false;
                }
                if (map[i][j] == 31) { // AMMO PACK
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = false; // not alive
                    itemAvailable[enemyIndex] = true; // this is a usable pickup
                    entities[enemyIndex][4] = 0; // dead!
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 3;
                    spriteSway[enemyIndex] = false;
                }
                if (map[i][j] == 32) { // KEY
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = false; // not alive (is a pickup)
                    itemAvailable[enemyIndex] = true; // this is a usable pickup
                    entities[enemyIndex][4] = 0; // dead!
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 4;
                    spriteSway[enemyIndex] = false;
                }
                if (map[i][j] == 33) { // MISSION COMPLETE ITEM
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = false; // not alive (is a pickup)
                    itemAvailable[enemyIndex] = true; // this is a usable pickup
                    entities[enemyIndex][4] = 0; // dead!
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 5;
                    spriteSway[enemyIndex] = false;
                }
                if (map[i][j] == 34) { // BIG MEDAL ITEM
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = false; // not alive (is a pickup)
                    itemAvailable[enemyIndex] = true; // this is a usable pickup
                    entities[enemyIndex][4] = 0; // dead!
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 13;
                    spriteSway[enemyIndex] = false;
                }
                if (map[i][j] == 35) { // SMALL MEDAL ITEM
                    enemyIndex++;
                    enemyIndexMap[i][j] = enemyIndex;
                    entities[enemyIndex][2] = (i << 10) + 512; // set y coordinate (row)
                    entities[enemyIndex][3] = (j << 10) + 512; // set x coordinate (column)
                    enemyAlive[enemyIndex] = false; // not alive (is a pickup)
                    itemAvailable[enemyIndex] = true; // this is a usable pickup
                    entities[enemyIndex][4] = 0; // dead!
                    entities[enemyIndex][5] = -1; // explosion or attack
                    entities[enemyIndex][6] = 0; // start at beginning of frame
                    enemyVisible[enemyIndex] = false;
                    enemyType[enemyIndex] = 14;
                    spriteSway[enemyIndex] = false;
                }
                if (map[i][j] == 10) { // player start position
                    playerX = (j << 10) + 512; // x value
                    playerY = (i << 10) + 512; // y value
                    tileX = playerX >> 10; // tile x value
                    tileY = playerY >> 10; // tile y value
                }
            }
        }
    }

    /* LOAD TEXTURES = LOADS PIXELS FOR WALL TEXTURES ON STARTING GAME (ONCE) */
    private void loadTextures() {
        String[] wallFiles = {"/resimler/gd05.png",
                             "/resimler/tr27.png",
                             "/resimler/tr24.png",
                             "/resimler/tahta01b.png",
                             "/resimler/tr31.png"};
        // create pixel arrays with right sizes
        this.wallTextures = new int[wallFiles.length][64 * 64]; // collection of 64x64 wall frames
        this.floorPixels = new int[64 * 64];
        this.ceilingPixels = new int[64 * 64];
        try { // load images, and read out pixels
            for (int m = 0; m < wallFiles.length; m++) {
                Image wallImage = Image.createImage(wallFiles[m]);
                wallImage.getRGB(wallTextures[m], 0, 64, 0, 0, 64, 64); // 64 pixels per scanline
            }
            /* loading floor and ceiling texture pixel arrays */
            Image floorImage = Image.createImage("/resimler/tr03.png");
            floorImage.getRGB(floorPixels, 0, 64, 0, 0, 64, 64);
            Image ceilingImage = Image.createImage("/resimler/tr01.png");
            ceilingImage.getRGB(ceilingPixels, 0, 64, 0, 0, 64, 64);
            // Level n uses the 32-pixel column at x = (n - 1) * 32 of the minimap strip.
            minimapImage = Image.createImage(Image.createImage("/resimler/katharitalari2.png"),
                                             (level - 1) * 32, 0, 32, 32, 0);
        } catch (Exception e) {
            Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        /* calculate view distance once per game start and load to array */
        rowDistance = new int[centerY]; // only store the first half
        for (int j = 0; j < centerY; j++) { // calculate value via formula
            rowDistance[j] = (((screenHeight) << 6) / ((2 * (j + centerY + 1)) - ((screenHeight))));
        }
    }

    /*
     * PLAY SOUND = PLAYS THE SOUND CORRESPONDING TO INDEX
     *
     */
    private void playSound(int soundIndex) {
        try {
            players[soundIndex].deallocate();
            players[soundIndex].prefetch();
            players[soundIndex].setLoopCount(1); // play once
            players[soundIndex].start();
        } catch (Exception e) {
        }
    }

    /*
     * LOADING SCREEN = DRAWS A LOADING SCREEN WHILE READING GAME RESOURCES (ONLY ONCE ON START)
     *
     */
    private void showLoadingScreen() {
        Graphics g = this.getGraphics();
        try {
            fontImage = Image.createImage(midlet.font1resmi); // get image
        } catch (Exception e) {
        }
        // calculate progress bar dimensions
        int barX = ((getWidth() - 100) / 2);
        int barY = getHeight() - 40;
        /* get loading message dimensions */
        String loadingText = "Loading";
        String charSet = midlet.font1harfleri; // get the sequence of letters, spaces, etc.
        int charWidth = midlet.font1genisligi; // width of letters
        int charHeight = midlet.font1yuksekligi; // height of letters
        int charsPerRow = midlet.font1satirindakiharfadedi; // number of characters in one line
        /* shows char by char */
        int charIndex, column, row;
        // Centers the text: 7 characters times the glyph width.
        int textX = (getWidth() - (loadingText.length() * charWidth)) / 2;
        int textY = barY - 30;
        for (int i = 0; i < 100; i++) { // draw 100 frames of loading screen fill
            /* draw loading message before screen fill */
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int j = 0; j < loadingText.length(); j++) {
                // The glyph position comes from the character's index in the font letter string,
                // laid out charsPerRow per row. A character missing from that string gives -1.
                charIndex = charSet.indexOf(loadingText.substring(j, j + 1).toUpperCase());
                column = charIndex % charsPerRow;
                row = charIndex / charsPerRow;
                g.drawRegion(fontImage,
                             column * charWidth,
                             row * charHeight,
                             charWidth,
                             charHeight,
                             0,
                             textX + j * charWidth,
                             textY,
                             Graphics.TOP | Graphics.LEFT);
            }
            /* draw screen fill */
            g.setColor(0xAA0000);
            g.drawLine(barX, barY, barX + i, barY);
            g.setColor(0x880000);
            g.drawLine(barX, barY + 1, barX + i, barY + 1);
            g.drawLine(barX, barY + 2, barX + i, barY + 2);
            this.flushGraphics(); // flush frame to screen
            g.setColor(0x000000);
            for (int g2 = 0; g2 < 1000; g2++) {
                g.drawLine(0, 0, 1, 0); // waste time between frames
            }
        }
        fontImage = null; // get rid of image array in memory
    }

    /*
     * SOFT KEY DETECTION
     *
     */
    private void detectSoftKeys() {
        leftSoftKey = -6;
        rightSoftKey = -7;
        for (int i = -127; i < 127; i++) {
            boolean keyExists = true;
            try {
                getKeyName(i);
            } catch (Exception e) {
                keyExists = false;
            }
            if ((keyExists) && (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0)) {
                if (getKeyName(i).indexOf("1") >= 0) {
                    leftSoftKey = i;
                } else if (getKeyName(i).indexOf("2") >= 0) {
                    rightSoftKey = i;
                }
            }
        }
    }

    /*
     * SHOW NOTIFY
     *
     */
    public final void showNotify() {
        if (musicDisabled) {
            try {
                midlet.musicPlayer.stop(); // stop the music player
            } catch (Exception e) {
            }
        }
        if (!musicDisabled) { // only repaint when music is available
            repaint(); // no other resources need to be reloaded or anything
        }
    }

    /*
     * HIDE NOTIFY
     *
     */
    public final synchronized void hideNotify() {
        // stop all activities
        running = false; // disable any further frame rendering
        playing = false; // player can't play anymore
        /* exiting flag prevents music from stopping if a soft key was pressed */
        if (midlet.muzikdurumu && !exiting) {
            try {
                midlet.musicPlayer.stop(); // stop the music player
            } catch (Exception e) {
            }
        }
        // resources dereferenced at hide notify so they're garbage collected
        levelFinishedImage = null;
        newLevelImage = null;
        weaponImage = null;
        weaponFireImage = null;
        alarmIconsImage = null;
        enemySprites[0] = null;
        enemySprites[1] = null;
        enemySprites[2] = null;
        enemySprites[3] = null;
        enemySprites[4] = null;
        enemySprites[5] = null;
        enemySprites[6] = null;
        enemySprites[7] = null;
        enemySprites[8] = null;
        enemySprites[9] = null;
        enemySprites[10] = null;
        enemySprites[11] = null;
        enemySprites[12] = null;
        enemySprites[13] = null;
        enemySprites[14] = null;
        enemySprites[15] = null;
        enemySprites[16] = null;
        enemySprites[17] = null;
        redFilterImage = null;
        missionDoneImage = null;
        gameOverImage = null;
        largeNumbersImage = null;
        digitsImage = null;
        panelImage = null;
        faceImage = null;
        minimapImage = null;
        this.exiting = false;
        /* thread argument variable nulled */
        this.thread = null;
    }

    /*
     * END LEVEL
     *
     */
    private void endLevel() {
        // set exiting flag to prevent hideNotify from stopping music player
        exiting = true;
        // The score is offset by 10000 and kept in 10000..99999. A score of 2300 gives 12300.
        finalScore = 10000 + score; // magnitudes of 10,000 base hit count
        if (finalScore < 10000) { // sets minmum value
            finalScore = 10000;
        }
        if (finalScore > 99999) { // caps it off at 99,999 hit max
            finalScore = 99999;
        }
        midlet.scoreCanvas.reset();
        midlet.scoreCanvas.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(midlet.scoreCanvas);
    }
}
