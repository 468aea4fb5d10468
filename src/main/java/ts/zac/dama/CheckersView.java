/*
 * Runs a draughts game on an 8×8 board between the touch user and a computer side. The position
 * lives in a static array of 24 pieces (0..11 the user's, 12..23 the computer's, x = -1 once
 * captured) and in an int board that is rebuilt from it after every change. The user drags a
 * finger across dark cells, and onTouchEvent turns them into a plain step or a capture chain. That
 * move is checked against the compulsory best captures found by magnaTree and get_best_paths,
 * applied, and input is then locked. macheAndroidZug starts AndroidSpielzugTask, which lists the
 * computer's best captures or plain steps, scores each through recursive look-ahead in simula and
 * plays a top-scoring one. onPostExecute then declares a winner or unlocks input, while onDraw
 * paints the squares, the pieces, the lines of the computer's last move and, for one redraw, a red
 * hint.
 */
package ts.zac.dama;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.lang.Math.abs;
import static java.lang.Math.signum;
import static ts.zac.dama.CheckersView.Stati.HAL;
import static ts.zac.dama.CheckersView.Stati.USER;
import static ts.zac.dama.Matrix.onBlackCell;
import static ts.zac.dama.Matrix.onBoard;

/**
 * All game state (pieces, board, turn, lock, capture lists, move lines) sits in static fields, so
 * every instance of the view shares one game; the background task writes these fields and the UI
 * thread reads them.
 */
public class CheckersView extends View {

    public static final boolean DEBUG_MODE = false;
    /**
     * Empty while a game is on; onPostExecute sets "user" or "hal" and passes it to
     * CheckersActivity.show_winner, and starteSpiel clears it.
     */
    public static String winner = "";
    /**
     * Pixel margin on every side of the board, subtracted when touches are mapped to cells and
     * added in cell2pixel.
     */
    private final int BORDER = 5;
    /**
     * errcnt must pass this before a red hint is drawn: with 1, the first wrong attempt in a turn
     * only shows the dialog, and the second also draws a best capture.
     */
    private final int ERRCNT = 1;
    private final Paint black;
    private final Paint white;
    private final Paint crownPaint;
    private final Random randomGenerator;
    private final Paint stricaBianca;
    private final Paint stricaNera;
    private final Paint stricaRossa;

    /**
     * Wrong capture attempts in the current user turn; reset in starteSpiel and in onPostExecute.
     */
    private int errcnt = 0;

    /**
     * Set when starteSpiel opens a game in mode 1 with the computer to move and level above 2;
     * that first search then starts from depth 2 instead of level, and onPostExecute clears the
     * flag.
     */
    private boolean quickStart = false;
    // Colori delle caselle e pedine
    private final Paint[] squareCol;

    /**
     * Saved game: x_i, y_i, p_i and f_i for each of the 24 pieces, plus turn, userCol, level and
     * lock.
     */
    private final SharedPreferences sharedPref;



    /**
     * False at game start and set once the computer begins a move, so onDraw draws no move lines
     * before the computer's first move.
     */
    private static boolean redrawLine;
    /**
     * Cells crossed by the finger in the current gesture, in order; on ACTION_UP a capture gesture
     * is cut down to the start cell plus the landing cells.
     */
    private static ArrayList<Coord> touchPath;
    /**
     * Hint polyline in cell coordinates, with (-1,-1) entries as breaks between paths; onDraw
     * empties it after drawing it.
     */
    private static ArrayList<Coord> rigaRossa;
    /**
     * Segments of the computer's last move. The background task clears and fills this list while
     * onDraw may be iterating it; a CopyOnWriteArrayList iterator walks a snapshot, so that
     * iteration does not throw on a concurrent change.
     */
    private static CopyOnWriteArrayList<Move> latestMove;
    /**
     * Sign of the user's pieces in board: a user man reads userCol and a user king 2*userCol. User
     * men step toward row 0 and computer men toward row 7. Each new game flips this value and
     * saves it.
     */
    public static int userCol;
    /**
     * Search depth for simula, read from the preferences with default 2; fewPieces may add to it
     * late in a game.
     */
    static int level;

    // 2 opzioni per Turn e Stati: HAL e USER
    private static Stati turn;
    /**
     * Indices 0..11 are the user's pieces and 12..23 the computer's. A captured piece keeps its
     * slot with x and y set to -1, and the loops over pieces skip x < 0.
     */
    public static Pedine[] pedine;
    /**
     * True while the computer is thinking and after the game has ended; onTouchEvent drops every
     * event while it is set.
     */
    private static boolean lock=false;
    /**
     * Indexed board[x][y], column first: 0 is empty, the sign is the piece colour, and the size is
     * 1 for a man and 2 for a king. It is rebuilt with reset_matrix after each change to pedine.
     */
    private static int [][] board;
    /**
     * Capture tree of the user's possible captures, filled at the start of each user turn; while
     * it is not empty, capturing is compulsory and a plain step is refused.
     */
    private static ArrayList<Steps> takeSteps;
    /**
     * Side of one square in pixels, set in onSizeChanged and used both for touch mapping and for
     * drawing.
     */
    private int cellSize;
    private int cellSizeHalf;
    /**
     * Last cell added to touchPath; set to -1 on ACTION_DOWN so the next dark cell is always
     * taken.
     */
    private int prevXtouch;
    private int prevYtouch;

    // inizializza tutto!
    public CheckersView (Context context)
    {
        super (context);
        Log.d("DEBUG", "constructor");

        // Caselle (scacchiera)
        sharedPref = context.getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

        // Entry 0 or 1 is picked by (column + row) % 2 in onDraw.
        squareCol =new Paint[2];
        squareCol[0] = new Paint ();
        squareCol[0].setColor(Color.rgb(152,118,84));
        squareCol[1] = new Paint ();
        squareCol[1].setColor(Color.rgb(255,253,208));

        // Colori delle linee delle mosse
        stricaBianca=new Paint();
        // Move lines use stricaNera when userCol is 1 and stricaBianca otherwise; stricaRossa
        // draws the hint.
        stricaBianca.setColor(Color.rgb(0xBF,0xBF,0xBF));
        stricaBianca.setStrokeWidth(3);
        stricaNera=new Paint();
        stricaNera.setColor(Color.rgb(64,64,64));
        stricaNera.setStrokeWidth(3);
        stricaRossa=new Paint();
        stricaRossa.setColor(Color.rgb(255,0,0));
        stricaRossa.setStrokeWidth(3);

        // Colore delle pedine
        black = new Paint();
        black.setColor(Color.BLACK);
        white = new Paint();
        white.setColor(Color.WHITE);

        // A king is drawn as the piece disc plus a stroked ring in this paint, of radius 0.2
        // cellSize.
        crownPaint = new Paint();
        crownPaint.setColor(Color.GRAY);
        crownPaint.setStrokeWidth(5);
        crownPaint.setStyle(Paint.Style.STROKE);

        // inizializza generatore random
        randomGenerator=new Random(System.currentTimeMillis());

    }

    /**
     * Mode 0 resumes the saved game, and any other mode starts a new one with the colours swapped.
     * Afterwards it rebuilds board, empties the per-game lists, and either lets the computer move
     * or computes the user's compulsory captures.
     */
    public void starteSpiel (int mode)
    {
        Log.d("DEBUGMODE", "start in mode" + mode);
        winner="";
        boolean pref_complete=isPrefComplete();
        Log.d("DEBUG", "pref_complete="+ pref_complete);
        // A resume needs every saved key; if any key is missing, the call becomes a new game.
        if (!pref_complete) mode=1;
        CheckersActivity.show_winner(winner);
        SharedPreferences.Editor editor;

        userCol=sharedPref.getInt("userCol", 1);
        level=sharedPref.getInt("level", 2);
        // Both branches below set lock again before any touch is accepted.
        lock=sharedPref.getBoolean("lock", false);
        Log.d("DEBUGLl", "1 lock"+ lock);

        if (mode==0) {
            init(0);
            // Sets turn again from the same key that init has just read: 0 gives HAL and any other
            // value gives USER.
            turn = setTurn(sharedPref.getInt("turn", 1));
            Log.d("DEBUGT", "turn1="+ turn);
        } else {
            // Each new game swaps the user's colour and saves it, so successive new games
            // alternate who opens: a new userCol of -1 gives the first move to the computer.
            userCol = -userCol;
            editor = sharedPref.edit();
            editor.putInt("userCol", userCol);
            editor.apply();
            init(userCol);
            if (userCol==-1) {
                turn=HAL;
            } else {
                turn=USER;
            }

            Log.d("DEBUGT", "turn2="+turn);

        }

        // board must match pedine before magnaTree or the computer task reads it.
        board = reset_matrix(pedine);

        latestMove=new CopyOnWriteArrayList<>();
        touchPath=new ArrayList<>();
        rigaRossa = new ArrayList<>();
        takeSteps=new ArrayList<>();
        redrawLine=false;
        if (turn == HAL) {
            lock = true;
            Log.d("DEBUGLl", "2 lock"+ lock);
            // quickStart makes only the opening search shallower, for a new game in mode 1 at
            // levels above 2; the task resets it when done.
            if (mode==1 && level>2) quickStart=true;
            lock = true;
            Log.d("DEBUGLl", "3 lock"+ lock);
            // Input stays locked until onPostExecute releases it.
            macheAndroidZug();
        } else {
            errcnt=0;
            lock = false;
            Log.d("DEBUGLl", "4 lock"+ lock);
            // Collects the user's compulsory captures for this turn piece by piece, with direction
            // -1 (toward row 0); captured pieces are skipped.
            for (int i=0; i<=11; i++) {
                int x=pedine[i].x;
                int y=pedine[i].y;
                if (x<0) continue;
                 // magnaTree appends into the list it is given and returns that same list, so the
                 // return value can be dropped here.
                 magnaTree(pedine, i, x, y, 0, takeSteps, -1, -1);
            }
        }

       invalidate();
    }

    // Android prende il verde, farà la prima mossa
    private void macheAndroidZug ()
    {
        // Clears the winner label, marks the computer's turn and starts the background search; the
        // call returns at once, and the move is finished in onPostExecute.
        Log.d("DEBUGM", "Used Memory:" + CheckersActivity.getUsedMemorySize());
        CheckersActivity.show_winner("");
            // Turno passa all'altro
        turn = HAL;
        Log.d("DEBUGT", "turn7"+ turn);
        Log.d("DEBUGM", ">>> Calling SpielzugTask");
            AndroidSpielzugTask androidZug = new AndroidSpielzugTask();

            // AsyncTask runs doInBackground off the UI thread and onPostExecute back on it.
            androidZug.execute();

            Log.d("DEBUGM", ">>> Leaving SpielzugTask");
    }


    /**
     * With 0, loads all 24 pieces and turn from the preferences; starteSpiel only takes this
     * branch after isPrefComplete has ruled out the missing-key default 77. Any other value builds
     * a fresh layout for that colour through Pedine.newArray.
     */
    private void init(int userCol) {
        if (userCol==0) {  // caso salvataggio
            pedine=new Pedine[24];
            for(int i=0; i<24; i++) {
                int x=sharedPref.getInt("x_"+i, 77);
                int y=sharedPref.getInt("y_"+i, 77);
                int p=sharedPref.getInt("p_"+i, 77);
                int c=sharedPref.getInt("f_"+i, 77);
                pedine[i]=new Pedine(x,y,p,c);
            }
            // turn is saved as an ordinal: 0 is HAL and 1 is USER.
            turn=Stati.values()[sharedPref.getInt("turn", 0)];
            int cl=sharedPref.getInt("userCol", 1);
            Log.d("DEBUG", "turn="+turn);
            Log.d("DEBUG", "userCol="+cl);
            Log.d("DEBUG", "lock="+lock);
        } else {
            pedine = Pedine.newArray(userCol);
        }

    }

    /**
     * True only when all four keys of every piece, plus turn and userCol, differ from 77, the
     * default that getInt returns here for a missing key.
     */
    private boolean isPrefComplete() {
        boolean iscomplete;
        for(int i=0; i<24; i++) {
            int x = sharedPref.getInt("x_" + i, 77);
            if (x==77) return false;
            if (sharedPref.getInt("y_" + i, 77)==77) return false;
            if (sharedPref.getInt("p_" + i, 77)==77) return false;
            if (sharedPref.getInt("f_" + i, 77)==77) return false;
        }
        iscomplete=(sharedPref.getInt("turn", 77)!=77);
        if (!iscomplete) return false;
        iscomplete=(sharedPref.getInt("userCol", 77)!=77);
        return iscomplete;

    }


    /**
     * Called on both ACTION_DOWN and ACTION_UP so the view reports clicks for accessibility; it
     * always returns true.
     */
    @Override
    public boolean performClick() {

        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();
        // Handle the action for the custom click here
        return true;
    }

    /**
     * Collects the cells under the finger and, on lift, plays one user move: either a one-square
     * diagonal step or a capture chain drawn through the jumped cells. A valid move is applied to
     * pedine and board, and then the computer's turn starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        Log.d("DEBUGLl", "Touch with lock="+lock);

        // Wenn gelockt (HAL am Zug) wird kein Input akzeptiert
        if ( lock) return true;

        int x;
        int y;
        final int action = ev.getAction();

        // Screen pixels to cell indices. With cellSize 100, a touch at x = 260 falls in column 2.
        x = (int)((ev.getX()-BORDER)  / cellSize);
        y = (int)((ev.getY()-BORDER)  / cellSize);
        // Only dark squares on the board are kept, and only when both column and row differ from
        // the last kept cell. Staying inside one square therefore adds nothing, while each
        // diagonal neighbour is added.
        if (onBoard(x,y) && onBlackCell(x,y)) {
            // skip repeated coordinates
            if (prevXtouch!=x && prevYtouch!=y){
                Log.d("DEBUG5",String.format("add %d,%d",x,y));
                touchPath.add(new Coord(x,y));
                prevXtouch=x;
                prevYtouch=y;
            }
        }

        switch (action)
        {
            // Finger beruehrt Board
            case MotionEvent.ACTION_DOWN:   // Finger beruehrt
                // The down cell was added just above and is dropped here; because prev is reset to
                // -1, the first move event in that square adds it again.
                performClick();
                touchPath.clear();
                prevYtouch=-1;
                prevXtouch=-1;
                return true;

            // Finger verlaesst Board
            case MotionEvent.ACTION_UP:   // Finger verlaessst Board
                performClick();

                // A tap, or a slide that never left its square, does nothing.
                if (touchPath.size()<=1) break;

                // soffio is always true, so the compulsory-capture checks below always apply.
                boolean soffio = true;
                boolean perform_request=false;
                int x1,y1,x2,y2;

                // Two cells mean a start square and an adjacent diagonal landing, checked by the
                // five-argument isValidMove.
                if (touchPath.size()==2) {
                    x1 = touchPath.get(0).x;
                    y1 = touchPath.get(0).y;
                    x2 = touchPath.get(1).x;
                    y2 = touchPath.get(1).y;
                    if (isValidMove(userCol, x1, y1, x2, y2)) {
                        if (takeSteps.size()>0 && soffio) { // Complete take required
                            // A legal step is refused while a capture exists; from the second such
                            // attempt in a turn, one best capture is drawn in red.
                            CheckersActivity.show_dialog();
                            errcnt++;
                            ArrayList<TakePath> best_paths = get_best_paths(takeSteps, pedine, board);
                            if (errcnt>ERRCNT) {
                                drawRedLine(takeSteps,best_paths);
                            }
                        } else { // (take)steps==0
                            // Move pieces
                            pedine = movePiece(USER, x1, y1, x2, y2, pedine);
                            // Wenn getaked, werden Dame gemachtes
                            pedine = dama_if_case(USER, x2, y2, pedine);
                            // Matrix machen mit user und hal
                            board = reset_matrix(pedine);
                            // Only a move that was applied hands the turn to the computer.
                            perform_request = true;
                        }
                    }
                } else if (touchPath.size()<=2) {
                    break;
                } else if (touchPath.size()<=2 || touchPath.size()%2!=1) {
                    break;
                } else {
                    // more than 2 points (multiple take)
                    x = (int) ((ev.getX() - BORDER) / cellSize);
                    y = (int) ((ev.getY() - BORDER) / cellSize);
                    // A capture gesture counts only if the finger is lifted on the last recorded
                    // cell.
                    if (!(x==touchPath.get(touchPath.size()-1).x && y==touchPath.get(touchPath.size()-1).y)) break;

                    // Drops the jumped cells, leaving the start plus the landings; working
                    // downward keeps the lower indices valid. Example: [start, jumped, land1,
                    // jumped, land2] loses index 3 and then index 1, giving [start, land1, land2].
                    for (int i=touchPath.size()-2; i>0; i-=2) {
                        touchPath.remove(i);
                    }

                    // DEBUG
                    Log.d("DEBUG5", "-");
                    for (int i = 0; i < touchPath.size(); i++) {
                        Log.d("DEBUG5", String.format("%d,%d", touchPath.get(i).x, touchPath.get(i).y));
                    }
                    // FINE-DEBUG

                    if (!isValidMove(userCol, touchPath)) break;
                        Log.d("DEBUG5", "notValidMove");
                    // Besides being legal, the chain must equal one of the best captures;
                    // isCompleteTake counts the error and may draw the hint itself.
                    if (!isCompleteTake(touchPath, takeSteps) && soffio) {
                        Log.d("DEBUG5", "incomplete");
                        CheckersActivity.show_dialog();
                        break;
                    }
                    Log.d("DEBUG5", "valid move");
                    // Each hop removes the computer piece halfway between two landings, moves the
                    // user's piece, runs dama_if_case on the landing and rebuilds board, so a
                    // promotion mid-chain is seen by the next hop.
                    x1 = touchPath.get(0).x;
                    y1 = touchPath.get(0).y;
                    for (int i=1; i<touchPath.size(); i++) {
                        x2 = touchPath.get(i).x;
                        y2 = touchPath.get(i).y;
                        Log.d("DEBUG", String.format("magning %d,%d %d,%d", x1, y1, x2, y2));
                        pedine = magna(USER, x1, y1, x2, y2, pedine);
                        pedine = movePiece(USER, x1, y1, x2, y2, pedine);
                        // Wenn getaked, werden Dame gemachtes
                        pedine = dama_if_case(USER, x2, y2, pedine);
                        // Matrix machen mit user und hal
                        board = reset_matrix(pedine);
                        x1=x2;
                        y1=y2;
                    }
                    perform_request=true;
                }

                if (perform_request) {
                    // The computer's previous move lines are removed before the redraw.
                    latestMove.clear();
                    // Schirmenaufladen
                    invalidate();
                    // Lock setzen, damit der User keine eigenen Pedine
                    // bewegen kann, waehrend Android am Zug ist
                    lock = true;
                    Log.d("DEBUGLl", "6 lock"+ lock);
                    // Der Device macht seine Zug
                    macheAndroidZug();
                    // Event consumed; the computer's reply arrives through onPostExecute.
                    return true;
                }
                break;
        } // switch

        // Alle anderen events dem Eltern geben
        return super.onTouchEvent(ev);
    }

    /**
     * The user's path matches a best path when its landings, read backwards from the last, equal
     * the path's steps followed through prev, one for one, and its first cell is the square of
     * that path's piece. With no match errcnt goes up, and from the second mistake a hint is drawn.
     */
    private boolean isCompleteTake(ArrayList<Coord> tPath, ArrayList<Steps> takeSteps) {

        int k, j, save_k;

        // The user's move has not been applied yet, so takeSteps still describes the current
        // position, and pedine and board are the right inputs.
        ArrayList<TakePath> best_paths = get_best_paths(takeSteps, pedine, board);

        // search for matching path...
        for (int b=0; b<best_paths.size(); b++) {
            k=best_paths.get(b).path; // start end of path
            save_k=k;
            boolean aligned=true;
            // for each tPath point
            for (j=tPath.size()-1; j>0 && k>-1; j--, k=takeSteps.get(k).prev) {
                // Example: tPath [S, A, B] against a path ending at step B, whose prev is A, whose
                // prev is -1. j=2 matches B, j=1 matches A, and the loop stops with j=0 and k=-1,
                // leaving only S to compare with the piece's square.
                if (tPath.get(j).x != takeSteps.get(k).x || tPath.get(j).y != takeSteps.get(k).y) {
                    aligned=false;
                    break;
                }
            }
            // Both must run out together; save_k is the path end, and its p names the piece whose
            // square must be the path's start.
            if (j>0 || k>-1 || tPath.get(0).x != pedine[takeSteps.get(save_k).p].x || tPath.get(0).y != pedine[takeSteps.get(save_k).p].y) {
                aligned=false;
            }
            if (aligned) {
                return true;
            }
        }
        errcnt++;
        if (errcnt>ERRCNT) {
            drawRedLine(tPath, CheckersView.takeSteps, best_paths);
        }
        return false;
    }

    /**
     * Fills rigaRossa with each best path of the piece the user started from, running from its
     * last landing back to its start square. A (-1,-1) break is added after every best path, even
     * one that is not drawn. If no best path belongs to that piece, one best path is picked at
     * random.
     */
    private void drawRedLine(ArrayList<Coord> tPath, ArrayList<Steps> steps, ArrayList<TakePath> best_paths2) {

        int j, p;
        boolean unoCe = false;

        p=whois(tPath.get(0).x, tPath.get(0).y);
        rigaRossa.clear();
        for (int i=0; i<best_paths2.size(); i++) {
            j = best_paths2.get(i).path;
            if (steps.get(j).p == p) {
                unoCe = true;
                for (; j > -1; j = steps.get(j).prev) {
                    rigaRossa.add(new Coord(steps.get(j).x, steps.get(j).y));
                }
                rigaRossa.add(new Coord(pedine[p].x, pedine[p].y));
            }
            rigaRossa.add(new Coord(-1, -1));
        }

        // whois returns -1 for a square without a user piece, which never equals a step's piece
        // index, so this branch also covers that case.
        if (!unoCe) {
            // use a pseudo-random path
            p = randomGenerator.nextInt(best_paths2.size());
            j = best_paths2.get(p).path; // last step
            int ped = steps.get(j).p;
            for (; j > -1; j = steps.get(j).prev) {
                rigaRossa.add(new Coord(steps.get(j).x, steps.get(j).y));
            }
            rigaRossa.add(new Coord(pedine[ped].x, pedine[ped].y));
        }
        invalidate();
    }

    /**
     * Hint for a plain step tried while a capture was compulsory: one best path of any piece,
     * chosen at random, drawn from its last landing back to the piece's square.
     */
    private void drawRedLine(ArrayList<Steps> steps, ArrayList<TakePath> best_paths2) {
        int j;

        rigaRossa.clear();
        debugSteps(steps, pedine);
        // use a pseudo-random path
        int p = randomGenerator.nextInt(best_paths2.size());
        j = best_paths2.get(p).path; // last step
        int startx=pedine[steps.get(j).p].x;
        int starty=pedine[steps.get(j).p].y;
        Log.d("DEBUGH","p="+p);
        Log.d("DEBUGH","j="+j);

        for (; j>-1; j=steps.get(j).prev) {
            rigaRossa.add(new Coord(steps.get(j).x, steps.get(j).y));
        }
        rigaRossa.add(new Coord(startx, starty));

        invalidate();
    }

    /**
     * Index of the user's piece on x,y, or -1 when none of 0..11 stands there.
     */
    private int whois(int x, int y) {
        // cerca solo tra le pedine dell'user (0..11)
        for (int i=0; i<=11; i++) {
            if (pedine[i].x==x && pedine[i].y==y) return i;
        }
        return -1;
    }

    /**
     * Checks a multi-take path of start plus landings. Each hop moves two columns and two rows,
     * forward (y decreasing) for a man, onto an empty square or the path's own start square, over
     * a piece of the opposite sign that is no stronger than the mover. Jumped pieces stay on the
     * board during the check.
     */
    private boolean isValidMove(int userCol, ArrayList<Coord> touchPath) {
        int i,x1,y1,x2,y2,pieceCol;
        boolean isKing=false;

        x1 = touchPath.get(0).x;
        y1 = touchPath.get(0).y;

        // A start square holding a computer piece is refused; board * userCol is negative exactly
        // when the signs differ.
        if (board[x1][y1] * userCol < 0) {
            Log.d("DEBUG5", "wrong col");
            return false;
        } else {
            // isKing starts from the piece itself and becomes true once the chain reaches row 0 or
            // 7; from then on, later hops may also go backward.
            isKing=(abs(board[x1][y1])==2);
            pieceCol = board[x1][y1];
            Log.d("DEBUG5", "pieceCol=" + pieceCol);

            for (i = 1; i < touchPath.size(); i++) {
                int xm,ym;
                x2 = touchPath.get(i).x;
                y2 = touchPath.get(i).y;
                // xm,ym is the jumped square: from (2,5) to (4,3) it is (3,4).
                xm = (x1 + x2) / 2;
                ym = (y1 + y2) / 2;
                Log.d("DEBUG5", String.format("comparing %d,%d %d,%d", x1, y1, x2, y2));
                // salto valido: due caselle in diagonale, arrivo vuoto,
                // in mezzo una pedina avversaria non piu' forte della propria
                if (!(abs(x2 - x1)==2 && ((!isKing && (y1-y2)==2) || (isKing && abs(y1-y2)==2))
                        && (board[x2][y2]==0 || (x2==touchPath.get(0).x && y2==touchPath.get(0).y)) && signum(pieceCol)==-signum(board[xm][ym])
                        && abs(pieceCol) >= abs(board[xm][ym]))) {
                    return false;
                }
                // pieno d'la mosse, trasforme in Dame
                if (y2==0 || y2==7) isKing=true;
                x1=x2;
                y1=y2;
            }
            return true;
        }
    }

    /**
     * One-square step: one column sideways, one row toward row 0 for a user man or one row either
     * way for a user king, onto an empty square. Any other start square, such as one holding a
     * computer piece, fails both equality tests.
     */
    private boolean isValidMove(int userCol, int x1, int y1,int x2, int y2) {

        if (abs(x2-x1)==1 && (( board[x1][y1]==userCol && (y1-y2)==1) || (board[x1][y1]==userCol*2 && abs(y1-y2)==1))
                && (board[x2][y2]==0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when every user piece has been captured.
     */
    private boolean android_won(){
        boolean ret=true;
        for(int i=0; i<=11; i++) {
            if (pedine[i].x>-1) {
                ret=false;
                break;
            }
        }
        return ret;
    }

    /**
     * Draws in layers: squares, then pieces with their king rings, then the computer's last move
     * when redrawLine is set, and last the red hint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int i,j,x,y;
        int x1,y1,x2,y2;

        super.onDraw(canvas);

        // Caselle
        for (i=0, x=BORDER; i<8; ++i, x+=cellSize)
            for (j=0, y=BORDER; j<8; ++j, y+= cellSize)
            {
                // The colour follows (column + row) parity, so neighbouring squares alternate.
                canvas.drawRect(x, y, x + cellSize, y + cellSize,
                           squareCol[(i+j)%2]);
            }


        // Pedine
        if (pedine != null) {
            for (Pedine aPedine : pedine) {
                float xPos = cell2pixel(aPedine.x);
                float yPos = cell2pixel(aPedine.y);
                // Pieces of colour -1 are black and all others white; a piece with |p| of 2 also
                // gets a grey ring.
                canvas.drawCircle(xPos, yPos, (float) (cellSize * 0.35), aPedine.c == -1 ? black : white);
                if (abs(aPedine.p) == 2) {
                    canvas.drawCircle(xPos, yPos, (float) (cellSize * 0.2), crownPaint);
                }
            }
        }


        // draw the lines of the latest move
        if (redrawLine) {
            Iterator<Move> i1 = latestMove.iterator();
            while (i1.hasNext()) {
                Move arr = i1.next();
                canvas.drawLine(cell2pixel(arr.x1), cell2pixel(arr.y1),
                        cell2pixel(arr.x2), cell2pixel(arr.y2),
                        userCol == 1 ? stricaNera : stricaBianca);
            }
        }

        // Consecutive hint points are joined, and a segment touching a (-1,-1) break is skipped,
        // so separate paths stay unconnected.
        if (rigaRossa.size()>0 ) {
            x1=rigaRossa.get(0).x;
            y1=rigaRossa.get(0).y;
            for (j=1; j<rigaRossa.size(); j++) {
                x2 = rigaRossa.get(j).x;
                y2 = rigaRossa.get(j).y;
                if (x1 > -1 && x2 > -1) {
                    canvas.drawLine(cell2pixel(x1), cell2pixel(y1),
                            cell2pixel(x2), cell2pixel(y2),
                            stricaRossa);
                }
                x1 = x2;
                y1 = y2;
            }
            // The hint is emptied after drawing, so the next redraw no longer shows it.
            rigaRossa.clear();
        }
    }


    /**
     * Pixel centre of a cell: with cellSize 100 and BORDER 5, cell 2 maps to 50 + 5 + 200 = 255.
     */
    private int cell2pixel(int x) {
        return cellSizeHalf + BORDER + cellSize * x;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Largest square cell that fits eight times in both directions: w 1080 and h 1920 give
        // min(1070/8, 1910/8) = min(133, 238) = 133.
        cellSize=Math.min((w - 2*BORDER) / 8, (h - 2*BORDER) / 8);
        cellSizeHalf= cellSize/2;
    }

    // true, wenn der User weder schlagen noch ziehen kann
    private boolean user_is_blocked() {

        // Captures are checked first; tSteps accumulates across pieces, so the first piece with
        // any capture makes the method return false.
        ArrayList<Steps> tSteps = new ArrayList<>();
        int i, x, y;

        for (i=0; i<=11; i++) {
            x=pedine[i].x;
            y=pedine[i].y;
            if (x<0) continue;
            tSteps = magnaTree(pedine, i, x, y, 0, tSteps, -1, -1);
            if (tSteps.size()>0) {
                return false;
            }
        }
        for (i=0; i<=11; i++) {
            x=pedine[i].x;
            y=pedine[i].y;
            if (x<0) continue;

            int [] vy;
            // Men step only toward row 0 while kings try both rows; any empty diagonal neighbour
            // on the board is a legal step.
            if (abs(pedine[i].p)==1) {
                vy=new int[]{y-1}; // 1 prossima muovere
            } else {
                vy=new int[]{y-1, y+1}; // 2 prossime muovere
            }
            for (int new_y2 : vy) {
                if (!onBoard(new_y2)) continue;

                int[] vx = new int[]{x + 1, x - 1};
                for (int new_x2 : vx) {
                    if (!onBoard(new_x2)) continue;
                    // se sm vuota, il giocatore potrebbe moverla e non mangiare, lo spielo non e' bloccato,
                    if (board[new_x2][new_y2] == 0) return false;
                }
            }
        }

        return true;
    }



    // ########### pedine functions

    private Pedine[]  movePiece(Stati who, int x1, int y1, int x2, int y2, Pedine[] p)  {
        // The user's pieces are searched in 0..11 and the computer's in 12..23; the first piece
        // found on x1,y1 is moved.
        int  m=12, n=23;
        if (who==USER) {
            m=0;
            n=11;
        }
        // Bewegung durchmachen
        for (int i=m; i<=n; i++){
            if (p[i].x == x1 && p[i].y == y1) {
                // pedine dislocced
                p[i].x = x2;
                p[i].y = y2;
                break;
            }
        }
        return p;
    }

    // 1 take
    private Pedine[] magna(Stati who, int x1, int y1, int x2, int y2, Pedine[] p) {
        int  x2m, y2m;
        // Removes the opponent of who from the jumped square, halfway between start and landing:
        // (2,5) to (4,3) clears (3,4).
        x2m=(x1+x2)/2;
        y2m=(y1+y2)/2;
        return removePedina(p, who, x2m, y2m);
    }


    // multi-take
    private Pedine[] magna(Stati who, int startx, int starty, ArrayList<Steps> s, int end_p, Pedine[] p, boolean inSimula) {

        int  x1, y1, x2, y2, x, y;
        // Walks the chain from step end_p back through prev; each hop removes the opponent piece
        // between two landings and, outside simulation, records a line in latestMove. Every caller
        // moves the piece only afterwards, so the first hop is taken from startx,starty, the
        // piece's square before the move.
        int i=end_p;
        int pr=s.get(i).prev;

        while (pr>-1) {
            x2=s.get(i).x;
            y2=s.get(i).y;
            x1=s.get(pr).x;
            y1=s.get(pr).y;
            x=(x1+x2)/2;
            y=(y1+y2)/2;
            if (!inSimula) latestMove.add(new Move(x1, y1, x2, y2));
            p=removePedina(p, who, x, y);
            i=pr;
            pr=s.get(i).prev;
        }

        // i is now the first landing of the chain, and its hop starts on startx,starty.
        x2=s.get(i).x;
        y2=s.get(i).y;
        x1=startx;
        y1=starty;
        x=(x1+x2)/2;
        y=(y1+y2)/2;
        if (!inSimula) latestMove.add(new Move(x1, y1, x2, y2));
        p=removePedina(p, who, x, y);
        return p;
    }


    /**
     * Sums the size of each captured piece (1 for a man, 2 for a king) along the chain, positive
     * for HAL and negative for USER, with the first hop counted twice. Example: a HAL chain taking
     * a man first and then a king scores 2*1 + 2 = 4. board must be the position before the
     * capture.
     */
    private float magnaScore(Stati who, ArrayList<Steps> tmpSteps, int part, int [][] board, int startx, int starty) {
        float score=0;

        int  x1, y1, x2, y2, x, y;
        int i=part;
        int pr= tmpSteps.get(i).prev;

        while (pr>-1) {
            x2= tmpSteps.get(i).x;
            y2= tmpSteps.get(i).y;
            x1= tmpSteps.get(pr).x;
            y1= tmpSteps.get(pr).y;
            x=(x1+x2)/2;
            y=(y1+y2)/2;
            if (who==HAL) {
                score += abs(board[x][y]);
            } else {
                score -= abs(board[x][y]);
            }
            i=pr;
            pr = tmpSteps.get(i).prev;
        }


        x2= tmpSteps.get(i).x;
        y2= tmpSteps.get(i).y;
        x1=startx;
        y1=starty;
        x=(x1+x2)/2;
        y=(y1+y2)/2;
        if (who==HAL) {
            score += 2*abs(board[x][y]);
        } else {
            score -= 2*abs(board[x][y]);
        }

        return score;
    }

    /**
     * Clears the opponent of who on x,y: USER removes from 12..23 and HAL from 0..11. The loop
     * does not stop at the first match, so every matching piece is cleared.
     */
    private Pedine[] removePedina(Pedine[] p, Stati who, int x, int y) {
        int  m=12, n=23;
        if (who==USER) {
            m=12;
            n=23;
        } else {
            m=0;
            n=11;
        }
        for (int i=m; i<=n; i++){
            if (p[i].x == x && p[i].y == y) {
                p[i].x = -1;
                p[i].y = -1;
            }
        }
        return p;
    }


    // converts
    private Pedine dama_if_case(Pedine p) {
        // A man is promoted by doubling p when a piece of the user's colour reaches row 0 or any
        // other piece reaches row 7; kings are left alone.
        if (abs(p.p)==1 && ((p.c==userCol && p.y==0) || (p.c!=userCol && p.y==7))) p.p=2*p.p;
        return p;
    }
    /**
     * Same promotion rule for the piece of side who on x,y, searched in 0..11 for USER and in
     * 12..23 for HAL.
     */
    private Pedine[] dama_if_case(Stati who, int x, int y, Pedine[] p) {
        int  m, n;
        if (who==USER) {
            m=0;
            n=11;
        } else {
            m=12;
            n=23;
        }
        for (int i=m; i<=n; i++){
            if (p[i].x == x && p[i].y == y) {
                if ((abs(p[i].p)==1 && (p[i].c==userCol && y==0))
                        || (abs(p[i].p)==1 && (p[i].c!=userCol && y==7))) p[i].p=2*p[i].p;
            }
        }
        return p;
    }

    // ########### turn functions
    public static int getTurn() {
        // la scacchiera e' appena schermato, quindi il turno e' NULL
        return turn!=null ? turn.ordinal() : 0;
    }

    public static boolean getLock() {
        Log.d("DEBUGLl", "11 lock"+ lock);
        return lock;
    }


    /**
     * Turns a saved ordinal into a Stati value and also stores it in the static field: 0 gives HAL
     * and any other value gives USER.
     */
    private static Stati setTurn(int turno) {
        turn = (turno==0) ? HAL : USER;
        Log.d("DEBUGT", "turn3="+turn);
        return turn;
    }

    private Stati invertStatus(Stati stato) {
        return (stato==HAL) ? USER  : HAL;
    }


    /**
     * Depth-first search of every capture chain of piece part from x,y. It appends one Steps entry
     * per landing, holding the piece index, the depth (level), the landing and the index of the
     * previous landing (prev, -1 for a first hop). Direction 1 is used for a computer piece, whose
     * men capture toward row 7, and -1 for a user piece, whose men capture toward row 0. Each
     * branch works on its own copy with the jumped piece removed, so no piece is jumped twice.
     */
    private ArrayList<Steps> magnaTree(Pedine[] p, int part, int x, int y, int level, ArrayList<Steps> tmpSteps, int prev, int direction) {

        int i,j;
        Pedine [] tmPedine;
        tmPedine=new Pedine[24];
        for (i=0; i <=23; i++)
            tmPedine[i]= new Pedine(p[i].x,p[i].y,p[i].p,p[i].c);


        int [][] board;
        board=reset_matrix(tmPedine);
        Coord[] delta2,delta1;
        // Only p decides the directions, and p is not changed within a chain, so a man that
        // reaches the far row keeps its two forward diagonals for the rest of the chain.
        if (abs(tmPedine[part].p)==1) {

            if (direction > 0) {
                delta2=new Coord[]{new Coord(-2, 2),new Coord(2,2)};
                delta1=new Coord[]{new Coord(-1, 1),new Coord(1,1)};
            } else {
                delta2=new Coord[]{new Coord(-2, -2),new Coord(2,-2)};
                delta1=new Coord[]{new Coord(-1, -1),new Coord(1,-1)};
            }
        } else {
            delta2=new Coord[]{new Coord(-2, 2),new Coord(2,2),new Coord(-2,-2),new Coord(2,-2)};
            delta1=new Coord[]{new Coord(-1, 1),new Coord(1,1),new Coord(-1,-1),new Coord(1,-1)};
        }

        int dx1,dy1,dx2,dy2;
        for (j=0; j<delta2.length; j++) {
            dx2=delta2[j].x;
            dy2=delta2[j].y;
            dx1=delta1[j].x;
            dy1=delta1[j].y;

            // A hop is kept only if the landing is on the board and empty, the middle square holds
            // a piece of the other sign, and that piece is not a king when the mover is a man.
            if (!onBoard(x+dx2,y+dy2)) continue;
            // se sm piena degli dx2,dy2, non andare
            if (board[x+dx2][y+dy2]!=0) continue;
                // se i due pedine segnali non sono dell'altro colore
                // non andare
            if ( signum(board[x][y])!=-signum(board[x+dx1][y+dy1])) continue;
                // se la pedine che vuoi mangiare dell'altro colore sm piu' grande
                // della tua, non andare
            if (abs(board[x+dx1][y+dy1]) > abs(board[x][y])) continue;
            tmpSteps.add(new Steps(part, level, x+dx2,y+dy2, prev));

            // The parent has a further hop, so it is no longer a chain end.
            if (prev>-1) {
                tmpSteps.get(prev).last=false;
            }

            // A fresh copy per branch means sibling hops see the position before this hop.
            Pedine[] nextPedine = new Pedine[24];
            for (i=0; i <=23; i++)
                nextPedine[i]= new Pedine(tmPedine[i].x,tmPedine[i].y,tmPedine[i].p,tmPedine[i].c);
            // With direction 1 the mover is a computer piece, so removePedina(HAL) clears a user
            // piece; otherwise a computer piece is cleared.
            Stati next_who = (direction==1) ? HAL : USER;
            nextPedine=removePedina(nextPedine, next_who, nextPedine[part].x+dx1, nextPedine[part].y+dy1);
            nextPedine[part].x=nextPedine[part].x+dx2;
            nextPedine[part].y=nextPedine[part].y+dy2;

            // The new entry sits at tmpSteps.size()-1 and becomes prev for the hops found from its
            // landing.
            tmpSteps=magnaTree(nextPedine, part, x+dx2, y+dy2, level+1, tmpSteps, tmpSteps.size()-1, direction);

        }
        return tmpSteps;
    }


    /**
     * Only pieces still in play are written, so captured pieces (x = -1) are left out and empty
     * squares stay 0.
     */
    private int[][] reset_matrix(Pedine[] p) {
        int [][] board = new int[8][8];

        for (Pedine aP : p) {
            if (aP.x > -1) {
                board[aP.x][aP.y] = (aP.c == -1 ? -1 : 1) * aP.p;
            }
        }
        return(board);
    }


    // debug-only
    private void debugPedine(Pedine[] p) {
        for (int i=0; i<p.length; i++) {
            if (p[i].x<0) continue;
            Log.d("DEBUG4", String.format("%2d, %s,%s, %d, %+2d\n", i, p[i].x,p[i].y,p[i].p,p[i].c));
        }
    }

    // 2^(11-x)
    private int primaDama(int x) {
         // primaDama(0) = 2048 and primaDama(1) = 1024, so each later hop weighs half as much.
         return (int) Math.pow(2,11-x);
    }

    /**
     * Scores each complete capture path (entries with last set) and returns every path tied for
     * best. The criteria, in order: most pieces taken (pezzi); stronger capturing piece (power);
     * higher score, where a king taken counts 1.2 and a man 1; higher order, where earlier king
     * captures weigh more. Returns an empty list when tSteps has no path ends. The pieces and the
     * captured values are read from pedine and board, the position that tSteps was found on.
     */
    private ArrayList<TakePath>  get_best_paths(ArrayList<Steps> tSteps, Pedine[] pedine, int [][] board) {
        int i,j,x1,y1,x2,y2,attacker;
        float score;
        int p;

        ArrayList<TakePath> path=new ArrayList<>();

        for (i=0; i<tSteps.size(); i++) {
            if (!tSteps.get(i).last) continue;

            attacker=tSteps.get(i).p;
            p = pedine[attacker].p;
            score=0;
            int pezzi=0;
            int order=0;
            // Walks from the chain end back to its first landing; the captured piece lies between
            // each pair of consecutive landings.
            x1=tSteps.get(i).x;
            y1=tSteps.get(i).y;
            j = tSteps.get(i).prev;
            while (j>-1) {
                x2=tSteps.get(j).x;
                y2=tSteps.get(j).y;
                int mangiato=board[(x1+x2)/2][(y1+y2)/2];
                score+=abs(mangiato) > 1 ? 1.2 : 1; // bonus for Dame
                pezzi++;
                // j is the earlier landing, at depth l, so the hop that took this piece is at
                // depth l + 1. Example: a king taken on the first hop adds 2048, and one taken on
                // the second hop adds 1024.
                if (abs(mangiato) > 1) order += primaDama(tSteps.get(j).l + 1); // rule AND bonus for Dame
                x1=x2;
                y1=y2;
                j = tSteps.get(j).prev;
            }
            // The first hop runs from the piece's current square to the first landing.
            x2=pedine[tSteps.get(i).p].x;
            y2=pedine[tSteps.get(i).p].y;
            int mangiato=board[(x1+x2)/2][(y1+y2)/2];
            score+=abs(mangiato) > 1 ? 1.2 : 1; // bonus for Dame
            pezzi++;
            if (abs(mangiato) > 1) order += primaDama(0); // rule + bonus

            path.add(new TakePath(i, pezzi, p, score, order));
        } // for tSteps.size


        // find 1st rule
        int maxpower=0;
        int maxpezzi=0;
        int maxorder=0;
        float maxscore = 0f;
        // Running lexicographic maximum over (pezzi, power, score, order); every path equal to it
        // on all four values is returned. Example: with equal pezzi and power, a score of 3.2
        // beats one of 3.0.
        for (i=0; i<path.size(); i++) {
            boolean found=false;
            if (path.get(i).pezzi>maxpezzi) {
                found=true;
            } else {
                if (path.get(i).pezzi == maxpezzi) { // 2nd rule
                    if (path.get(i).power > maxpower) {
                        found = true;
                    } else if (path.get(i).power == maxpower) {
                        if (path.get(i).score > maxscore) {
                            found = true;
                        } else {
                            // rule: prefer the path that takes a Dama first
                            if (path.get(i).score == maxscore) {
                                if (path.get(i).order > maxorder) {
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }
            if (found) {
                maxpezzi=path.get(i).pezzi;
                maxpower=path.get(i).power;
                maxscore=path.get(i).score;
                maxorder=path.get(i).order;
            }
        }
        // find winning path (1st or random criteria)
        ArrayList<Integer> pos=new ArrayList<>();
        // All ties are kept, and the callers choose among them.
        for (i=0; i<path.size(); i++) {
            if (path.get(i).pezzi == maxpezzi && path.get(i).power == maxpower
                    && path.get(i).score == maxscore && path.get(i).order == maxorder) {
                pos.add(i);
            }
        }
        ArrayList<TakePath> ret = new ArrayList<>();
        for (i=0; i<pos.size(); i++) {
            ret.add(path.get(pos.get(i)));
        }
        return ret;
    }


    private void debugSteps(ArrayList<Steps> steps, Pedine[] pedine2) {
        Log.d("DEBUGH","uu");
        for (int i=0; i<steps.size(); i++) {
            Log.d("DEBUGH", String.format("%d %2d(%d,%d) %d, %d,%d, %d,%s\n", i, steps.get(i).p, pedine2[steps.get(i).p].x, pedine2[steps.get(i).p].y, steps.get(i).l, steps.get(i).x, steps.get(i).y, steps.get(i).prev, String.valueOf(steps.get(i).last)));
        }
    }

    /**
     * Deep copy of the 24 pieces, so simulated moves leave the live array untouched.
     */
    private Pedine[] clonePedine(Pedine[] pin) {
        Pedine [] pout=new Pedine[24];
        for (int i=0; i < 24; i++)
            pout[i]= new Pedine(pin[i].x,pin[i].y,pin[i].p,pin[i].c);
        return pout;
    }



    // *******************
    private class AndroidSpielzugTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Plans and plays one computer move on the shared state. It returns false when the
         * computer has neither a capture nor a step, which onPostExecute reads as a user win.
         */
        @Override
        protected Boolean doInBackground(Void... args)  {
            // Berechnet den Zug von Android im Hintergrund
            Log.d("DEBUG", "--- Entering BackGround");

            // Restart is disabled while this runs, and onPostExecute enables it again.
            CheckersActivity.enableRestart = false;
            int p;
            int i;

            // The user's capture list is rebuilt at the end, for the position after this move.
            takeSteps = new ArrayList<>();
            ArrayList<Steps> tmpSteps=new ArrayList<>();

            // Linien machen sichtbar in onDraw
            redrawLine = true;
            // Verhaeltnis der Pedine
            char ratio = confronta(pedine);

            /* get possible takes */
            i=12;
            for (; i<=23; i++) {
                if (pedine[i].x<0) continue;
                p=i;
                // The capture trees of all computer pieces go into one list, searched toward row 7
                // (direction 1).
                tmpSteps = magnaTree(pedine, p, pedine[p].x, pedine[p].y, 0, tmpSteps, -1, 1);
            }
            debug_steps(tmpSteps);

            /* apply rules */
            ArrayList<TakePath> best_paths=get_best_paths(tmpSteps, pedine, board);
            for (i=0; i<best_paths.size(); i++) {
                Log.d("DEBUGX", "possible path: "+ best_paths.get(i).path);
            }

            /* remove unallowed steps */
            tmpSteps=onlyBestPaths(tmpSteps, best_paths);
            // tmpSteps now holds only the steps of the best captures, with prev renumbered; a
            // non-empty list means a capture is compulsory.
            debug_steps(tmpSteps);

            boolean takeFound=false;
            boolean moveFound=false;
            if (tmpSteps.size() >0) {
                takeFound=true;
            } else {
                // dobbiamo vedere le uniche mosse disponibili
                i=12;
                for (; i <=23; i++) {
                    int x=pedine[i].x;
                    int y=pedine[i].y;
                    if (x<0) continue;

                    int [] vy;
                    // With no capture, each empty diagonal neighbour is a candidate step: one row
                    // toward row 7 for a man, either row for a king.
                    if (abs(pedine[i].p)==1) {
                        vy=new int[]{y+1}; // 1 prossima muovere
                    } else {
                        vy=new int[]{y+1, y-1}; // 2 prossime muovere
                    }
                    for (int new_y : vy) {
                        if (!onBoard(new_y)) continue;
                        int[] vx = new int[]{x + 1, x - 1};
                        for (int new_x : vx) {
                            if (!onBoard(new_x)) continue;
                            // se sm vuota, hal potrebbe moverla e non mangiare, lo spielo non e' bloccato,
                            if (board[new_x][new_y] == 0) {
                                moveFound = true;
                                Log.d("DEBUG", "p "+i+" from "+x+","+y+" to "+new_x+","+new_y);
                                tmpSteps.add(new Steps(i, new_x, new_y));
                            }
                        }
                    }
                }
            }

            if ( takeFound || moveFound) {
                ArrayList<Scores> scores = new ArrayList<>();
                Log.d("DEBUGS","level="+level);
                for (i=0; i<tmpSteps.size(); i++) {
                    // Only entries with last set are scored; for captures these are the chain ends
                    // of the best paths.
                    if (!tmpSteps.get(i).last) continue;
                    Pedine [] simPedine;
                    simPedine = clonePedine(pedine);
                    int simLevel = level;
                    // quickStart caps the depth at 2 for the opening move of a new game; fewPieces
                    // then adds 0 to 2 more levels near the end.
                    if (quickStart) {
                        simLevel=2;
                        Log.d("DEBUGM","##########################");
                    }
                    simLevel += fewPieces(level);
                    // Each candidate is simulated on its own copy of the pieces and scored from
                    // the computer's side.
                    float score = simula(tmpSteps, i, simPedine, board, simLevel, HAL, takeFound, 1f, ratio);
                    scores.add(new Scores(i, score));
                    Log.d("DEBUGS", String.format("i=%d, score=%f\n", i, score));
                }
                Log.d("DEBUG", "userCol="+userCol);
                // Ties for the best score are broken at random, so equal positions can produce
                // different moves.
                p = getRandomMaxScore(scores);
                latestMove.clear();
                if (takeFound) {
                    // magna runs before movePiece because it needs the piece's start square for
                    // the first hop; it also records the move lines.
                    pedine = magna(HAL, pedine[tmpSteps.get(p).p].x, pedine[tmpSteps.get(p).p].y, tmpSteps, p, pedine, false);
                } else {
                    Log.d("DEBUGL", "add"+String.format("%d,%d %d,%d", pedine[tmpSteps.get(p).p].x, pedine[tmpSteps.get(p).p].y, tmpSteps.get(p).x, tmpSteps.get(p).y));
                    latestMove.add(new Move(pedine[tmpSteps.get(p).p].x, pedine[tmpSteps.get(p).p].y, tmpSteps.get(p).x, tmpSteps.get(p).y));
                }

                pedine = movePiece(HAL, pedine[tmpSteps.get(p).p].x, pedine[tmpSteps.get(p).p].y, tmpSteps.get(p).x, tmpSteps.get(p).y, pedine);
                // Promotion is checked only on the piece's final square.
                pedine[tmpSteps.get(p).p] = dama_if_case(pedine[tmpSteps.get(p).p]);
                board = reset_matrix(pedine);
                // turn becomes USER here, but input stays locked until onPostExecute decides.
                turn = USER;
                Log.d("DEBUGT", "turn8"+turn);
            } else {
                Log.d("DEBUG", "user won");
            }

            Boolean ret;
            // mögliche Schläge des Users für den nächsten Zug berechnen
            if (tmpSteps.size()>0) {
                // After the move, the user's compulsory captures for the next turn are collected
                // into takeSteps.
                for (i=0; i<=11; i++) {
                    int x=pedine[i].x;
                    int y=pedine[i].y;
                    if (x<0) continue;
                    magnaTree(pedine, i, x, y, 0, takeSteps, -1, -1);
                }
                ret=true;
            } else {
                // With no candidate at all the computer is blocked, and the user wins.
                ret=false;
            }
            return ret;
        }

        // confronta il numero di pedine: '>' se Android ne ha di piu', '<' se meno, '=' se pari
        private char confronta(Pedine[] pedine) {
            int c, i;

            // c ends as the count of computer pieces minus the count of user pieces still on the
            // board.
            c=0;
            for (i=0; i<=11; i++) {
                if (pedine[i].x>-1) c--;
            }
            for (i=12; i<=23; i++) {
                if (pedine[i].x>-1) c++;
            }
            return (c==0 ? '=' : (c>0 ? '>' : '<'));
        }

        // aggiungi i piu' alti e poi scegli a caso
        private int getRandomMaxScore(ArrayList<Scores> scores) {
            // Finds the highest score, keeps only the entries equal to it and returns the step
            // index of one of them, picked at random.
            float max=-9000f;

            for (int i=0; i<scores.size(); i++) {
                Log.d("DEBUGR", scores.get(i).i+":"+scores.get(i).score);
                if (scores.get(i).score>max) max=scores.get(i).score;
            }
            Iterator<Scores> iter = scores.iterator();
            Scores el;
            while(iter.hasNext()) {
                el = iter.next();
                if (el.score != max) iter.remove();
            }

            // This second pass only logs the survivors.
            for (int i=0; i<scores.size(); i++) {
                Log.d("DEBUGR2", scores.get(i).i+":"+scores.get(i).score);
                if (scores.get(i).score>max) max=scores.get(i).score;
            }
            int move_to=randomGenerator.nextInt(scores.size());

            return scores.get(move_to).i;
        }

        private void debug_steps(ArrayList<Steps> tmpSteps) {
            for (int i=0; i<tmpSteps.size(); i++) {
                Log.d("DEBUGsteps", String.format("%d %d (%d,%d), %d,%s\n", tmpSteps.get(i).p, tmpSteps.get(i).l, tmpSteps.get(i).x, tmpSteps.get(i).y, tmpSteps.get(i).prev, String.valueOf(tmpSteps.get(i).last)));
            }
        }

        /**
         * Change in the capture weight per level in simula: +0.02 when the computer has more
         * pieces, -0.02 when it has fewer, and 0 when even.
         */
        private float multimangiascore(char ratio) {
             return (ratio=='=') ? 0f : (ratio=='>' ? 0.02f : -0.02f);
        }




        // part=index
        private float simula(ArrayList<Steps> tmpSteps, int part, Pedine[] cPedine, int [][]board, int level, Stati player, boolean lastWasTake, float multiKillWeight, char ratio)
        {
            // Scores the move tmpSteps[part] by player on the copy cPedine. While level is above 0
            // it adds the average score of the opponent's replies, each simulated one level
            // shallower. Positive values favour the computer.
            Log.d("DEBUGS","running Simula ("+part+") with stato="+player+", level="+level+", pass="+multiKillWeight+", ratio='"+ratio+"'");
            float score=0f;
            int ped_i, i, start, end, dir=0;
            ped_i=tmpSteps.get(part).p;

            int cnt = 0;
            // HAL gains 0.6 when a man lands on row 7, or else loses 0.7 when a man leaves row 0
            // while preventKings holds. USER mirrors this: -0.6 for landing on row 0 and +0.7 for
            // leaving row 7.
            if (player == HAL) {
                if (tmpSteps.get(part).y==7 && abs(cPedine[ped_i].p)==1) {
                    score += 0.6f;
                    // lascia una pedina senza angolo (a destra o sinistra) e prevent Dama da parte dell'altro
                } else if (cPedine[ped_i].y==0 && abs(cPedine[ped_i].p)==1 && preventKings(cPedine, player)) {
                    score -= 0.7f;
                }
            } else {

                if (tmpSteps.get(part).y==0 && abs(cPedine[ped_i].p)==1) {
                    score -= 0.6f;
                    // lascia una pedina senza angolo (a destra o sinistra) e prevent Dama da parte dell'altro
                } else if (cPedine[ped_i].y==7 && abs(cPedine[ped_i].p)==1 && preventKings(cPedine, player)) {
                    score += 0.7f;
                }
            }

            // The capture gain is read from board, the position before this move. multiKillWeight
            // scales it: 1 at the root, plus multimangiascore(ratio) for each capture answering a
            // capture. A capture answering a quiet reply starts again from that bonus alone. With
            // ratio '>' a chain of capturing replies weighs 1, 1.02, 1.04, and a capture after a
            // quiet reply weighs 0.04; with '=' that last weight is 0.
            if(lastWasTake) {
                // The capture is resolved first, while cPedine[ped_i] still holds the start square
                // that magnaScore and magna take as the origin of the first hop.
                score += (magnaScore(player, tmpSteps, part, board, cPedine[ped_i].x, cPedine[ped_i].y))*(multiKillWeight);
                cPedine = magna(player, cPedine[ped_i].x, cPedine[ped_i].y, tmpSteps, part, cPedine, true);
            }

            cPedine = movePiece(player, cPedine[ped_i].x, cPedine[ped_i].y, tmpSteps.get(part).x, tmpSteps.get(part).y, cPedine);
            cPedine[ped_i] = dama_if_case(cPedine[ped_i]);

            // nextBoard is the position after this move, and the replies are searched and scored
            // on it.
            int[][] nextBoard=reset_matrix(cPedine);
            ArrayList<Float> scores = new ArrayList<>();
            // Replies come from the other side: after a computer move, the user's pieces with
            // direction -1; after a user move, the computer's pieces with direction 1.
            if (player==HAL) {
                start=0;end=11; dir=-1;
            } else {
                start=12;end=23;dir=1;
            }


            for (i=start; i<=end; i++) {
                ArrayList<TakePath> best_paths;
                int x=cPedine[i].x;
                int y=cPedine[i].y;
                if (x<0) continue;
                ArrayList<Steps> replySteps = new ArrayList<>();

                replySteps=magnaTree(cPedine, i, x, y, 0, replySteps, -1, dir);
                // Best paths are picked per piece, so each replying piece contributes its own best
                // captures.
                best_paths=get_best_paths(replySteps, cPedine, nextBoard);
                if (best_paths.size()>0) {
                    cnt++;
                    // At level 0 replies are only counted, not scored.
                    if (level > 0) {
                        for (int j = 0; j < best_paths.size(); j++) {
                            Pedine [] simPedine;
                            simPedine = clonePedine(cPedine);
                            float retsim = simula(replySteps, best_paths.get(j).path, simPedine, nextBoard, level-1, invertStatus(player), true,
                                    multiKillWeight+multimangiascore(ratio), ratio);
                            scores.add(retsim);
                        }
                    }
                }

            }
            // ultima mossa se non piu' mangiate
            if (cnt==0) {

                // When no replying piece can capture, their plain steps are tried instead: men one
                // row forward, kings both ways.
                for (i=start; i<=end; i++) {
                    int x=cPedine[i].x;
                    int y=cPedine[i].y;
                    if (x<0) continue;

                    int [] vy;
                    if (abs(cPedine[i].p)==1) {
                        if (player==HAL) {
                            vy=new int[]{y-1}; // 1 prossima muovere
                        } else {
                            vy=new int[]{y+1}; // 1 prossima muovere
                        }
                    } else {
                        vy=new int[]{y+1, y-1}; // 2 prossime muovere
                    }
                    for (int new_y : vy) {
                        if (!onBoard(new_y)) continue;

                        int[] vx = new int[]{x + 1, x - 1};
                        for (int new_x : vx) {
                            if (!onBoard(new_x)) continue;
                            if (nextBoard[new_x][new_y] == 0) {
                                cnt++;

                                if (level > 0) {
                                    ArrayList<Steps> replySteps = new ArrayList<>();
                                    replySteps.add(new Steps(i, new_x, new_y));
                                    Pedine [] simPedine;
                                    simPedine = clonePedine(cPedine);
                                    float retsim = simula(replySteps, 0, simPedine, nextBoard, level-1, invertStatus(player),
                                            false, multimangiascore(ratio), ratio);
                                    scores.add(retsim);
                                }
                            }
                        }
                    }

                } // for i=pedine
            }

            // SE Uno dei giocatori e' bloccato, metti +-inf
            if (cnt==0) {
                // The replying side cannot move, which ends the game, so 999 is added in favour of
                // player.
                score += (player==HAL) ? 999 : -999;
            } else if (scores.size() > 0) {
                Log.d("DEBUGS","scorez("+level+"):"+scores);
                // Otherwise the plain average of the reply scores is added; at level 0 scores
                // stays empty and only the terms above count.
                score = (float) (score + calculateAverage(scores));
            }
            if (level==0) {
                // The end points of the search also get the king-placement term.
                score += count_kings_on_centre(userCol, cPedine, CheckersView.level);
            }

            return score;
        }

        /**
         * For each piece whose p is exactly 2: in the centre block 2..5 by 2..5 a user king counts
         * -0.05 and any other king +0.05, and on an edge row or column the signs swap. Captured
         * pieces at -1 match neither test, and level is only logged.
         */
        private double count_kings_on_centre(int userCol, Pedine[] cPedine, int level) {
            double c=0;
            boolean debug=false;
            if (debug) Log.d("DEBUGKKKKK", ""+userCol+","+level);
            for (Pedine aCPedine : cPedine) {
                int i = aCPedine.x;
                int j = aCPedine.y;
                if ((2 <= i && i <= 5) && (2 <= j && j <= 5)) {
                    if (aCPedine.p==2) {
                        if (aCPedine.c==userCol) {
                            c += -0.05;
                        } else {
                            c += 0.05;
                        }
                    }
                } else if (i==0 || i==7|| j==0 || j==7) {
                    if (aCPedine.p==2) {
                        if (aCPedine.c==userCol) {
                            c += 0.05;
                        } else {
                            c += -0.05;
                        }
                    }
                }
            }
            if (debug) Log.d("DEBUGKKKKK", "return "+c);
            return c;
        }

        // ritorna true se entrambi i giocatori hanno ancora molte pedine
        // (avversario almeno 8, player almeno 7)
        private boolean preventKings(Pedine[] cPedine, Stati player) {
            int i, c_altri, c_propri, from_altri, to_altri, from_propri, to_propri;
            c_altri=0;
            c_propri=0;
            if (player==HAL) {
                from_altri=0;
                to_altri=11;
                from_propri=12;
                to_propri=23;
            } else {
                from_altri=12;
                to_altri=23;
                from_propri=0;
                to_propri=11;
            }
            for (i=from_altri; i<=to_altri; i++) {
                if (cPedine[i].x>-1) c_altri++;
            }
            for (i=from_propri; i<=to_propri; i++) {
                if (cPedine[i].x>-1) c_propri++;
            }
            return c_altri>=8 && c_propri>=7;
        }

        // tiene solo gli steps dei percorsi migliori e riallinea i puntatori prev
        private ArrayList<Steps> onlyBestPaths(ArrayList<Steps> steps, ArrayList<TakePath> bestPaths2) {
            // Marks every step on the chain of each best path, from its end back through prev.
            ArrayList<Boolean> keep = new ArrayList<>(Collections.nCopies(steps.size(), false));
            for (int i=0; i<bestPaths2.size(); i++) {
                for (int j=bestPaths2.get(i).path; j>-1; j=steps.get(j).prev) {

                    keep.set(j, true);
                }
            }
            ArrayList <Integer> oldPointers=new ArrayList<>();
            ArrayList<Steps> ret=new ArrayList<>();
            for (int i=0; i<steps.size(); i++) {
                if (keep.get(i)) {
                    ret.add(steps.get(i));
                    oldPointers.add(i);
                }
            }
            // Kept steps keep their order, and magnaTree adds parents before children, so each
            // kept prev gets a new index. Example: keeping 0, 3 and 4, where 4's prev is 3, gives
            // a prev of 1. The Steps objects are shared, so their prev changes in the input list
            // too.
            for (int i=0; i<ret.size(); i++) {
                if (ret.get(i).prev>-1) {
                    ret.get(i).prev=oldPointers.indexOf(ret.get(i).prev);
                }
            }
            return ret;
        }

        // per calcolare la media
        private double calculateAverage(ArrayList<Float> marks) {
            double sum = 0.0;
            // An empty list averages to 0.
            if(!marks.isEmpty()) {
                for (Float mark : marks) {
                    sum += mark;
                }
                sum = sum / marks.size();
            }
            return sum;
        }

        private int fewPieces(int level) {
            // livelli di simulazione in piu':
            // 0 con piu' di 5 pedine in gioco,
            // 2 con 3 pedine o meno se level==3, altrimenti 1
            int i, cnt;
            cnt = 0;
            // Pieces of both sides are counted together, not per side.
            for (i=0; i<24; i++) {
                if (pedine[i].x>-1) cnt++;
            }

            if (cnt<=3) {
                return (level==3 ? 2:1);
            } else if (cnt>5) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Back on the UI thread: redraws, then settles the game state and the lock.
         */
        @Override
        protected void onPostExecute(Boolean ergebnis) {

            invalidate();

            quickStart=false;
            CheckersActivity.enableRestart = true;
            if (!ergebnis) {
                // Android non ha mosse: vince l'user
                winner="user";
                lock=true;
            } else {
                // The computer has moved; the game ends if the user has no piece left or no legal
                // move.
                if (android_won()) {
                    // android ha vinto
                    winner="hal";
                    lock = true;
                } else {
                    if (user_is_blocked()) {
                        // android ha vinto
                        winner="hal";
                        lock = true;
                    } else {
                        lock=false;
                    }
                }
            }
            // visualizza winner
            CheckersActivity.show_winner(winner);
            // Each user turn starts with a fresh error count.
            errcnt=0;
        }
    } // AndroidSpielzugTask


    /**
     * HAL has ordinal 0 and USER 1, the values that getTurn reports and setTurn reads.
     */
    public enum Stati {
        HAL,
        USER
    }

}
