/*
 * Drives the two-player screen through Robolectric by dragging over the real board view and
 * reading the static piece array and turn of CheckersView2. Each test either starts a new game or
 * first writes a position with Boards.save under the "2" keys, which start then resumes. Turn
 * order, capture chains, undo, the end-of-game banner and resuming are checked.
 */
package ts.zac.dama;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ts.zac.dama.Boards.drag;
import static ts.zac.dama.Boards.prefs;
import static ts.zac.dama.Boards.save;

@RunWith(RobolectricTestRunner.class)
public class CheckersActivity2Test {
    /** Ordinals of CheckersView2.Stati: the top side (HAL) and the bottom side (USER). */
    private static final int TOP = 0, BOTTOM = 1;
    private ActivityController<CheckersActivity2> controller;

    @Before
    public void freshProcess() {
        // justStarted is static and starteSpiel clears it, so a value left false by an earlier
        // test would make onCreate skip loading the saved game.
        CheckersActivity2.justStarted = true;
    }

    private void start() {
        controller = Robolectric.buildActivity(CheckersActivity2.class).setup();
        shadowOf(getMainLooper()).idle();
    }

    private View board() {
        // Index 0, because CheckersActivity2 inserts its board at the head of the frame.
        return ((ViewGroup) controller.get().findViewById(R.id.board_frame)).getChildAt(0);
    }

    private int banner() {
        return controller.get().findViewById(R.id.adView).getVisibility();
    }

    private static String cell(int i) {
        Pedine2 p = CheckersView2.pedine[i];
        return p.x + "," + p.y + "," + p.p;
    }

    private void leave() {
        // pause runs onPause, which writes the game under the "2" keys.
        controller.pause().stop().destroy();
    }

    @Test
    public void theSidesMoveInTurn() {
        start();
        assertEquals(TOP, CheckersView2.getTurn());
        // A bottom-side step on the top side's turn is refused, so piece 0 stays on 1,5.
        drag(board(), 1, 5, 0, 4);
        assertEquals("1,5,1", cell(0));

        drag(board(), 0, 2, 1, 3);
        assertEquals("1,3,1", cell(20));
        drag(board(), 1, 5, 0, 4);
        assertEquals("0,4,1", cell(0));
        assertEquals(TOP, CheckersView2.getTurn());
        assertEquals(View.GONE, banner());
    }

    @Test
    public void captureChainRemovesTheJumpedPiecesAndCrowns() {
        save("2", BOTTOM, 1, new int[][]{{4, 4, 1}}, new int[][]{{3, 3, 1}, {1, 1, 1}, {7, 1, 1}});
        start();
        drag(board(), 2, 6, 1, 5, 0, 4);
        assertEquals("a capture from an empty cell is refused", BOTTOM, CheckersView2.getTurn());

        // The path lists every cell crossed, jumped pieces included: 4,4 over 3,3 to 2,2, then
        // over 1,1 to 0,0, where the man is crowned (p 2).
        drag(board(), 4, 4, 3, 3, 2, 2, 1, 1, 0, 0);
        assertEquals("0,0,2", cell(0));
        assertEquals(-1, CheckersView2.pedine[12].x);
        assertEquals(-1, CheckersView2.pedine[13].x);
        assertEquals(TOP, CheckersView2.getTurn());
        // The top side still has its piece on 7,1, so the game goes on and the banner stays
        // hidden.
        assertEquals(View.GONE, banner());
    }

    @Test
    public void undoPutsBackTheLastMoveOnce() {
        start();
        drag(board(), 0, 2, 1, 3);

        shadowOf(controller.get()).clickMenuItem(R.id.undo);
        assertEquals("0,2,1", cell(20));
        assertEquals(TOP, CheckersView2.getTurn());
        // Only the last move is kept, so a second undo leaves the turn with the top side.
        shadowOf(controller.get()).clickMenuItem(R.id.undo);
        assertEquals(TOP, CheckersView2.getTurn());
    }

    @Test
    public void takingTheLastPieceShowsTheBannerUntilANewGame() {
        save("2", BOTTOM, 1, new int[][]{{3, 5, 1}}, new int[][]{{4, 4, 1}});
        start();

        drag(board(), 3, 5, 4, 4, 5, 3);
        // Taking the top side's only piece ends the game and shows the banner.
        assertEquals(View.VISIBLE, banner());
        shadowOf(controller.get()).clickMenuItem(R.id.new_game);
        assertEquals(View.GONE, banner());
        assertEquals("0,2,1", cell(20));
    }

    @Test
    public void freshStartResumesTheSavedGameAndARecreatedOneKeepsItsOwn() {
        start();
        drag(board(), 0, 2, 1, 3);
        leave();

        CheckersActivity2.justStarted = true;
        start();
        assertEquals("1,3,1", cell(20));
        assertEquals(BOTTOM, CheckersView2.getTurn());
        assertEquals(-1, CheckersView2.userCol);

        drag(board(), 1, 5, 0, 4);
        leave();
        // starteSpiel cleared justStarted, so with the preferences emptied the next start loads
        // nothing and the static board still holds the move just played.
        prefs().edit().clear().commit();
        start();
        assertEquals("0,4,1", cell(0));
        assertEquals(TOP, CheckersView2.getTurn());
    }
}
