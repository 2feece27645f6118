/*
 * Holds a pack's metadata, its sticker list and whether WhatsApp already has it, and parcels all
 * of it so the pack can travel between screens. The parcel constructor and writeToParcel mirror
 * each other field by field, and the stickers go as a typed list through Sticker's own parcel
 * code. The licence and link fields are mutable so they can be set after construction; the rest of
 * the metadata is final.
 */
package com.example.samplestickerapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as the provider serves it. primaryLink (a paid pack's store link) and
 * secondaryLink (a remote pack's link) are never null: empty means "none".
 */
public class StickerPack implements Parcelable {

    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    /**
     * Stays empty unless set after construction; the parcel carries whatever it holds.
     */
    public String licenseAgreementWebsite = "";
    public final String trayImageUrl;
    public String primaryLink = "";
    public String secondaryLink = "";

    /**
     * Empty, not null, until setStickers replaces it. setStickers stores the caller's list itself,
     * so later changes to that list show here.
     */
    private List<Sticker> stickers = new ArrayList<>();
    private boolean added;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String trayImageUrl) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.trayImageUrl = trayImageUrl;
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        trayImageUrl = in.readString();
        primaryLink = in.readString();
        secondaryLink = in.readString();
        // Rebuilds each sticker through Sticker.CREATOR, matching writeTypedList in writeToParcel.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        added = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    /** The sum of the stickers' file sizes, in bytes. */
    public long getTotalSize() {
        // Summed in a long. For example, stickers of 40000, 35000 and 0 bytes (one whose size was
        // never set) total 75000.
        long total = 0;
        for (Sticker sticker : stickers) {
            total += sticker.getSize();
        }
        return total;
    }

    /** Whether WhatsApp already has this pack. */
    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(trayImageUrl);
        dest.writeString(primaryLink);
        dest.writeString(secondaryLink);
        dest.writeTypedList(stickers);
        // Writes 1 for added and 0 otherwise, which the parcel constructor reads back.
        dest.writeByte((byte) (added ? 1 : 0));
    }
}
