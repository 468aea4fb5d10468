/*
 * Plays against HAL through Robolectric: touches go to the real board view, positions are seeded
 * with Boards.save under the unprefixed keys, and results are read from the static state of
 * CheckersView. Background tasks run inline, so HAL answers each move before the next assertion.
 */
package ts.zac.dama;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ts.zac.dama.Boards.drag;
import static ts.zac.dama.Boards.prefs;
import static ts.zac.dama.Boards.save;

@RunWith(RobolectricTestRunner.class)
public class CheckersActivityTest {
    /**
     * Turn values as getTurn returns them; slots 0..11 of the piece array are the user's, 12..23
     * HAL's.
     */
    private static final int HAL = 0, USER = 1;
    /**
     * Collects background tasks when a test must hold HAL's work back.
     */
    private final List<Runnable> background = new ArrayList<>();
    private ActivityController<CheckersActivity> controller;

    @Before
    public void halThinksInline() {
        // Each AsyncTask body runs on the calling thread; its result still comes through the main
        // looper, which start and drag idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private CheckersActivity start() {
        controller = Robolectric.buildActivity(CheckersActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private View board() {
        // Index 1: CheckersActivity appends its board after the frame's first child.
        return ((ViewGroup) controller.get().findViewById(R.id.board_frame)).getChildAt(1);
    }

    private String winner() {
        return ((TextView) controller.get().findViewById(R.id.winner)).getText().toString();
    }

    /** The options menu as the screen shows it. */
    private Menu optionsMenu() {
        // A popup menu supplies an empty Menu; running both callbacks on it applies enableRestart
        // and the stored level.
        Menu menu = new PopupMenu(controller.get(), board()).getMenu();
        controller.get().onCreateOptionsMenu(menu);
        controller.get().onPrepareOptionsMenu(menu);
        return menu;
    }

    private static int[] cell(int i) {
        return new int[]{CheckersView.pedine[i].x, CheckersView.pedine[i].y, CheckersView.pedine[i].p};
    }

    private static List<String> position() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 24; i++) cells.add(Arrays.toString(cell(i)));
        return cells;
    }

    private static boolean halOnRow(int y) {
        for (int i = 12; i < 24; i++) if (CheckersView.pedine[i].y == y) return true;
        return false;
    }

    @Test
    public void userStepIsAnsweredByHalAndNewGamesAlternateColours() {
        prefs().edit().putInt("userCol", -1).commit();
        // With only a colour saved, start plays a new game in the other colour: -1 becomes 1, the
        // user moves first and no HAL man is on row 3 yet.
        start();
        assertEquals(1, CheckersView.userCol);
        assertFalse(halOnRow(3));

        drag(board(), 1, 5, 0, 4);
        assertEquals("[0, 4, 1]", Arrays.toString(cell(0)));
        assertTrue(halOnRow(3));
        assertEquals(USER, CheckersView.getTurn());
        assertFalse(CheckersView.getLock());

        // New game flips the colour to -1; HAL then opens with a step onto row 3 and hands the
        // turn back.
        shadowOf(controller.get()).clickMenuItem(R.id.new_game);
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, CheckersView.userCol);
        assertTrue(halOnRow(3));
        assertEquals(USER, CheckersView.getTurn());
    }

    @Test
    public void quietStepIsRefusedWhileACaptureIsCompulsory() {
        // The man on 3,5 can take 4,4, so the quiet step 7,5 to 6,4 is refused with the dialog.
        save("", USER, 1, new int[][]{{3, 5, 1}, {7, 5, 1}}, new int[][]{{4, 4, 1}, {0, 0, 1}});
        start();

        drag(board(), 7, 5, 6, 4);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refused);
        assertEquals(controller.get().getString(R.string.capture_compulsory),
                shadowOf(refused).getMessage().toString());
        assertEquals("[7, 5, 1]", Arrays.toString(cell(1)));

        drag(board(), 3, 5, 4, 4, 5, 3);
        assertEquals("[5, 3, 1]", Arrays.toString(cell(0)));
        assertEquals(-1, CheckersView.pedine[12].x);
        // Left with one man on 0,0, HAL can only step down to 1,1.
        assertEquals("HAL's only move", "[1, 1, 1]", Arrays.toString(cell(13)));
    }

    @Test
    public void onlyTheBestCaptureIsAccepted() {
        // 1,5 over 2,4 takes one piece, while 7,7 over 6,6 and then 4,4 takes two, so only the
        // second is accepted.
        save("", USER, 1, new int[][]{{1, 5, 1}, {7, 7, 1}}, new int[][]{{2, 4, 1}, {6, 6, 1}, {4, 4, 1}});
        start();

        drag(board(), 1, 5, 2, 4, 3, 3);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[1, 5, 1]", Arrays.toString(cell(0)));
        assertEquals(2, CheckersView.pedine[12].x);

        drag(board(), 7, 7, 6, 6, 5, 5, 4, 4, 3, 3);
        assertEquals("[3, 3, 1]", Arrays.toString(cell(1)));
        assertEquals(-1, CheckersView.pedine[13].x);
        assertEquals(-1, CheckersView.pedine[14].x);
    }

    @Test
    public void kingCaptureOfFiveIsPlayedAndAnswered() {
        // The king on 4,6 jumps 3,5, 1,3, 1,1, 3,1 and 5,1, landing on 2,4, 0,2, 2,0, 4,2 and 6,0;
        // only slot 15 on 3,3 survives and steps to row 4.
        save("", USER, 1, new int[][]{{4, 6, 2}, {7, 7, 1}},
                new int[][]{{1, 1, 1}, {1, 3, 1}, {3, 1, 1}, {3, 3, 1}, {3, 5, 1}, {5, 1, 1}});
        start();

        drag(board(), 4, 6, 3, 5, 2, 4, 1, 3, 0, 2, 1, 1, 2, 0, 3, 1, 4, 2, 5, 1, 6, 0);
        assertEquals("[6, 0, 2]", Arrays.toString(cell(0)));
        for (int i : new int[]{12, 13, 14, 16, 17}) assertEquals(-1, CheckersView.pedine[i].x);
        assertEquals("HAL's last man moved", 4, CheckersView.pedine[15].y);
        assertEquals(USER, CheckersView.getTurn());
    }

    @Test
    public void kingCaptureBackOverItsStartSquareIsAccepted() {
        // Jumping 3,5 alone takes one piece, but the king can take five: over 3,3, 3,1, 5,1 and
        // 5,3 back onto its vacated start 4,4, then over 3,5 to 2,6.
        save("", USER, 1, new int[][]{{4, 4, 2}, {7, 7, 1}},
                new int[][]{{0, 0, 1}, {1, 3, 1}, {3, 1, 1}, {3, 3, 1}, {3, 5, 1}, {5, 1, 1}, {5, 3, 1}});
        start();

        drag(board(), 4, 4, 3, 5, 2, 6);
        assertNotNull("a shorter capture is refused", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[4, 4, 2]", Arrays.toString(cell(0)));
        // Clears the refusal so the next assertNull sees only dialogs from the long capture.
        ShadowAlertDialog.reset();

        drag(board(), 4, 4, 3, 3, 2, 2, 3, 1, 4, 0, 5, 1, 6, 2, 5, 3, 4, 4, 3, 5, 2, 6);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[2, 6, 2]", Arrays.toString(cell(0)));
        for (int i = 14; i <= 18; i++) assertEquals(-1, CheckersView.pedine[i].x);
        assertNotEquals("HAL moved", Arrays.asList("[0, 0, 1]", "[1, 3, 1]"),
                Arrays.asList(Arrays.toString(cell(12)), Arrays.toString(cell(13))));
        assertEquals(USER, CheckersView.getTurn());
    }

    @Test
    public void aManCannotTakeAKing() {
        save("", USER, 1, new int[][]{{3, 5, 1}}, new int[][]{{4, 4, 2}, {0, 0, 1}});
        start();

        // The man may not jump HAL's king; the attempt leaves it in place without a dialog, and
        // with no capture compulsory the plain step passes.
        drag(board(), 3, 5, 4, 4, 5, 3);
        assertEquals("[3, 5, 1]", Arrays.toString(cell(0)));
        drag(board(), 3, 5, 2, 4);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[2, 4, 1]", Arrays.toString(cell(0)));
    }

    @Test
    public void halPlaysTheLongestCaptureAndIsCrowned() {
        // HAL's man on 0,2 could take 1,3 alone, but 3,3 takes 4,4 and 6,6, ending crowned on row
        // 7, so slots 1 and 2 are lost.
        save("", HAL, 1, new int[][]{{1, 3, 1}, {4, 4, 1}, {6, 6, 1}, {1, 7, 1}},
                new int[][]{{0, 2, 1}, {3, 3, 1}});
        start();

        assertEquals("[0, 2, 1]", Arrays.toString(cell(12)));
        assertEquals("[7, 7, 2]", Arrays.toString(cell(13)));
        assertEquals(-1, CheckersView.pedine[1].x);
        assertEquals(-1, CheckersView.pedine[2].x);
        assertEquals(USER, CheckersView.getTurn());
    }

    @Test
    public void halWeighsTheUsersRepliesOnThePositionAfterItsMove() {
        // The test expects HAL to crown 0,6 on 1,7 and leave its king on 5,3, judged by the user's
        // replies after each candidate move.
        save("", HAL, 1, new int[][]{{3, 1, 1}, {3, 3, 2}, {7, 3, 1}, {4, 6, 2}},
                new int[][]{{2, 2, 1}, {1, 3, 1}, {5, 3, 2}, {7, 5, 2}, {0, 6, 1}});
        start();
        assertEquals("king not put where 3,3 must take it", "[5, 3, 2]", Arrays.toString(cell(14)));
        assertEquals("[1, 7, 2]", Arrays.toString(cell(16)));
    }

    @Test
    public void userManOnTheFarRowIsCrowned() {
        save("", USER, 1, new int[][]{{1, 1, 1}}, new int[][]{{6, 0, 1}});
        start();

        drag(board(), 1, 1, 0, 0);
        assertEquals("[0, 0, 2]", Arrays.toString(cell(0)));
    }

    @Test
    public void leftGameResumesInTheSamePosition() {
        prefs().edit().putInt("userCol", -1).commit();
        start();
        drag(board(), 1, 5, 0, 4);
        List<String> played = position();

        // Destroying pauses first, so onPause saves; the new activity reads the position back and,
        // as it is the user's turn, HAL does not move again.
        controller.pause().stop().destroy();
        start();
        assertEquals(played, position());
        assertEquals(USER, CheckersView.getTurn());
        assertFalse(CheckersView.getLock());
    }

    @Test
    public void resumingOnHalsTurnLetsHalMove() {
        // Resumed on HAL's turn, start lets HAL play at once: 0,0 steps to 1,1.
        save("", HAL, 1, new int[][]{{1, 5, 1}}, new int[][]{{0, 0, 1}});
        start();
        assertEquals("[1, 1, 1]", Arrays.toString(cell(12)));
        assertEquals(USER, CheckersView.getTurn());
    }

    @Test
    public void chosenLevelIsStoredAndUsedByTheNextGame() {
        start();
        shadowOf(controller.get()).clickMenuItem(R.id.level_3);
        // Nothing stored reads as 2, so 3 proves the choice was saved.
        assertEquals(3, prefs().getInt("level", 2));

        shadowOf(controller.get()).clickMenuItem(R.id.new_game);
        assertEquals(3, CheckersView.level);
        assertTrue(optionsMenu().findItem(R.id.level_3).isChecked());
    }

    @Test
    public void newGameIsDisabledWhileHalThinks() {
        // With userCol 1 stored the new game flips to -1, so HAL opens and its task waits in the
        // list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        prefs().edit().putInt("userCol", 1).commit();
        start();
        // This does HAL's computing but only posts its result; until the looper runs it, New game
        // stays disabled.
        background.remove(0).run();
        assertFalse(optionsMenu().findItem(R.id.new_game).isEnabled());

        shadowOf(getMainLooper()).idle();
        assertTrue(optionsMenu().findItem(R.id.new_game).isEnabled());
    }

    @Test
    public void endOfGameShowsTheWinnerAndLocksTheBoard() {
        save("", USER, 1, new int[][]{{3, 5, 1}, {7, 5, 1}}, new int[][]{{4, 4, 1}});
        start();
        // Taking HAL's only man wins and locks the board, so the later step from 7,5 has no
        // effect.
        drag(board(), 3, 5, 4, 4, 5, 3);
        assertEquals(controller.get().getString(R.string.winner_user), winner());
        drag(board(), 7, 5, 6, 4);
        assertEquals("[7, 5, 1]", Arrays.toString(cell(1)));

        controller.pause().stop().destroy();
        // HAL moves on start, takes the user's last man on 3,3 and wins.
        save("", HAL, 1, new int[][]{{3, 3, 1}}, new int[][]{{2, 2, 1}});
        start();
        assertEquals(controller.get().getString(R.string.winner_hal), winner());
        assertTrue(CheckersView.getLock());
    }
}
