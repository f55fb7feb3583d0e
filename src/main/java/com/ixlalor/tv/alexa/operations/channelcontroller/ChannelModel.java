/*
 * Mirrors the channel directive payload for Gson. It holds a channelCount int, a nested channel
 * (number, call sign, affiliate call sign, url) and nested channelMetadata (name, image). Parsed
 * payloads come through the no-arg constructor. The three-string constructor builds a result from
 * tuner output and fills only the channel part. Each class prints itself as JSON through toString.
 */
package com.ixlalor.tv.alexa.operations.channelcontroller;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;

public class ChannelModel extends AbstractModel implements Serializable {

    /**
     * Defaults to 0 when the JSON omits it, and the controller treats 0 as a skip up.
     */
    @SerializedName("channelCount")
    private int mChannelCount = 0;

    /**
     * Stays null when the JSON has no "channel" object. The controller reads its number and call
     * sign when building responses and tune requests.
     */
    @SerializedName("channel")
    private Channel mChannel = null;

    /**
     * Stays null when absent. The controller checks it before using its name as a fallback.
     */
    @SerializedName("channelMetadata")
    private ChannelMetadata mChannelMetadata = null;

    public ChannelModel() {

    }

    /**
     * The arguments go in as number, name, affiliation, and the name lands in the call sign.
     * channelCount stays 0, and metadata and url stay null.
     */
    public ChannelModel(String num, String name, String NetworkAffiliation) {
        mChannel = new Channel();
        mChannel.mAffiliateCallSign = NetworkAffiliation;
        mChannel.mCallSign = name;
        mChannel.mNumber = num;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public void setChannelCount(int channelCount) {
        this.mChannelCount = channelCount;
    }

    public Channel getChannel() {
        return mChannel;
    }

    public void setChannel(Channel channel) {
        this.mChannel = channel;
    }

    public ChannelMetadata getChannelMetadata() {
        return mChannelMetadata;
    }

    public void setChannelMetadata(ChannelMetadata channelMetadata) {
        this.mChannelMetadata = channelMetadata;
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Describes one channel. number is a String, so the controller can put the metadata name in
     * its place when the number is missing.
     */
    public static class Channel extends AbstractModel implements Serializable {

        @SerializedName("number")
        private String mNumber = null;


        @SerializedName("callSign")
        private String mCallSign = null;

        @SerializedName("affiliateCallSign")
        private String mAffiliateCallSign = null;

        /**
         * Gson reads url from the payload, but the controller does not copy it into a response
         * property.
         */
        @SerializedName("url")
        private String mUrl = null;

        public String getNumber() {
            return mNumber;
        }

        public void setNumber(String number) {
            this.mNumber = number;
        }

        public String getCallSign() {
            return mCallSign;
        }

        public void setCallSign(String callSign) {
            this.mCallSign = callSign;
        }

        public String getAffiliateCallSign() {
            return mAffiliateCallSign;
        }

        public void setAffiliateCallSign(String affiliateCallSign) {
            this.mAffiliateCallSign = affiliateCallSign;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        @Override
        public String toString() {
            return toJson();
        }

        @Override
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Its name is the one field the controller uses, as a fallback for a missing channel number or
     * call sign.
     */
    public static class ChannelMetadata extends AbstractModel implements Serializable {

        @SerializedName("name")
        private String mName = null;

        @SerializedName("image")
        private String mImage = null;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getImage() {
            return mImage;
        }

        public void setImage(String mImage) {
            this.mImage = mImage;
        }

        @Override
        public String toString() {
            return toJson();
        }

        @Override
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

}
