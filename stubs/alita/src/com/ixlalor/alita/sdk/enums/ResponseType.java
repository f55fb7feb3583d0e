// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.enums;

public enum ResponseType {
    CODE("code");

    private final String value;

    ResponseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
