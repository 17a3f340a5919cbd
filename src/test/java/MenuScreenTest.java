/*
 * Drives the emulated phone through the main menu and checks the menu's private state after key
 * presses and ticks, read by field name from MenuScreen.instance through the Phone helpers. Each
 * test begins with Phone.start or Phone.menu rather than relying on where an earlier test left the
 * phone. Sub-screens are reached with open, which needs the cursor on option 0. The help and about
 * tests share shownLines to hold the wrapped text to the screen width. The one-minute timeouts
 * turn any wait loop that never ends into a failure instead of a hang.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu, played through the running MIDlet with the phone's keys.
 */
public class MenuScreenTest {

    /**
     * Reads a private int field of the current menu by its name as a string.
     */
    private static int menuInt(String field) throws Exception {
        return Phone.getInt(MenuScreen.instance, field);
    }

    private static boolean menuFlag(String field) throws Exception {
        // Boolean fields come back boxed from Phone.get, hence the cast and unboxing; a field of
        // another type throws ClassCastException.
        return ((Boolean) Phone.get(MenuScreen.instance, field)).booleanValue();
    }

    /** From the main menu on option 0, enters the given option. */
    private static void open(int option) throws Exception {
        // Moves down option rows from option 0, so open(3) lands on the fourth entry; it is only
        // right when the menu cursor starts at 0.
        Phone.press(Phone.down(), option);
        Phone.press(Phone.fire());
    }

    /** The lines of the open help or about screen, each checked to fit within its margins. */
    private static String[] shownLines(GameMain game) throws Exception {
        // The help and about screens reuse the menu's options array for their wrapped lines.
        String[] lines = (String[]) Phone.get(MenuScreen.instance, "options");
        for (int i = 0; i < lines.length; i++) {
            // Every line must fit in the screen width less 40 pixels, measured with the game's
            // font; the line itself is the failure message, so the overflowing text is shown.
            assertTrue(lines[i], GameCanvas.font.stringWidth(lines[i]) <= game.screenWidth - 40);
        }
        return lines;
    }

    @Test(timeout = 60000)
    public void openingTransitionPlaysEachStageInTurnAndConfirmSkipsIt() throws Exception {
        Phone.start(false);
        StringBuffer seen = new StringBuffer();
        // stage starts at -2, which is not in the expected sequence, so the first reading is
        // always recorded; after that each change is recorded once, one tick at a time, until
        // stage reaches 99.
        for (int stage = -2; stage != 99; Phone.ticks(1)) {
            if (menuInt("stage") != stage) {
                stage = menuInt("stage");
                seen.append(stage).append(' ');
            }
        }
        // Each stage from 0 to 5 must appear in order with none skipped, then the final stage 99.
        assertEquals("0 1 2 3 4 5 99 ", seen.toString());

        Phone.start(false);
        // A second start shows the transition again from stage 0, and a single confirm jumps
        // straight to 99.
        assertEquals(0, menuInt("stage"));
        Phone.press(Phone.fire());
        assertEquals(99, menuInt("stage"));
    }

    @Test(timeout = 60000)
    public void mainMenuWrapsAtBothEndsAndConfirmEntersTheOption() throws Exception {
        Phone.menu();
        // Up from option 0 wraps to the last option, 6, and down from there wraps back to 0.
        Phone.press(Phone.up());
        assertEquals(6, menuInt("mode"));
        Phone.press(Phone.down());
        assertEquals(0, menuInt("mode"));
        // The '8' key moves the cursor down like the down key, and the left soft key confirms like
        // fire.
        Phone.press('8');
        assertEquals(1, menuInt("mode"));
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(menuFlag("inSubMenu"));
    }

    @Test(timeout = 60000)
    public void introScrollsShowsTheSecondImageAndSkipStartsANewGame() throws Exception {
        Phone.menu();
        // Option 0 opens the intro; scrollY falls as ticks pass, startIndex moves to the second
        // image after 100 more ticks, and confirm does not leave the intro.
        Phone.press(Phone.fire());
        assertTrue(menuFlag("showingIntro"));
        int y = menuInt("scrollY");
        Phone.ticks(5);
        assertTrue(menuInt("scrollY") < y);
        assertEquals(0, menuInt("startIndex"));
        Phone.ticks(100);
        assertEquals(1, menuInt("startIndex"));
        Phone.press(Phone.fire());
        assertTrue(menuFlag("showingIntro"));

        // The right soft key skips the intro into a new game: state 0, 1000 money and one item of
        // type 3 already in the bag.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameCanvas.state);
        assertEquals(1000, GameMain.money);
        assertEquals(1, GameMain.instance.bag.getItems(3).size());
    }

    @Test(timeout = 60000)
    public void loadListTogglesTheEmptyNoticeAndBackReturns() throws Exception {
        Phone.menu();
        open(1);
        String[] slots = (String[]) Phone.get(MenuScreen.instance, "options");
        // A slot with no save is listed as 存档1 空, and exactly three slots are listed.
        assertEquals("存档1 空", slots[0]);
        assertEquals(3, slots.length);
        // Confirming an empty slot raises archiveEmpty; the down and back presses that follow
        // neither move the cursor off 0 nor leave the list.
        Phone.press(Phone.fire());
        assertTrue(menuFlag("archiveEmpty"));
        Phone.press(Phone.down());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, menuInt("cursor"));
        assertTrue(menuFlag("inSubMenu"));
        // Fire clears the notice, up from slot 0 wraps to slot 2, and back then leaves the list
        // with GameCanvas.state at 1.
        Phone.press(Phone.fire());
        assertFalse(menuFlag("archiveEmpty"));
        Phone.press(Phone.up());
        assertEquals(2, menuInt("cursor"));
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(menuFlag("inSubMenu"));
        assertEquals(1, GameCanvas.state);
    }

    @Test(timeout = 60000)
    public void moreGamesHandsThePortalToThePhoneOnConfirmOnly() throws Exception {
        Phone.menu();
        // Music is already playing on the main menu before option 2 is opened.
        assertEquals(Player.STARTED, GameMain.sound.player.getState());
        open(2);
        // Backing out of the portal prompt makes no portal request.
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(menuFlag("inSubMenu"));
        assertEquals(0, Phone.portalRequests());

        // Two confirms make exactly one request, set GameMain.sound.player to null and leave the
        // menu rather than the prompt open.
        Phone.press(Phone.fire());
        Phone.press(Phone.fire());
        assertEquals(1, Phone.portalRequests());
        assertNull(GameMain.sound.player);
        assertFalse(menuFlag("inSubMenu"));
    }

    @Test(timeout = 60000)
    public void musicSettingsKeepTheVolumeInRangeAndOnlyConfirmAppliesThem() throws Exception {
        Phone.menu();
        open(3);
        // A change followed by back is discarded: music stays enabled and keeps playing.
        Phone.press(Phone.right());
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(GameMain.musicEnabled);
        assertEquals(Player.STARTED, GameMain.sound.player.getState());

        // Left turns musicOn off, down moves to the volume row and five right presses bring the
        // volume to 100, the expected ceiling; only the confirm copies both into GameMain, and the
        // player is then null.
        Phone.press(Phone.fire());
        Phone.press(Phone.left());
        assertFalse(menuFlag("musicOn"));
        Phone.press(Phone.down());
        Phone.press(Phone.right(), 5);
        assertEquals(100, menuInt("volume"));
        Phone.press(Phone.fire());
        assertEquals(100, GameMain.sound.volume);
        assertFalse(GameMain.musicEnabled);
        assertNull(GameMain.sound.player);

        // Reopening the settings shows the saved off state.
        Phone.press(Phone.fire());
        assertFalse(menuFlag("musicOn"));
    }

    @Test(timeout = 60000)
    public void helpIsWrappedToTheScreenAndScrollsWithinTheText() throws Exception {
        GameMain game = Phone.menu();
        open(4);
        String[] lines = shownLines(game);
        assertEquals("【按键】", lines[0]);
        // rows is how many font lines fit in the screen height less 20 pixels; the text must
        // exceed rows plus two so scrolling has room to move.
        int rows = (game.screenHeight - 20) / GameCanvas.fontHeight;
        assertTrue(lines.length > rows + 2);
        Phone.press(Phone.down(), 2);
        assertEquals(2, menuInt("cursor"));
        // Scrolling stops once the last line reaches the bottom: with 30 lines and 12 rows the
        // cursor stops at 18.
        Phone.press(Phone.down(), lines.length);
        assertEquals(lines.length - rows, menuInt("cursor"));
        // Up the same number of times stops at 0 instead of wrapping.
        Phone.press(Phone.up(), lines.length);
        assertEquals(0, menuInt("cursor"));
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(menuFlag("inSubMenu"));
    }

    @Test(timeout = 60000)
    public void aboutShowsTheAboutTextWrapped() throws Exception {
        GameMain game = Phone.menu();
        open(5);
        String[] lines = shownLines(game);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        // Joined together the lines equal aboutText with each & removed, so wrapping drops and
        // adds no other character.
        assertEquals(game.aboutText.replace("&", ""), text.toString());
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(menuFlag("inSubMenu"));
    }

    @Test(timeout = 60000)
    public void exitShowsCreditsWhereConfirmOpensThePortalOnceAndBackEndsTheGame() throws Exception {
        GameMain game = Phone.menu();
        open(6);
        // Option 6 shows the credits first; a confirm there makes one portal request and keeps the
        // game running, with still one request ten ticks later.
        Phone.press(Phone.fire());
        assertTrue(menuFlag("showingCredits"));
        Phone.press(Phone.fire());
        Phone.ticks(10);
        assertEquals(1, Phone.portalRequests());
        assertTrue(game.running);

        // Back from the credits clears running and the MIDlet is then replaced.
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(game.running);
        // Polls every 10 ms for up to 100 rounds, about a second, for the current MIDlet to stop
        // being a GameMidlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof GameMidlet; i++) {
            Thread.sleep(10);// the emulator starts its launcher in its place
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
