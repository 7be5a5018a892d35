/*
 * Sprites cut from strip images carry their position, frame, facing and combat counters; the
 * engine calls move, idle, guard, charge, hit and strike on them each frame, and draw shows them.
 * Every pose method only picks a frame number from the pose fields and the facing in hitMode, so
 * the frame tables and the pose numbers must agree. Moves of the hero also clamp him to the stage
 * and, past the screen's middle, scroll it through GameEngine's static fields and WaveTable, which
 * may then spawn a wave. hit passes the attacker's attack on to the hero's power or another
 * sprite's health, then ends the sprite or starts strike's hurt reaction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A figure cut from a strip image: the heroes, the enemies and the items they drop. Frame i is
 * the region frameX[i], frameY[i], widths[i], heights[i] of the image, drawn with its top-left
 * corner at x, y. Facing is kept in hitMode, 3 for right and 2 for left, the codes of move.
 */
public final class Sprite {

    /**
     * Sprites reach the engine through this static field; GameEngine's constructor sets it.
     */
    public static GameEngine engine;

    /**
     * The hero's step in pixels per frame.
     */
    public static int defaultRange = 6;

    /**
     * The hero's feet (y plus the height of frame 0) stay between this row and the screen's
     * bottom.
     */
    private static int groundTop = 100;

    /**
     * Frames of the hurt reaction that strike plays out.
     */
    private static int hurtFrames = 3;

    /**
     * Hero frames: 0 to 7 face left and 8 to 15 face right, in the same order: stand, three
     * walking steps, attack wind-up, attack, hurt, special move. kt.png holds the man's, 40 x 58.
     */
    public static int[] manX = {0, 40, 80, 120, 160, 200, 240, 280, 320, 360, 400, 440, 480, 520, 560, 600};
    /**
     * Every frame sits on the strip's top row, so the y offsets are all 0 and each x is the frame
     * number times the width, frame 3 at 3 * 40 = 120.
     */
    public static int[] manY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] manW = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40};
    public static int[] manH = {58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58};

    /**
     * women.png holds the woman's frames, 36 x 50, in the man's order.
     */
    public static int[] womenX = {0, 36, 72, 108, 144, 180, 216, 252, 288, 324, 360, 396, 432, 468, 504, 540};
    /**
     * Laid out as the man's, at 36 pixels a frame: frame 5 starts at 5 * 36 = 180.
     */
    public static int[] womenY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] womenW = {36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36};
    public static int[] womenH = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};

    /**
     * The special move's frames, drawn centred on the hero: bisha.png for the man, wbisha.png for
     * the woman.
     */
    public static int[] manSpecialX = {0, 80, 160, 240, 320, 400};
    /**
     * Frame i starts at i * 80 for the man and i * 72 for the woman; the man's move has six frames
     * and the woman's five.
     */
    public static int[] manSpecialY = {0, 0, 0, 0, 0, 0};
    public static int[] manSpecialW = {80, 80, 80, 80, 80, 80};
    public static int[] manSpecialH = {70, 70, 70, 70, 70, 70};
    public static int[] womenSpecialX = {0, 72, 144, 216, 288};
    public static int[] womenSpecialY = {0, 0, 0, 0, 0};
    public static int[] womenSpecialW = {72, 72, 72, 72, 72};
    public static int[] womenSpecialH = {64, 64, 64, 64, 64};

    /**
     * Enemy frames: 0 to 4 face left and 5 to 9 face right, in the same order: stand, walking
     * step, attack wind-up, attack, hurt. kl.png holds the common enemy's, sr.png the advanced
     * enemy's in its first row and the first world's boss in its second, sx.png the boss of
     * worlds 1 and 2.
     */
    private static int[] enemyX = {0, 36, 72, 108, 144, 180, 216, 252, 288, 324};
    /**
     * One row at 36 pixels a frame, so the right-facing stand, frame 5, starts at 180.
     */
    private static int[] enemyY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] enemyW = {36, 36, 36, 36, 36, 36, 36, 36, 36, 36};
    private static int[] enemyH = {52, 52, 52, 52, 52, 52, 52, 52, 52, 52};
    private static int[] advancedX = {0, 40, 80, 120, 160, 200, 240, 280, 320, 360};
    private static int[] advancedY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] advancedW = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40};
    private static int[] advancedH = {56, 56, 56, 56, 56, 56, 56, 56, 56, 56};
    private static int[] firstBossX = {0, 48, 96, 144, 192, 240, 288, 336, 384, 432};
    /**
     * 56 is the advanced enemy's frame height, so these regions start just below its row of the
     * same strip.
     */
    private static int[] firstBossY = {56, 56, 56, 56, 56, 56, 56, 56, 56, 56};
    private static int[] firstBossW = {48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
    private static int[] firstBossH = {64, 64, 64, 64, 64, 64, 64, 64, 64, 64};
    private static int[] bossX = {0, 56, 112, 168, 224, 280, 336, 392, 448, 504};
    private static int[] bossY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] bossW = {56, 56, 56, 56, 56, 56, 56, 56, 56, 56};
    private static int[] bossH = {70, 70, 70, 70, 70, 70, 70, 70, 70, 70};

    /**
     * x and y are the anchor point handed to drawing, and frame indexes all four frame tables at
     * once.
     */
    public int x;
    public int y;
    public int frame;
    public int[] widths;
    public int[] heights;
    private int[] frameX;
    private int[] frameY;
    private Image image;
    public boolean visible;
    public boolean alive;
    /**
     * Pixels a move covers.
     */
    public int range;
    /**
     * How far past the other sprite's edge a blow reaches.
     */
    public int reach;
    /**
     * The hero's power, 0 to 100; a blow takes the attacker's attack from it.
     */
    public int power;
    /**
     * What the hero's blows take from the dragon.
     */
    public int damage;
    /**
     * What this sprite's blows take from whatever it hits; 1 unless changed after creation.
     */
    public int attack;
    /**
     * hit takes blows from it for every sprite but the hero and ends the sprite once it reaches 0
     * or less.
     */
    public int health;
    /**
     * Read by every pose method: 3 picks the right-facing frame numbers, anything else the
     * left-facing ones.
     */
    public int hitMode;
    /**
     * Set and cleared only by charge; while true the hero's draw also paints the special frame.
     */
    public boolean charging;
    /**
     * Type code: 0 hero, 1 enemy, 2 advanced enemy, 3 boss, 4 the first world's boss, 5 item.
     */
    public int kind;
    /**
     * Frames left of the hurt reaction, 0 when there is none; hit starts a reaction only at 0.
     */
    public int hurtTimer;
    public int blinkTimer;
    /**
     * 10 for sprites built directly, such as items, and 8 for the fighters createFighter builds.
     */
    public int blinkLimit;
    /**
     * Frame numbers of the poses, facing right and facing left; the walk runs from the standing
     * frame to walkEnd.
     */
    public int hurtRight;
    public int hurtLeft;
    public int windUpRight;
    public int blowRight;
    public int windUpLeft;
    public int blowLeft;
    public int standRight;
    public int walkEndRight;
    public int standLeft;
    public int walkEndLeft;
    public int specialRight;
    public int specialLeft;
    public int animM;
    /**
     * Only charge and the hero's draw read these, so a sprite must have them set before it
     * charges.
     */
    public Image specialImage;
    public int[] specialX;
    public int[] specialY;
    public int[] specialW;
    public int[] specialH;
    /**
     * Index into the special tables; charge resets it to 0 on each new move and leaves it on the
     * last frame afterwards.
     */
    private int specialFrame;
    /**
     * Frames guard holds the wind-up before the blow, and how many it has held so far.
     */
    private int windUp = 1;
    private int windUpTimer;

    /**
     * The four tables are kept as given, not copied, so all sprites of one kind share them; a new
     * sprite faces left on frame 0, and its pose numbers stay 0 until set.
     */
    public Sprite(int[] frameX, int[] frameY, int[] frameW, int[] frameH, Image image) {
        this.frameX = frameX;
        this.frameY = frameY;
        this.widths = frameW;
        this.heights = frameH;
        this.image = image;
        this.frame = 0;
        this.hitMode = 2;
        this.visible = true;
        this.alive = true;
        this.attack = 1;
        this.blinkLimit = 10;
    }

    /**
     * Fighters hold their wind-up 4 steps and use the 0 to 4 left, 5 to 9 right layout of the
     * enemy strips, so one pose mapping serves every enemy kind.
     */
    private static Sprite createFighter(int[] frameX, int[] frameY, int[] frameW, int[] frameH, Image image, int range, int reach, int kind) {
        Sprite sprite = new Sprite(frameX, frameY, frameW, frameH, image);
        sprite.range = range;
        sprite.reach = reach;
        sprite.kind = kind;
        sprite.windUp = 4;
        sprite.blinkLimit = 8;
        sprite.standLeft = 0; sprite.walkEndLeft = 1; sprite.windUpLeft = 2; sprite.blowLeft = 3; sprite.hurtLeft = 4;
        sprite.standRight = 5; sprite.walkEndRight = 6; sprite.windUpRight = 7; sprite.blowRight = 8; sprite.hurtRight = 9;
        return sprite;
    }

    /**
     * Step and reach rise with rank: 4 and 10 here, 5 and 12 for the advanced enemy, 4 and 14 for
     * the first world's boss, 4 and 16 for the boss.
     */
    public static Sprite createEnemy() {
        return createFighter(enemyX, enemyY, enemyW, enemyH, GameEngine.klImage, 4, 10, 1);
    }

    public static Sprite createAdvancedEnemy() {
        return createFighter(advancedX, advancedY, advancedW, advancedH, GameEngine.srImage, 5, 12, 2);
    }

    public static Sprite createBoss() {
        return createFighter(bossX, bossY, bossW, bossH, GameEngine.sxImage, 4, 16, 3);
    }

    public static Sprite createFirstLevelBoss() {
        // Shares srImage with the advanced enemy but reads its second row through firstBossY.
        return createFighter(firstBossX, firstBossY, firstBossW, firstBossH, GameEngine.srImage, 4, 14, 4);
    }

    /**
     * The item a beaten enemy may drop, 14 x 14.
     */
    public static Sprite createItem() {
        // A single 14 x 14 frame at the image's corner; range stays 0, so move would not shift it.
        Sprite item = new Sprite(new int[] {0}, new int[] {0}, new int[] {14}, new int[] {14}, GameEngine.hmedImage);
        item.kind = 5;
        return item;
    }

    public void draw(Graphics g, int anchor) {
        // The current frame's region goes to drawAnchoredImage with x, y as the point the caller's
        // anchor names.
        GameCanvas.drawAnchoredImage(g, this.x, this.y, this.image, this.frameX[this.frame], this.frameY[this.frame], this.widths[this.frame], this.heights[this.frame], anchor);
    }

    /**
     * Draws the hero, and over it the special move's current frame while it runs. Both heroes
     * draw alike; their special frames were copied in by createPlayer.
     */
    public void draw(Graphics g, int anchor, int character) {
        draw(g, anchor);
        if (this.charging) {
            // Centred on the centre of the hero's current frame: a 40 x 58 frame at 100, 50 puts
            // the effect's centre at 120, 79.
            GameCanvas.drawAnchoredImage(g, this.x + this.widths[this.frame] / 2, this.y + this.heights[this.frame] / 2, this.specialImage,
                this.specialX[this.specialFrame], this.specialY[this.specialFrame], this.specialW[this.specialFrame], this.specialH[this.specialFrame],
                Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Returns the horizontal centre and the top.
     */
    public int[] getPosition() {
        // A new array on each call; x 60 with a 40-wide frame gives 80.
        return new int[] {this.x + this.widths[this.frame] / 2, this.y};
    }

    /**
     * One step of range pixels: 0 up, 1 down, 2 left, 3 right. Left and right set the facing.
     * The hero walking right past the middle of the screen scrolls the stage instead, unless a
     * wave stands or the world is the dragon's arena.
     */
    public void move(byte direction) {
        // Any other code moves nothing but still advances the walk frame below.
        if (direction == 0) {
            this.y -= this.range;
        } else if (direction == 1) {
            this.y += this.range;
        } else if (direction == 2) {
            this.hitMode = 2;
            this.x -= this.range;
        } else if (direction == 3) {
            this.hitMode = 3;
            this.x += this.range;
        }
        // The walk runs from the standing frame to walkEnd and wraps: with an enemy's 0 and 1
        // facing left, frames go 0, 1, 0, 1, and any frame outside the range, such as a blow,
        // restarts at the standing frame.
        int first = this.hitMode == 3 ? this.standRight : this.standLeft;
        int last = this.hitMode == 3 ? this.walkEndRight : this.walkEndLeft;
        this.frame = this.frame >= first && this.frame < last ? this.frame + 1 : first;

        if (this == GameEngine.player) {
            // With a screen 176 wide and a frame 40 wide middle is 68; a step that leaves x at 74
            // scrolls the stage by 6 and sets x back to 68.
            int middle = (GameEngine.screenWidth - this.widths[this.frame]) / 2;
            if (direction == 3 && this.x > middle && GameEngine.enemies == null && GameEngine.worldIndex < 3) {
                scroll(this.x - middle);
                this.x = middle;
            }
            // Runs after the scroll so the clamp sees the final x.
            keepOnStage();
        }
    }

    /**
     * Moves the stage left by step pixels: the far layer by one, the near layer, the clouds and
     * the items by step. Reaching the current cell brings its first wave.
     */
    private static void scroll(int step) {
        // score counts the pixels scrolled, which is what the wave cells' x positions are compared
        // with.
        engine.score += step;
        GameEngine.scrollCounter++;
        // The far layer moves one pixel per call whatever the step; the near layer's offset wraps
        // at the screen width.
        engine.bgOffsetA++;
        engine.bgOffsetB = (engine.bgOffsetB + step) % GameEngine.screenWidth;
        if (GameEngine.worldIndex == 0) {
            GameEngine.cloudX1 -= step;
            GameEngine.cloudX2 -= step;
        }
        // Items shift with the near layer so they keep their place on the ground.
        for (int i = 0; i < GameEngine.items.size(); i++) {
            ((Sprite) GameEngine.items.elementAt(i)).x -= step;
        }
        // The spawned flag lets a cell bring its wave only once, however far the stage scrolls
        // past its x, and a non-null enemies array stops further scrolling in move.
        if (engine.score >= WaveTable.getCellX(GameEngine.worldIndex)
                && !WaveTable.cellSpawned[GameEngine.worldIndex][WaveTable.cellCount]) {
            WaveTable.cellSpawned[GameEngine.worldIndex][WaveTable.cellCount] = true;
            GameEngine.enemies = WaveTable.spawnEnemies(GameEngine.worldIndex);
        }
    }

    private void keepOnStage() {
        // x is clamped with the current frame's width, y always with frame 0's height: for the
        // man's 58 the top limit is 100 - 58 = 42 and the bottom the screen height minus 58.
        this.x = Math.max(0, Math.min(this.x, GameEngine.screenWidth - this.widths[this.frame]));
        this.y = Math.max(groundTop - this.heights[0], Math.min(this.y, GameEngine.screenHeight - this.heights[0]));
    }

    /**
     * The standing frame of the facing.
     */
    public void idle() {
        // Used when a hurt reaction ends, so the sprite leaves it on the stand of its current
        // facing.
        this.frame = this.hitMode == 3 ? this.standRight : this.standLeft;
    }

    /**
     * One step of the attack: the wind-up frame, held windUp steps, then the blow, then the
     * wind-up again.
     */
    public void guard() {
        // With a fighter's windUp of 4, calls 1 to 4 show the wind-up and call 5 the blow; call 6
        // finds the blow frame, resets the timer and starts again, so one blow lands every five
        // calls. With the default 1, wind-up and blow alternate. A turn also restarts the wind-up.
        int windUpFrame = this.hitMode == 3 ? this.windUpRight : this.windUpLeft;
        int blowFrame = this.hitMode == 3 ? this.blowRight : this.blowLeft;
        if (this.frame != windUpFrame) {
            this.frame = windUpFrame;
            this.windUpTimer = 0;
        }
        if (++this.windUpTimer > this.windUp) {
            this.frame = blowFrame;
        }
    }

    /**
     * One step of the special move: the hero takes its pose and the next special frame shows.
     * charging is true from the first frame and turns false on the call after the last.
     */
    public void charge() {
        // With the man's six frames, call 1 shows frame 0, calls 2 to 6 frames 1 to 5 and call 7
        // ends the move; the woman's five end it on call 6.
        this.frame = this.hitMode == 3 ? this.specialRight : this.specialLeft;
        if (!this.charging) {
            this.charging = true;
            this.specialFrame = 0;
        } else if (this.specialFrame < this.specialX.length - 1) {
            this.specialFrame++;
        } else {
            this.charging = false;
        }
    }

    /**
     * A blow from attacker: the hero loses power, any other sprite health, by the attacker's
     * attack. The last blow deactivates the sprite, any other starts the hurt reaction.
     */
    public void hit(Sprite attacker) {
        // Both branches subtract and keep the result: power 50 and an attack of 1 leave 49.
        int left;
        if (this == GameEngine.player) {
            left = this.power -= attacker.attack;
        } else {
            left = this.health -= attacker.attack;
        }
        // A blow landing while the sprite still reels takes its points but does not restart the
        // reaction.
        if (left <= 0) {
            GameEngine.deactivate(this);
        } else if (this.hurtTimer == 0) {
            strike(0);
        }
    }

    /**
     * The hurt reaction. With hurtTimer at 0 it starts one of hurtFrames plus extraFrames frames;
     * each later call plays one frame out, the sprite reeling back a step against its facing, and
     * the last returns it to its standing frame.
     */
    public void strike(int extraFrames) {
        // With extraFrames 0, call 1 sets the timer to 3, calls 2, 3 and 4 count it to 2, 1 and 0,
        // each moving one range back, and call 4 returns to the stand: for the hero's step of 6
        // that is 18 pixels.
        if (this.hurtTimer == 0) {
            this.hurtTimer = hurtFrames + extraFrames;
        } else {
            this.hurtTimer--;
            // Against the facing: a sprite facing right reels left.
            this.x += this.hitMode == 3 ? -this.range : this.range;
            if (this == GameEngine.player) {
                // Only the hero is kept on the stage; other sprites may be pushed past its edges.
                keepOnStage();
            }
        }
        if (this.hurtTimer == 0) {
            idle();
        } else {
            this.frame = this.hitMode == 3 ? this.hurtRight : this.hurtLeft;
        }
    }
}
