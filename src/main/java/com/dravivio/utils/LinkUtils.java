package com.dravivio.utils;

import android.text.style.URLSpan;

public class LinkUtils {

    /**
     * URLSpan created without a URL.
     */
    public static class SensibleUrlSpan extends URLSpan {
        protected SensibleUrlSpan() {
            super((String) null);
        }
    }
}
