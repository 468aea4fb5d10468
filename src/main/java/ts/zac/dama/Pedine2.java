/*
 * Carries the same four ints as a piece (x, y, p and the fixed c) through an Android Parcel, so it
 * can cross activity or process boundaries.
 */
package ts.zac.dama;

import android.os.Parcel;
import android.os.Parcelable;

public class Pedine2 implements Parcelable {
    public static final Parcelable.Creator<Pedine2> CREATOR= new Parcelable.Creator<Pedine2>(){
        public Pedine2 createFromParcel(Parcel in){
            return new Pedine2(in);
        }
        public Pedine2[] newArray(int size){
            return new Pedine2[size];
        }
    };
    public int x,y,p;
    public final int c;
    public Pedine2(int X,int Y,int P,int C){x=X;y=Y;p=P;c=C;}

    /**
     * Reads x, y, p, c in exactly the order writeToParcel writes them; changing either order alone
     * would swap fields.
     */
    private Pedine2(Parcel in){
        x=in.readInt();
        y=in.readInt();
        p=in.readInt();
        c=in.readInt();
    }
    @Override
    public int describeContents(){return 0;}
    @Override
    public void writeToParcel(Parcel out,int flags){
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(p);
        out.writeInt(c);
    }
}
