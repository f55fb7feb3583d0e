package com.ixlalor.tv.library.account.retrofit.params;

/**
 * QR code sign-in: first get a code to show, then poll with it until the user has signed in.
 */
public class QRCodeLoginParam {

    public enum QRType {
        GET_CODE(0),
        SYNC_CODE(1);

        private final int value;

        QRType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
