/*
 * Bundles path, pezzi and power ints with a float score and an order value.
 */
package ts.zac.dama;

class TakePath {
    public int path,pezzi,power;
    public float score;
    int order;
    public TakePath(int path,int pezzi,int power,float score,int order){
        this.path=path;
        this.pezzi=pezzi;
        this.power=power;
        this.score=score;
        this.order=order;
    }
}
