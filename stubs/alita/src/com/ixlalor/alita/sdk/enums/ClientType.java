// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.enums;

public enum ClientType {
    TV_APP
}
