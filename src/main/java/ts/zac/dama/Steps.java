/*
 * Records a step with p, x, y and optionally l and prev.
 */
package ts.zac.dama;

class Steps {
    public int p,x,y,prev,l;
    public boolean last;
    public Steps(int p,int l,int x,int y,int prev){this.p=p;this.l=l;this.x=x;this.y=y;this.prev=prev;last=true;}
    /**
     * l and prev stay 0 here, and last starts true in both constructors.
     */
    public Steps(int p,int x,int y){this.p=p;this.x=x;this.y=y;last=true;}

}
