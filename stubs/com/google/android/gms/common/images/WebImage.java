/*
 * Stands in for Google Play services' WebImage (not served here): an image URL with its size
 * (0 when not declared).
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri url;
    private final int width;
    private final int height;

    public WebImage(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "WebImage{" + url + " " + width + "x" + height + "}";
    }
}
