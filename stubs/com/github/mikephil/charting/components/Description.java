/*
 * Stand-in for MPAndroidChart's Description (the library is not on Maven Central): the chart's
 * description label. The app only switches it off and never sets a text, so this stand-in keeps
 * the shared component settings and draws nothing itself.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
