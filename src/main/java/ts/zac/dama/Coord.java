/*
 * Holds one board cell as a mutable column x and row y.
 */
package ts.zac.dama;

class Coord {
    public int x, y;

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
