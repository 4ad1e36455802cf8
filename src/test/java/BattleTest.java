/*
 * Checks battle behaviour on one game kept running for the whole class. Before each test, any
 * current battle is left through the pause menu and a new one is started through the main menu, so
 * every test begins with freshly placed tanks. Some tests press keys and poll the fields the game
 * loop changes. Most pause the loop first and then drive tanks, shells and effects by calling
 * their methods through reflection, so each step happens when the test calls it. parkAll gives the
 * eight tanks fixed places, full health, no side and type 0, which makes the damage, collision and
 * respawn numbers below predictable.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleTest extends GameHost
{
    /**
     * Runs once for the class, so the emulator and game started here serve every test, and
     * newBattle has to cope with whatever state the previous test ended in.
     */
    @BeforeClass
    public static void startGame() throws Exception
    {
        start();
    }

    // every test starts on a new battle: mode 0, level 1
    @Before
    public void newBattle() throws Exception
    {
        // Leaving first matters because a previous test may end mid-battle, while enterBattle
        // begins with SELECT on the main menu.
        leaveBattle();
        enterBattle(0);
    }

    /**
     * Does nothing unless the engine is in state 1, the battle. Otherwise it pauses, moves the
     * pause menu to entry 0 and waits for state 0, the main menu.
     */
    static void leaveBattle() throws Exception
    {
        if (intOf(engine, "state") == 1)
        {
            pause();
            // The pause menu's entry 0 leaves the battle and entry 1 resumes it, as the pause-menu
            // test shows; one UP must land on 0 within three seconds or the wait fails.
            press(UP, () -> intOf(engine, "pauseIndex") == 0);
            press(SELECT, () -> intOf(engine, "state") == 0);
        }
    }

    // main menu entry 0, then the briefing, the tank choice and the map choice
    static void enterBattle(int mode) throws Exception
    {
        // Each step waits for the screen it opens, so the next key goes to that screen and not the
        // one before.
        press(SELECT, () -> intOf(engine, "state") == 5);
        press(SELECT, () -> intOf(engine, "subMenu") == 1);
        // DOWN switches playerType between 0 and 1 (see the new-battle test), so a single press
        // reaches either mode; mode is expected to be 0 or 1.
        if (intOf(engine, "playerType") != mode)
        {
            press(DOWN, () -> intOf(engine, "playerType") == mode);
        }
        press(SELECT, () -> intOf(engine, "subMenu") == 2);
        // The level number is not changed here, so the map is whichever level the map choice
        // shows.
        press(SELECT, () -> intOf(engine, "state") == 1);
    }

    static void pause() throws Exception
    {
        // When already paused nothing is sent, because another left soft press resumes the battle
        // (see the pause-menu test); otherwise the key is held until the engine reports paused.
        if (!is(engine, "paused"))
        {
            down(LEFT_SOFT);
            waitFor(() -> is(engine, "paused"), 3000);
            up(LEFT_SOFT);
        }
    }

    static Object tank(int index) throws Exception
    {
        // Index 0 is the player's tank; it takes the chosen type in the new-battle test.
        return list("tanks").elementAt(index);
    }

    static Object map() throws Exception
    {
        // tileMap is a static field, so it is read from TankGame as loaded by the emulator, not
        // from an instance.
        return get(gameClass("TankGame"), "tileMap");
    }

    static Object lastEffect(int type) throws Exception
    {
        // Each match overwrites found, so the last effect of the type in the list is returned, or
        // null when there is none. In these tests type 0 is the flag and type 4 an item spot.
        Object found = null;
        for (Object effect : list("effects"))
        {
            if (intOf(effect, "type") == type)
            {
                found = effect;
            }
        }
        return found;
    }

    // sets the tanks apart along the bottom of the map, whole and of no side
    static void parkAll() throws Exception
    {
        // Tank i goes to x = 20 + 40 i on row y = 300, so x runs 20, 60, ..., 300 with 40 pixels
        // between neighbours, off row 250 where shoot fires. Type 0 makes a parked tank's shells
        // cost 40 health, as the damage test shows.
        for (int i = 0; i < 8; i++)
        {
            place(tank(i), 20 + 40 * i, 300);
            set(tank(i), "dead", false);
            set(tank(i), "health", 100);
            set(tank(i), "team", 0);
            set(tank(i), "type", 0);
        }
    }

    // where the item spots stand
    static Set<String> items() throws Exception
    {
        // Spots are keyed by "x,y" text so they compare as a set with cell centres worked out from
        // the map, whatever their order in effects.
        Set<String> items = new HashSet<>();
        for (Object effect : list("effects"))
        {
            if (intOf(effect, "type") == 4)
            {
                items.add(intOf(effect, "x") + "," + intOf(effect, "y"));
            }
        }
        return items;
    }

    // which pixels of a 48 by 24 image the sprite covers, drawn at (12, 24) with this mirror on its sequence
    static boolean[] drawn(Object sprite, int mirror) throws Exception
    {
        // One flag per sequence up to currentSequence; only the current one gets the mirror value
        // and the rest stay 0, e.g. currentSequence 2 gives {0, 0, mirror}.
        short[] flags = new short[intOf(sprite, "currentSequence") + 1];
        flags[flags.length - 1] = (short)mirror;
        set(sprite, "sequenceFlags", flags);
        // A white background makes any non-white pixel the sprite leaves count as covered.
        Image image = Image.createImage(48, 24);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 48, 24);
        call(sprite, "draw", 12, 24, g);
        int[] rgb = new int[48 * 24];
        image.getRGB(rgb, 0, 48, 0, 0, 48, 24);
        boolean[] covered = new boolean[rgb.length];
        for (int i = 0; i < rgb.length; i++)
        {
            // Only the colour bits are compared, so a pixel the sprite paints pure white reads as
            // not covered.
            covered[i] = (rgb[i] & 0xFFFFFF) != 0xFFFFFF;
        }
        return covered;
    }

    /**
     * Moves the tank with no collision check, unlike drive, which goes through handleInput.
     */
    static void place(Object tank, int x, int y) throws Exception
    {
        set(tank, "x", x);
        set(tank, "y", y);
    }

    /**
     * Runs one input step from the given spot, and handleInput moves the tank one step unless
     * something blocks it. In these tests direction 0 is up, 1 right, 2 down and 3 left, and a
     * plain step is 4 pixels, e.g. from x = 54 facing left the tank ends at 50.
     */
    static void drive(Object tank, int x, int y, int direction) throws Exception
    {
        place(tank, x, y);
        set(tank, "direction", direction);
        call(tank, "handleInput");
    }

    // the shooter, on row y = 250, fires along it; the shell flies until it stops
    static void shoot(Object shooter, int x, int dx) throws Exception
    {
        // Clearing fireCooldown lets fire act even when the same shooter fired just before, as in
        // tests that shoot several times in a row. The new shell is the last entry of bullets.
        place(shooter, x, 250);
        set(shooter, "dx", dx);
        set(shooter, "dy", 0);
        set(shooter, "fireCooldown", 0);
        call(shooter, "fire");
        Object shell = list("bullets").lastElement();
        // 30 updates of 12 pixels cover 360 pixels, more than the 320-pixel map the camera check
        // assumes.
        for (int i = 0; i < 30 && !is(shell, "finished"); i++)
        {
            call(shell, "update");
        }
    }

    static int slotAt(Object tank) throws Exception
    {
        // Snaps a tank to the 3 by 3 grid of spawn points at x = 8, 160, 312 and y = 16, 168, 320,
        // failing if it is more than 12 pixels off. Points are numbered row by row: (160, 168) is
        // slot 4, the centre, and (312, 16) is slot 2.
        int column = Math.round((intOf(tank, "x") - 8) / 152f);
        int row = Math.round((intOf(tank, "y") - 16) / 152f);
        assertTrue(Math.abs(intOf(tank, "x") - (8 + 152 * column)) <= 12);
        assertTrue(Math.abs(intOf(tank, "y") - (16 + 152 * row)) <= 12);
        return row * 3 + column;
    }

    @Test
    public void newBattleLoadsTheChosenMapWithEightTanksAndTheFlag() throws Exception
    {
        // The battle newBattle started is left so the menus can be walked key by key here.
        leaveBattle();
        press(SELECT, () -> intOf(engine, "state") == 5);
        // The briefing screen shows section G of a.txt.
        assertEquals(section("G"), shownText());
        press(SELECT, () -> intOf(engine, "subMenu") == 1);
        // DOWN and UP both switch between tank types 0 and 1, and the battle starts with type 1.
        press(DOWN, () -> intOf(engine, "playerType") == 1);
        press(DOWN, () -> intOf(engine, "playerType") == 0);
        press(UP, () -> intOf(engine, "playerType") == 1);
        press(SELECT, () -> intOf(engine, "subMenu") == 2);
        // From level 1, UP wraps to 15 and DOWN from 15 wraps back to 1; one more DOWN reaches
        // level 2, whose map file is /2.m10.
        press(UP, () -> intOf(engine, "levelNumber") == 15);
        press(DOWN, () -> intOf(engine, "levelNumber") == 1);
        press(DOWN, () -> intOf(engine, "levelNumber") == 2);
        press(SELECT, () -> intOf(engine, "state") == 1);
        // Pausing keeps tanks still while their positions are checked.
        pause();
        assertEquals("/2.m10", get(engine, "mapPath"));
        // The map is larger than the 176 by 174 view the camera test uses.
        assertTrue(intOf(engine, "mapWidth") > 176 && intOf(engine, "mapHeight") > 174);

        // the player first, of the chosen type; each tank on a spawn point of its own, none in the centre
        assertEquals(8, list("tanks").size());
        assertEquals(1, intOf(tank(0), "type"));
        Set<Integer> slots = new HashSet<>();
        for (Object tank : list("tanks"))
        {
            slots.add(slotAt(tank));
        }
        // Eight different slots for eight tanks means no two share a spawn point.
        assertEquals(8, slots.size());
        assertFalse(slots.contains(4));

        // the flag in the centre; an item spot on each cell of the map's layer 2
        Object flag = lastEffect(0);
        assertEquals(160, intOf(flag, "x"));
        assertEquals(160, intOf(flag, "y"));
        // Each cell is 16 pixels square and its spot sits at the centre, column * 16 + 8, e.g.
        // cell (3, 14) gives "56,232"; the scan covers 20 by 20 cells, 320 pixels.
        Set<String> spots = new HashSet<>();
        for (int column = 0; column < 20; column++)
        {
            for (int row = 0; row < 20; row++)
            {
                if ((Boolean)call(map(), "hasBit", column, row, 2))
                {
                    spots.add((column * 16 + 8) + "," + (row * 16 + 8));
                }
            }
        }
        assertFalse(spots.isEmpty());
        // Equality means a spot exists for every marked cell and nowhere else.
        assertEquals(spots, items());
    }

    @Test
    public void aMapWiderThanHighHasItsWallsAndItemSpotsAcrossItsWholeWidth() throws Exception
    {
        pause();
        // Clearing effects first means items() sees only the spots the new map adds.
        list("effects").clear();
        // 24 cells across, 16 down: a wall at column 20 of row 3, item spots at column 22 of row 12 and column 3 of row 14
        set(engine, "mapPath", "/wide.m10");
        call(engine, "loadLevel");
        // 24 by 16 cells of 16 pixels give 384 by 256.
        assertEquals(384, intOf(engine, "mapWidth"));
        assertEquals(256, intOf(engine, "mapHeight"));
        assertTrue((Boolean)call(map(), "hasBit", 20, 3, 0));
        // Row 16 is one past the last of the 16 rows, so hasBit there is false.
        assertFalse((Boolean)call(map(), "hasBit", 3, 16, 0));
        // The spots work out as 22 * 16 + 8 = 360, 12 * 16 + 8 = 200 and 3 * 16 + 8 = 56, 14 * 16
        // + 8 = 232.
        assertEquals(new HashSet<>(Arrays.asList("360,200", "56,232")), items());
    }

    @Test
    public void aMirroredSequenceDrawsItsPiecesMirroredToo() throws Exception
    {
        pause();
        // sequence 2 of the tanks: the hull with the barrel on its left
        Object sprite = call(get(gameClass("Tank"), "animationTemplate"), "copy");
        set(sprite, "currentSequence", 2);
        // The same sprite is drawn twice, plain and with mirror flag 1 on its current sequence.
        boolean[] plain = drawn(sprite, 0), mirrored = drawn(sprite, 1);
        for (int y = 0; y < 24; y++)
        {
            for (int x = 0; x < 48; x++)
            {
                // Column x of the plain drawing must match column 47 - x of the mirrored one, e.g.
                // 0 with 47 and 12 with 35, so every piece flips about the image's centre line;
                // the message names the failing pixel.
                assertEquals(x + "," + y, plain[y * 48 + x], mirrored[y * 48 + 47 - x]);
            }
        }
    }

    @Test
    public void playerDrivesWithTheKeysTheCameraFollowsAndEnemiesMove() throws Exception
    {
        Object player = tank(0);
        Object enemy = tank(1);
        int x = intOf(player, "x");
        int enemyX = intOf(enemy, "x"), enemyY = intOf(enemy, "y");
        // The player turns toward the map's middle, left when x > 160 and right otherwise; '6'
        // serves as right, as it also sets the RIGHT bit in the handset key test.
        boolean left = x > 160;
        press(left ? LEFT : '6', () -> intOf(player, "direction") == (left ? 3 : 1));
        // At least 8 pixels, two plain steps of 4, shows the tank drove and did not only turn. A
        // change in tank 1's place shows an enemy moves on its own.
        waitFor(() -> Math.abs(intOf(player, "x") - x) >= 8, 3000);
        waitFor(() -> intOf(enemy, "x") != enemyX || intOf(enemy, "y") != enemyY, 5000);

        pause();
        waitFrames(2);
        int px = intOf(player, "x"), py = intOf(player, "y");
        // The camera centres on the tank and is clamped to the map: cameraX = px - 88 and cameraY
        // = py - 87, each kept within 0 and 320 minus the 176 by 174 view. For example, px = 50
        // gives 0, px = 200 gives 112 and px = 300 gives 144.
        assertEquals(Math.max(0, Math.min(px - 88, 320 - 176)), intOf(engine, "cameraX"));
        assertEquals(Math.max(0, Math.min(py - 87, 320 - 174)), intOf(engine, "cameraY"));
        // while paused nothing moves
        waitFrames(3);
        assertEquals(px, intOf(player, "x"));
        assertEquals(py, intOf(player, "y"));
    }

    @Test
    public void tanksStopAtWallsOtherTanksAndTheMapEdge() throws Exception
    {
        pause();
        // The other tanks go to row 300, away from where the player drives, and tank 1 is then
        // placed on purpose.
        parkAll();
        Object player = tank(0);
        // a wall block on layer 0 fills cells 4 and 5 of rows 4 and 5
        assertTrue((Boolean)call(map(), "hasBit", 4, 5, 0));
        // Facing the wall from x = 54 the step is refused and x stays 54; facing away it moves the
        // plain 4 pixels to 50.
        drive(player, 54, 93, 1);
        assertEquals(54, intOf(player, "x"));
        drive(player, 54, 93, 3);
        assertEquals(50, intOf(player, "x"));

        // Tank 1 sits 26 pixels right of the player on the same row, close enough to block a step
        // right.
        place(tank(1), 226, 250);
        drive(player, 200, 250, 1);
        assertEquals(200, intOf(player, "x"));

        // At x = 11 and 309 and at y = 21 and 319, a step toward the nearer edge leaves the tank
        // where it was.
        drive(player, 11, 100, 3);
        assertEquals(11, intOf(player, "x"));
        drive(player, 309, 100, 1);
        assertEquals(309, intOf(player, "x"));
        drive(player, 100, 21, 0);
        assertEquals(21, intOf(player, "y"));
        drive(player, 100, 319, 2);
        assertEquals(319, intOf(player, "y"));
    }

    @Test
    public void fireSendsAShellTheWayTheTankFaces() throws Exception
    {
        Object player = tank(0);
        boolean left = intOf(player, "x") > 160;
        press(left ? LEFT : RIGHT, () -> intOf(player, "direction") == (left ? 3 : 1));
        waitFrames(2);
        // Select is sent only once fireCooldown is 0, the value shoot also sets before firing.
        waitFor(() -> intOf(player, "fireCooldown") == 0, 3000);
        press(SELECT);
        // The first shell of subType 0 in bullets must have dx 12, or -12 when facing left, and dy
        // 0; the wait fails after three seconds if none appears.
        waitFor(() -> {
            for (Object shell : list("bullets"))
            {
                if (intOf(shell, "subType") == 0)
                {
                    return intOf(shell, "dx") == (left ? -12 : 12) && intOf(shell, "dy") == 0;
                }
            }
            return false;
        }, 3000);
    }

    @Test
    public void shellsCostHealthByTheShootersTypeAndPowerUpHalvedByTheShield() throws Exception
    {
        pause();
        parkAll();
        Object shooter = tank(1), target = tank(2);
        // The target is 50 pixels right of the shooter on row 250, with the other tanks parked off
        // that row.
        place(target, 150, 250);
        shoot(shooter, 100, 12);
        // A type 0 shooter costs 40: 100 to 60.
        assertEquals(60, intOf(target, "health"));
        set(shooter, "type", 1);
        shoot(shooter, 100, 12);
        // A type 1 shooter costs 20: 60 to 40.
        assertEquals(40, intOf(target, "health"));
        set(shooter, "type", 0);
        set(target, "shieldTimer", 100);
        shoot(shooter, 100, 12);
        // With shieldTimer running, the type 0 hit is halved to 20: 40 to 20, and the tank
        // survives.
        assertEquals(20, intOf(target, "health"));
        assertFalse(is(target, "dead"));
        // the power-up adds half of the shooter's damage
        set(target, "shieldTimer", 0);
        set(target, "health", 100);
        set(shooter, "rapidTimer", 100);
        shoot(shooter, 100, 12);
        // With rapidTimer on the shooter, a type 0 hit costs 40 + 20 = 60: 100 to 40.
        assertEquals(40, intOf(target, "health"));
    }

    @Test
    public void aDestroyedTankScoresForItsKillerAndComesBackOnAFreeSpawnPoint() throws Exception
    {
        pause();
        parkAll();
        Object shooter = tank(1), target = tank(2);
        place(target, 150, 250);
        set(target, "health", 30);
        int score = intOf(shooter, "kills");
        shoot(shooter, 100, 12);
        assertTrue(is(target, "dead"));
        // Health stops at 0 rather than going to -10.
        assertEquals(0, intOf(target, "health"));
        assertEquals(score + 1, intOf(shooter, "kills"));
        // the destroyed effect plays once, then hides
        Object blastEffect = get(target, "blastEffect");
        assertEquals(1, intOf(blastEffect, "currentSequence"));
        waitFor(() -> is(blastEffect, "finished"), 3000);
        // a dead tank is not hit again
        set(target, "health", 100);
        shoot(shooter, 100, 12);
        // The shell flies through the dead tank's place and health stays 100.
        assertEquals(100, intOf(target, "health"));

        // After the kill, 30 calls to update keep the tank dead and the 31st brings it back with
        // full health.
        for (int frame = 0; frame < 30; frame++)
        {
            call(target, "update");
        }
        assertTrue(is(target, "dead"));
        call(target, "update");
        assertFalse(is(target, "dead"));
        assertEquals(100, intOf(target, "health"));
        assertNotEquals(4, slotAt(target));
        int x = intOf(target, "x"), y = intOf(target, "y");
        // It must come back exactly on one of the outer spawn points, not merely within slotAt's
        // 12 pixels, and at least 33 pixels away in x or y from every other tank.
        assertTrue(x == 8 || x == 160 || x == 312);
        assertTrue(y == 16 || y == 168 || y == 320);
        for (int i = 0; i < 8; i++)
        {
            if (i != 2)
            {
                assertTrue(Math.abs(intOf(tank(i), "x") - x) > 32 || Math.abs(intOf(tank(i), "y") - y) > 32);
            }
        }
    }

    @Test
    public void shellsStopAtWallsAndTheMapEdge() throws Exception
    {
        pause();
        parkAll();
        // flying right along row 4 into the wall block whose cells 4 and 5 are on layer 1
        assertTrue((Boolean)call(map(), "hasBit", 4, 4, 1));
        // The shell is built with GameObject's constructor instead of being fired, so no tank is
        // involved.
        Object shell = make("GameObject", 1, 40, 72, 12, 0, 7, 40);
        // It must still be flying before each of the first three updates and be finished after the
        // third.
        for (int i = 0; i < 3; i++)
        {
            assertFalse(is(shell, "finished"));
            call(shell, "update");
        }
        assertTrue(is(shell, "finished"));

        // The second shell is expected to end at the map edge: still flying after two updates,
        // finished after the third.
        shell = make("GameObject", 1, 300, 100, 12, 0, 7, 40);
        call(shell, "update");
        call(shell, "update");
        assertFalse(is(shell, "finished"));
        call(shell, "update");
        assertTrue(is(shell, "finished"));
    }

    @Test
    public void itemSpotsFillNowAndThenAndGiveTheirEffect() throws Exception
    {
        pause();
        parkAll();
        Object spot = lastEffect(4);
        set(spot, "subType", 0);
        // Once the spot is emptied, updates may fill it, and 20000 updates bound the wait.
        for (int i = 0; i < 20000 && intOf(spot, "subType") == 0; i++)
        {
            call(spot, "update");
        }
        int item = intOf(spot, "subType");
        assertTrue(item >= 1 && item <= 4);

        Object player = tank(0);
        // Item 1 adds 50 health up to 100: 30 becomes 80 and 70 becomes 100, not 120.
        int[][] cases = {{1, 30, 80}, {1, 70, 100}};
        for (int[] c : cases)
        {
            // The player stands 12 pixels below the spot's centre, the offset the flag test also
            // uses, and one spot update hands over the item.
            place(player, intOf(spot, "x"), intOf(spot, "y") + 12);
            set(player, "health", c[1]);
            set(spot, "subType", c[0]);
            call(spot, "update");
            assertEquals(c[2], intOf(player, "health"));
            // The spot is empty again after each pickup.
            assertEquals(0, intOf(spot, "subType"));
        }
        // Items 2, 3 and 4 set speedBoost, rapidTimer and shieldTimer to 200 in that order.
        String[] timers = {"speedBoost", "rapidTimer", "shieldTimer"};
        for (int i = 0; i < 3; i++)
        {
            set(player, timers[i], 0);
            set(spot, "subType", 2 + i);
            call(spot, "update");
            assertEquals(timers[i], 200, intOf(player, timers[i]));
        }
        // the speed item drives the tank half as fast again
        drive(player, 100, 60, 1);
        // With speedBoost still at 200, the step is 6 pixels instead of 4: 100 to 106.
        assertEquals(106, intOf(player, "x"));
    }

    @Test
    public void flagCarrierIsEveryonesTargetAndDropsTheFlagWhereItDies() throws Exception
    {
        pause();
        parkAll();
        Object flag = lastEffect(0);
        Object hunter = tank(1), ally = tank(2), carrier = tank(3);
        // Standing 12 pixels below the flag picks it up on the flag's next update.
        place(carrier, intOf(flag, "x"), intOf(flag, "y") + 12);
        call(flag, "update");
        assertTrue(is(flag, "finished"));
        assertTrue(is(carrier, "carryingFlag"));
        assertEquals(1, intOf(carrier, "team"));
        // The carrier is alone on side 1, and the other seven tanks are on side 2.
        for (int i = 0; i < 8; i++)
        {
            assertEquals(i == 3 ? 1 : 2, intOf(tank(i), "team"));
        }

        // the hunters' shells pass their own side and hit the carrier
        place(ally, 150, 250);
        // The ally at 150 stands between the hunter at 100 and the carrier at 200, on the shell's
        // row.
        place(carrier, 200, 250);
        shoot(hunter, 100, 12);
        assertEquals(100, intOf(ally, "health"));
        // The shell passes the ally on its own side and costs the carrier the plain 40: 100 to 60.
        assertEquals(60, intOf(carrier, "health"));
        // the carrier's shells hit the hunters, half as hard again
        shoot(carrier, 200, -12);
        // Going left from 200, the carrier's shell reaches the ally at 150 first: 100 to 40, a
        // cost of 60.
        assertEquals(40, intOf(ally, "health"));

        // the carrier's death puts everyone back on no side; it comes back and leaves the flag where it died
        place(ally, 150, 280);
        // With the ally off row 250, the next two shells reach the carrier: 60 to 20, then
        // destroyed.
        shoot(hunter, 100, 12);
        shoot(hunter, 100, 12);
        assertTrue(is(carrier, "dead"));
        for (int i = 0; i < 8; i++)
        {
            assertEquals(0, intOf(tank(i), "team"));
        }
        int x = intOf(carrier, "x"), y = intOf(carrier, "y");
        // 31 updates cover the 30 dead updates and the respawn update seen in the destroy test.
        for (int frame = 0; frame < 31; frame++)
        {
            call(carrier, "update");
        }
        assertFalse(is(carrier, "carryingFlag"));
        Object dropped = lastEffect(0);
        assertNotSame(flag, dropped);
        assertEquals(x, intOf(dropped, "x"));
        // The dropped flag is a new effect at the death spot, 6 pixels above the tank's y.
        assertEquals(y - 6, intOf(dropped, "y"));
    }

    @Test
    public void tenthKillWinsOrLosesAndSelectGoesBackToTheMainMenu() throws Exception
    {
        set(tank(1), "kills", 10);
        // The tenth enemy kill is noticed by the running loop, so this test does not pause.
        waitFor(() -> is(engine, "defeat"), 3000);
        assertFalse(is(engine, "victory"));
        // SELECT is held until the defeat screen closes and only then released.
        down(SELECT);
        waitFor(() -> !is(engine, "defeat"), 3000);
        up(SELECT);
        assertEquals(0, intOf(engine, "state"));
        assertTrue(list("tanks").isEmpty());
        // Back at the main menu, both the tank list and the ImageCache groups are empty.
        assertTrue(((Vector<?>)get(gameClass("ImageCache"), "groups")).isEmpty());

        enterBattle(0);
        set(tank(0), "kills", 10);
        waitFor(() -> is(engine, "victory"), 3000);
        assertFalse(is(engine, "defeat"));
        // The player's tenth kill is a victory, and '5' closes its screen as SELECT closed the
        // defeat screen.
        down('5');
        waitFor(() -> !is(engine, "victory"), 3000);
        up('5');
        assertEquals(0, intOf(engine, "state"));
    }

    @Test
    public void leftSoftKeyPausesAndThePauseMenuContinuesOrLeaves() throws Exception
    {
        pause();
        // Pause entry 1 resumes: paused goes false and state stays 1.
        press(DOWN, () -> intOf(engine, "pauseIndex") == 1);
        press(SELECT, () -> !is(engine, "paused"));
        assertEquals(1, intOf(engine, "state"));
        pause();
        // A left soft press while paused resumes too.
        press(LEFT_SOFT, () -> !is(engine, "paused"));
        // the screen being hidden pauses too
        call(get(engine, "canvas"), "hideNotify");
        // hideNotify pauses at once, with no frame to wait for.
        assertTrue(is(engine, "paused"));
        press(UP, () -> intOf(engine, "pauseIndex") == 0);
        // Entry 0 leaves the battle and empties the tank list.
        press(SELECT, () -> intOf(engine, "state") == 0);
        assertTrue(list("tanks").isEmpty());
    }
}
