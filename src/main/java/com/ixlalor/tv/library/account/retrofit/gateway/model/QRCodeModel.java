package com.ixlalor.tv.library.account.retrofit.gateway.model;

/**
 * account.tvh5.login.qrcode: get a QR code to show, or poll for the sign-in it stands for
 * (QRCodeLoginParam.QRType). The field names are the keys the gateway reads.
 */
public class QRCodeModel {
    private int type;
    private String qrCode;

    public QRCodeModel(int type, String qrCode) {
        this.type = type;
        this.qrCode = qrCode;
    }
}
