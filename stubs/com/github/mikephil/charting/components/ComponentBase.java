// Stand-in for MPAndroidChart (com.github.mikephil.charting): keeps the settings, draws nothing; not the library.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
