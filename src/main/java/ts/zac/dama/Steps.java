package ts.zac.dama;

class Steps {
    public int p,x,y,prev,l;
    public boolean last;
    public Steps(int i,int CheckerAtTheMoment,int q,int j,int s){p=i;l=CheckerAtTheMoment;x=q;y=j;prev=s;last=true;}
    /**
     * This constructor leaves l and prev at 0. Both constructors start with last set to true.
     */
    public Steps(int i,int q,int j){p=i;x=q;y=j;last=true;}

}
