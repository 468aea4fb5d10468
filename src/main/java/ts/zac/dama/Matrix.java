/*
 * Static board helpers: a log dump of an [x][y] board with one board row per log line, shown as
 * letters for men and kings, plus range and square-parity checks that onTouchEvent uses to filter
 * touched cells.
 */
package ts.zac.dama;

import android.util.Log;

class Matrix {
    public static void debug_matrix(int[][] mm) {
        int i, j;
        String s;

        Log.d("DEBUGX", "  0 1 2 3 4 5 6 7");
        for (j = 0; j < 8; j++) {
            s = "" + j;
            for (i = 0; i < 8; i++) s += " " + m2lit(mm[i][j]);
            Log.d("DEBUGX", s);
        }
    }

    /**
     * Lowercase for men and uppercase for kings, b for negative values and w for positive ones;
     * any other value prints as ?.
     */
    private static char m2lit(int i) {
        char ret = '?';
        if (i == -2) ret = 'B';
        else if (i == -1) ret = 'b';
        else if (i == 0) ret = '.';
        else if (i == 1) ret = 'w';
        else if (i == 2) ret = 'W';
        return ret;
    }

    public static boolean onBoard(int x) {
        return x >= 0 && x <= 7;
    }

    public static boolean onBoard(int x, int y) {
        return onBoard(x) && onBoard(y);
    }

    /**
     * For on-board cells, true when x and y share parity, that is x + y is even: the cells the
     * pieces start on.
     */
    public static boolean onBlackCell(int x, int y) {
        return y % 2 == x % 2;
    }

}
