package com.ixlalor.tv.library.account.model;

/**
 * An image code, as Base64 text of the image.
 */
public class GetImageCodeData {
    private String imageCodesByteStr;

    public String getImageCodesByteStr() {
        return imageCodesByteStr;
    }
}
