package com.ixlalor.tv.library.account.widget.autoview.base;

/**
 * A view whose sizes AutoFitUtil scales from the design screen to the real one while this is on.
 */
public interface AutoFitable {
    boolean getEnabledAutoFit();

    void setEnabledAutoFit(boolean enabled);
}
