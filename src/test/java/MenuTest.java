/*
 * Checks menus and text pages on one game kept running for the class. Each test first writes the
 * engine's state and indexes so it starts on the main menu's top entry. It then presses keys and
 * polls the state, index and page fields the loop updates. Page text is compared with sections of
 * a.txt, and layout and word wrap are checked on a TextLayout built directly. The last test checks
 * the bits the canvas keeps for each handset key.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameHost
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        start();
    }

    @Before
    public void atMainMenuTop() throws Exception
    {
        set(engine, "state", 0);
        set(engine, "menuIndex", 0);
        set(engine, "helpIndex", 0);
    }

    @Test
    public void splashGivesWayToMainMenu() throws Exception
    {
        // By the time start saw state 0, the splash counter was past 30.
        assertTrue(intOf(engine, "logoStep") > 30);
        assertEquals(0, intOf(engine, "state"));
    }

    @Test
    public void mainMenuWrapsBothWaysAndOpensTheChosenEntry() throws Exception
    {
        // UP from entry 0 wraps to 4 and DOWN from 4 wraps to 0; '8' moves down like DOWN, and
        // entry 1 opens state 2, the help menu.
        press(UP, () -> intOf(engine, "menuIndex") == 4);
        press(DOWN, () -> intOf(engine, "menuIndex") == 0);
        press('8', () -> intOf(engine, "menuIndex") == 1);
        press(SELECT, () -> intOf(engine, "state") == 2);
    }

    @Test
    public void helpMenuOpensItsThreePagesAndGoesBack() throws Exception
    {
        press(DOWN, () -> intOf(engine, "menuIndex") == 1);
        press(SELECT, () -> intOf(engine, "state") == 2);
        String[] tags = {"H1", "H2", "H3"};
        for (int i = 0; i < 3; i++)
        {
            int page = 6 + i, next = i + 1;
            // Help entries 0, 1 and 2 open states 6, 7 and 8 with sections H1 to H3. The first
            // page is left with LEFT_SOFT and the others with SELECT.
            press(RIGHT_SOFT, () -> intOf(engine, "state") == page);
            assertEquals(tags[i], section(tags[i]), shownText());
            press(i == 0 ? LEFT_SOFT : SELECT, () -> intOf(engine, "state") == 2);
            press(DOWN, () -> intOf(engine, "helpIndex") == next);
        }
        // Entry 3 of the help menu goes back to the main menu.
        press(SELECT, () -> intOf(engine, "state") == 0);
    }

    @Test
    public void pagesTurnAndStopAtBothEnds() throws Exception
    {
        press(DOWN, () -> intOf(engine, "menuIndex") == 1);
        press(SELECT, () -> intOf(engine, "state") == 2);
        // UP from help entry 0 wraps to 3.
        press(UP, () -> intOf(engine, "helpIndex") == 3);
        press(UP, () -> intOf(engine, "helpIndex") == 2);
        press(SELECT, () -> intOf(engine, "state") == 8);
        // One frame lets the page opened by SELECT set pageCount.
        waitFrames(1);
        int pages = intOf(engine, "pageCount");
        assertTrue(pages > 1);
        for (int page = 2; page <= pages; page++)
        {
            int shown = page;
            press(DOWN, () -> intOf(engine, "page") == shown);
        }
        // DOWN on the last page changes nothing, so there is no field to poll, and two frames are
        // waited instead.
        press(DOWN);
        waitFrames(2);
        assertEquals(pages, intOf(engine, "page"));
        for (int page = pages - 1; page >= 1; page--)
        {
            int shown = page;
            // '2' turns back a page like UP.
            press('2', () -> intOf(engine, "page") == shown);
        }
        press(UP);
        waitFrames(2);
        assertEquals(1, intOf(engine, "page"));
    }

    @Test
    public void textAndScorePagesShowTheirSectionsAndGoBack() throws Exception
    {
        press(UP, () -> intOf(engine, "menuIndex") == 4);
        press(UP, () -> intOf(engine, "menuIndex") == 3);
        press(SELECT, () -> intOf(engine, "state") == 4);
        // Main-menu entry 3 shows section S and entry 2 section A; '5' and LEFT_SOFT both return
        // to the menu.
        assertEquals(section("S"), shownText());
        press('5', () -> intOf(engine, "state") == 0);
        press(UP, () -> intOf(engine, "menuIndex") == 2);
        press(SELECT, () -> intOf(engine, "state") == 3);
        assertEquals(section("A"), shownText());
        press(LEFT_SOFT, () -> intOf(engine, "state") == 0);
    }

    // the lines a text layout has laid out
    static List<String> lines(Object layout) throws Exception
    {
        String text = new String((char[])get(layout, "text"));
        int[] starts = (int[])get(layout, "lineStarts"), ends = (int[])get(layout, "lineEnds");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < starts.length; i++)
        {
            // Each line is the text from its start up to, not including, its end.
            lines.add(text.substring(starts[i], ends[i]));
        }
        return lines;
    }

    @Test
    public void aLongSectionLoadsWholeOnAsManyLinesAndPagesAsItNeeds() throws Exception
    {
        // long.txt's H1: 35 pages of four lines, 1118 characters
        Object layout = make("TextLayout", 12, 0);
        call(layout, "load", "/long.txt", 0, get(engine, "font"), 1, 166, 194);
        assertEquals(35, call(layout, "getPageCount"));
        List<String> lines = lines(layout);
        // 140 lines are 35 pages of 4, the last "p35 l4", and all 1118 characters are kept.
        assertEquals(140, lines.size());
        assertEquals("p35 l4", lines.get(139));
        assertEquals(1118, ((char[])get(layout, "text")).length);
    }

    @Test
    public void wordWrapPutsAWordThatDoesNotFitBeforeABreakOnTheNextLine() throws Exception
    {
        // a line holds "aa bb" but not "aa bb cc"; after a break a line starts empty
        Object font = get(engine, "font");
        Object layout = make("TextLayout", 12, 1);
        // The width is that of "aa bb ", so "aa bb" fits and "cc" moves to the next line; lines
        // keep no trailing space.
        call(layout, "load", "/long.txt", 3, font, 1, call(font, "stringWidth", "aa bb "), 194);
        assertEquals(Arrays.asList("aa bb", "aa bb", "cc", "aa bb"), lines(layout));
    }

    @Test
    public void handsetKeysSetAndClearTheirBits() throws Exception
    {
        // a state in which the game loop leaves the keys alone
        set(engine, "state", 9);
        Class<?> canvas = gameClass("GameCanvas");
        // '2', '8', '4', '6' and '5' carry the bit of UP, DOWN, LEFT, RIGHT and SELECT as well as
        // one of their own, e.g. '2' gives 1024 | 1; '0', '1', '3', '7' and '9' carry only their
        // own.
        int[][] keys = {{UP, 1}, {DOWN, 4}, {LEFT, 2}, {RIGHT, 8}, {SELECT, 16}, {LEFT_SOFT, 64}, {RIGHT_SOFT, 32},
            {'2', 1024 | 1}, {'8', 65536 | 4}, {'4', 4096 | 2}, {'6', 16384 | 8}, {'5', 8192 | 16},
            {'0', 262144}, {'1', 512}, {'3', 2048}, {'7', 32768}, {'9', 131072}};
        for (int[] key : keys)
        {
            down(key[0]);
            // heldKeys and pressedKeys are static fields of GameCanvas, so they are read from the
            // class.
            waitFor(() -> intOf(canvas, "heldKeys") == key[1], 3000);
            assertEquals(key[1], intOf(canvas, "pressedKeys"));
            up(key[0]);
            waitFor(() -> intOf(canvas, "heldKeys") == 0, 3000);
            // a press is kept until the game takes it
            assertEquals(key[1], call(canvas, "takePressedKeys"));
            assertEquals(0, intOf(canvas, "pressedKeys"));
        }
        Class<?> handset = midlet.getClass();
        for (int action : new int[] {1, 2, 5, 6, 8, 9, 10, 11, 12})
        {
            // Each listed action turned into a key code by minisoyoKeyCode comes back unchanged
            // from minisoyoGameAction; code -21 gives 0.
            assertEquals(action, call(handset, "minisoyoGameAction", call(handset, "minisoyoKeyCode", action)));
        }
        assertEquals(0, call(handset, "minisoyoGameAction", -21));
    }
}
