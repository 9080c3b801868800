/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected float mTextSize = 10f;

    /** The app switches off the description and the right axis, which the stand-in never draws. */
    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
