/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/** The stand-in has no zoom: the scale matrix is not used. */
public class ViewPortHandler {

    public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
    }
}
