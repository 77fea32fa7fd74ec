package com.dravivio.utils;

import android.text.style.URLSpan;

/**
 * URLSpan created without a URL.
 */
public class LinkUtils$SensibleUrlSpan extends URLSpan {
    protected LinkUtils$SensibleUrlSpan() {
        super((String) null);
    }
}
