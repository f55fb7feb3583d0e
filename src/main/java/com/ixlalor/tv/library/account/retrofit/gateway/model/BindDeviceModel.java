package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * member.tv.h5.device.bind: links this TV (imei: its encrypted serial number) to the user. The
 * field names are the keys the gateway reads.
 */
public class BindDeviceModel {
    private String token;
    private String imei;
    private String model;

    public BindDeviceModel(String token, String imei, String model) {
        this.token = token;
        this.imei = imei;
        this.model = model;
    }
}
