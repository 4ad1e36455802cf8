/*
 * Models one tank in the battle. Computer tanks choose moves by team in update, a key-driven tank
 * is steered in handleInput, and both then step through move, which runs the timers, death and
 * respawn, collision with other tanks and blocking tiles, and the body frame. fire adds shells to
 * world.bullets, and tracks and dropped flags go into world.effects. Static fields are shared by
 * all tanks: the world, the chat banner, the base and flag points that teams 0 and 2 steer toward,
 * and the edge flags for enemies outside the view.
 */
import javax.microedition.lcdui.Graphics;

public final class Tank
{


    public static TankGame world;


    public static GameCanvas input;


    /**
     * Item-sheet offset x, y and size w, h of the marker that drawHealthBar draws above tank 0.
     */
    public static final int[] spriteOffsets = new int[] {16, 35,  8,  9};


    /**
     * Copied for each tank, so each tank plays its own frames.
     */
    public static SpriteAnimation animationTemplate;


    /**
     * Shared by all tanks: the row of messages and the frames left to show it. Below zero means no
     * banner, and update only picks a new one then.
     */
    public static int bannerIndex = 0;
    public static int bannerTimer = -1;

    // Target point of team 0 tanks
    public static int baseX;
    public static int baseY;

    // Last position of the flag carrier
    public static int flagX;
    public static int flagY;

    public boolean dead = false;
    /**
     * Frames spent dead; the tank respawns once this passes 30.
     */
    public int deadTimer = 0;
    /**
     * Frames left of the firing sprite that fire sets.
     */
    public int flashTimer = 0;
    public int health;
    public int kills;
    /**
     * Frames until fire works again.
     */
    public int fireCooldown = 0;

    public boolean canMove = true;
    /**
     * When set, canMove goes false in move, so every step is undone.
     */
    public boolean ignoreCollision = false;

    /**
     * Position of this tank in world.tanks; collision and edge loops skip it by comparing list
     * indices.
     */
    public int index;
    /**
     * x is the horizontal centre and y the bottom of the 24x24 hull box, which spans x-12 to x+12
     * and y-24 to y.
     */
    public int x, y;
    /**
     * Last step taken; fire aims by this, not by direction.
     */
    public int dx, dy;
    public int type;
    public int team;
    /**
     * 0 up, 1 right, 2 down, 3 left; adding 1 mod 4 turns clockwise and adding 3 mod 4 turns
     * anticlockwise.
     */
    public int direction;
    /**
     * speedBoost, rapidTimer and shieldTimer fall by one on each move call and take effect only
     * while positive.
     */
    public int speedBoost;
    public int rapidTimer;
    public boolean carryingFlag;
    public int nameIndex;


    public int shieldTimer;


    public SpriteAnimation body;
    public SpriteAnimation blastEffect;
    public SpriteAnimation hitEffect;


    /**
     * Needs world and both animation templates set first. index takes world.tanks.size(), so it
     * matches the list position only if the tank is appended next.
     */
    public Tank(int kind, int x, int y)
    {

        type = kind;
        this.x = x;
        this.y = y;


        body = animationTemplate.copy();


        blastEffect = GameObject.animationTemplate.copy();


        hitEffect = GameObject.animationTemplate.copy();


        // Loops from the start, but draw shows it only below 50 health.
        hitEffect.play(2, SpriteAnimation.loopMode, -1);


        nameIndex = world.random.nextInt();
        if (nameIndex < 0)
        {
            nameIndex = -nameIndex;
        }

        // Folds the random value into 0 to tankNames.length-1.
        nameIndex = nameIndex % tankNames.length;


        health = 100;


        index = world.tanks.size();
    }

    /**
     * Counts the banner down once per call, so it needs one call per frame. A new banner of 30
     * shows its first line for timer values 29 to 15 and its second for 14 to 1.
     */
    public static void drawBanner(Graphics g)
    {

        --bannerTimer;


        if (bannerTimer > 0)
        {

            // Resets any clip left by sprite drawing, so the text drawn below the view is not cut
            // off.
            g.setClip(0, 0, world.screenWidth, world.screenHeight);


            int row = 0;


            // Second line during the last half of the display time
            if (bannerTimer < 15)
            {
                row = 1;
            }


            g.setColor(0x6BD803);


            // Anchor 20 is TOP|LEFT in MIDP Graphics.
            g.drawString(messages[bannerIndex][row], 10, world.viewHeight + 5, 20);
        }
    }

    public final void drawHealthBar(Graphics g)
    {
        // The bar is a 6x14 strip 22 px left of the tank, running from 18 to 4 px above y. The
        // empty bar is drawn from the sheet first.
        g.setClip(x - world.cameraX - 22, y - world.cameraY - 18, 6, 14);

        g.drawImage(world.itemSheet, x - world.cameraX - 22 - 1, y - world.cameraY - 18 - (29 - 2), 20);


        // The clip keeps only the bottom health*14/100 rows, so 50 health shows 7 px. The sheet is
        // shifted 8 px further left so the filled bar shows through.
        g.setClip(x - world.cameraX - 22, y - world.cameraY - 4 - health * 14 / 100, 6,
            health * 14 / 100);
        g.drawImage(world.itemSheet, x - world.cameraX - 22 - 9, y - world.cameraY - 18 - (29 - 2),
            20);


        if (index == 0)
        {
            // Tank 0 gets a marker on one frame in four.
            if (world.frameCount % 4 == 0)
            {
                g.setClip(x - world.cameraX - spriteOffsets[2] / 2, y - world.cameraY - 30,
                    spriteOffsets[2], spriteOffsets[3]);
                g.drawImage(world.itemSheet, x - world.cameraX - spriteOffsets[0] - spriteOffsets[2] / 2,
                    y - world.cameraY - 30 - spriteOffsets[1], 20);
            }
        }
    }

    public final void draw(Graphics g)
    {

        // Skips drawing when the hull box lies outside the view; every draw position below is map
        // position minus camera.
        if (!TankGame.rectsOverlap(x - 12, y - 24,
            24, 24,
            world.cameraX, world.cameraY, world.viewWidth, world.viewHeight))
        {
            return;
        }


        body.draw(x - world.cameraX, y - world.cameraY, g);


        blastEffect.draw(x - world.cameraX, y - world.cameraY, g);


        if (health < 50)
        {
            hitEffect.draw(x - world.cameraX, y - world.cameraY, g);
        }


        if (carryingFlag)
        {
            // A 12x14 clip over the flag; shifting the sheet 14 px on odd frames alternates
            // between two flag frames.
            g.setClip(x - world.cameraX - (28 - 16) / 2, y - world.cameraY - 23,
                28 - 16, 28 - 14);
            g.drawImage(world.itemSheet, x - world.cameraX - (28 - 16) / 2 -
                (28 - 14) * (world.frameCount % 2), y - world.cameraY - 23 - (28 - 18), 20);
        }
    }

    /**
     * Runs once a frame for computer tanks. While alive, a tank may start a banner message, then
     * rolls r in 0 to 99 to pick a turn, a steer or a shot. It always ends in move with npc true,
     * which also runs the death countdown.
     */
    public final void update()
    {

        if (!dead)
        {


            int r = world.random.nextInt();
            if (r < 0)
            {
                r = -r;
            }


            // Occasionally pick a chat message for the banner
            if (bannerTimer < 0)
            {

                // About one call in 30 gets a value divisible by 30 and starts a banner. Otherwise
                // the timer goes back to -1 so the next call tries again.
                bannerTimer = world.random.nextInt();
                if (bannerTimer % 30 == 0)
                {
                    if (bannerTimer < 0)
                    {
                        bannerTimer = -bannerTimer;
                    }


                    // Team 0 uses rows 0 to 4, the team of tank 0 uses rows 5 to 14, and any other
                    // team uses rows 15 to 20. Each banner lasts 30 frames.
                    if (team == 0)
                    {
                        bannerTimer = bannerTimer % 5;

                        bannerIndex = bannerTimer;
                        bannerTimer = 30;
                    }
                    else
                        if (team == ((Tank)world.tanks.elementAt(0)).team)
                    {
                        bannerTimer = bannerTimer % 10;

                        bannerIndex = 5 + bannerTimer;
                        bannerTimer = 30;
                    }
                    else
                    {
                        bannerTimer = bannerTimer % 6;

                        bannerIndex = 15 + bannerTimer;
                        bannerTimer = 30;
                    }
                }
                else
                {
                    bannerTimer = -1;
                }
            }


            r %= 100;


            switch (team)
            {
            // Team 1 wanders: 4 percent clockwise turn, 4 percent anticlockwise, 12 percent fire,
            // and otherwise it keeps its heading.
            case 1:


                if (r < 4)
                {
                    direction = (direction + 1) % 4;
                }
                else if (r < 8)
                {
                    direction = (direction + 3) % 4;
                }
                else if (r < 20)
                {
                    fire();
                }


                break;

            case 0:
            case 2:

                int tx = 0;
                int ty = 0;


                // Team 0 heads for the base point, and team 2 heads for where the flag was last
                // carried.
                if (team == 0)
                {
                    tx = baseX;
                    ty = baseY;
                }
                else
                {
                    tx = flagX;
                    ty = flagY;
                }


                // 2 percent clockwise, 2 percent anticlockwise, 16 percent steer toward the target
                // (r 4 to 19), 5 percent fire (r 20 to 24), and the rest keep their heading.
                if (r < 2)
                {
                    direction = (direction + 1) % 4;
                    break;
                }


                if (r < 4)
                {
                    direction = (direction + 3) % 4;
                    break;
                }


                if (r < 20)
                {

                    // Even tanks close in horizontally first, odd ones vertically first
                    if (index % 2 == 0)
                    {

                        // Being within 10 px of the target on an axis counts as aligned. If the
                        // tank faces straight away from where it should go, it turns 90 degrees at
                        // random instead of reversing. For example, r=12 with the target to the
                        // right while facing left (3) gives r%2=0 and direction 0.
                        if (x < tx - 10)
                        {
                            if (direction == 3)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 1;
                            }


                            break;
                        }


                        if (x > tx + 10)
                        {


                            if (direction == 1)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 3;
                            }


                            break;
                        }


                        if (y < ty - 10)
                        {

                            if (direction == 0)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 2;
                            }


                            break;
                        }


                        // No break is needed here; the shared break below ends the steer.
                        if (y > ty + 10)
                        {


                            if (direction == 2)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 0;
                            }
                        }
                    }

                    else
                    {

                        // The same four checks, with the vertical pair first.
                        if (y < ty - 10)
                        {

                            if (direction == 0)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 2;
                            }


                            break;
                        }


                        if (y > ty + 10)
                        {


                            if (direction == 2)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 0;
                            }


                            break;
                        }


                        if (x < tx - 10)
                        {
                            if (direction == 3)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 1;
                            }


                            break;
                        }


                        if (x > tx + 10)
                        {


                            if (direction == 1)
                            {

                                r = r % 2;


                                if (r == 0)
                                {
                                    direction = (direction + 1) % 4;
                                }

                                else
                                {
                                    direction = (direction + 3) % 4;
                                }
                            }
                            else
                            {
                                direction = 3;
                            }
                        }
                    }


                    break;
                }


                if (r < 25)
                {
                    fire();


                    break;
                }
            }
        }


        // Runs even while dead, because move handles the respawn countdown.
        move(true);
    }

    /**
     * Runs the timers, death and respawn, then steps the tank by its speed in its direction. The
     * step is undone on tank or tile collision, the tank is clamped to the map, and the body frame
     * is picked. npc true lets the tank turn by itself when blocked or at an edge; handleInput
     * passes false.
     */
    private void move(boolean npc)
    {

        --speedBoost;


        --rapidTimer;


        --shieldTimer;


        // Keeps the shared flag point current for the team 2 tanks that chase it.
        if (carryingFlag)
        {
            flagX = x;
            flagY = y;
        }


        if (fireCooldown > 0)
        {
            --fireCooldown;
        }


        if (dead)
        {

            // Body frames are type*16, plus 4 for death, 8 for driving or 12 for firing, plus
            // directionOffsets for the heading.
            body.start(type * 16 + 4 + directionOffsets[direction]);


            ++deadTimer;


            // Respawns on the 31st dead frame. Health and power-up timers reset; direction is
            // kept.
            if (deadTimer > 30)
            {

                deadTimer = 0;


                dead = false;


                health = 100;


                speedBoost = 0;
                rapidTimer = 0;
                shieldTimer = 0;


                if (carryingFlag)
                {
                    carryingFlag = false;
                    // The flag is dropped as an effect object of kind 0, 6 px above the tank.
                    world.effects.addElement(new GameObject(0, x, y - (28 - 22)));
                }


                int r = world.random.nextInt();


                // Respawn on a free cell of a 3x3 grid, never the centre one
                while (true)
                {


                    if (r < 0)
                    {
                        r = -r;
                    }


                    r = r % 9;


                    if (r == 4)
                    {
                        r = world.random.nextInt();
                        continue;
                    }


                    // Column r%3 and row r/3 spread the cells across the map; for example
                    // tileWidth 16 and mapWidth 320 give x of 8, 160 or 312.
                    x = world.tileWidth / 2 + (world.mapWidth / 2 -
                        world.tileWidth / 2) * (r % 3);


                    y = world.tileHeight + (world.mapHeight / 2 -
                        world.tileHeight / 2) * (r / 3);


                    // A cell is free when no other tank's 32x32 box overlaps it. The loop ends
                    // only once a free cell is found, and the tank does not move on the respawn
                    // frame.
                    boolean free = true;


                    for (int i = 0; i < world.tanks.size(); ++i)
                    {

                        if (i != index)
                        {

                            Tank t = (Tank)world.tanks.elementAt(i);


                            if (TankGame.rectsOverlap(x - 16, y - 28, 32, 32,
                                    t.x - 16, t.y - 28, 32, 32))
                            {
                                free = false;
                            }
                        }
                    }


                    if (free)
                    {
                        return;
                    }


                    r = world.random.nextInt();
                }
            }


            else
            {
                // Still counting down: a dead tank neither moves nor turns.
                return;
            }
        }


        // The step runs only from strictly inside the margins; positions outside them are clamped
        // further down.
        if (x > 10 && y > 20 && x < world.mapWidth - 10 && y < world.mapHeight)
        {

            // Base 4 px, or 5 for type 1. A speed boost and the flag each add half the base, so
            // type 1 with both moves 9 px.
            int speed = 4;


            if (type == 1)
            {
                speed = 5;
            }


            int baseSpeed = speed;


            if (speedBoost > 0)
            {
                speed += (baseSpeed / 2);
            }


            if (carryingFlag)
            {
                speed += (baseSpeed / 2);
            }


            if (direction == 0)
            {
                dy = -speed;
                dx = 0;
            }

            else if (direction == 1)
            {
                dx = speed;
                dy = 0;
            }

            else if (direction == 2)
            {
                dy = speed;
                dx = 0;
            }

            else if (direction == 3)
            {
                dx = -speed;
                dy = 0;
            }


            x += dx;
            y += dy;


            // Any overlap of 24x24 hull boxes with another tank blocks the step.
            if (ignoreCollision)
            {
                canMove = false;
            }

            else
            {

                canMove = true;


                for (int i = 0; i < world.tanks.size(); ++i)
                {

                    if (i != index)
                    {

                        Tank t = (Tank)world.tanks.elementAt(i);


                        if (TankGame.rectsOverlap(x - 12, y - 24, 24, 24,
                                t.x - 12, t.y - 24, 24, 24))
                        {
                            canMove = false;
                        }
                    }
                }
            }


            // Tile collision is checked around the hull centre
            y -= 13;


            // The four probes sit 6 px around the hull centre and are divided into tile
            // coordinates; bit 0 set on any of them blocks. A step that succeeds leaves a track
            // effect: kind 5 for vertical moves, and kind 6, 4 px lower, for horizontal ones.
            if (canMove &&
                !TankGame.tileMap.hasBit((x + 6) / world.tileWidth, (y + 6) / world.tileHeight, 0) &&
                !TankGame.tileMap.hasBit((x - 6) / world.tileWidth, (y + 6) / world.tileHeight, 0) &&
                !TankGame.tileMap.hasBit((x + 6) / world.tileWidth, (y - 6) / world.tileHeight, 0) &&
                !TankGame.tileMap.hasBit((x - 6) / world.tileWidth, (y - 6) / world.tileHeight, 0))
            {

                if (direction == 0 || direction == 2)
                {

                    world.effects.addElement(new GameObject(5, x, y));
                }

                else
                {

                    world.effects.addElement(new GameObject(6, x, y + 4));
                }
            }


            else
            {

                // Undoes the step; a blocked computer tank then turns 90 degrees at random.
                x -= dx;


                y -= dy;


                if (npc)
                {

                    int r = world.random.nextInt();
                    if (r < 0)
                    {
                        r = -r;
                    }


                    if (r % 2 == 0)
                    {
                        direction = (direction + 1) % 4;
                    }

                    else
                    {
                        direction = (direction + 3) % 4;
                    }
                }
            }


            // Restores y before anything else reads it.
            y += 13;


            // While firing, the firing frame set at the end takes the place of the driving frame.
            if (flashTimer == 0)
            {
                body.start(type * 16 + 8 + directionOffsets[direction]);
            }
        }


        // At or past a margin, a computer tank turns 90 degrees at random.
        if (x <= 10 || y <= 20 ||
            x >= world.mapWidth - 10 ||
            y >= world.mapHeight)
        {

            if (npc)
            {

                int r = world.random.nextInt();
                if (r < 0)
                {
                    r = -r;
                }

                r = r % 2;


                if (r == 0)
                {
                    direction = (direction + 1) % 4;
                }

                else
                {
                    direction = (direction + 3) % 4;
                }
            }
        }


        // Clamps x to 11 through mapWidth-11 and y to 21 through mapHeight-1, just inside the
        // margins, so the next move can step again.
        if (x <= 10)
        {
            x = 11;
        }
        if (x >= world.mapWidth - 10)
        {
            x = world.mapWidth - 10 - 1;
        }


        if (y <= 20)
        {
            y = 21;
        }
        if (y >= world.mapHeight)
        {
            y = world.mapHeight - 1;
        }


        // The timer drops before the frame is set, so the 5 set by fire gives five firing frames.
        if (flashTimer > 0)
        {

            --flashTimer;


            body.start(type * 16 + 12 + directionOffsets[direction]);
        }
    }





    /**
     * Handles one frame of key control. While alive, the tank turns or fires from the pressed
     * keys. It then moves with npc false and refreshes the static flags that mark enemies outside
     * the view.
     */
    public final void handleInput()
    {

        int key = GameCanvas.takePressedKeys();


        if (!dead)
        {


            // Each direction accepts either of two key bits. The checks run up, down, left, right,
            // so with two pressed the later one wins; up and right together give right.
            if ((key & 1024) != 0 || (key & 1) != 0)
            {
                direction = 0;
            }


            if ((key & 65536) != 0 || (key & 4) != 0)
            {
                direction = 2;
            }


            if ((key & 4096) != 0 || (key & 2) != 0)
            {
                direction = 3;
            }


            if ((key & 16384) != 0 || (key & 8) != 0)
            {
                direction = 1;
            }


            if ((key & 8192) != 0 || (key & 16) != 0)
            {
                fire();
            }
        }


        move(false);


        // The flags are static and cleared on every call, so they describe this frame only.
        enemyLeft = false;
        enemyRight = false;
        enemyUp = false;
        enemyDown = false;
        enemyUpLeft = false;
        enemyUpRight = false;
        enemyDownLeft = false;
        enemyDownRight = false;


        // Flag the screen edges behind which live enemies are hidden
        for (int i = 1; i < world.tanks.size(); ++i)
        {

            Tank t = (Tank)world.tanks.elementAt(i);


            if (t.dead)
            {
                continue;
            }


            // Same-team tanks are skipped, except on team 0, where every other tank counts as an
            // enemy.
            if (t.team == team && team != 0)
            {
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX, world.cameraY, world.viewWidth, world.viewHeight))
            {
                continue;
            }


            // Strips 1000 px deep are tried sides first, then corners. The first match sets one
            // flag and stops, so each tank sets at most one flag.
            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX - 1000, world.cameraY, 1000, world.viewHeight))
            {
                enemyLeft = true;
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX, world.cameraY, 1000, world.viewHeight))
            {
                enemyRight = true;
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX, world.cameraY - 1000, world.viewWidth, 1000))
            {
                enemyUp = true;
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX, world.cameraY, world.viewWidth, 1000))
            {
                enemyDown = true;
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX - 1000, world.cameraY - 1000, 1000, 1000))
            {
                enemyUpLeft = true;
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX, world.cameraY - 1000, 1000, 1000))
            {
                enemyUpRight = true;
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX - 1000, world.cameraY, 1000, 1000))
            {
                enemyDownLeft = true;
                continue;
            }


            if (TankGame.rectsOverlap(t.x, t.y, 0, 0, world.cameraX, world.cameraY, 1000, 1000))
            {
                enemyDownRight = true;
                continue;
            }
        }
    }

    /**
     * Adds a shell unless the tank is cooling down, so a tank fires at most one shell per 15
     * frames. The shell carries its owner's index and damage.
     */
    private void fire()
    {

        if (fireCooldown > 0)
        {
            return;
        }


        int bdx = 0;
        int bdy = 0;


        int bx = x;
        int by = y;


        // Shell starts at the muzzle and flies in the moving direction
        if (dx == 0)
        {
            bdx = 0;
        }

        else if (dx > 0)
        {
            bdx = 12;
            bx += 12;
        }

        else
        {
            bdx = -12;
            bx -= 12;
        }


        // Horizontal movers fire from 18 px above y, tanks moving down from 8 px above, and tanks
        // moving up from 24 px above.
        if (dy == 0)
        {
            bdy = 0;
            by -= 18;
        }

        else if (dy > 0)
        {
            bdy = 12;
            by = by - 16 + 8;
        }

        else
        {
            bdy = -12;
            by = by - 16 - 8;
        }


        // A tank that has not yet moved fires to the right.
        if (bdy == 0 && bdx == 0)
        {
            bdx = 12;
        }


        // Base 40, or 20 for type 1. The flag and rapid fire each add half the base, so type 0
        // with both deals 80 and type 1 deals 40.
        int damage = 40;
        if (type == 1)
        {
            damage = 20;
        }


        int baseDamage = damage;


        if (carryingFlag)
        {
            damage += (baseDamage >> 1);
        }


        if (rapidTimer > 0)
        {
            damage += (baseDamage >> 1);
        }


        // The shell kind is team+1.
        world.bullets.addElement(new GameObject(team + 1, bx, by, bdx, bdy, index, damage));


        // Gives five frames of the firing sprite; see move.
        flashTimer = 5;


        fireCooldown = 15;
    }




    /**
     * Set by handleInput for the screen edge or corner that each unseen enemy lies beyond.
     */
    public static boolean enemyLeft = false, enemyRight = false, enemyUp = false, enemyDown = false;
    public static boolean enemyUpLeft = false, enemyUpRight = false, enemyDownLeft = false, enemyDownRight = false;


    /**
     * Pairs of banner lines picked by update and shown by drawBanner; an empty second line shows
     * nothing during the later half.
     */
    public static final String[][] messages = new String[][]{
                                                  {"杀呀~把所有敌", "人都消灭掉！！"},
        {"嘿嘿，让你们尝", "尝炮弹的味道。"},
            {"看我不打死你，", "小样！！"},
                {"敢打我？看我怎", "么修理你！"},
                    {"谁啊？谁在我背", "后放暗炮啊？"},
                        {"顺我者昌，逆我", "者亡！呀~~~"},
                            {"嘿嘿，这一局我", "赢定了！"},
                                {"快点缴械投降吧！", ""},
                                    {"天啊，怎么可能？", ""},
                                        {"竟然输了，哇~~~", ""},
                                            {"你往左边，我往", "右边，包抄进攻！"},
                                                {"勇敢点，一定要把",
                                                 "带旗坦克消灭掉！！"},
                                                    {"自己人不要乱开", "炮啊！！"},
                                                        {"我靠，谁在我背", "后放暗炮啊？"},
                                                            {"兄弟们，为我报", "仇啊~~~~"},
                                                                {"一定要顶住，我们",
                                                                 "现在人数上有优势啊！！"},
                                                                    {"我靠，谁在我背", "后放暗炮啊？"},
                                                                        {"前方100米，开火！", ""},
                                                                            {"报告长官，后方", "出现敌方坦克。"},
                                                                                {"小心炮弹啊！！", ""},
                                                                                    {"天啊，敌人怎么",
                                                                                     "那么强啊？像蟑螂一样！！"},
    };


    /**
     * Frame offset for each direction: up 0, right 3, down 1, left 2.
     */
    public static int[] directionOffsets = new int[]{
                                                0,  3,  1,  2
    };


    /**
     * nameIndex picks from this list.
     */
    public static String[] tankNames = new String[]{
                                              "开火", "导弹", "死骑", "龙骑", "狂徒", "猎头",
                                              "狂狮", "飞虎", "战争", "碎裂", "无敌", "虚空",
                                              "烈焰",
    };

}
