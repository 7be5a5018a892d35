/*
 * Runs the game as a state machine on one game thread. run() loops on the byte field state, calls
 * one screen method per pass and sleeps between passes, while onKey, called by other code, changes
 * state and sets the input flags the loop reads. Every screen draws into the static backBuffer and
 * then asks the canvas to repaint. Large images are loaded when a screen first needs them and set
 * to null, with System.gc(), when it is left. A play frame goes updateGame, then updatePlayer and
 * updateEnemies for the rules, then drawGame; worlds 0 to 2 use WaveTable enemy waves and world 3
 * is a boss fight. The constructor must run before start(), and state 6 ends the loop and the
 * MIDlet.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine implements Runnable {

   /**
    * One row per boss attack frame: destination x and y, then source x, y, width and height within
    * phdzImage, the argument order GameCanvas.drawAnchoredImage receives. drawGame indexes it with
    * bossFrame and playIntro with bossStep, both 0 to 5. updateEnemies also reads a row's x plus
    * width as the boss's right edge and y plus height as its bottom.
    */
   private int[][] bossRects;
   /**
    * Pieces of decomposeImage in the same six-column layout. drawPanel, playIntro and the boss
    * scene pick rows by fixed index, so reordering rows changes all of those scenes at once.
    */
   private int[][] battleRects;
   /**
    * Character-menu rectangles, four animation steps each, A for twoHeroMidImage and B for
    * twoHeroRowImage. Columns 0 to 5 follow the bossRects layout; column 6 is a second x that the
    * menuState 1 and 4 animations use in place of column 0.
    */
   private int[][] menuRectsA;
   private int[][] menuRectsB;
   private boolean manInFront;
   /**
    * Milliseconds runMenu sleeps between the steps of its opening frame and swap animations.
    */
   public static int animDelay = 20;
   private int[][] selectRects;
   private int[][] selectRectsAlt;
   public static boolean running = false;
   /**
    * Default font of the back buffer's Graphics, taken in the constructor; showDialogLines
    * measures lines with it and the help scroll keys in onKey step by its height.
    */
   public static Font font;
   public static boolean gameOver = false;
   public static int scoreLimit = 50;
   /**
    * Screen codes read by run(): 0 splash, 12 intro, 5 select screen, 2 select screen while
    * paused, 13 character choice, 7 story text, 1 play, 8 scrolling dialog, 9 credits, 10 help, 3
    * world cleared, 4 lives used up, 6 exit. Both onKey and the screen methods write it, so a key
    * can change the screen while a pass is still running, which showSplash checks for.
    */
   public byte state;
   private GameCanvas canvas;
   private GameMidlet midlet;
   private Thread gameThread;
   public static int worldIndex = 0;
   /**
    * Sleep after each pass in most states; run() uses slowDelay for states 7 and 8 and a fixed 200
    * ms in state 0.
    */
   private long frameDelay;
   /**
    * Scroll position in pixels, shared by showDialog, showDialogLines and drawHelp. The scroll
    * exits, pause() and the key skips put it back to 1, because the two scrolling dialogs start
    * their reveal from it.
    */
   private int scrollOffset;
   private long slowDelay;
   /**
    * keyHeld is true from an action-key press until its release, and keyReleased from a release
    * until the next action press. updatePlayer picks move, guard or charge from the pair; hurt
    * frames and needsReset clear both.
    */
   private boolean keyHeld;
   private boolean keyReleased;
   /**
    * Screen to return to from the select screen. Values 1, 7 and 8 make entry 0 resume that state
    * and make drawSelect show the alternative labels; 14 or any other value means no game is
    * waiting, so entry 0 opens the character menu.
    */
   private byte nextState;
   /**
    * Direction handed to player.move while a key is held; onKey sets it from the direction keys,
    * and it starts at 3.
    */
   private byte moveDirection;
   private boolean attacking;
   public static boolean chargeActive = false;
   /**
    * False until updateGame has loaded the current world's images. pause, the in-play pause keys,
    * nextWorld and resetToTitle clear it after freeing images, so the next play frame loads them
    * again.
    */
   private boolean stateEntered;
   /**
    * Horizontal offsets of the two background strips in drawGame. drawGame only reads them, apart
    * from wrapping bgOffsetA back to 0 once it reaches screenWidth; nextWorld and resetToTitle
    * also set bgOffsetA to 0.
    */
   public int bgOffsetB;
   public int bgOffsetA;
   /**
    * Cloud x positions. In world 1 cloudX moves left one pixel every third frame and wraps from
    * below -134 to 200; cloudX1 and cloudX2 are drawn in world 0 and wrapped to 186 once past -400
    * and -800.
    */
   public static int cloudX = 0;
   public static int cloudX1 = 86;
   public static int cloudX2 = 80;
   public int fxTimer;
   public int lastScore;
   public static int scrollCounter = 0;
   /**
    * Lowered by 4 × player.range each time a wave cell ends while scrollCounter is above 100;
    * lastScore copies it, and both go back to 0 on nextWorld and resetToTitle.
    */
   public int score;
   public static Image klImage;
   public static Image srImage;
   public static Image sxImage;
   public static Image huoqiuImage;
   public static Image blowImage;
   public static Image lxImage;
   /**
    * Pixels added to the player's frame width in the charge hit test of updateEnemies; a larger
    * value widens the area a charge hits.
    */
   public int hitMargin = 10;
   public static Image[] arcFrames;
   /**
    * World-0 counters: bgFrameA cycles 0 to 3, and bgTickA counts four frames to toggle bgTickB
    * between 0 and 1. bgFrameB counts the three frames between world-1 cloud steps.
    */
   public static int bgFrameA;
   public static int bgFrameB;
   public static int bgTickA;
   public static int bgTickB;
   /**
    * Time of player creation or of the last fireball cycle's end. drawGame starts the next
    * fireball 5000 ms after it in world 0 and 1000 ms after it in world 3.
    */
   private long lastCycleTime;
   /**
    * Start of the current boss cycle. It is 0 at first, so the boss attacks on the first boss
    * frame; drawGame derives bossPhase and the attack timing from it and sets it to now when an
    * attack ends.
    */
   private long bossCycleTime;
   /**
    * flameIndex walks the points of currentPath, one per frame; flameStage then counts the four
    * explosion frames. Both return to 0 when the cycle ends.
    */
   private int flameIndex;
   private int flameStage;
   /**
    * Remainder rolled in drawGame for a defeated enemy; dropX and dropY keep that enemy's position
    * for the drop.
    */
   public int dropPending;
   public int dropX;
   public int dropY;
   public Random random = new Random();
   /**
    * random rolls item drops. rng is made anew by loadStageImages and drives the birds and
    * fireball routes, so it stays null until the first play frame has loaded images.
    */
   private Random rng;
   /**
    * 1 only from 2000 to 2500 ms after bossCycleTime. In that window the alternative boss scene
    * with bossActionL and bossActionR is drawn, and a player above y 130 loses power.
    */
   public int bossPhase = 0;
   /**
    * Divisor of the drop roll; raising it makes drops rarer.
    */
   public int dropInterval = 20;
   /**
    * Character-menu step: -1 draws the opening screen, 0 waits for a key, and 1 to 4 are the four
    * swap animations that left and right start in onKey.
    */
   public int menuState = -1;
   public int dragonTimer = -9;
   /**
    * Four fireball routes of 10, 10, 8 and 7 (x, y) points. A route's length sets how many frames
    * the fireball flies before it explodes.
    */
   private int[][] pathA;
   private int[][] pathB;
   private int[][] pathC;
   private int[][] pathD;
   /**
    * Route of the current fireball; it is null between cycles, and drawGame rolls a new route on
    * every frame it is null.
    */
   private int[][] currentPath;
   /**
    * Set whenever play is about to start or resume. updateGame then clears both key flags once, so
    * a soft-left press that paused play does not stay counted as held; its release arrives while
    * the select screen is up and is not seen by the play keys.
    */
   private boolean needsReset;
   /**
    * Parallel bird arrays sharing one index: position, speed, and the y limit at which drawBirds
    * sends a bird back to the top. drawBirds draws indices 2, 3 and 5 to 8.
    */
   public static int[] birdX = new int[] {90, 10, 120, 30, 140, 50, 160, 70, 8};
   public static int[] birdY = new int[] {-50, -30, -30, -30, -30, -30, -30, -30, -30};
   public static int[] birdSpeed = new int[] {9, 8, 7, 6, 5, 4, 3, 2, 1};
   public static int[] birdLimit = new int[] {56, 46, 150, 180, 16, 26, 36, 16, 26};
   /**
    * True once runMenu has shown its loading bar; cleared whenever the menu images are freed, so
    * the bar shows again on the next visit.
    */
   public static boolean imagesLoaded = false;
   /**
    * Item sprites on the ground. loadStageImages creates the Vector if it is null, so items
    * survive pauses; nextWorld and resetToTitle set it to null.
    */
   public static Vector items;
   public static Image bossActionL;
   public static Image bossActionR;
   /**
    * Off-screen image that every screen draws into before asking the canvas to repaint; its size
    * is the fixed 176 × 208 screen.
    */
   public static Image backBuffer;
   /**
    * Intro scene drawn once and reused on every intro frame; freed when the intro ends.
    */
   public static Image sceneBuffer;
   public static Image background;
   public static Image coverImage;
   public static Image fontImage;
   public static Image splashImage;
   /**
    * Text box built by showDialog or drawHelp. Null means the next call rebuilds it, and the
    * rebuild also redraws the panel through drawPanel.
    */
   public static Image textBoxImage;
   /**
    * Story text box of showDialogLines, built once per story screen and freed when it has scrolled
    * out.
    */
   public static Image creditsBoxImage;
   public static Image arrowImage;
   public static Image powerImage;
   public static Image shadowImage;
   public static Image hmedImage;
   public static Image phdzImage;
   public static Image bossPowerImage;
   public static Image decomposeImage;
   public static Image twoHeroRowImage;
   public static Image twoHeroMidImage;
   public static Image dragonImage;
   public static Image backImage;
   public static Image arrowAImage;
   public static Image boneImage;
   public static Image bossBgImage;
   public static Image bgklImage;
   /**
    * Eight dragon poses for the select screen, indexed by dragonIndex. dragonFrames holds a second
    * rectangle from dragonImage that is drawn after it for the same index.
    */
   private int[][] dragonPositions;
   /**
    * Boss attack frame 0 to 5, advanced once per frame after the five-second wait. updateEnemies
    * uses the same index for its boss contact test, so contact follows the frame being shown.
    */
   public static int bossFrame = 0;
   private int[][] dragonFrames;
   /**
    * enemies is replaced by a y-sorted copy in drawGame every frame, so a slot index does not name
    * the same enemy from one frame to the next. activeSprites is rebuilt from items each frame.
    */
   public static Sprite player;
   public static Sprite[] enemies;
   public static Sprite[] activeSprites;
   /**
    * Chosen hero. It selects the sprite sheet in createPlayer and the shadow, portrait and reach
    * used in drawGame and updateEnemies.
    */
   public static int characterIndex = 0;
   /**
    * Fixed screen size; the rectangle tables, panel and bar positions below all assume 176 × 208.
    */
   public static int screenWidth = 176;
   public static int screenHeight = 208;
   /**
    * Every text box is dialogWidth − 20 = 124 px wide. dialogMaxHeight is the tallest slice of a
    * box drawn at once, and panelHeight sets the help scroll limit and the credits baseline.
    */
   public static int dialogWidth = 144;
   public static int panelHeight  = 85;
   public static int dialogMaxHeight = 109;
   /**
    * Origin of the select-screen rows; selectRects puts the four rows at y 100, 119, 139 and 159.
    */
   public static int menuLeft = 60;
   public static int menuTop = 90;
   public static int menuSelection = 0;
   public int dragonIndex = 0;
   /**
    * lives starts at 3 and nextWorld and resetToTitle restore it. bossHp 200 is restored only when
    * world 3 wraps around or the game resets to the title.
    */
   public static int lives = 3;
   public static int maxPower = 100;
   public static int bossHp = 200;


   /**
    * Builds the rectangle and path tables, allocates the back buffer and takes its default font,
    * then creates the game thread without starting it and shows the canvas. start() must follow
    * before anything runs.
    */
   public GameEngine(GameMidlet midlet, GameCanvas canvas) {
      dragonPositions = new int[][]{
         {110, 98, 0, 0, 21, 17},
         {131, 102, 24, 0, 17, 15},
         {147, 90, 43, 0, 18, 16},
         {165, 88, 65, 0, 14, 12},
         {158, 83, 82, 0, 18, 17},
         {141, 94, 101, 0, 21, 15},
         {123, 98, 124, 0, 18, 16},
         {102, 103, 144, 0, 19, 16}};
      dragonFrames = new int[][]{
         {160, 110, 67, 20, 13, 13},
         {143, 109, 85, 20, 13, 13},
         {126, 115, 103, 20, 14, 13},
         {112, 122, 121, 19, 12, 13},
         {110, 121, 0, 20, 13, 11},
         {125, 115, 17, 21, 12, 12},
         {142, 106, 33, 19, 13, 13},
         {162, 106, 50, 20, 13, 10}};
      bossRects = new int[][]{
         {70, 38, 0, 0, 35, 27},
         {74, 45, 35, 0, 27, 69},
         {74, 47, 62, 0, 28, 95},
         {70, 49, 90, 0, 36, 111},
         {70, 136, 0, 0, 35, 27},
         {49, 100, 126, 0, 80, 80},
         {49, 100, 126, 0, 80, 80}};
      battleRects = new int[][]{
         {31, 46, 0, 0, 114, 102},
         {46, -10, 114, 0, 83, 78},
         {46, -15, 197, 0, 82, 78},
         {0, 0, 0, 102, 55, 77},
         {60, 2, 55, 102, 55, 62},
         {0, 0, 114, 78, 83, 75},
         {76, 95, 55, 167, 31, 25},
         {71, 95, 86, 167, 31, 25},
         {29, 56, 117, 156, 39, 37},
         {116, 61, 154, 156, 39, 37},
         {12, 69, 197, 78, 46, 28},
         {128, 70, 243, 78, 46, 28},
         {0, 0, 197, 103, 30, 35},
         {0, 0, 227, 103, 30, 35},
         {51, 60, 197, 141, 39, 52},
         {91, 65, 236, 141, 39, 52}};
      menuRectsA = new int[][]{
         {42, 57, 0, 0, 103, 140, 42},
         {93, 55, 107, 0, 95, 126, 6},
         {88, 35, 205, 0, 73, 104, 38},
         {53, 21, 286, 0, 59, 92, 53}};
      menuRectsB = new int[][]{
         {50, 25, 0, 47, 82, 90, 50},
         {23, 36, 82, 35, 86, 102, 75},
         {-6, 59, 168, 9, 101, 128, 81},
         {23, 66, 271, 0, 117, 137, 23}};
      // The four select entries, 57 px wide, the last one 14 px tall. drawSelect places the arrow
      // from these rows even when it draws the labels from selectRectsAlt, and column 5 centres
      // the arrow vertically.
      selectRects = new int[][]{
         {menuLeft, menuTop + 10, 0, 0, 57, 13},
         {menuLeft, menuTop + 16 + 13, 0, 13, 57, 13},
         {menuLeft, menuTop + 22 + 13 + 14, 0, 26, 57, 13},
         {menuLeft, menuTop + 33 + 13 + 28 - 5, 0, 39, 57, 14}};
      selectRectsAlt = new int[][]{
         {menuLeft, menuTop + 10, 0, 54, 55, 13},
         {menuLeft, menuTop + 16 + 13, 0, 13, 57, 13},
         {menuLeft, menuTop + 22 + 13 + 14, 0, 26, 57, 13},
         {menuLeft, menuTop + 33 + 13 + 28 - 5, 0, 39, 57, 14}};
      this.frameDelay = 140L;
      this.scrollOffset = 1;
      this.slowDelay = 50L;
      this.moveDirection = 3;
      this.attacking = false;
      this.stateEntered = false;
      this.bgOffsetB = 0;
      this.bgOffsetA = 0;
      this.fxTimer = 0;
      this.lastScore = 0;
      this.score = 0;
      this.pathA = new int[][]{{0, 30}, {10, 40}, {20, 50}, {30, 60}, {40, 70}, {50, 80}, {60, 90}, {70, 100}, {80, 110}, {90, 120}};
      this.pathB = new int[][]{{156, 0}, {140, 10}, {130, 20}, {120, 30}, {110, 40}, {100, 50}, {90, 60}, {80, 70}, {70, 80}, {60, 90}};
      this.pathC = new int[][]{{0, 50}, {10, 60}, {20, 70}, {30, 80}, {40, 90}, {50, 100}, {60, 110}, {70, 120}};
      this.pathD = new int[][]{{130, 0}, {120, 10}, {110, 20}, {100, 30}, {90, 40}, {80, 50}, {70, 60}};
      // Starts true so the first play frame also clears the key flags.
      this.needsReset = true;
      this.midlet = midlet;
      this.canvas = canvas;
      // Created before the font is read, since the font comes from this buffer's Graphics.
      backBuffer = Image.createImage(screenWidth, screenHeight);
      font = backBuffer.getGraphics().getFont();
      // Sprites reach the engine through this static field; a second engine would replace this one
      // for every sprite.
      Sprite.engine = this;
      this.state = 0;
      // The thread will run run() but does not start until start() is called.
      this.gameThread = new Thread(this);
      Display.getDisplay(midlet).setCurrent(canvas);
   }

   public final void start() {
      running = true;
      this.gameThread.start();
   }

   /**
    * Loads the images the current world draws, chosen by worldIndex. World 3 and above gets the
    * boss set and no background; worlds 1 and 2 get the same set, each with its own background;
    * world 0 adds the bird, fireball and cloud images. A failed load is swallowed, so a missing
    * image stays null until drawGame uses it.
    */
   private void loadStageImages() {
      try {
         // rng is replaced on every entry to play, and that happens again after each pause.
         this.rng = new Random();
         if(items == null) {
            items = new Vector();
         }

         if(worldIndex >= 3) {
            blowImage = Image.createImage("/res/blow.png");
            huoqiuImage = Image.createImage("/res/huoqiu.png");
            powerImage = Image.createImage("/res/power.png");
            shadowImage = Image.createImage("/res/shadow.png");
            decomposeImage = Image.createImage("/res/decompose.png");
            bossBgImage = Image.createImage("/res/bossbg.png");
            phdzImage = Image.createImage("/res/phdz.png");
            bossPowerImage = Image.createImage("/res/bosspower.png");
            bossActionL = Image.createImage("/res/bossactionl.png");
            bossActionR = Image.createImage("/res/bossactionr.png");
         } else if(worldIndex == 2) {
            background = Image.createImage("/res/bg" + worldIndex + ".png");
            hmedImage = Image.createImage("/res/hmed.png");
            klImage = Image.createImage("/res/kl.png");
            srImage = Image.createImage("/res/sr.png");
            powerImage = Image.createImage("/res/power.png");
            shadowImage = Image.createImage("/res/shadow.png");
            sxImage = Image.createImage("/res/sx.png");
         } else if(worldIndex == 1) {
            background = Image.createImage("/res/bg" + worldIndex + ".png");
            hmedImage = Image.createImage("/res/hmed.png");
            klImage = Image.createImage("/res/kl.png");
            srImage = Image.createImage("/res/sr.png");
            powerImage = Image.createImage("/res/power.png");
            shadowImage = Image.createImage("/res/shadow.png");
            sxImage = Image.createImage("/res/sx.png");
         } else if(worldIndex == 0) {
            background = Image.createImage("/res/bg" + worldIndex + ".png");
            blowImage = Image.createImage("/res/blow.png");
            hmedImage = Image.createImage("/res/hmed.png");
            huoqiuImage = Image.createImage("/res/huoqiu.png");
            klImage = Image.createImage("/res/kl.png");
            lxImage = Image.createImage("/res/lx.png");
            powerImage = Image.createImage("/res/power.png");
            shadowImage = Image.createImage("/res/shadow.png");
            srImage = Image.createImage("/res/sr.png");
            bgklImage = Image.createImage("/res/bgkl.png");
         }
      } catch (Exception e) {
      }

   }

   /**
    * Frees images before leaving play or a menu, and the branch depends on state at the moment of
    * the call. pause() calls it while state still names the old screen; the in-play pause keys set
    * state to 2 first, so then only the common stage images below are freed.
    */
   private void releaseImages() {
      if(this.state == 7) {
         decomposeImage = null;
         boneImage = null;
         arrowImage = null;
         this.scrollOffset = 1;
         creditsBoxImage = null;
      } else if(this.state == 13) {
         imagesLoaded = false;
         this.menuState = -1;
         coverImage = null;
         twoHeroRowImage = null;
         twoHeroMidImage = null;
         arrowAImage = null;
      }

      background = null;
      blowImage = null;
      hmedImage = null;
      bossPowerImage = null;
      decomposeImage = null;
      huoqiuImage = null;
      bossBgImage = null;
      klImage = null;
      lxImage = null;
      srImage = null;
      bgklImage = null;
      powerImage = null;
      shadowImage = null;
      sxImage = null;
      System.gc();
   }

   /**
    * Shows three splash images for 3 s each by swapping splashImage and repainting. It only clears
    * the back buffer to black and never draws splashImage into it itself.
    */
   private void showSplash() {
      try {
         Graphics graphics = backBuffer.getGraphics();
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         splashImage = Image.createImage("/res/sp1.png");
         this.canvas.repaint();
         Thread.sleep(3000L);
         splashImage = Image.createImage("/res/sp2.png");
         this.canvas.repaint();
         Thread.sleep(3000L);
         splashImage = Image.createImage("/res/yy.png");
         this.canvas.repaint();
         Thread.sleep(3000L);
         splashImage = null;
         System.gc();
         this.canvas.repaint();
         this.canvas.serviceRepaints();
         // The intro (state 12) runs next, unless a key has moved the engine on to state 8.
         if(this.state == 0) {
            this.state = 12;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Plays the intro: a two-second loading bar, then 60 frames at 100 ms in which a 79 × 79 window
    * onto the pre-drawn scene rises, then six 500 ms steps that widen the window to the whole
    * screen while the boss frames and arc frames 1 to 6 play. Afterwards it frees its images and
    * moves to the select screen, state 5.
    */
   private void playIntro() {
      try {
         Graphics graphics = backBuffer.getGraphics();
         // Loading bar widths 0, 30, 60 and 90 px, 500 ms apart.
         for(int step = 0; step < 4; ++step) {
            graphics.setColor(0, 255, 0);
            graphics.fillRect(38, 104, 30 * step, 2);
            graphics.setColor(255, 255, 255);
            graphics.drawString("\u8f7d\u5165. . .", 60, 84, 0);
            this.canvas.repaint();
            Thread.sleep(500L);
         }

         int clipY = 70;
         int clipX = 50;
         int clipW = 79;
         int clipH = 79;
         int bossStep = -1;
         // Each image is loaded only when null, so copies already held are reused.
         if(phdzImage == null) {
            phdzImage = Image.createImage("/res/phdz.png");
         }

         if(decomposeImage == null) {
            decomposeImage = Image.createImage("/res/decompose.png");
         }

         if(background == null) {
            background = Image.createImage("/res/bg0.png");
         }

         if(backImage == null) {
            backImage = Image.createImage("/res/back.png");
         }

         if(arcFrames == null) {
            arcFrames = new Image[7];

            for(int index = 0; index < 7; ++index) {
               arcFrames[index] = Image.createImage("/res/arc" + (index + 1) + ".png");
            }
         }

         // pre-render the static scene once, then reveal it through a growing clip
         sceneBuffer = Image.createImage(screenWidth, screenHeight);
         Graphics sceneGraphics = sceneBuffer.getGraphics();
         GameCanvas.drawAnchoredImage(sceneGraphics, 0, 0, background, 0, 0, screenWidth, 118, 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, this.battleRects[0][0], this.battleRects[0][1], decomposeImage, this.battleRects[0][2], this.battleRects[0][3], this.battleRects[0][4], this.battleRects[0][5], 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, this.battleRects[4][0], this.battleRects[4][1], decomposeImage, this.battleRects[4][2], this.battleRects[4][3], this.battleRects[4][4], this.battleRects[4][5], 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, this.battleRects[8][0], this.battleRects[8][1], decomposeImage, this.battleRects[8][2], this.battleRects[8][3], this.battleRects[8][4], this.battleRects[8][5], 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, this.battleRects[9][0], this.battleRects[9][1], decomposeImage, this.battleRects[9][2], this.battleRects[9][3], this.battleRects[9][4], this.battleRects[9][5], 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, this.battleRects[1][0], this.battleRects[1][1], decomposeImage, this.battleRects[1][2], this.battleRects[1][3], this.battleRects[1][4], this.battleRects[1][5], 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, this.battleRects[10][0], this.battleRects[10][1], decomposeImage, this.battleRects[10][2], this.battleRects[10][3], this.battleRects[10][4], this.battleRects[10][5], 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, this.battleRects[11][0], this.battleRects[11][1], decomposeImage, this.battleRects[11][2], this.battleRects[11][3], this.battleRects[11][4], this.battleRects[11][5], 0);
         GameCanvas.drawAnchoredImage(sceneGraphics, 0, 91, backImage, 0, 0, screenWidth, 118, 0);

         // clipY drops by one each frame, so the window moves up from y 69 on the first frame to y
         // 10 on the sixtieth.
         for(int frame = 0; frame < 60; ++frame) {
            --clipY;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setClip(clipX, clipY, clipW, clipH);
            graphics.drawImage(sceneBuffer, 0, 0, 0);
            graphics.drawImage(arcFrames[0], clipX, clipY, 0);
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            Thread.sleep(100L);
            // The widening steps run inside the last of the 60 frames, with the window still at
            // (50, 10).
            if(frame == 59) {
               for(int fade = 0; fade < 6; ++fade) {
                  // bossStep starts at -1, so the six steps show boss frames 0 to 5 in order.
                  if(++bossStep > 6) {
                     bossStep = 1;
                  }

                  // Worked growth: from (50, 10, 79 × 79) the window becomes (39, 0, 100 × 100),
                  // then x 28, 17 and 6 with sides 121, 142 and 163; in the last two steps it is
                  // clamped to x 0 and width 176, with height 184 and then 205.
                  clipY -= 11;
                  clipX -= 11;
                  clipW += 21;
                  clipH += 21;
                  if(clipH > 205) {
                     clipH = 205;
                  }

                  if(clipW > screenWidth) {
                     clipW = screenWidth;
                  }

                  if(clipX < 0) {
                     clipX = 0;
                  }

                  if(clipY < 0) {
                     clipY = 0;
                  }

                  // translucent white overlay, its alpha depends on the fade step
                  int[] overlay = new int[screenWidth * screenHeight];

                  // On the first step, fade 0, no branch matches, so the array stays zero, which
                  // drawRGB with alpha processing leaves fully transparent.
                  for(int pixel = 0; pixel < overlay.length; ++pixel) {
                     if(fade == 6) {
                        overlay[pixel] = 0xAAFFFFFF;
                     } else if(fade == 5) {
                        overlay[pixel] = 0x99FFFFFF;
                     } else if(fade == 4) {
                        overlay[pixel] = 0x77FFFFFF;
                     } else if(fade == 3) {
                        overlay[pixel] = 0x55FFFFFF;
                     } else if(fade == 2) {
                        overlay[pixel] = 0x33FFFFFF;
                     } else if(fade == 1) {
                        overlay[pixel] = 0x11FFFFFF;
                     }
                  }

                  graphics.setClip(clipX, clipY, clipW, clipH);
                  graphics.drawImage(sceneBuffer, 0, 0, 0);
                  // Boss frame 0 pairs with battleRects row 2 and frames 1 to 5 with row 1, the
                  // same pairing drawGame uses in the boss scene.
                  if(bossStep == 0) {
                     GameCanvas.drawAnchoredImage(graphics, this.battleRects[2][0], this.battleRects[2][1], decomposeImage, this.battleRects[2][2], this.battleRects[2][3], this.battleRects[2][4], this.battleRects[2][5], 0);
                     GameCanvas.drawAnchoredImage(graphics, this.bossRects[bossStep][0], this.bossRects[bossStep][1], phdzImage, this.bossRects[bossStep][2], this.bossRects[bossStep][3], this.bossRects[bossStep][4], this.bossRects[bossStep][5], 0);
                  } else if(bossStep < 6) {
                     GameCanvas.drawAnchoredImage(graphics, this.battleRects[1][0], this.battleRects[1][1], decomposeImage, this.battleRects[1][2], this.battleRects[1][3], this.battleRects[1][4], this.battleRects[1][5], 0);
                     GameCanvas.drawAnchoredImage(graphics, this.bossRects[bossStep][0], this.bossRects[bossStep][1], phdzImage, this.bossRects[bossStep][2], this.bossRects[bossStep][3], this.bossRects[bossStep][4], this.bossRects[bossStep][5], 0);
                  }

                  graphics.drawRGB(overlay, 0, screenWidth, clipX, 0, clipW, clipH, true);
                  if(fade < 6) {
                     graphics.drawImage(arcFrames[fade + 1], clipX, clipY, 0);
                  }

                  this.canvas.repaint();
                  Thread.sleep(500L);
               }
            }

            this.canvas.repaint();
         }

         phdzImage = null;
         background = null;
         arcFrames = null;
         sceneBuffer = null;
         System.gc();
         this.state = 5;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws the character-choice screen, one action per call. It loads the menu images, shows a
    * loading bar on the first call, draws the opening pose when menuState is -1, or plays a whole
    * four-step swap animation for menuState 1 to 4 in a single call and then returns menuState to
    * 0.
    */
   private void runMenu() {
      Graphics graphics = backBuffer.getGraphics();

      try {
         // Select-screen images that are still loaded are freed before the menu images are loaded.
         if(fontImage != null) {
            background = null;
            fontImage = null;
            dragonImage = null;
            arrowImage = null;
            System.gc();
         }

         if(coverImage == null) {
            coverImage = Image.createImage("/res/cover.png");
         }

         if(twoHeroRowImage == null) {
            twoHeroRowImage = Image.createImage("/res/twoherow.png");
         }

         if(twoHeroMidImage == null) {
            twoHeroMidImage = Image.createImage("/res/twoherom.png");
         }

         if(arrowAImage == null) {
            arrowAImage = Image.createImage("/res/arrowa.png");
         }

         // The bar is four 300 ms steps, 1.2 s in all, shown after the images above have loaded.
         if(!imagesLoaded) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);

            for(int step = 0; step < 4; ++step) {
               graphics.setColor(0, 255, 0);
               graphics.fillRect(38, 104, 30 * step, 2);
               graphics.setColor(255, 255, 255);
               graphics.drawString("\u8f7d\u5165. . .", 60, 84, 0);
               this.canvas.repaint();
               Thread.sleep(300L);
            }
            imagesLoaded = true;
         }

         if(this.menuState == -1) {
            graphics.drawImage(coverImage, 0, 0, 0);
            GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[0][0], this.menuRectsB[0][1], twoHeroRowImage, this.menuRectsB[0][2], this.menuRectsB[0][3], this.menuRectsB[0][4], this.menuRectsB[0][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[0][0], this.menuRectsA[0][1], twoHeroMidImage, this.menuRectsA[0][2], this.menuRectsA[0][3], this.menuRectsA[0][4], this.menuRectsA[0][5], 0);
            GameCanvas.drawAnchoredImage(graphics, 152, 184, arrowAImage, 24, 0, 24, 24, 0);
            GameCanvas.drawAnchoredImage(graphics, 0, 184, arrowAImage, 0, 0, 24, 24, 0);
            this.canvas.repaint();
            Thread.sleep(animDelay);
            // manInFront records which hero is in front: true makes a fire confirm pick
            // character 0, the man, false picks character 1, the woman. menuState 0 keeps the
            // screen as drawn until a key starts an animation.
            this.manInFront = true;
            this.menuState = 0;
         }

         int step;
         // menuState 1 (left with the man in front) and 3 (right with the man in front) step
         // forward through rows 0 to 3, with column 6 or column 0 as x. At step 3 the pair is
         // drawn a second time in the other order, leaving twoHeroRowImage on top; both set
         // manInFront to false.
         if(this.menuState == 1) {
            for(step = 0; step < 4; ++step) {
               graphics.drawImage(coverImage, 0, 0, 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[step][6], this.menuRectsB[step][1], twoHeroRowImage, this.menuRectsB[step][2], this.menuRectsB[step][3], this.menuRectsB[step][4], this.menuRectsB[step][5], 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[step][6], this.menuRectsA[step][1], twoHeroMidImage, this.menuRectsA[step][2], this.menuRectsA[step][3], this.menuRectsA[step][4], this.menuRectsA[step][5], 0);
               if(step == 3) {
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[3][6], this.menuRectsA[3][1], twoHeroMidImage, this.menuRectsA[3][2], this.menuRectsA[3][3], this.menuRectsA[3][4], this.menuRectsA[3][5], 0);
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[3][6], this.menuRectsB[3][1], twoHeroRowImage, this.menuRectsB[3][2], this.menuRectsB[3][3], this.menuRectsB[3][4], this.menuRectsB[3][5], 0);
               }
               // Animations 1 and 2 end on the arrow frames at source x 72 and 48; the opening
               // screen and animations 3 and 4 use 24 and 0.
               GameCanvas.drawAnchoredImage(graphics, 152, 184, arrowAImage, 72, 0, 24, 24, 0);
               GameCanvas.drawAnchoredImage(graphics, 0, 184, arrowAImage, 48, 0, 24, 24, 0);
               this.canvas.repaint();
               Thread.sleep(animDelay);
            }

            // coverImage is dropped after every animation and reloaded at the top of the next
            // call.
            coverImage = null;
            System.gc();
            this.manInFront = false;
            this.menuState = 0;
         } else if(this.menuState == 3) {
            for(step = 0; step < 4; ++step) {
               graphics.drawImage(coverImage, 0, 0, 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[step][0], this.menuRectsB[step][1], twoHeroRowImage, this.menuRectsB[step][2], this.menuRectsB[step][3], this.menuRectsB[step][4], this.menuRectsB[step][5], 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[step][0], this.menuRectsA[step][1], twoHeroMidImage, this.menuRectsA[step][2], this.menuRectsA[step][3], this.menuRectsA[step][4], this.menuRectsA[step][5], 0);
               if(step == 3) {
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[3][0], this.menuRectsA[3][1], twoHeroMidImage, this.menuRectsA[3][2], this.menuRectsA[3][3], this.menuRectsA[3][4], this.menuRectsA[3][5], 0);
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[3][0], this.menuRectsB[3][1], twoHeroRowImage, this.menuRectsB[3][2], this.menuRectsB[3][3], this.menuRectsB[3][4], this.menuRectsB[3][5], 0);
               }
               GameCanvas.drawAnchoredImage(graphics, 152, 184, arrowAImage, 24, 0, 24, 24, 0);
               GameCanvas.drawAnchoredImage(graphics, 0, 184, arrowAImage, 0, 0, 24, 24, 0);
               this.canvas.repaint();
               Thread.sleep(animDelay);
            }

            coverImage = null;
            System.gc();
            this.manInFront = false;
            this.menuState = 0;
         } else if(this.menuState == 2) {
            // menuState 2 and 4 (the woman in front) step back from row 3 to row 0 with column 0
            // or column 6 as x, ending like the opening screen with twoHeroMidImage on top; both
            // set manInFront back to true.
            for(step = 0; step < 4; ++step) {
               graphics.drawImage(coverImage, 0, 0, 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[3 - step][0], this.menuRectsA[3 - step][1], twoHeroMidImage, this.menuRectsA[3 - step][2], this.menuRectsA[3 - step][3], this.menuRectsA[3 - step][4], this.menuRectsA[3 - step][5], 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[3 - step][0], this.menuRectsB[3 - step][1], twoHeroRowImage, this.menuRectsB[3 - step][2], this.menuRectsB[3 - step][3], this.menuRectsB[3 - step][4], this.menuRectsB[3 - step][5], 0);
               if(step == 3) {
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[0][0], this.menuRectsB[0][1], twoHeroRowImage, this.menuRectsB[0][2], this.menuRectsB[0][3], this.menuRectsB[0][4], this.menuRectsB[0][5], 0);
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[0][0], this.menuRectsA[0][1], twoHeroMidImage, this.menuRectsA[0][2], this.menuRectsA[0][3], this.menuRectsA[0][4], this.menuRectsA[0][5], 0);
               }
               GameCanvas.drawAnchoredImage(graphics, 152, 184, arrowAImage, 72, 0, 24, 24, 0);
               GameCanvas.drawAnchoredImage(graphics, 0, 184, arrowAImage, 48, 0, 24, 24, 0);
               this.canvas.repaint();
               Thread.sleep(animDelay);
            }

            coverImage = null;
            System.gc();
            this.manInFront = true;
            this.menuState = 0;
         } else if(this.menuState == 4) {
            for(step = 0; step < 4; ++step) {
               graphics.drawImage(coverImage, 0, 0, 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[3 - step][6], this.menuRectsA[3 - step][1], twoHeroMidImage, this.menuRectsA[3 - step][2], this.menuRectsA[3 - step][3], this.menuRectsA[3 - step][4], this.menuRectsA[3 - step][5], 0);
               GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[3 - step][6], this.menuRectsB[3 - step][1], twoHeroRowImage, this.menuRectsB[3 - step][2], this.menuRectsB[3 - step][3], this.menuRectsB[3 - step][4], this.menuRectsB[3 - step][5], 0);
               if(step == 3) {
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsB[0][6], this.menuRectsB[0][1], twoHeroRowImage, this.menuRectsB[0][2], this.menuRectsB[0][3], this.menuRectsB[0][4], this.menuRectsB[0][5], 0);
                  GameCanvas.drawAnchoredImage(graphics, this.menuRectsA[0][6], this.menuRectsA[0][1], twoHeroMidImage, this.menuRectsA[0][2], this.menuRectsA[0][3], this.menuRectsA[0][4], this.menuRectsA[0][5], 0);
               }
               GameCanvas.drawAnchoredImage(graphics, 152, 184, arrowAImage, 24, 0, 24, 24, 0);
               GameCanvas.drawAnchoredImage(graphics, 0, 184, arrowAImage, 0, 0, 24, 24, 0);
               this.canvas.repaint();
               Thread.sleep(animDelay);
            }

            coverImage = null;
            System.gc();
            this.manInFront = true;
            this.menuState = 0;
         }

         // arrowAImage is dropped after every call, so the check near the top reloads it on the
         // next pass.
         arrowAImage = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Clears the screen to black and draws the backdrop the text screens share: seven
    * decomposeImage pieces, a dark 170 × 111 panel from y 92, and a frame of bone tiles. Callers
    * then draw their text over the panel.
    */
   private void drawPanel(Graphics graphics) {
      try {
         if(decomposeImage == null) {
            decomposeImage = Image.createImage("/res/decompose.png");
         }

         if(boneImage == null) {
            boneImage = Image.createImage("/res/bone.png");
         }

         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[0][0], this.battleRects[0][1], decomposeImage, this.battleRects[0][2], this.battleRects[0][3], this.battleRects[0][4], this.battleRects[0][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[4][0], this.battleRects[4][1], decomposeImage, this.battleRects[4][2], this.battleRects[4][3], this.battleRects[4][4], this.battleRects[4][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[8][0], this.battleRects[8][1], decomposeImage, this.battleRects[8][2], this.battleRects[8][3], this.battleRects[8][4], this.battleRects[8][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[9][0], this.battleRects[9][1], decomposeImage, this.battleRects[9][2], this.battleRects[9][3], this.battleRects[9][4], this.battleRects[9][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[1][0], this.battleRects[1][1], decomposeImage, this.battleRects[1][2], this.battleRects[1][3], this.battleRects[1][4], this.battleRects[1][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[10][0], this.battleRects[10][1], decomposeImage, this.battleRects[10][2], this.battleRects[10][3], this.battleRects[10][4], this.battleRects[10][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[11][0], this.battleRects[11][1], decomposeImage, this.battleRects[11][2], this.battleRects[11][3], this.battleRects[11][4], this.battleRects[11][5], 0);
         graphics.setColor(36, 36, 36);
         graphics.fillRect(3, 92, 170, 111);

         // bone frame: top, bottom, left, right
         for(int index = 0; index < 7; ++index) {
            GameCanvas.drawAnchoredImage(graphics, index * 32, 88, boneImage, 0, 0, 32, 6, 0);
         }

         // Seven 32 px tiles span 224 px, wider than the screen, so the top and bottom rows reach
         // the right edge; the side columns at x 0 and 170 run 140 px down from y 88.
         for(int index = 0; index < 7; ++index) {
            GameCanvas.drawAnchoredImage(graphics, index * 32, 202, boneImage, 0, 0, 32, 6, 0);
         }

         for(int index = 0; index < 7; ++index) {
            GameCanvas.drawAnchoredImage(graphics, 0, 88 + index * 20, boneImage, 1, 6, 6, 20, 0);
         }

         for(int index = 0; index < 7; ++index) {
            GameCanvas.drawAnchoredImage(graphics, 170, 88 + index * 20, boneImage, 1, 6, 6, 20, 0);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }

   }



   /**
    * Scrolls a text box up the panel, one pixel per call, then switches to targetState. While
    * scrollOffset is at most the box height only the top scrollOffset rows show; until
    * dialogMaxHeight the whole box rises; after that a 109 px window fixed at y 93 slides down the
    * box until the box is used up.
    */
   private void showDialog(byte targetState, String text) {
      try {
         Graphics graphics = backBuffer.getGraphics();
         if(textBoxImage == null) {
            this.drawPanel(graphics);
            // Seven characters per line plus one line, below a 50 px top margin: 70 characters
            // give 11 lines.
            int lineCount = text.length() / 7 + 1;
            int lineHeight = graphics.getFont().getHeight();
            textBoxImage = Image.createImage(dialogWidth - 20, lineCount * lineHeight + 50);
            Graphics boxGraphics = textBoxImage.getGraphics();
            boxGraphics.setColor(36, 36, 36);
            boxGraphics.fillRect(0, 0, textBoxImage.getWidth(), textBoxImage.getHeight());
            boxGraphics.setColor(255, 255, 255);

            // seven characters per line
            for(int line = 0; line < lineCount; ++line) {
               int start = line * 7;
               int end = start + 7;
               // lineCount is length/7 + 1, so the last start is never past the end; a length that
               // is a multiple of 7, such as 14, ends with an empty line drawn from substring(14).
               if(start > text.length()) {
                  break;
               }

               if(end > text.length()) {
                  boxGraphics.drawString(text.substring(start), 5, line * lineHeight + 50, 0);
               } else {
                  boxGraphics.drawString(text.substring(start, end), 5, line * lineHeight + 50, 0);
               }
            }
         }

         // scroll the text box upwards, one pixel per frame
         if(this.scrollOffset <= dialogMaxHeight && this.scrollOffset > textBoxImage.getHeight()) {
            // Worked case: with a 12 px font and 70 characters the box is 11 × 12 + 50 = 182 px.
            // Offsets 1 to 109 reveal its top rows rising to y 93, offsets 110 to 290 slide the
            // window down the box, and the call at 291 switches state; at state 8's 50 ms sleep
            // that is about 15 s.
            GameCanvas.drawAnchoredImage(graphics, (screenWidth - textBoxImage.getWidth()) / 2, screenHeight - this.scrollOffset - 6, textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), 0);
         } else if(this.scrollOffset <= dialogMaxHeight) {
            GameCanvas.drawAnchoredImage(graphics, (screenWidth - textBoxImage.getWidth()) / 2, screenHeight - this.scrollOffset - 6, textBoxImage, 0, 0, textBoxImage.getWidth(), this.scrollOffset, 0);
         } else if(this.scrollOffset - dialogMaxHeight < textBoxImage.getHeight()) {
            int visibleHeight = textBoxImage.getHeight() - (this.scrollOffset - dialogMaxHeight);
            if(visibleHeight >= dialogMaxHeight) {
               visibleHeight = dialogMaxHeight;
            }

            GameCanvas.drawAnchoredImage(graphics, (screenWidth - textBoxImage.getWidth()) / 2, screenHeight - dialogMaxHeight - 6, textBoxImage, 0, this.scrollOffset - dialogMaxHeight, textBoxImage.getWidth(), visibleHeight, 0);
         } else {
            // nextState 14 marks that no game is waiting, so the select screen that follows offers
            // a new game.
            this.nextState = 14;
            this.scrollOffset = 1;
            textBoxImage = null;
            this.state = targetState;
            System.gc();
         }
         ++this.scrollOffset;
         graphics.setColor(255, 255, 0);
         this.canvas.repaint();
         this.canvas.serviceRepaints();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same rising text box as showDialog, for an array of paragraphs, each starting on a new line
    * and with no blank top margin. Once it has scrolled out it frees the panel images and starts
    * play, state 1.
    */
   private void showDialogLines(String[] paragraphs) {
      try {
         Graphics graphics = backBuffer.getGraphics();
         if(creditsBoxImage == null) {
            this.drawPanel(graphics);
            int lineHeight = font.getHeight();
            int totalLines = 0;
            int[] paragraphLines = new int[paragraphs.length];

            for(int index = 0; index < paragraphs.length; ++index) {
               // Each paragraph takes length/7 + 1 lines; paragraphs of 20 and 7 characters take 3
               // and 2 lines, 5 in all.
               paragraphLines[index] = paragraphs[index].length() / 7 + 1;
               totalLines += paragraphLines[index];
            }

            creditsBoxImage = Image.createImage(dialogWidth - 20, totalLines * lineHeight);
            Graphics boxGraphics = creditsBoxImage.getGraphics();
            boxGraphics.setColor(36, 36, 36);
            boxGraphics.fillRect(0, 0, creditsBoxImage.getWidth(), creditsBoxImage.getHeight());
            boxGraphics.setColor(255, 255, 255);

            int firstLine = 0;
            for(int paragraph = 0; paragraph < paragraphs.length; ++paragraph) {
               for(int line = 0; line < paragraphLines[paragraph]; ++line) {
                  int start = line * 7;
                  int end = start + 7;
                  if(start > paragraphs[paragraph].length()) {
                     break;
                  }

                  if(end > paragraphs[paragraph].length()) {
                     boxGraphics.drawString(paragraphs[paragraph].substring(start), 5, (firstLine + line) * lineHeight, 0);
                  } else {
                     boxGraphics.drawString(paragraphs[paragraph].substring(start, end), 5, (firstLine + line) * lineHeight, 0);
                  }
               }
               // firstLine carries the running line count, so each paragraph is drawn below the
               // one before it.
               firstLine += paragraphLines[paragraph];
            }
         }

         if(this.scrollOffset <= dialogMaxHeight && this.scrollOffset <= creditsBoxImage.getHeight()) {
            GameCanvas.drawAnchoredImage(graphics, (screenWidth - creditsBoxImage.getWidth()) / 2, screenHeight - this.scrollOffset - 6, creditsBoxImage, 0, 0, creditsBoxImage.getWidth(), this.scrollOffset, 0);
         } else if(this.scrollOffset <= dialogMaxHeight && this.scrollOffset > creditsBoxImage.getHeight()) {
            GameCanvas.drawAnchoredImage(graphics, (screenWidth - creditsBoxImage.getWidth()) / 2, screenHeight - this.scrollOffset - 6, creditsBoxImage, 0, 0, creditsBoxImage.getWidth(), creditsBoxImage.getHeight(), 0);
         } else if(this.scrollOffset > dialogMaxHeight && this.scrollOffset - dialogMaxHeight < creditsBoxImage.getHeight()) {
            int visibleHeight = creditsBoxImage.getHeight() - (this.scrollOffset - dialogMaxHeight);
            if(visibleHeight >= dialogMaxHeight) {
               visibleHeight = dialogMaxHeight;
            }

            GameCanvas.drawAnchoredImage(graphics, (screenWidth - creditsBoxImage.getWidth()) / 2, screenHeight - dialogMaxHeight - 6, creditsBoxImage, 0, this.scrollOffset - dialogMaxHeight, creditsBoxImage.getWidth(), visibleHeight, 0);
         } else {
            // Frees the images drawn by drawPanel; a later screen that calls drawPanel loads them
            // again.
            decomposeImage = null;
            boneImage = null;
            this.scrollOffset = 1;
            creditsBoxImage = null;
            this.state = 1;
            System.gc();
         }

         ++this.scrollOffset;
         graphics.setColor(255, 255, 0);
         this.canvas.repaint();
         this.canvas.serviceRepaints();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws the select screen on each pass: cover, one dragon pose, the four entries and an arrow
    * on either side of the selected one, then steps the dragon animation. Its images stay loaded
    * between passes; confirmSelection and runMenu free them.
    */
   private void drawSelect() {
      try {
         Graphics graphics = backBuffer.getGraphics();
         if(background == null) {
            background = Image.createImage("/res/cover.png");
         }

         if(fontImage == null) {
            fontImage = Image.createImage("/res/font.png");
         }

         if(dragonImage == null) {
            dragonImage = Image.createImage("/res/dragon.png");
         }

         graphics.drawImage(background, 0, 0, 0);
         GameCanvas.drawAnchoredImage(graphics, this.dragonPositions[this.dragonIndex][0], this.dragonPositions[this.dragonIndex][1], dragonImage, this.dragonPositions[this.dragonIndex][2], this.dragonPositions[this.dragonIndex][3], this.dragonPositions[this.dragonIndex][4], this.dragonPositions[this.dragonIndex][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.dragonFrames[this.dragonIndex][0], this.dragonFrames[this.dragonIndex][1], dragonImage, this.dragonFrames[this.dragonIndex][2], this.dragonFrames[this.dragonIndex][3], this.dragonFrames[this.dragonIndex][4], this.dragonFrames[this.dragonIndex][5], 0);
         if(this.nextState != 1 && this.nextState != 7 && this.nextState != 8) {
            for(int row = 0; row < 4; ++row) {
               GameCanvas.drawAnchoredImage(graphics, this.selectRects[row][0], this.selectRects[row][1], fontImage, this.selectRects[row][2], this.selectRects[row][3], this.selectRects[row][4], this.selectRects[row][5], 0);
            }
         } else {
            // a game is in progress: show the alternative first entry
            for(int row = 0; row < 4; ++row) {
               GameCanvas.drawAnchoredImage(graphics, this.selectRectsAlt[row][0], this.selectRectsAlt[row][1], fontImage, this.selectRectsAlt[row][2], this.selectRectsAlt[row][3], this.selectRectsAlt[row][4], this.selectRectsAlt[row][5], 0);
            }
         }

         if(arrowImage == null) {
            arrowImage = Image.createImage("/res/arrow.png");
         }

         // The arrow image is split into halves: the left half sits 2 px left of the row and the
         // right half 2 px right of its 57 px width, both centred on the row height. With a 20 ×
         // 17 arrow and row 1 at (60, 119), the left half goes to (48, 117) and the right half to
         // x 119.
         GameCanvas.drawAnchoredImage(graphics, this.selectRects[menuSelection][0] - arrowImage.getWidth() / 2 - 2, this.selectRects[menuSelection][1] - (arrowImage.getHeight() - this.selectRects[menuSelection][5]) / 2, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0);
         GameCanvas.drawAnchoredImage(graphics, this.selectRects[menuSelection][0] + this.selectRects[menuSelection][4] + 2, this.selectRects[menuSelection][1] - (arrowImage.getHeight() - this.selectRects[menuSelection][5]) / 2, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0);
         // dragonTimer is not reset when the dragon steps, so the threshold 5*dragonIndex is
         // cumulative. Frames 1 to 7 each show for 5 calls. Frame 0 shows for 6 calls after a wrap
         // (timer restarts at -4) and 11 on the first pass (timer starts at -9).
         if(this.dragonTimer++ > 5 * this.dragonIndex) {
            ++this.dragonIndex;
         }

         if(this.dragonIndex >= 8) {
            this.dragonIndex = 0;
            this.dragonTimer = -4;
         }

         this.canvas.repaint();
         this.canvas.serviceRepaints();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Acts on menuSelection: entry 0 resumes the state held in nextState or opens the character
    * menu, 1 opens help (10), 2 credits (9), and 3 exit (6, which ends run). Entry 0 also frees
    * the select-screen images.
    */
   private void confirmSelection() {
      switch(menuSelection) {
      case 0:
         background = null;
         fontImage = null;
         arrowImage = null;
         System.gc();
         if(this.nextState == 1) {
            this.state = 1;
            // nextState 5 clears the waiting mark; the next in-play pause sets it to 1 again.
            this.nextState = 5;
         } else if(this.nextState == 8) {
            this.state = 8;
            this.nextState = 8;
         } else if(this.nextState == 7) {
            this.state = 7;
            this.nextState = 7;
         } else {
            this.state = 13;
         }
         break;
      case 1:
         this.state = 10;
         break;
      case 2:
         this.state = 9;
         break;
      case 3:
         this.state = 6;
         break;
      default:
         break;
      }

      backBuffer.getGraphics().setFont(font);
   }

   /**
    * Draws the panel and centres each line of ContactInfoTable.contactInfo, line i at y 93 + 15 ×
    * i (208 − 85 + 5 − 35 = 93). It redraws the whole screen on every pass and keeps no state.
    */
   private void drawCredits() {
      try {
         Graphics graphics = backBuffer.getGraphics();
         this.drawPanel(graphics);
         String[] lines = ContactInfoTable.contactInfo;
         graphics.setColor(255, 255, 255);

         for(int index = 0; index < lines.length; ++index) {
            graphics.drawString(lines[index], (screenWidth - graphics.getFont().stringWidth(lines[index])) / 2, screenHeight - panelHeight + 5 + index * 15 - 35, 0);
         }

         graphics.setColor(255, 255, 0);
         this.canvas.repaint();
         this.canvas.serviceRepaints();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Shows the fixed help text in a box of seven characters per line. A box no taller than
    * dialogMaxHeight is centred in the 109 px area; a taller one shows a 109 px slice starting at
    * scrollOffset, which the up and down keys in onKey move by one font height.
    */
   private void drawHelp() {
      try {
         Graphics graphics = backBuffer.getGraphics();
         String helpText = "\u79fb\u52a8\u65b9\u5411\u4e0a,\u4e0b,\u5de6,\u53f3\u5bf9\u5e94\u7684\u6570\u5b57\u952e\u4e3a2/4/6/8\uff0c\u653b\u51fb\u654c\u4eba\u786e\u5b9a\u952e\u548c5 \u952e\uff0c1\u952e\u5f3a\u5927\u7684\u7edd\u6280,\u5de6\u8f6f\u952e\u9009\u62e9\u83dc\u5355\u548c\u6682\u505c\uff0c\u53f3\u8f6f\u952e\u9000\u51fa\u83dc\u5355\u3002";
         if(textBoxImage == null) {
            this.drawPanel(graphics);
            int lineCount = helpText.length() / 7 + 1;
            int lineHeight = graphics.getFont().getHeight();
            textBoxImage = Image.createImage(dialogWidth - 20, lineCount * lineHeight);
            Graphics boxGraphics = textBoxImage.getGraphics();
            boxGraphics.setColor(36, 36, 36);
            boxGraphics.fillRect(0, 0, textBoxImage.getWidth(), textBoxImage.getHeight());
            boxGraphics.setColor(255, 255, 255);

            for(int line = 0; line < lineCount; ++line) {
               int start = line * 7;
               int end = start + 7;
               if(start > helpText.length()) {
                  break;
               }

               if(end > helpText.length()) {
                  boxGraphics.drawString(helpText.substring(start), 5, line * lineHeight, 0);
               } else {
                  boxGraphics.drawString(helpText.substring(start, end), 5, line * lineHeight, 0);
               }
            }
         }

         if(textBoxImage.getHeight() <= dialogMaxHeight) {
            // A 60 px box lands at y 208 − 109 + (109 − 60)/2 − 8 = 115 and at x (176 − 124)/2 + 3
            // = 29.
            GameCanvas.drawAnchoredImage(graphics, (screenWidth - textBoxImage.getWidth()) / 2 + 3, screenHeight - dialogMaxHeight + (dialogMaxHeight - textBoxImage.getHeight()) / 2 - 8, textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), 0);
         } else {
            GameCanvas.drawAnchoredImage(graphics, (screenWidth - textBoxImage.getWidth()) / 2 + 3, screenHeight - dialogMaxHeight - 8, textBoxImage, 0, this.scrollOffset, textBoxImage.getWidth(), dialogMaxHeight, 0);
         }

         this.canvas.repaint();
         this.canvas.serviceRepaints();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * One play frame: loads the world's images on first entry, creates the player if needed, clears
    * stale key flags after a resume, runs player then enemy logic, steps the background counters
    * and draws. Because the player runs first, charge power spent this frame is already taken off
    * when updateEnemies tests power > 20.
    */
   private void updateGame() {
      try {
         if(!this.stateEntered) {
            this.loadStageImages();
            this.stateEntered = true;
         }

         if(player == null) {
            createPlayer();
            // The fireball timer starts with the player, so in world 0 the first fireball comes 5
            // s into play.
            this.lastCycleTime = System.currentTimeMillis();
         }

         if(this.needsReset) {
            Thread.sleep(1L);
            this.keyReleased = false;
            this.keyHeld = false;
            this.needsReset = false;
         }

         this.updatePlayer();
         this.updateEnemies();
         if(worldIndex == 0) {
            ++bgFrameA;
            ++bgTickA;
            if(bgFrameA > 3) {
               bgFrameA = 0;
            }

            if(bgTickA > 3) {
               bgTickA = 0;
               bgTickB = bgTickB == 0?1:0;
            }
         }

         if(worldIndex == 1) {
            ++bgFrameB;
            if(bgFrameB >= 3) {
               bgFrameB = 0;
               --cloudX;
               if(cloudX < -134) {
                  cloudX = 200;
               }
            }
         }

         if(worldIndex == 0) {
            if(cloudX1 < -400) {
               cloudX1 = 186;
            }

            if(cloudX2 < -800) {
               cloudX2 = 186;
            }
         }
         this.drawGame();
         this.canvas.repaint();
         this.canvas.serviceRepaints();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the player sprite for characterIndex 0 or 1 from its own sheet and special-attack
    * image. Both heroes share the same frame numbers, full power, damage 10 and a start at x 0, y
    * 123 (208 − 85); any other index leaves player unchanged.
    */
   private static void createPlayer() {
      try {
         Image image;
         switch(characterIndex) {
         case 0:
            image = Image.createImage("/res/kt.png");
            player = new Sprite(Sprite.manX, Sprite.manY, Sprite.manW, Sprite.manH, image);
            player.range = Sprite.defaultRange;
            player.x = 0;
            player.y = screenHeight - panelHeight;
            // The left-named frames are 0 to 7 and the right-named ones 8 to 15, each right value
            // the left one plus 8.
            player.hurtRight = 14; player.hurtLeft = 6; player.windUpRight = 12; player.blowRight = 13; player.windUpLeft = 4; player.blowLeft = 5; player.standRight = 8;
            player.walkEndRight = 11; player.standLeft = 0; player.walkEndLeft = 3; player.specialRight = 15; player.specialLeft = 7; player.animM = 2;
            player.power = maxPower;
            player.damage = 10;
            image = Image.createImage("/res/bisha.png");
            player.specialImage = image;
            player.specialX = Sprite.manSpecialX;
            player.specialY = Sprite.manSpecialY;
            player.specialW = Sprite.manSpecialW;
            player.specialH = Sprite.manSpecialH;
            break;
         case 1:
            image = Image.createImage("/res/women.png");
            player = new Sprite(Sprite.womenX, Sprite.womenY, Sprite.womenW, Sprite.womenH, image);
            player.range = Sprite.defaultRange;
            player.x = 0;
            player.y = screenHeight - panelHeight;
            player.hurtRight = 14; player.hurtLeft = 6; player.windUpRight = 12; player.blowRight = 13; player.windUpLeft = 4; player.blowLeft = 5; player.standRight = 8;
            player.walkEndRight = 11; player.standLeft = 0; player.walkEndLeft = 3; player.specialRight = 15; player.specialLeft = 7; player.animM = 2;
            player.power = maxPower;
            player.damage = 10;
            image = Image.createImage("/res/wbisha.png");
            player.specialImage = image;
            player.specialX = Sprite.womenSpecialX;
            player.specialY = Sprite.womenSpecialY;
            player.specialW = Sprite.womenSpecialW;
            player.specialH = Sprite.womenSpecialH;
            break;
         default:
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws and moves the world-0 birds each frame: indices 5 to 8 use a 22 × 27 frame and indices
    * 2 and 3 a 29 × 27 frame. Each moves by amounts taken from its speed and index and is sent
    * back above the screen with a new random x and limit once it passes its y limit or leaves on
    * the left.
    */
   private void drawBirds(Graphics graphics) {
      for(int index = 5; index < 9; ++index) {
         GameCanvas.drawAnchoredImage(graphics, birdX[index], birdY[index], lxImage, 63, 0, 22, 27, 0);
         // Index 5 with speed 4 moves 4 + 9 − 5 − 2 = 6 px left and 2 px down per frame.
         birdX[index] -= birdSpeed[index] + 9 - index - 2;
         birdY[index] += birdSpeed[index] - 2;
         if(birdY[index] > birdLimit[index] || birdX[index] < -32) {
            // nextInt() % 200 lies between −199 and 199, so the new x is −133 to 265 and a bird
            // can restart past either edge; for index 5 the new limit is 21 to 39.
            birdX[index] = this.rng.nextInt() % 200 + 66;
            birdY[index] = -30;
            birdLimit[index] = this.rng.nextInt() % 10 + 20 + index * 2;
         }
      }

      for(int index = 2; index < 4; ++index) {
         GameCanvas.drawAnchoredImage(graphics, birdX[index], birdY[index], lxImage, 34, 0, 29, 27, 0);
         // Index 2 with speed 7 moves 3 px left and 3 px down per frame; the respawn limit lands
         // between 115 and 185.
         birdX[index] -= birdSpeed[index] - index - 2;
         birdY[index] += birdSpeed[index] + index - 6;
         if(birdY[index] > birdLimit[index] || birdX[index] < -56) {
            birdX[index] = this.rng.nextInt() % 200 + 32;
            birdY[index] = -50;
            birdLimit[index] = this.rng.nextInt() % 36 + 150;
         }
      }
   }



   /**
    * Draws one play frame into the back buffer in layers: background (two scrolling strips, or the
    * boss scene in world 3), clouds, items, shadows, enemies sorted by y, then the player with the
    * power bar, then the fireball. It also applies the rules tied to those layers: item pickup,
    * drop rolls, boss phase timing and fireball damage.
    */
   private void drawGame() {
      Graphics graphics = backBuffer.getGraphics();
      long now = System.currentTimeMillis();
      int[] playerPos = player.getPosition();
      if(worldIndex == 0) {
         if(this.bgOffsetA == 0) {
            GameCanvas.drawAnchoredImage(graphics, 0, 0, background, 0, 0, screenWidth, 125, 0);
         } else {
            // Wrap-around: with bgOffsetA 40 the source columns 40 to 175 go to x 0 and columns 0
            // to 39 go to x 136.
            GameCanvas.drawAnchoredImage(graphics, 0, 0, background, this.bgOffsetA, 0, screenWidth - this.bgOffsetA, 125, 0);
            GameCanvas.drawAnchoredImage(graphics, screenWidth - this.bgOffsetA, 0, background, 0, 0, this.bgOffsetA, 125, 0);
            if(this.bgOffsetA >= screenWidth) {
               this.bgOffsetA = 0;
            }
         }

         this.drawBirds(graphics);
         if(this.bgOffsetB == 0) {
            // The second strip comes from the same image from source x 176 onward and is drawn at
            // y 97, after the birds, so it covers them.
            GameCanvas.drawAnchoredImage(graphics, 0, 97, background, 176, 0, screenWidth, 125, 0);
         } else {
            GameCanvas.drawAnchoredImage(graphics, 0, 97, background, 176 + this.bgOffsetB, 0, screenWidth - this.bgOffsetB, 125, 0);
            GameCanvas.drawAnchoredImage(graphics, screenWidth - this.bgOffsetB, 97, background, 176, 0, this.bgOffsetB, 125, 0);
         }
      } else if(worldIndex == 1) {
         if(this.bgOffsetA == 0) {
            GameCanvas.drawAnchoredImage(graphics, 0, 0, background, 0, 0, screenWidth, 127, 0);
         } else {
            GameCanvas.drawAnchoredImage(graphics, 0, 0, background, this.bgOffsetA, 0, screenWidth - this.bgOffsetA, 127, 0);
            GameCanvas.drawAnchoredImage(graphics, screenWidth - this.bgOffsetA, 0, background, 0, 0, this.bgOffsetA, 127, 0);
            if(this.bgOffsetA >= screenWidth) {
               this.bgOffsetA = 0;
            }
         }

         if(this.bgOffsetB == 0) {
            GameCanvas.drawAnchoredImage(graphics, 0, 95, background, 176, 0, screenWidth, 127, 0);
         } else {
            GameCanvas.drawAnchoredImage(graphics, 0, 95, background, 176 + this.bgOffsetB, 0, screenWidth - this.bgOffsetB, 127, 0);
            GameCanvas.drawAnchoredImage(graphics, screenWidth - this.bgOffsetB, 95, background, 176, 0, this.bgOffsetB, 127, 0);
         }
      } else if(worldIndex == 2) {
         if(this.bgOffsetA == 0) {
            GameCanvas.drawAnchoredImage(graphics, 0, 0, background, 0, 0, screenWidth, 127, 0);
         } else {
            GameCanvas.drawAnchoredImage(graphics, 0, 0, background, this.bgOffsetA, 0, screenWidth - this.bgOffsetA, 127, 0);
            GameCanvas.drawAnchoredImage(graphics, screenWidth - this.bgOffsetA, 0, background, 0, 0, this.bgOffsetA, 127, 0);
            if(this.bgOffsetA >= screenWidth) {
               this.bgOffsetA = 0;
            }
         }

         if(this.bgOffsetB == 0) {
            GameCanvas.drawAnchoredImage(graphics, 0, 120, background, 176, 20, screenWidth, 127, 0);
         } else {
            GameCanvas.drawAnchoredImage(graphics, 0, 120, background, 176 + this.bgOffsetB, 20, screenWidth - this.bgOffsetB, 127, 0);
            GameCanvas.drawAnchoredImage(graphics, screenWidth - this.bgOffsetB, 120, background, 176, 20, this.bgOffsetB, 127, 0);
         }
      } else if(worldIndex >= 3) {
         // The boss scene replaces the scrolling background: black fill, two fixed decomposeImage
         // pieces and bossBgImage at y 95.
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[0][0], this.battleRects[0][1], decomposeImage, this.battleRects[0][2], this.battleRects[0][3], this.battleRects[0][4], this.battleRects[0][5], 0);
         GameCanvas.drawAnchoredImage(graphics, this.battleRects[4][0], this.battleRects[4][1], decomposeImage, this.battleRects[4][2], this.battleRects[4][3], this.battleRects[4][4], this.battleRects[4][5], 0);
         graphics.drawImage(bossBgImage, 0, screenHeight - 113, 0);
         // The second test comes later in time, so bossPhase is 1 only from 2000 to 2500 ms into
         // the cycle, three or four frames at 140 ms.
         if(now - this.bossCycleTime >= 2000L) {
            this.bossPhase = 1;
         }

         if(now - this.bossCycleTime >= 2500L) {
            this.bossPhase = 0;
         }

         if(this.bossPhase == 0) {
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[8][0], this.battleRects[8][1], decomposeImage, this.battleRects[8][2], this.battleRects[8][3], this.battleRects[8][4], this.battleRects[8][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[9][0], this.battleRects[9][1], decomposeImage, this.battleRects[9][2], this.battleRects[9][3], this.battleRects[9][4], this.battleRects[9][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[1][0], this.battleRects[1][1], decomposeImage, this.battleRects[1][2], this.battleRects[1][3], this.battleRects[1][4], this.battleRects[1][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[10][0], this.battleRects[10][1], decomposeImage, this.battleRects[10][2], this.battleRects[10][3], this.battleRects[10][4], this.battleRects[10][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[11][0], this.battleRects[11][1], decomposeImage, this.battleRects[11][2], this.battleRects[11][3], this.battleRects[11][4], this.battleRects[11][5], 0);
         }

         if(this.bossPhase == 1) {
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[14][0], this.battleRects[14][1], decomposeImage, this.battleRects[14][2], this.battleRects[14][3], this.battleRects[14][4], this.battleRects[14][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[15][0], this.battleRects[15][1], decomposeImage, this.battleRects[15][2], this.battleRects[15][3], this.battleRects[15][4], this.battleRects[15][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[1][0], this.battleRects[1][1], decomposeImage, this.battleRects[1][2], this.battleRects[1][3], this.battleRects[1][4], this.battleRects[1][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[6][0], this.battleRects[6][1], decomposeImage, this.battleRects[6][2], this.battleRects[6][3], this.battleRects[6][4], this.battleRects[6][5], 0);
            GameCanvas.drawAnchoredImage(graphics, this.battleRects[7][0], this.battleRects[7][1], decomposeImage, this.battleRects[7][2], this.battleRects[7][3], this.battleRects[7][4], this.battleRects[7][5], 0);
            graphics.drawImage(bossActionL, 13, 70, 0);
            graphics.drawImage(bossActionR, 48, 70, 0);
         }
         GameCanvas.drawAnchoredImage(graphics, 100, 158, bossPowerImage, 0, 0, 30, 30, 0);
         GameCanvas.drawAnchoredImage(graphics, 127, 170, powerImage, 74, 9, 35, 7, 0);

         // boss health bar
         for(int index = 0; index < bossHp / 2; ++index) {
            // bossHp 200 gives 100 one-pixel strips at x 127 + index/3, three per column, so the
            // bar is 34 px wide and loses a column for every 6 hp.
            GameCanvas.drawAnchoredImage(graphics, 127 + index / 3, 171, powerImage, 111, 6, 1, 5, 0);
         }

         // After 5 s the attack shows one boss frame per pass, frames 0 to 5, and the seventh pass
         // restarts the cycle; with bossCycleTime 0 at first, the first attack plays at once.
         if(now - this.bossCycleTime >= 5000L) {
            if(bossFrame == 0) {
               GameCanvas.drawAnchoredImage(graphics, this.battleRects[2][0], this.battleRects[2][1], decomposeImage, this.battleRects[2][2], this.battleRects[2][3], this.battleRects[2][4], this.battleRects[2][5], 0);
               GameCanvas.drawAnchoredImage(graphics, this.bossRects[bossFrame][0], this.bossRects[bossFrame][1], phdzImage, this.bossRects[bossFrame][2], this.bossRects[bossFrame][3], this.bossRects[bossFrame][4], this.bossRects[bossFrame][5], 0);
               ++bossFrame;
            } else if(bossFrame < 6) {
               GameCanvas.drawAnchoredImage(graphics, this.battleRects[1][0], this.battleRects[1][1], decomposeImage, this.battleRects[1][2], this.battleRects[1][3], this.battleRects[1][4], this.battleRects[1][5], 0);
               GameCanvas.drawAnchoredImage(graphics, this.bossRects[bossFrame][0], this.bossRects[bossFrame][1], phdzImage, this.bossRects[bossFrame][2], this.bossRects[bossFrame][3], this.bossRects[bossFrame][4], this.bossRects[bossFrame][5], 0);
               ++bossFrame;
            } else {
               this.bossCycleTime = now;
               bossFrame = 0;
            }
         }
      }

      if(worldIndex == 0) {
         GameCanvas.drawAnchoredImage(graphics, cloudX1, 190, bgklImage, 50, 24, 67, 17, 0);
         GameCanvas.drawAnchoredImage(graphics, cloudX2, 107, bgklImage, 0, 4, 48, 37, 0);
      }

      // dropPending was set while drawing enemies on the previous frame. The item appears at that
      // enemy's x and 50 px below its y.
      if(this.dropPending == 1) {
         Sprite item = Sprite.createItem();
         item.x = this.dropX;
         item.y = this.dropY + 50;
         items.addElement(item);
         this.dropPending = 0;
      }

      // power-ups: collecting one restores power
      activeSprites = new Sprite[items.size()];

      for(int index = 0; index < items.size(); ++index) {
         activeSprites[index] = (Sprite)items.elementAt(index);
         Sprite item = activeSprites[index];
         if(item != null && item.visible) {
            item.draw(graphics, 0);
         }

         // Pickup treats the item as 14 px with its middle at x + 7, y + 7. Power 90 plus 20 would
         // be 110 and is capped at 100.
         if(Math.abs(playerPos[0] - (activeSprites[index].x + 7)) < player.widths[player.frame] / 2 && Math.abs(playerPos[1] + player.heights[player.frame] / 2 - (activeSprites[index].y + 7)) < 10) {
            items.removeElement(activeSprites[index]);
            player.power += 20;
            if(player.power >= maxPower) {
               player.power = maxPower;
            }

            this.canvas.repaint();
         }

         // An item whose right edge, x + 14, has reached 0 is off the left of the screen and is
         // removed.
         if(activeSprites[index].x + 14 <= 0) {
            items.removeElement(activeSprites[index]);
         }
      }

      // Shadows are drawn under everything else; the woman's sits 10 px higher and 3 px further
      // left than the man's.
      if(player != null && player.visible && characterIndex == 1) {
         GameCanvas.drawAnchoredImage(graphics, player.x - 5, player.y + 40, shadowImage, 32, 0, 43, 15, 0);
      }

      if(player != null && player.visible && characterIndex == 0) {
         GameCanvas.drawAnchoredImage(graphics, player.x - 2, player.y + 50, shadowImage, 32, 0, 43, 15, 0);
      }

      if(enemies != null) {
         // sort enemies top to bottom so lower ones are drawn over upper ones
         Sprite[] sorted = new Sprite[enemies.length];
         Sprite topmost = null;
         int minY = 1000;
         int minIndex = 0;

         // Each pass takes the enemy with the smallest y still in enemies and nulls its slot; ties
         // keep the lower index first and null slots end at the back. Enemies at y 60, an empty
         // slot and y 40 sort to 40, 60, empty.
         for(int slot = 0; slot < sorted.length; ++slot) {
            topmost = null;
            for(int index = 0; index < enemies.length; ++index) {
               Sprite candidate = enemies[index];
               if(candidate != null && candidate.y < minY) {
                  minY = candidate.y;
                  topmost = candidate;
                  minIndex = index;
               }
            }

            minY = 1000;
            enemies[minIndex] = null;
            sorted[slot] = topmost;
         }

         enemies = sorted;

         // Enemies are drawn after the shadows and before the player, so the player covers any
         // enemy it overlaps.
         for(int index = 0; index < enemies.length; ++index) {
            Sprite enemy = enemies[index];
            if(enemy != null && enemy.visible) {
               GameCanvas.drawAnchoredImage(graphics, enemy.x, enemy.y + 50, shadowImage, 32, 0, 43, 15, 0);
               enemy.draw(graphics, 0);
               if(!enemy.alive) {
                  // A defeated enemy rerolls dropPending on every frame it is visible during its
                  // blink. Only a value of exactly 1 drops an item on the next frame, about 1 in
                  // 20 per roll with dropInterval 20. Math.abs is needed because the remainder can
                  // be negative.
                  this.dropPending = Math.abs(this.random.nextInt() % this.dropInterval);
                  this.dropX = enemy.x;
                  this.dropY = enemy.y;
               }
            }
         }
      }

      if(player != null && player.visible && characterIndex == 0) {
         player.draw(graphics, 0, 0);
         GameCanvas.drawAnchoredImage(graphics, 10, 15, powerImage, 0, 0, 27, 20, 0);
         GameCanvas.drawAnchoredImage(graphics, 37, 25, powerImage, 74, 9, 36, 7, 0);
         // One 1 px strip per power point at x 37 + index/3, so 100 power fills 34 columns, x 37
         // to 70.
         for(int index = 0; index < player.power; ++index) {
            GameCanvas.drawAnchoredImage(graphics, 37 + index / 3, 26, powerImage, 111, 6, 1, 5, 0);
         }
      }

      if(player != null && player.visible && characterIndex == 1) {
         player.draw(graphics, 0, 1);
         GameCanvas.drawAnchoredImage(graphics, 10, 15, powerImage, 35, 0, 30, 20, 0);
         GameCanvas.drawAnchoredImage(graphics, 40, 25, powerImage, 74, 9, 36, 7, 0);
         for(int index = 0; index < player.power; ++index) {
            GameCanvas.drawAnchoredImage(graphics, 40 + index / 3, 26, powerImage, 111, 6, 1, 5, 0);
         }
      }

      // rng advances every frame even while a route is set; Math.abs folds the negative remainders
      // of nextInt into 0 to 3.
      int randomValue = this.rng.nextInt();
      if(this.currentPath == null) {
         switch(Math.abs(randomValue % 4)) {
         case 0:
            this.currentPath = this.pathA;
            break;
         case 1:
            this.currentPath = this.pathB;
            break;
         case 2:
            this.currentPath = this.pathC;
            break;
         case 3:
            this.currentPath = this.pathD;
            break;
         default:
            break;
         }
      }

      // fireball flies along the path, then explodes at its last point
      if(worldIndex == 0) {
         // One step of the cycle per frame: a frame per route point, four explosion frames and one
         // reset frame, so a 10-point route takes 15 frames, about 2.1 s at 140 ms.
         if(now - this.lastCycleTime >= 5000L) {
            if(this.flameIndex < this.currentPath.length) {
               if(this.flameIndex % 2 == 0) {
                  GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.flameIndex][0], this.currentPath[this.flameIndex][1], huoqiuImage, 0, 0, 44, 43, 0);
               } else {
                  GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.flameIndex][0], this.currentPath[this.flameIndex][1], huoqiuImage, 44, 0, 41, 40, 0);
               }

               ++this.flameIndex;
               return;
            }

            if(this.flameStage < 4) {
               if(this.flameStage == 0) {
                  GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 0, 0, 67, 70, 0);
               } else if(this.flameStage == 1) {
                  GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 67, 0, 87, 70, 0);
               } else if(this.flameStage == 2) {
                  GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 154, 0, 93, 70, 0);
               } else {
                  GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 247, 0, 96, 70, 0);
                  // Damage is tested on the last explosion frame only. playerPos[0] is compared
                  // with the route's last x + 48 and playerPos[1] plus half the frame height with
                  // its last y + 55: within 20 and 10 px costs 30 power and a strike, within 40
                  // and 15 costs 15. Route A ends at (90, 120); a player at x 140 with a height
                  // sum of 177 is 2 px off on both and loses 30.
                  if(Math.abs(playerPos[0] - this.currentPath[this.currentPath.length - 1][0] - 48) < 20 && Math.abs(playerPos[1] + player.heights[player.frame] / 2 - this.currentPath[this.currentPath.length - 1][1] - 55) < 10) {
                     player.power -= 30;
                     player.strike(0);
                     this.canvas.repaint();
                  } else if(Math.abs(playerPos[0] - this.currentPath[this.currentPath.length - 1][0] - 48) < 40 && Math.abs(playerPos[1] + player.heights[player.frame] / 2 - this.currentPath[this.currentPath.length - 1][1] - 55) < 15) {
                     player.power -= 15;
                     this.canvas.repaint();
                  }

                  // Setting alive false here hands the player to updatePlayer's blink and lives
                  // count on the next frame.
                  if(player.power <= 0) {
                     player.alive = false;
                  }
               }

               ++this.flameStage;
               return;
            }

            this.flameIndex = 0;
            this.flameStage = 0;
            this.lastCycleTime = now;
            this.currentPath = null;
            return;
         }
      } else if(worldIndex == 3 && now - this.lastCycleTime >= 1000L) {
         if(this.flameIndex < this.currentPath.length) {
            if(this.flameIndex % 2 == 0) {
               GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.flameIndex][0], this.currentPath[this.flameIndex][1], huoqiuImage, 0, 0, 44, 43, 0);
            } else {
               GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.flameIndex][0], this.currentPath[this.flameIndex][1], huoqiuImage, 44, 0, 41, 40, 0);
            }

            ++this.flameIndex;
            return;
         }

         if(this.flameStage < 4) {
            if(this.flameStage == 0) {
               GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 0, 0, 67, 70, 0);
            } else if(this.flameStage == 1) {
               GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 67, 0, 87, 70, 0);
            } else if(this.flameStage == 2) {
               GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 154, 0, 93, 70, 0);
            } else {
               GameCanvas.drawAnchoredImage(graphics, this.currentPath[this.currentPath.length - 1][0], this.currentPath[this.currentPath.length - 1][1], blowImage, 247, 0, 96, 70, 0);
               if(Math.abs(playerPos[0] - this.currentPath[this.currentPath.length - 1][0] - 48) < 20 && Math.abs(playerPos[1] + player.heights[player.frame] / 2 - this.currentPath[this.currentPath.length - 1][1] - 55) < 10) {
                  player.power -= 30;
                  player.strike(0);
                  this.canvas.repaint();
               } else if(Math.abs(playerPos[0] - this.currentPath[this.currentPath.length - 1][0] - 48) < 40 && Math.abs(playerPos[1] + player.heights[player.frame] / 2 - this.currentPath[this.currentPath.length - 1][1] - 55) < 15) {
                  player.power -= 15;
                  this.canvas.repaint();
               }

               if(player.power <= 0) {
                  player.alive = false;
               }
            }
            ++this.flameStage;
            return;
         }

         this.flameIndex = 0;
         this.flameStage = 0;
         this.lastCycleTime = now;
         this.currentPath = null;
      }

   }

   /**
    * Per-frame combat. In world 3 it tests the player against the boss and handles lives. In other
    * worlds it walks each enemy slot: emptying slots of finished defeated enemies, advancing hurt
    * ones, bringing live ones to the player's row, then letting the player hit or the enemy guard,
    * hit or close in. When all slots are empty it asks WaveTable for the next wave and counts
    * finished cells.
    */
   private void updateEnemies() {
      if(worldIndex >= 3) {
         if(player.alive) {
            int playerX = player.x;
            int playerFootY = player.y + player.heights[0];
            int playerY = player.y;
            int centerX = screenWidth / 2;
            if(characterIndex == 1) {
               player.reach = 15;
            } else {
               player.reach = 10;
            }

            if(chargeActive && player.power > 20) {
               // Charging drains the boss by the player's damage every frame with no range test.
               bossHp -= player.damage;
            }

            // An attack lands when the player's front edge plus reach is at most 80 px past
            // screen centre and the player's vertical centre is at or above y 119.
            if(playerX + player.widths[player.frame] / 2 + player.reach - centerX <= 80 && this.attacking && player.frame != player.windUpRight && player.frame != player.windUpLeft && playerY + player.heights[player.frame] / 2 - dialogMaxHeight <= 10) {
               bossHp -= player.damage;
            } else if(Math.abs(playerX + player.widths[player.frame] - (this.bossRects[bossFrame][0] + this.bossRects[bossFrame][4])) <= 20 && Math.abs(this.bossRects[bossFrame][1] + this.bossRects[bossFrame][5] - playerFootY) <= 25) {
               player.strike(0);
               player.power -= 10;
            } else if(this.bossPhase == 1 && player.y < 130) {
               player.strike(0);
               player.power -= 6;
            }

            // State 3 runs nextWorld, which wraps world 3 back to 0 and, with gameOver set, leads
            // to the ending dialog.
            if(bossHp <= 0) {
               gameOver = true;
               this.state = 3;
            }

            // Running out of power costs a life and refills power here; from 3 lives the third
            // time power runs out ends the game through state 4 and resetToTitle.
            if(player.power <= 0) {
               --lives;
               player.power = maxPower;
               if(lives <= 0) {
                  player.alive = false;
                  this.state = 4;
               }
            }
         }
         return;
      }
      if(enemies == null) {
         return;
      }

      int playerX = player.x;
      int playerFootY = player.y + player.heights[0];
      int emptySlots = 0;

      for(int index = 0; index < enemies.length; ++index) {
         Sprite enemy = enemies[index];
         if(enemy == null) {
            ++emptySlots;
         } else if(player.alive) {
            int enemyX = enemy.x;
            int enemyFootY = enemy.y + enemy.heights[0];
            if(!enemy.alive) {
               // A defeated enemy blinks, visible on even ticks, until blinkTimer passes
               // blinkLimit; then its slot is emptied.
               if(enemy.blinkTimer > enemy.blinkLimit) {
                  enemies[index] = null;
               } else {
                  ++enemy.blinkTimer;
                  enemy.visible = enemy.blinkTimer % 2 <= 0;
               }
            } else if(enemy.hurtTimer != 0) {
               enemy.strike(0);
            } else if(enemyFootY != playerFootY) {
               // first walk to the player's row, never overshooting it
               if(enemyFootY > playerFootY) {
                  // range is lowered to the remaining gap for one move and then restored: with
                  // range 4 and a 2 px gap this move uses range 2.
                  if(enemyFootY - playerFootY < enemy.range) {
                     int savedRange = enemy.range;
                     enemy.range = enemyFootY - playerFootY;
                     enemy.move((byte)0);
                     enemy.range = savedRange;
                  } else {
                     enemy.move((byte)0);
                  }
               } else if(playerFootY - enemyFootY < enemy.range) {
                  int savedRange = enemy.range;
                  enemy.range = playerFootY - enemyFootY;
                  enemy.move((byte)1);
                  enemy.range = savedRange;
               } else {
                  enemy.move((byte)1);
               }
            } else {
               if(characterIndex == 1) {
                  player.reach = 15;
               } else {
                  player.reach = 10;
               }

               int playerCenterX = player.getPosition()[0];
               int playerCenterY = player.getPosition()[1];
               int enemyCenterX = enemy.getPosition()[0];
               int enemyCenterY = enemy.getPosition()[1];
               if(chargeActive && player.power > 20) {
                  // With a 30 px frame and hitMargin 10 the bound is (15 + 10) × (30 + 10) = 1000,
                  // so an enemy whose getPosition is within about 31 px is hit on every frame the
                  // charge lasts.
                  if((player.widths[player.frame] / 2 + this.hitMargin) * (player.widths[player.frame] + this.hitMargin) >= (playerCenterX - enemyCenterX) * (playerCenterX - enemyCenterX) + (playerCenterY - enemyCenterY) * (playerCenterY - enemyCenterY)) {
                     enemy.hit(player);
                  }
               } else if(enemyX > playerX) {
                  // To the right: the player's x plus half its width plus reach must reach the
                  // enemy's x minus half its width, while attacking outside the wind-up frames,
                  // and hitMode must be 3. A player at x 40, 30 wide, with reach 10 reaches 65,
                  // exactly enough for a 30 px enemy at x 80.
                  if(playerX + player.widths[player.frame] / 2 + player.reach >= enemyX - enemy.widths[enemy.frame] / 2 && this.attacking && player.frame != player.windUpRight && player.frame != player.windUpLeft) {
                     if(player.hitMode == 3) {
                        enemy.hit(player);
                     }
                  } else if(playerX + player.widths[player.frame] / 2 + enemy.reach >= enemyX - enemy.widths[enemy.frame] / 2) {
                     // Within the enemy's own reach it guards, and it hits the player unless its
                     // current frame is windUpRight or windUpLeft.
                     enemy.guard();
                     if(enemy.frame != enemy.windUpRight && enemy.frame != enemy.windUpLeft) {
                        player.hit(enemy);
                     }
                  } else {
                     // Move codes are the ones onKey gives the direction keys as moveDirection: 0
                     // up, 1 down, 2 left, 3 right.
                     enemy.move((byte)2);
                  }
               } else if(enemyX + enemy.widths[enemy.frame] / 2 + player.reach >= playerX - player.widths[player.frame] / 2 && this.attacking && player.frame != player.windUpRight && player.frame != player.windUpLeft) {
                  if(player.hitMode == 2) {
                     enemy.hit(player);
                  }
               } else if(enemyX + enemy.widths[enemy.frame] / 2 + enemy.reach >= playerX - player.widths[player.frame] / 2) {
                  enemy.guard();
                  if(enemy.frame != enemy.windUpRight && enemy.frame != enemy.windUpLeft) {
                     player.hit(enemy);
                  }
               } else {
                  enemy.move((byte)3);
               }
            }
         } else {
            enemy.idle();
         }
      }

      // all slots empty: spawn the next wave or finish the world
      if(emptySlots == enemies.length) {
         // spawnEnemies can return null; that ends the cell: cellCount advances, cellEnemyCount
         // restarts, and after the world's last cell cellCount returns to 0 and state 3 moves on
         // to the next world.
         enemies = WaveTable.spawnEnemies(worldIndex);
         if(enemies == null && WaveTable.cellCount < WaveTable.cellX[worldIndex].length) {
            ++WaveTable.cellCount;
            if(scrollCounter > 100) {
               this.score -= 4 * player.range;
               this.lastScore = this.score;
            }

            WaveTable.cellEnemyCount = 0;
            if(WaveTable.cellCount == WaveTable.cellX[worldIndex].length) {
               WaveTable.cellCount = 0;
               this.state = 3;
            }
         }
      }

   }

   /**
    * Turns the key flags into one player action per frame, or runs the death blink when the player
    * is not alive. The priority is the hurt reaction, then a held key (charge, guard or move),
    * then finishing a released guard or charge, otherwise idle.
    */
   private void updatePlayer() {
      if(player.alive) {
         // A hurt player ignores input; clearing both flags drops any key pressed during the hurt
         // frames.
         if(player.hurtTimer != 0) {
            player.strike(0);
            this.keyReleased = false;
            this.keyHeld = false;
            return;
         }
         if(this.keyHeld) {
            if(chargeActive && player.power > 20) {
               // Charging costs 5 power per frame: from 100 it lasts 16 frames down to 20, where
               // the next branch stops it.
               player.power -= 5;
               player.charge();
               return;
            }
            if(chargeActive && player.power <= 20) {
               player.charging = false;
               return;
            }
            if(this.attacking) {
               player.guard();
               return;
            }
            player.move(this.moveDirection);
            return;
         }
         // After release, the guard continues until the frame reaches blowRight or blowLeft.
         if(this.keyReleased && this.attacking && player.frame != player.blowRight && player.frame != player.blowLeft) {
            player.guard();
            return;
         }
         // After release a charge plays on while player.charging stays true, unless player.kind is
         // 2; then chargeActive clears and the player idles.
         if(this.keyReleased && chargeActive && player.kind != 2) {
            if(player.charging) {
               player.charge();
               return;
            }
            chargeActive = false;
            player.idle();
            return;
         }
         // Any other case ends the attack and returns to idle.
         this.attacking = false;
         player.idle();
         return;
      }
      // From 3 lives the first two deaths cost a life, pause the game thread for a second and
      // revive the player; the third sends state 4.
      if(player.blinkTimer > player.blinkLimit) {
         if(lives > 1) {
            --lives;
            try {
               Thread.sleep(1000L);
            } catch (Exception e) {
               e.printStackTrace();
            }

            System.out.println(lives + ": restart!!!!");
            resetPlayer();
            return;
         }
         this.state = 4;
         System.out.println("Game Over!");
         return;
      }
      ++player.blinkTimer;
      // Visible on even ticks only, so the sprite blinks every frame.
      player.visible = player.blinkTimer % 2 <= 0;

   }

   /**
    * Revives the player where it fell with full power; position and animation are left as they
    * were.
    */
   private static void resetPlayer() {
      player.power = maxPower;
      player.blinkTimer = 0;
      player.visible = true;
      player.alive = true;
   }

   /**
    * Marks a sprite dead; updateEnemies and updatePlayer then run its blink for an enemy or the
    * player.
    */
   public static void deactivate(Sprite sprite) {
      sprite.alive = false;
   }

   /**
    * Pauses on request from outside: remembers play (1), story (7) or dialog (8) in nextState,
    * resets text scrolling, frees images while state still names the old screen, then shows the
    * select screen as state 2. From any other state nextState keeps its value.
    */
   public final void pause() {
      try {
         if(this.state == 1) {
            this.nextState = 1;
         } else if(this.state == 7) {
            this.nextState = 7;
         } else if(this.state == 8) {
            textBoxImage = null;
            this.nextState = 8;
         }

         this.scrollOffset = 1;
         textBoxImage = null;
         this.releaseImages();
         this.stateEntered = false;
         this.state = 2;
      } catch (Exception e) {
      }

   }

   /**
    * Whatever nextState holds, the engine lands on the select screen (state 5) with needsReset
    * set; nextState is kept, so the select screen's first entry returns to the saved state.
    */
   public final void resume() {
      try {
         if(this.nextState == 1) {
            this.state = 1;
            this.needsReset = true;
         } else if(this.nextState == 7) {
            this.state = 7;
            this.needsReset = true;
         } else if(this.nextState == 8) {
            this.state = 8;
            this.needsReset = true;
         }

         this.state = 5;
         this.needsReset = true;
      } catch (Exception e) {
      }

   }

   /**
    * Ends a world: frees every stage image and the player, enemies and items, restores lives and
    * score, clears the WaveTable flags of the world just finished, then advances worldIndex. After
    * world 3 it wraps to 0, restores bossHp and shows dialog state 8; otherwise state 7 shows the
    * new world's story.
    */
   private void nextWorld() {
      try {
         klImage = null;
         srImage = null;
         sxImage = null;
         huoqiuImage = null;
         blowImage = null;
         phdzImage = null;
         boneImage = null;
         lxImage = null;
         powerImage = null;
         shadowImage = null;
         hmedImage = null;
         player = null;
         enemies = null;
         background = null;
         items = null;
         decomposeImage = null;
         bossBgImage = null;
         bossPowerImage = null;
         bgklImage = null;
         this.menuState = -1;
         imagesLoaded = false;
         this.needsReset = true;
         lives = 3;
         this.bgOffsetA = 0;
         this.score = 0;
         this.lastScore = 0;
         // The flags are cleared before worldIndex changes, so the finished world's table is the
         // one reset.
         for(int index = 0; index < WaveTable.cellSpawned[worldIndex].length; ++index) {
            WaveTable.cellSpawned[worldIndex][index] = false;
         }

         for(int index = 0; index < WaveTable.cellCleared[worldIndex].length; ++index) {
            WaveTable.cellCleared[worldIndex][index] = false;
         }

         WaveTable.cellCount = 0;
         WaveTable.cellEnemyCount = 0;
         ++worldIndex;
         if(worldIndex >= 4) {
            worldIndex = 0;
            bossHp = 200;
            this.state = 8;
         } else {
            this.state = 7;
         }

         this.nextState = this.state;
         this.stateEntered = false;
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs for state 4 after the lives run out: frees the stage, restores lives, score and bossHp,
    * clears the current world's WaveTable flags before worldIndex is set to 0, and opens the
    * select screen with no game waiting, since nextState 5 is not 1, 7 or 8.
    */
   private void resetToTitle() {
      try {
         background = null;
         lives = 3;
         klImage = null;
         sxImage = null;
         srImage = null;
         phdzImage = null;
         boneImage = null;
         huoqiuImage = null;
         blowImage = null;
         lxImage = null;
         powerImage = null;
         shadowImage = null;
         hmedImage = null;
         player = null;
         enemies = null;
         items = null;
         decomposeImage = null;
         bossBgImage = null;
         bossPowerImage = null;
         bgklImage = null;
         this.menuState = -1;
         imagesLoaded = false;
         this.needsReset = true;
         this.bgOffsetA = 0;
         this.score = 0;
         this.lastScore = 0;
         for(int index = 0; index < WaveTable.cellSpawned[worldIndex].length; ++index) {
            WaveTable.cellSpawned[worldIndex][index] = false;
         }

         for(int index = 0; index < WaveTable.cellCleared[worldIndex].length; ++index) {
            WaveTable.cellCleared[worldIndex][index] = false;
         }

         WaveTable.cellCount = 0;
         WaveTable.cellEnemyCount = 0;
         worldIndex = 0;
         bossHp = 200;
         this.state = 5;
         this.nextState = this.state;
         this.stateEntered = false;
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs once the loop sees state 6 and hands shutdown to the MIDlet with destroyApp(true); an
    * exception from it is dropped.
    */
   private void quit() {
      try {
         System.gc();
         this.midlet.destroyApp(true);
      } catch (Exception e) {
      }

   }

   /**
    * Input entry point: keys are tested through KeyTable, and action 0 is handled as a press and 1
    * as a release. Each state reacts only to its own keys; a press in state 5 or 2 goes to menu
    * navigation at the end, while a release there reaches the middle branch and changes nothing.
    */
   public final void onKey(int keyCode, byte action) {
      // Any key during the splash skips both the splash and the intro and goes to dialog state 8;
      // showSplash then finds state is no longer 0 and does not start the intro.
      if(this.state == 0 && action == 0) {
         splashImage = null;
         System.gc();
         this.state = 8;
         return;
      }
      if(this.state == 8 && action == 0) {
         if(KeyTable.isFireKey(keyCode) || KeyTable.isSoftLeftKey(keyCode)) {
            this.nextState = 14;
            this.state = 5;
            this.scrollOffset = 1;
            textBoxImage = null;
            return;
         }
      } else if(this.state == 13 && action == 0) {
         // Left and right pick one of four swap animations according to who is in front; runMenu
         // plays it on its next pass.
         if(KeyTable.isLeftKey(keyCode) && this.manInFront) {
            this.menuState = 1;
            return;
         }

         if(KeyTable.isLeftKey(keyCode)) {
            this.menuState = 2;
            return;
         }

         if(KeyTable.isRightKey(keyCode) && this.manInFront) {
            this.menuState = 3;
            return;
         }

         if(KeyTable.isRightKey(keyCode)) {
            this.menuState = 4;
            return;
         }

         // Fire keeps the hero in front, frees the menu images and starts the story screen for the
         // current world.
         if(KeyTable.isFireKey(keyCode)) {
            if(this.manInFront) {
               characterIndex = 0;
            } else {
               characterIndex = 1;
            }

            coverImage = null;
            twoHeroRowImage = null;
            twoHeroMidImage = null;
            imagesLoaded = false;
            this.menuState = -1;
            System.gc();
            this.state = 7;
            return;
         }
      } else if(this.state != 5 && this.state != 2 || action != 0) {
         if(this.state == 7 && action == 0) {
            if(KeyTable.isFireKey(keyCode) || KeyTable.isSoftLeftKey(keyCode)) {
               decomposeImage = null;
               boneImage = null;
               arrowImage = null;
               this.scrollOffset = 1;
               creditsBoxImage = null;
               this.state = 1;
               System.gc();
               return;
            }
         } else if(this.state == 1 && player != null) {
            // Play starts a frame before updateGame creates the player; keys wait for him.
            // && binds tighter than ||, so only key 1 depends on power being above 20. Every other
            // listed key counts as an action key at any power.
            boolean actionKey = KeyTable.isLeftKey(keyCode) || KeyTable.isRightKey(keyCode) || KeyTable.isUpKey(keyCode) || KeyTable.isDownKey(keyCode) || KeyTable.isFireKey(keyCode) || KeyTable.isSoftLeftKey(keyCode) || KeyTable.isNumberOneKey(keyCode) && player.power > 20;
            // Releases fall through to the key checks below, so releasing fire sets attacking
            // again and releasing key 1 with power above 20 sets chargeActive; updatePlayer then
            // finishes the guard or charge after the key is up.
            if(action == 0 && actionKey) {
               this.keyHeld = true;
               this.keyReleased = false;
            } else if(action == 1) {
               this.keyHeld = false;
               this.keyReleased = true;
            }

            // Each direction key cancels the attack and the charge before setting moveDirection.
            if(KeyTable.isLeftKey(keyCode)) {
               this.moveDirection = 2;
               this.attacking = false;
               player.charging = false;
               chargeActive = false;
               return;
            }

            if(KeyTable.isRightKey(keyCode)) {
               this.moveDirection = 3;
               this.attacking = false;
               player.charging = false;
               chargeActive = false;
               return;
            }

            if(KeyTable.isUpKey(keyCode)) {
               this.moveDirection = 0;
               this.attacking = false;
               player.charging = false;
               chargeActive = false;
               return;
            }

            if(KeyTable.isDownKey(keyCode)) {
               this.moveDirection = 1;
               this.attacking = false;
               player.charging = false;
               chargeActive = false;
               return;
            }

            if(KeyTable.isFireKey(keyCode)) {
               this.attacking = true;
               chargeActive = false;
               player.charging = false;
               return;
            }

            if(KeyTable.isNumberOneKey(keyCode) && player.power > 20) {
               chargeActive = true;
               return;
            }

            // The same soft-left press already set keyHeld above, so a soft-left press always
            // pauses. A soft-left release clears keyHeld and does not pause. nextState 1 tells the
            // select screen to offer resuming play.
            if(KeyTable.isSoftLeftKey(keyCode) && this.keyHeld) {
               this.state = 2;
               this.nextState = 1;
               this.releaseImages();
               this.stateEntered = false;
               return;
            }

            // Soft-right is not in the action-key list, so its press leaves keyHeld as it was and
            // pauses only while another action key is still held.
            if(KeyTable.isSoftRightKey(keyCode) && this.keyHeld) {
               this.state = 2;
               this.nextState = 1;
               this.releaseImages();
               this.stateEntered = false;
               return;
            }
         } else if(this.state == 9) {
            // Credits close on a soft-right or fire press and return to the select screen.
            if((KeyTable.isSoftRightKey(keyCode) || KeyTable.isFireKey(keyCode)) && action == 0) {
               this.state = 5;
               return;
            }
         } else if(this.state == 10 && action == 0) {
            // Scrolling up nulls the box so it and the panel are rebuilt next frame; scrolling
            // down reuses it, and waits until it is rebuilt. Up stops before the offset reaches one
            // line. Down stops once the offset is within panelHeight of the box bottom.
            if(KeyTable.isUpKey(keyCode) && this.scrollOffset > font.getHeight()) {
               this.scrollOffset -= font.getHeight();
               textBoxImage = null;
               return;
            }

            if(KeyTable.isDownKey(keyCode) && textBoxImage != null && textBoxImage.getHeight() > panelHeight && this.scrollOffset < textBoxImage.getHeight() - panelHeight) {
               this.scrollOffset += font.getHeight();
               return;
            }

            if(KeyTable.isSoftRightKey(keyCode) || KeyTable.isFireKey(keyCode)) {
               this.scrollOffset = 1;
               textBoxImage = null;
               this.state = 5;
               System.gc();
            }
         }
      } else {
         if(KeyTable.isUpKey(keyCode)) {
            // Up from entry 0 wraps to entry 3 and down from entry 3 wraps to entry 0.
            menuSelection = menuSelection > 0?menuSelection - 1:this.selectRects.length - 1;
            return;
         }

         if(KeyTable.isDownKey(keyCode)) {
            menuSelection = menuSelection == this.selectRects.length - 1?0:menuSelection + 1;
            return;
         }

         if(KeyTable.isFireKey(keyCode) || KeyTable.isSoftLeftKey(keyCode)) {
            this.confirmSelection();
            return;
         }
      }

   }

   /**
    * Main loop on the game thread: each pass calls the method for the current state, then sleeps
    * 200 ms in state 0, slowDelay (50 ms) in the scrolling states 7 and 8 and frameDelay (140 ms)
    * otherwise. It stops when state becomes 6.
    */
   public final void run() {
      while(this.state != 6) {
         if(this.state == 0) {
            this.showSplash();
         } else if(this.state == 12) {
            this.playIntro();
         } else if(this.state == 8) {
            // gameOver, set when the boss falls, selects the ending text; otherwise the other text
            // is shown. Both dialogs lead to the select screen, state 5.
            if(gameOver) {
               this.showDialog((byte)5, "\u90aa\u6076\u4e4b\u9f99\u5012\u4e0b\u4e86\uff0c\u6574\u4e2a\u4e16\u754c\u53c8\u6062\u590d\u5230\u548c\u8c10\u4e0e\u5b89\u9038\u4e2d\uff0c\u739b\u4f0a\u683c\u548c\u827e\u5c14\u96c5\u4e92\u76f8\u62e5\u7740\u56de\u5230\u4e86\u81ea\u5df1\u7684\u6751\u5b50\u3002\u6751\u6c11\u4eec\u4e3a\u8fd9\u5bf9\u52c7\u6562\u7684\u60c5\u4fa3\u6b22\u547c\uff0c\u4ed6\u4eec\u7684\u6545\u4e8b\u4e00\u76f4\u6d41\u4f20\u81f3\u4eca\u2026 ");
            } else {
               this.showDialog((byte)5, "1111111111111111\uff0c11111111111111111\uff0c11111111111111111\uff0c");
            }
         } else if(this.state == 5) {
            this.drawSelect();
         } else if(this.state == 2) {
            // The paused select screen draws like state 5, and onKey navigates both the same way.
            this.drawSelect();
         } else if(this.state == 7) {
            this.showDialogLines(ContactInfoTable.storyParagraphs[worldIndex]);
         } else if(this.state == 13) {
            this.runMenu();
         } else if(this.state == 1 || this.state == 7) {
            this.updateGame();
         } else if(this.state == 9) {
            this.drawCredits();
         } else if(this.state == 10) {
            this.drawHelp();
         } else if(this.state == 4) {
            this.resetToTitle();
         } else if(this.state == 3) {
            this.nextWorld();
         }

         try {
            if(this.state == 0) {
               Thread.sleep(200L);
            } else if(this.state != 8 && this.state != 7) {
               Thread.sleep(this.frameDelay);
            } else {
               Thread.sleep(this.slowDelay);
            }
         } catch (Exception e) {
         }
      }

      this.quit();
   }

}
