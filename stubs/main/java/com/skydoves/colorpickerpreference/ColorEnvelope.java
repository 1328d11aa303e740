// Stand-in for ColorEnvelope of the colour picker library com.skydoves.colorpickerpreference 1.0.x
// (own code, written from this app's calls).
package com.skydoves.colorpickerpreference;

import java.util.Locale;

public class ColorEnvelope {
    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    // Six upper-case hex digits without '#', e.g. "FF0000".
    public String getColorHtml() {
        return String.format(Locale.US, "%06X", 0xFFFFFF & color);
    }
}
