/*
 * A vertical LinearLayout whose expand and collapse methods switch its visibility and record the
 * state.
 */
package cn.mivarex.dnb51.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout that shows (expand) or hides (collapse) its content.
 */
public class UMExpandLayout extends LinearLayout {
    /**
     * Starts expanded. The flag tracks only changes made through expand and collapse, not
     * setVisibility calls made elsewhere.
     */
    private boolean expand = true;

    public UMExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void expand() {
        expand = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        expand = false;
        // GONE also frees the layout space, not just the drawing.
        setVisibility(GONE);
    }

    public boolean isExpand() {
        return expand;
    }
}
