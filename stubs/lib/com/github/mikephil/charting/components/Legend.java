/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendDirection { LEFT_TO_RIGHT }

    public enum LegendForm { SQUARE }

    private LegendHorizontalAlignment mHorizontalAlignment;
    private LegendVerticalAlignment mVerticalAlignment;
    private LegendOrientation mOrientation;
    private LegendDirection mDirection;
    private LegendForm mShape;
    private boolean mDrawInside;
    private float mFormSize = 8f;

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public void setDirection(LegendDirection value) {
        mDirection = value;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }
}
