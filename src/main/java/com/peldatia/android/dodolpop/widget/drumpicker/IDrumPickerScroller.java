/*
 * Declares a single query for the final vertical scroll position.
 */
package com.peldatia.android.dodolpop.widget.drumpicker;

public interface IDrumPickerScroller {
    int getFinalY();
}
