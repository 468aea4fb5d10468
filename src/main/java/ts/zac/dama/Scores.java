/*
 * Pairs an index i with a float score.
 */
package ts.zac.dama;

class Scores {
    float score;
    int i;
    public Scores(int i,float score){
        this.i=i;
        this.score=score;
    }
}
