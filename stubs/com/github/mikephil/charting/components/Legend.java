// Stand-in for MPAndroidChart (com.github.mikephil.charting): keeps the settings, draws nothing; not the library.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
