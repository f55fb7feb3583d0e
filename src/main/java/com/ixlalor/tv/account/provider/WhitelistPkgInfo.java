/*
 * Holds one entry of the whitelist.json array as Gson fills it; SecurityCheck compares only pkgn
 * against calling package names.
 */
package com.ixlalor.tv.account.provider;

public class WhitelistPkgInfo {
    private String id;

    private String pkgn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPkgn() {
        return pkgn;
    }

    public void setPkgn(String pkgn) {
        this.pkgn = pkgn;
    }

}
