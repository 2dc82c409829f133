/* Stand-in for the VintageChroma library's colour listener. */
package com.pavelsikun.vintagechroma;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
