/* Stand-in for the MPAndroidChart library (v3.0.x shape): only the members the app calls. Not the library. */
package com.github.mikephil.charting.highlight;

/** A selected value (the stand-in chart selects none). */
public class Highlight {
}
