// Stand-in for the colour picker library com.github.QuadFlask:colorpicker (served from JitPack
// only, not from Maven Central): just the members this app calls.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
