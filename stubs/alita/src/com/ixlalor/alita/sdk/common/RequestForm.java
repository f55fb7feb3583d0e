// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

/** The form fields of one gateway call, as they are posted. */
public class RequestForm {
    private final Map<String, String> form = new LinkedHashMap<>();

    public Map<String, String> getForm() {
        return form;
    }
}
