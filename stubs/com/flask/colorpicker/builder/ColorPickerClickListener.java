// Stand-in for the colour picker library com.github.QuadFlask:colorpicker (served from JitPack
// only, not from Maven Central): just the members this app calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
