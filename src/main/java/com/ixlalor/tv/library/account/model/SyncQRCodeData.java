package com.ixlalor.tv.library.account.model;

/**
 * The answer of a QR code sign-in poll, with the account in its data.
 */
public class SyncQRCodeData extends AbstractResultData<SyncQRCodeData.Data> {

    public static class Data {
        private String encodeEmail;

        public String getEncodeEmail() {
            return encodeEmail;
        }
    }
}
