/*
 * Draws an 8x8 draughts board and its 24 pieces, turns finger swipes into simple moves or capture
 * chains, and applies them to static game state shared by every instance. starteSpiel must run
 * first: it builds pedine from a new layout or from saved preferences and derives board from it.
 * Each touch sequence collects diagonal cells in touchPath. On release the path is checked against
 * board, pedine is changed by movePiece, magna and dama_if_case, board is rebuilt with
 * reset_matrix, and turn flips. A deep copy taken before each move lets undo roll back one move.
 */
package ts.zac.dama;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class CheckersView2 extends View {
    /**
     * Pieces 0–11 belong to the USER side and 12–23 to HAL. A captured piece keeps its slot, with
     * x and y set to -1.
     */
    public static Pedine2[] pedine;
    /**
     * Deep copy of pedine taken just before the latest move, restored by undo.
     */
    private static Pedine2[] savePedine;
    /**
     * True only while savePedine holds a move not yet undone, so undo reverts at most one move.
     */
    private static boolean undoSaved;
    /**
     * Indexed [x][y]: 0 is empty, 1 or 2 is a man or king, negated for pieces whose c is -1. It is
     * rebuilt from pedine after every change because both validators read only this.
     */
    private static int[][] board;
    private static boolean redrawLine;
    /**
     * Read by onDraw only when redrawLine is set, one line per Move.
     */
    private static ArrayList<Move> latestMove;
    /**
     * Cells crossed by the current swipe, in order: the start cell, then either one target cell or
     * alternating jumped and landing cells.
     */
    private static ArrayList<Coord> touchPath;
    /**
     * Colour of the USER pieces, 1 or -1. It is negated at each new game, so the sides swap
     * colours.
     */
    public static int userCol;
    private static Stati turn;
    /**
     * While true, touches are consumed without moving anything.
     */
    private static boolean lock = false;
    //colors
    private final Paint[] squareCol;
    private final Paint stricaBianca;
    private final Paint stricaNera;
    private final Paint stricaRossa;
    private final Paint black, white, crownPaint;
    /**
     * Margin used both for drawing and when mapping touch pixels back to cells.
     */
    private final int BORDER = 5; // pixels
    private final SharedPreferences sharedPref;
    /**
     * cellSize is set in onSizeChanged. prevXtouch and prevYtouch hold the last cell added to
     * touchPath and are -1 after a new touch starts.
     */
    private int cellSize, cellSizeHalf, prevXtouch, prevYtouch;

    /**
     * Only creates paints and opens the preference file; no game exists until starteSpiel is
     * called.
     */
    public CheckersView2(Context context) {
        super(context);

        Log.d("DEBUG", "constructor");
        sharedPref = context.getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

        //define colors
        squareCol = new Paint[2];
        // onDraw indexes this with (x + y) % 2, so squareCol[0] fills the cells with x + y even,
        // which are the cells the pieces use.
        squareCol[0] = new Paint();
        squareCol[0].setColor(Color.rgb(152, 118, 84));
        squareCol[1] = new Paint();
        squareCol[1].setColor(Color.rgb(255, 253, 208));

        stricaBianca = new Paint();
        stricaBianca.setColor(Color.rgb(191, 191, 191));
        stricaBianca.setStrokeWidth(3);

        stricaNera = new Paint();
        stricaNera.setColor(Color.rgb(64, 64, 64));
        stricaNera.setStrokeWidth(3);

        stricaRossa = new Paint();
        stricaRossa.setColor(Color.rgb(255, 0, 0));
        stricaRossa.setStrokeWidth(3);

        black = new Paint();
        black.setColor(Color.BLACK);
        white = new Paint();
        white.setColor(Color.WHITE);

        // Stroked rather than filled, so the king marker is a ring drawn over the piece.
        crownPaint = new Paint();
        crownPaint.setColor(Color.GRAY);
        crownPaint.setStrokeWidth(5);
        crownPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * viewType 1 always starts a new game; any other value resumes the saved game when
     * isPrefComplete finds every key, and otherwise starts a new one. init only fills pedine, turn
     * and userCol, so board, touchPath and the flags are reset afterwards.
     */
    public void starteSpiel(int viewType) {
        CheckersActivity2.justStarted = false;
        Log.d("DEBUG", "starteSpiel=" + viewType);
        pedine = new Pedine2[24];
        savePedine = new Pedine2[24];

        if (viewType == 1) {
            Log.d("DEBUG", "init1");
            init(1); // new game
        } else if (isPrefComplete()) {
            Log.d("DEBUG", "init2");
            init(0); // continue
        } else {
            Log.d("DEBUG", "init3");
            init(1);  // new game because nothing is saved in prefs
        }

        latestMove = new ArrayList<>();
        touchPath = new ArrayList<>();
        board = reset_matrix(pedine);// refresh matrix necessary after init
        redrawLine = false;
        lock = false;

        Log.d("DEBUG", "col=" + userCol);
        Log.d("DEBUG", "turn=" + turn);

        // A new or resumed game has nothing to undo.
        undoSaved = false;

        invalidate();
    }

    /**
     * x 0 rebuilds all 24 pieces from the keys 2x_i, 2y_i, 2p_i and 2f_i, passed to Pedine2 in the
     * order x, y, p, c, and also restores turn and userCol; any other x lays out a fresh board.
     */
    private void init(int x) {
        if (x == 0) {
            //continue game
            for (int i = 0; i < 24; i++) {
                pedine[i] = new Pedine2(
                        sharedPref.getInt("2x_" + i, 0), sharedPref.getInt("2y_" + i, 0),
                        sharedPref.getInt("2p_" + i, 0), sharedPref.getInt("2f_" + i, 0)
                );
            }
            // The stored int is an ordinal, the same number getTurn returns.
            turn = Stati.values()[sharedPref.getInt("2turn", 0)];
            userCol = sharedPref.getInt("2userCol", 1);
        } else {
            //new game, colours swapped
            userCol = sharedPref.getInt("2userCol", 1); // previous value
            // Negating the previous value swaps colours each new game: a stored 1 gives -1, and a
            // missing key, read as 1, also gives -1.
            userCol = -userCol;

            // apply writes in the background, so the swapped colour is there for the next new
            // game.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("2userCol", userCol);
            editor.apply();

            // Whichever side holds colour 1 moves first, so userCol -1 gives HAL the first move.
            turn = (userCol == -1) ? Stati.HAL : Stati.USER;

            // isDebug is false here, so the standard layout is used: USER men fill the x + y even
            // cells of rows 5 to 7 with colour userCol, and HAL men fill rows 0 to 2 with
            // -userCol, so USER advances towards row 0.
            boolean isDebug = false;
            if (!isDebug) {
                //start
                pedine[0] = new Pedine2(1, 5, 1, (userCol == 1 ? 1 : -1));
                pedine[1] = new Pedine2(3, 5, 1, (userCol == 1 ? 1 : -1));
                pedine[2] = new Pedine2(5, 5, 1, (userCol == 1 ? 1 : -1));
                pedine[3] = new Pedine2(7, 5, 1, (userCol == 1 ? 1 : -1));
                pedine[4] = new Pedine2(0, 6, 1, (userCol == 1 ? 1 : -1));
                pedine[5] = new Pedine2(2, 6, 1, (userCol == 1 ? 1 : -1));
                pedine[6] = new Pedine2(4, 6, 1, (userCol == 1 ? 1 : -1));
                pedine[7] = new Pedine2(6, 6, 1, (userCol == 1 ? 1 : -1));
                pedine[8] = new Pedine2(1, 7, 1, (userCol == 1 ? 1 : -1));
                pedine[9] = new Pedine2(3, 7, 1, (userCol == 1 ? 1 : -1));
                pedine[10] = new Pedine2(5, 7, 1, (userCol == 1 ? 1 : -1));
                pedine[11] = new Pedine2(7, 7, 1, (userCol == 1 ? 1 : -1));
                pedine[12] = new Pedine2(0, 0, 1, (userCol == 1 ? -1 : 1));
                pedine[13] = new Pedine2(2, 0, 1, (userCol == 1 ? -1 : 1));
                pedine[14] = new Pedine2(4, 0, 1, (userCol == 1 ? -1 : 1));
                pedine[15] = new Pedine2(6, 0, 1, (userCol == 1 ? -1 : 1));
                pedine[16] = new Pedine2(1, 1, 1, (userCol == 1 ? -1 : 1));
                pedine[17] = new Pedine2(3, 1, 1, (userCol == 1 ? -1 : 1));
                pedine[18] = new Pedine2(5, 1, 1, (userCol == 1 ? -1 : 1));
                pedine[19] = new Pedine2(7, 1, 1, (userCol == 1 ? -1 : 1));
                pedine[20] = new Pedine2(0, 2, 1, (userCol == 1 ? -1 : 1));
                pedine[21] = new Pedine2(2, 2, 1, (userCol == 1 ? -1 : 1));
                pedine[22] = new Pedine2(4, 2, 1, (userCol == 1 ? -1 : 1));
                pedine[23] = new Pedine2(6, 2, 1, (userCol == 1 ? -1 : 1));
            } else {
                // debug position for captures
                pedine[0] = new Pedine2(3, 6, 2, (userCol == 1 ? 1 : -1));
                pedine[1] = new Pedine2(1, 4, 1, (userCol == 1 ? 1 : -1));
                pedine[2] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[3] = new Pedine2(5, 6, 1, (userCol == 1 ? 1 : -1));
                pedine[4] = new Pedine2(5, 4, 2, (userCol == 1 ? 1 : -1));
                pedine[5] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[6] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[7] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[8] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[9] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[10] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[11] = new Pedine2(-1, -1, 1, (userCol == 1 ? 1 : -1));
                pedine[12] = new Pedine2(4, 7, 2, (userCol == 1 ? -1 : 1));
                pedine[13] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[14] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[15] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[16] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[17] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[18] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[19] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[20] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[21] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[22] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
                pedine[23] = new Pedine2(-1, -1, 1, (userCol == 1 ? -1 : 1));
            }
        }
    }

    /**
     * 77 is passed as the default, so it comes back for any absent key. One absent coordinate,
     * rank, colour, turn or userCol key makes the saved game count as incomplete.
     */
    private boolean isPrefComplete() {
        for (int i = 0; i < 24; i++) {
            if (sharedPref.getInt("2x_" + i, 77) == 77 || sharedPref.getInt("2y_" + i, 77) == 77 ||
                    sharedPref.getInt("2p_" + i, 77) == 77 || sharedPref.getInt("2f_" + i, 77) == 77)
                return false;
        }
        int y = sharedPref.getInt("2turn", 77);
        if (y == 77) return false;
        y = sharedPref.getInt("2userCol", 77);
        if (y == 77) return false;
        return true;
    }

    /**
     * Called from onTouchEvent on down and up so the view's click handling and accessibility
     * events still run; the result is always true.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * The ordinals, HAL 0 and USER 1, are what getTurn returns and what init reads back.
     */
    public enum Stati {HAL, USER}

    /**
     * Converts every event to a cell and grows touchPath. On release, a two-cell path is tried as
     * a simple move and an odd path of three or more cells as a capture chain; other lengths do
     * nothing. Moves apply to whichever side turn names, and a valid move redraws the board and
     * flips turn.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lock) return true;

        int action = event.getAction();
        int x, y;
        boolean mossaFatta = false;
        boolean isValidMove = false;

        // Example: cellSize 100 and a touch at 160,560 give cell 1,5 (155/100 and 555/100,
        // truncated).
        x = (int) ((event.getX() - BORDER) / cellSize);
        y = (int) ((event.getY() - BORDER) / cellSize);
        // A cell is added only when both its column and its row differ from the last added cell,
        // so a finger sliding diagonally records each crossed cell once.
        if (Matrix.onBoard(x, y) && Matrix.onBlackCell(x, y) && (prevXtouch != x && prevYtouch != y)) {
            Log.d("DEBUG5", String.format("add %d,%d", x, y));
            touchPath.add(new Coord(x, y));
            prevXtouch = x;
            prevYtouch = y;
        }

        // The cell added above for a down event is cleared here. Because prev is reset to -1, the
        // first move event adds the start cell again.
        if (action == MotionEvent.ACTION_DOWN) {
            performClick();
            touchPath.clear();
            prevXtouch = prevYtouch = -1;
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            performClick();
            // A tap without a slide leaves at most one cell, so nothing happens.
            if (touchPath.size() > 1) {
                if (touchPath.size() == 2) {
                    // single move
                    int x1 = touchPath.get(0).x;
                    int y1 = touchPath.get(0).y;
                    int x2 = touchPath.get(1).x;
                    int y2 = touchPath.get(1).y;

                    if (isValidMove(userCol, x1, y1, x2, y2, turn)) {
                        isValidMove = true;

                        // The snapshot is taken only once the move is known to be valid, so a
                        // rejected swipe keeps the previous undo point.
                        savePedine = copy_pedine(pedine);
                        undoSaved = true;

                        pedine = movePiece(turn, x1, y1, x2, y2, pedine);
                        // Promotion is checked at the landing cell after the piece has moved
                        // there.
                        pedine = dama_if_case(turn, x2, y2, pedine);// turn into king

                        board = reset_matrix(pedine);// refresh matrix
                    }
                } else if (touchPath.size() > 2 && touchPath.size() % 2 == 1) {
                    // compute for magna
                    x = (int) ((event.getX() - BORDER) / cellSize);
                    y = (int) ((event.getY() - BORDER) / cellSize);

                    // The chain counts only if the finger lifts on the last recorded cell. Jumped
                    // cells are then removed from the end backwards so lower indices stay put:
                    // size 5 removes index 3, then 1, leaving original cells 0, 2 and 4.
                    if (x == touchPath.get(touchPath.size() - 1).x && y == touchPath.get(touchPath.size() - 1).y) {
                        // drop the captured cells, keep only the landing cells

                        for (int i = touchPath.size() - 2; i > 0; i -= 2)
                            touchPath.remove(i);

                        Log.d("DEBUG5", "-");
                        for (int i = 0; i < touchPath.size(); i++)
                            Log.d("DEBUG5", String.format("%d,%d", touchPath.get(i).x, touchPath.get(i).y));

                        // Validation uses board as it stands before any hop.
                        if (isValidMove(userCol, touchPath, turn)) {
                            savePedine = copy_pedine(pedine);
                            undoSaved = true;

                            isValidMove = true;

                            Log.d("DEBUG5", "valid move");
                            int x1 = touchPath.get(0).x;
                            int y1 = touchPath.get(0).y;
                            // Each hop removes the jumped piece, moves the piece, may promote it
                            // and rebuilds board before the next hop starts from the landing cell.
                            for (int i = 1; i < touchPath.size(); i++) {
                                int x2 = touchPath.get(i).x;
                                int y2 = touchPath.get(i).y;
                                Log.d("DEBUG", String.format("magning %d,%d %d,%d", x1, y1, x2, y2));
                                magna(turn, x1, y1, x2, y2);

                                pedine = movePiece(turn, x1, y1, x2, y2, pedine);
                                pedine = dama_if_case(turn, x2, y2, pedine);// turn into king

                                board = reset_matrix(pedine);// refresh matrix
                                x1 = x2;
                                y1 = y2;
                            }

                            // Only capture chains check here for the end of the game.
                            if (gameOver())
                                CheckersActivity2.adVisibility(true);
                        }
                    }
                }
            }

            if (isValidMove) {
                mossaFatta = true;
            }

            if (mossaFatta) {
                invalidate();
                // turn flips after every valid move, so the next swipe moves the other side.
                turn = switch_turn(turn);
                return true;
            }
        }

        // Other events and rejected moves fall through to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Returns true when every piece in slots 0–11 is off the board (x below 0), or else every
     * piece in slots 12–23. The second half is scanned only when the first still has a piece.
     */
    static boolean gameOver() {
        boolean check = true;
        for (int i = 0; i < 12; i++) {
            if (pedine[i].x >= 0) {
                check = false;
                break;
            }
        }
        Log.d("DEBUGA", "gameOver1=" + check);
        if (!check) {
            check = true;
            for (int i = 12; i < 24; i++) {
                if (pedine[i].x >= 0) {
                    check = false;
                    break;
                }
            }
            Log.d("DEBUGA", "gameOver2=" + check);
        }
        return check;
    }

    /**
     * Builds new Pedine2 objects from the four ints, so later in-place changes by movePiece,
     * removePedina or dama_if_case never reach the copy.
     */
    private static Pedine2[] copy_pedine(Pedine2 pin[]) {
        Pedine2 pout[] = new Pedine2[24];
        for (int i = 0; i < 24; i++) {
            pout[i] = new Pedine2(pin[i].x, pin[i].y, pin[i].p, pin[i].c);
        }
        return pout;
    }

    private static Stati switch_turn(Stati t) {
        return (t == Stati.HAL) ? Stati.USER : Stati.HAL;
    }

    /**
     * Validates a capture chain given as landing cells, with path.get(0) as the start, which must
     * hold a piece of the side to move. Each hop must move exactly two columns and two rows onto an
     * empty cell, forward only for a man (USER towards row 0, HAL towards row 7). It must jump an
     * opposing piece that is not stronger, so a man cannot jump a king. Reaching row 0 or 7
     * mid-chain lets later hops go backwards. All checks use board as it was before the move.
     */
    private boolean isValidMove(int userCol, ArrayList<Coord> path, Stati turn) {
        Log.d("DEBUG", "checkingValidMove2");

        Coord c = path.get(0); // starting point x1,y1
        int x1 = c.x;
        int y1 = c.y;
        // The start cell must hold the mover's colour: a positive product with userCol for USER, a
        // negative one for HAL. An empty cell gives 0 and fails both.
        if ((turn == Stati.USER && board[x1][y1] * userCol <= 0) ||
                (turn == Stati.HAL && board[x1][y1] * userCol >= 0)) {
            Log.d("DEBUG5", "wrong col");
            return false;
        }

        boolean isKing = Math.abs(board[x1][y1]) == 2;
        int pieceCol = board[x1][y1];

        Log.d("DEBUG5", "pieceCol=" + pieceCol);

        for (int i = 1; i < path.size(); i++) {
            c = path.get(i);
            int x2 = c.x;
            int y2 = c.y;
            // Midpoint of the hop, which is the cell being jumped. It is exact only when both
            // offsets are 2, which the test below requires.
            int xm = (x1 + x2) / 2;
            int ym = (y1 + y2) / 2;
            Log.d("DEBUG5", String.format("comparing %d,%d %d,%d", x1, y1, x2, y2));

            // Example with userCol 1: a USER man at 2,5 (board 1) hopping to 4,3 has dx 2 and y1 -
            // y2 = 2, so 4,3 must be empty and 3,4 must be -1. A HAL king there (-2) fails because
            // 1 < 2, and an empty midpoint fails on signum 0.
            if (
                    //ok +2col
                    Math.abs(x2 - x1) == 2 && ((!isKing && y1 - y2 == 2 && turn == Stati.USER) ||
                            (!isKing && y1 - y2 == -2 && turn == Stati.HAL) ||
                            (isKing && Math.abs(y1 - y2) == 2)) &&
                            board[x2][y2] == 0 &&
                            ((Math.signum(pieceCol) == -Math.signum(board[xm][ym])) && (Math.abs(pieceCol) >= Math.abs(board[xm][ym])))
            )
            // ok a magnare
            {
                //check if king
                if (y2 == 0 || y2 == 7) isKing = true;
                // next movement
                x1 = x2;
                y1 = y2;
            } else {
                return false;
            }

        } // end for un path

        return true;
    }

    /**
     * Accepts one diagonal step onto an empty cell. A USER man (board equal to userCol) may only
     * move towards lower y, a HAL man (-userCol) only towards higher y, and a king (twice the
     * colour) either way.
     */
    private boolean isValidMove(int userCol, int x1, int y1, int x2, int y2, Stati turn) {


        boolean check = false;
        Log.d("DEBUG", "checkingValidMove2: " + userCol + " " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + ((turn == Stati.HAL) ? "h" : "u"));

        Log.d("DEBUG", board[x1][y1] + "m" + board[x2][y2]);

        if (Math.abs(x2 - x1) == 1 && board[x2][y2] == 0) {
            if (turn == Stati.USER && (board[x1][y1] == userCol && y1 - y2 == 1 || board[x1][y1] == 2 * userCol && Math.abs(y1 - y2) == 1)) {
                check = true;
            } else if (turn == Stati.HAL && (board[x1][y1] == -userCol && y1 - y2 == -1 || board[x1][y1] == -2 * userCol && Math.abs(y1 - y2) == 1)) {
                check = true;
            }
        }

        if (check) Log.d("DEBUG", "ok");

        return check;
    }

    /**
     * Pixel centre of cell i: with cellSize 100, i = 2 gives 5 + 50 + 200 = 255.
     */
    private int cell2pixel(int i) {
        return BORDER + cellSizeHalf + (i * cellSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cells are square and sized to the smaller side: w 810 and h 1200 give 800/8 = 100 and
        // 1190/8 = 148, so cellSize is 100.
        int dimX = (w - 2 * BORDER) / 8;
        int dimY = (h - 2 * BORDER) / 8;
        cellSize = Math.min(dimX, dimY);
        cellSizeHalf = cellSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {     //superclass method
        super.onDraw(canvas);

        //draw board
        int pX = BORDER;
        int pY = BORDER;
        // The outer loop walks columns and the inner loop rows; pY returns to the top margin for
        // each column.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                canvas.drawRect(pX, pY, (pX + cellSize), (pY + cellSize), squareCol[(x + y) % 2]);
                pY += cellSize;
            }
            pY = BORDER;
            pX += cellSize;
        }

        //draw pedine
        if (pedine != null) {
            for (Pedine2 p : pedine) {
                // Captured pieces at -1,-1 are still drawn, centred one cell left of and above
                // cell 0. With cellSize 100 that centre is at -45 and the radius is 35, so the
                // piece falls outside the canvas.
                canvas.drawCircle(cell2pixel(p.x), cell2pixel(p.y), (float) (cellSize * .35), (p.c == -1) ? black : white);
                // Kings get an extra ring of radius 0.2 cell.
                if (Math.abs(p.p) == 2) {
                    canvas.drawCircle(cell2pixel(p.x), cell2pixel(p.y), (float) (cellSize * .2), crownPaint);
                }
            }
        }

        if (redrawLine) {
            Iterator<Move> itr = latestMove.iterator();
            while (itr.hasNext()) {
                Move m = itr.next();

                int SX = cell2pixel(m.x1);
                int SY = cell2pixel(m.y1);
                int EX = cell2pixel(m.x2);
                int EY = cell2pixel(m.y2);
                // The line colour depends on userCol, not on which side made the move.
                canvas.drawLine(SX, SY, EX, EY, (userCol == 1) ? stricaNera : stricaBianca);
            }
        }
    }

    /**
     * Searches only the mover's half (USER 0–11, HAL 12–23) and moves the first piece found at
     * x1,y1. The array is changed in place and returned, and nothing moves if no piece matches.
     */
    private Pedine2[] movePiece(Stati who, int x1, int y1, int x2, int y2, Pedine2 ped[]) {
        int beginI = 0, endI = 0;
        if (who == Stati.USER) {
            beginI = 0;
            endI = 11;
        } else {
            beginI = 12;
            endI = 23;
        }
        Log.d("DEBUGS", "moving " + who + " " + x1 + "," + y1 + " " + x2 + "," + y2);

        for (int i = beginI; i <= endI; i++) {
            if (ped[i].x == x1 && ped[i].y == y1) {
                ped[i].x = x2;
                ped[i].y = y2;
                break;
            }
        }

        return ped;
    }

    /**
     * Clears from pedine the opponent piece on the midpoint of a hop: 2,5 to 4,3 clears 3,4.
     */
    private void magna(Stati who, int x1, int y1, int x2, int y2) {
        int rx = (x1 + x2) / 2;
        int ry = (y1 + y2) / 2;
        pedine = removePedina(pedine, who, rx, ry);
    }

    /**
     * who is the capturing side, so the opposite half is searched. Every match is set to -1,-1,
     * which reset_matrix skips and gameOver counts as gone.
     */
    private Pedine2[] removePedina(Pedine2 inPedine[], Stati who, int x, int y) {

        int beginI = 0, endI = 0;

        if (who == Stati.USER) {
            beginI = 12;
            endI = 23;
        } else {
            beginI = 0;
            endI = 11;
        }

        for (int i = beginI; i <= endI; i++) {
            if (inPedine[i].x == x && inPedine[i].y == y) {
                inPedine[i].x = inPedine[i].y = -1;
            }
        }

        return inPedine;
    }

    /**
     * Doubles p of a man from the mover's half standing on x2,y2 when it reaches its far row: row
     * 0 for pieces of colour userCol, row 7 for the other colour. A king is left alone because its
     * |p| is already 2.
     */
    private Pedine2[] dama_if_case(Stati who, int x2, int y2, Pedine2[] pp) {
        int beginI = 0, endI = 0;

        if (who == Stati.USER) {
            beginI = 0;
            endI = 11;
        } else {
            beginI = 12;
            endI = 23;
        }

        for (int i = beginI; i <= endI; i++) {
            if (pp[i].x == x2 && pp[i].y == y2) {
                if ((Math.abs(pp[i].p) == 1 && pp[i].c == userCol && y2 == 0)
                        || (Math.abs(pp[i].p) == 1 && pp[i].c != userCol && y2 == 7))
                    pp[i].p *= 2;
            }
        }
        return pp;
    }

    /**
     * Returns 0, the HAL ordinal, before any game has set turn.
     */
    public static int getTurn() {
        return turn != null ? turn.ordinal() : 0;
    }

    /**
     * Example: a king with c -1 at 3,4 gives mm[3][4] = -2. Pieces with x -1 are skipped, so
     * captured slots leave their old cells empty.
     */
    private static int[][] reset_matrix(Pedine2 ped[]) {
        int mm[][] = new int[8][8];
        for (Pedine2 pedine : ped) {
            if (pedine.x > -1) mm[pedine.x][pedine.y] = pedine.p * (pedine.c == -1 ? -1 : 1);
        }
        return mm;
    }

    /**
     * Restores the snapshot, hands the turn back and clears undoSaved, so a second call only
     * redraws v. v is invalidated whether or not anything changed.
     */
    public static void undo(View v) {
        Log.d("DEBUG", "undo");
        if (undoSaved) {
            pedine = copy_pedine(savePedine);
            board = reset_matrix(pedine);
            turn = switch_turn(turn);
            undoSaved = false;
        }
        v.invalidate();
    }
}
