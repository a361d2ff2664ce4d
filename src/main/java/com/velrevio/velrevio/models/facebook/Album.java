/*
 * Holds a Facebook album for adapter lists and passes it between components as a Parcelable. The
 * constructor sets only id and name; size and cover are filled in later through setters.
 * writeToParcel and the Parcel constructor use the same field order.
 */
package com.velrevio.velrevio.models.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.adapters.AdapterItem;

/**
 * A Facebook photo album: id, name, photo count and a cover image (may be null).
 */
public class Album extends AdapterItem implements Parcelable {

    private String id;
    private String name;
    private int size;
    private Image cover;

    public Album(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Image getCover() {
        return cover;
    }

    public void setCover(Image cover) {
        this.cover = cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeInt(size);
        // writeParcelable records the cover's class and also handles a null cover, which
        // readParcelable gives back as null.
        out.writeParcelable(cover, flags);
    }

    protected Album(Parcel in) {
        id = in.readString();
        name = in.readString();
        size = in.readInt();
        // Image's class loader lets readParcelable find the class written above.
        cover = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
