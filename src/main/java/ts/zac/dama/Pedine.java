/*
 * Builds the opening layout of 24 pieces on an 8x8 grid, with p set to 1 for every piece. Twelve
 * pieces get USER_COLOR on rows 5 to 7 and twelve get its negation on rows 0 to 2, each on a
 * square where x+y is even.
 */
package ts.zac.dama;

import android.util.Log;

public class Pedine {
    public int x,y,p;
    public final int c;
    public Pedine(int X,int Y,int P,int C){x=X;y=Y;p=P;c=C;}
    public static Pedine[] newArray(int USER_COLOR) {
        Log.d("DEBUGP","pedine=false");
        // Entries 0 to 11 are the user's pieces and 12 to 23 the other side's; i ends at 24, so
        // the array is filled exactly.
        Pedine[] P = new Pedine[24];
        int i=0;
        P[i++] = new Pedine(1,5,1,USER_COLOR);
        P[i++] = new Pedine(3,5,1,USER_COLOR);
        P[i++] = new Pedine(5,5,1,USER_COLOR);
        P[i++] = new Pedine(7,5,1,USER_COLOR);

        P[i++] = new Pedine(0,6,1,USER_COLOR);
        P[i++] = new Pedine(2,6,1,USER_COLOR);
        P[i++] = new Pedine(4,6,1,USER_COLOR);
        P[i++] = new Pedine(6,6,1,USER_COLOR);

        P[i++] = new Pedine(1,7,1,USER_COLOR);
        P[i++] = new Pedine(3,7,1,USER_COLOR);
        P[i++] = new Pedine(5,7,1,USER_COLOR);
        P[i++] = new Pedine(7,7,1,USER_COLOR);


        // The other side's color is the negation, so a USER_COLOR of 1 gives these pieces -1.
        P[i++] = new Pedine(0,0,1,-USER_COLOR);
        P[i++] = new Pedine(2,0,1,-USER_COLOR);
        P[i++] = new Pedine(4,0,1,-USER_COLOR);
        P[i++] = new Pedine(6,0,1,-USER_COLOR);

        P[i++] = new Pedine(1,1,1,-USER_COLOR);
        P[i++] = new Pedine(3,1,1,-USER_COLOR);
        P[i++] = new Pedine(5,1,1,-USER_COLOR);
        P[i++] = new Pedine(7,1,1,-USER_COLOR);

        P[i++] = new Pedine(0,2,1,-USER_COLOR);
        P[i++] = new Pedine(2,2,1,-USER_COLOR);
        P[i++] = new Pedine(4,2,1,-USER_COLOR);
        P[i++] = new Pedine(6,2,1,-USER_COLOR);
        return P;
    }

}
