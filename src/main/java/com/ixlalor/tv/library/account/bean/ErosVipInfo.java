package com.ixlalor.tv.library.account.bean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The VIP state in an Eros info JSON: {"isVip":int, "isAccessVip":int, "expires":long}.
 */
public class ErosVipInfo {
    private int isVip;
    private int isAccessVip;
    private long expires;

    /**
     * Never null: info that is empty or not JSON reads as no VIP (0, 0, 0).
     */
    public static ErosVipInfo convertToVipInfo(String json) {
        ErosVipInfo info = null;
        try {
            info = new Gson().fromJson(json, ErosVipInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return info == null ? new ErosVipInfo() : info;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getIsAccessVip() {
        return isAccessVip;
    }

    public long getExpires() {
        return expires;
    }
}
