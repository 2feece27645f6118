/*
 * Holds one sticker and flattens it to a Parcel and back so it can travel in intents. The byte
 * size is not set by the public constructor; it is filled in later through setSize.
 */
package com.example.samplestickerapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker of a pack: its file name inside the pack, its emojis, and the URL it is fetched
 * from when the pack is remote (empty otherwise).
 */
public class Sticker implements Parcelable {

    public final String imageFileName;
    public final List<String> emojis;
    public final String imageUrl;
    /**
     * The byte size of the sticker's file. It is 0 until set and is carried through the parcel.
     */
    private long size;

    public Sticker(String imageFileName, List<String> emojis, String imageUrl) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field.
     */
    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        imageUrl = in.readString();
        size = in.readLong();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeString(imageUrl);
        dest.writeLong(size);
    }
}
