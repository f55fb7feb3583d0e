/*
 * An immutable TV channel record that can cross process boundaries in a Parcel: writeToParcel
 * writes the four strings, and the Parcel constructor, reached through CREATOR, reads them back.
 * The write and read order (id, number, name, affiliation) is the only schema, so both sides must
 * change together.
 */
package com.ixlalor.tv.alexa.directive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV channel as the remote SmarthomeService lists it: id, number, name and network affiliation.
 */
public class ChannelModel implements Parcelable {
    private String mId;
    private String mNumber;
    private String mName;
    private String mNetworkAffiliation;

    public ChannelModel(String id, String number, String name, String networkAffiliation) {
        mId = id;
        mNumber = number;
        mName = name;
        mNetworkAffiliation = networkAffiliation;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a swapped or added field would shift every
     * later value.
     */
    protected ChannelModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * The framework finds this field by name to rebuild channels, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<ChannelModel> CREATOR = new Creator<ChannelModel>() {
        @Override
        public ChannelModel createFromParcel(Parcel in) {
            return new ChannelModel(in);
        }

        @Override
        public ChannelModel[] newArray(int size) {
            return new ChannelModel[size];
        }
    };

    public String getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public String getNetworkAffiliation() {
        return mNetworkAffiliation;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mNumber);
        dest.writeString(mName);
        dest.writeString(mNetworkAffiliation);
    }

    @Override
    public String toString() {
        return "ChannelModel{id=" + mId + ", number=" + mNumber + ", name=" + mName
                + ", networkAffiliation=" + mNetworkAffiliation + "}";
    }
}
