/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.components;

/** Not drawn by the stand-in: its settings are taken and dropped. */
public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendDirection { LEFT_TO_RIGHT }

    public enum LegendForm { SQUARE }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }

    public void setDirection(LegendDirection value) {
    }

    public void setForm(LegendForm shape) {
    }

    public void setDrawInside(boolean value) {
    }

    public void setFormSize(float size) {
    }
}
