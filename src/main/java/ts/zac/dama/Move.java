package ts.zac.dama;

/**
 * One drawn move line, from cell x1,y1 to cell x2,y2.
 */
class Move {
    public int x1, y1, x2, y2;

    public Move(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
