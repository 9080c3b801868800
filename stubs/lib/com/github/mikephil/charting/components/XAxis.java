/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.components;

/** The stand-in draws the labels under the bars. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private float mLabelRotationAngle;

    public void setPosition(XAxisPosition pos) {
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }
}
