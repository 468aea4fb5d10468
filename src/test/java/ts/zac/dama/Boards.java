package ts.zac.dama;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Positions saved as the games save them, and finger drags over a board view.
 */
class Boards {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Saves pieces {x, y, p} under the keys with the given prefix ("" or "2"): the user's (or
     * bottom side's) pieces at 0..11 in colour userCol, the others at 12..23; the rest captured.
     */
    static void save(String prefix, int turn, int userCol, int[][] user, int[][] other) {
        SharedPreferences.Editor e = prefs().edit();
        for (int i = 0; i < 24; i++) {
            int[][] side = i < 12 ? user : other;
            int j = i % 12;
            int[] piece = j < side.length ? side[j] : new int[]{-1, -1, 1};
            e.putInt(prefix + "x_" + i, piece[0]).putInt(prefix + "y_" + i, piece[1])
                    .putInt(prefix + "p_" + i, piece[2]).putInt(prefix + "f_" + i, i < 12 ? userCol : -userCol);
        }
        e.putInt(prefix + "turn", turn).putInt(prefix + "userCol", userCol).commit();
    }

    /**
     * Drags a finger through the given cells {x1, y1, x2, y2, ...}: down and a move on the first,
     * a move over each next one, up on the last. Then lets the main looper run.
     */
    static void drag(View board, int... cells) {
        int cell = Math.min((board.getWidth() - 10) / 8, (board.getHeight() - 10) / 8);
        send(board, MotionEvent.ACTION_DOWN, cell, cells[0], cells[1]);
        for (int i = 0; i < cells.length; i += 2) send(board, MotionEvent.ACTION_MOVE, cell, cells[i], cells[i + 1]);
        send(board, MotionEvent.ACTION_UP, cell, cells[cells.length - 2], cells[cells.length - 1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(View board, int action, int cell, int x, int y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, 5 + cell * x + cell / 2f, 5 + cell * y + cell / 2f, 0);
        board.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
