// Stand-in for ColorListener of the colour picker library com.skydoves.colorpickerpreference 1.0.x
// (own code, written from this app's calls).
package com.skydoves.colorpickerpreference;

public interface ColorListener {
    void onColorSelected(ColorEnvelope envelope);
}
