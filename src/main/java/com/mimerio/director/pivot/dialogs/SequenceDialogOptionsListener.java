/*
 * Declares the callbacks that SequenceDialogOptions fires, one for each of its fourteen editable
 * fields, so a dialog can react to edits. SequenceDialogOptions calls a callback only after its
 * field has really changed, and passes itself along with the previous value. Adapter supplies
 * empty bodies for all of them.
 */
package com.mimerio.director.pivot.dialogs;

import java.math.BigDecimal;

public interface SequenceDialogOptionsListener  {
    /**
     * The component argument is typed as Object. SequenceDialogOptions passes itself, so a
     * listener that needs the new value casts it and calls the matching getter.
     */
    public void cycleChanged(Object component, boolean previousCycle);
    public void randomChanged(Object component, boolean previousRandom);

    public void cacheChanged(Object component, int previousCache);
    /**
     * The BigDecimal callbacks can receive null as the previous value when a setter runs before
     * the field was loaded or set.
     */
    public void minimumValueChanged(Object component, BigDecimal previousMinimumValue);
    public void maximumValueChanged(Object component, BigDecimal previousMaximumValue);
    public void incrementChanged(Object component, BigDecimal previousIncrement);
    public void startsWithChanged(Object component, BigDecimal previousStartsWith);
    public void restartsWithChanged(Object component, BigDecimal previousRestartsWith);
    public void cacheDefinedChanged(Object component, boolean previousCacheDefined);
    public void minDefinedChanged(Object component, boolean previousMinDefined);
    public void maxDefinedChanged(Object component, boolean previousMaxDefined);
    public void incrementDefinedChanged(Object component, boolean previousIncrementDefined);
    public void startDefinedChanged(Object component, boolean previousStartDefined);
    public void restartDefinedChanged(Object component, boolean previousRestartDefined);

    /**
     * Implements every callback as a no-op, so a listener can extend it and override only the
     * events it cares about; events it does not override are ignored.
     */
    public static class Adapter implements SequenceDialogOptionsListener {
        @Override
        public void cycleChanged(Object component, boolean previousCycle) {}
        @Override
        public void randomChanged(Object component, boolean previousRandom) {}

        @Override
        public void cacheChanged(Object component, int previousCache) {}
        @Override
        public void minimumValueChanged(Object component, BigDecimal previousMinimumValue) {}
        @Override
        public void maximumValueChanged(Object component, BigDecimal previousMaximumValue) {}
        @Override
        public void incrementChanged(Object component, BigDecimal previousIncrement) {}
        @Override
        public void startsWithChanged(Object component, BigDecimal previousStartsWith) {}
        @Override
        public void restartsWithChanged(Object component, BigDecimal previousRestartsWith) {}
        @Override
        public void cacheDefinedChanged(Object component, boolean previousCacheDefined) {}
        @Override
        public void minDefinedChanged(Object component, boolean previousMinDefined) {}
        @Override
        public void maxDefinedChanged(Object component, boolean previousMaxDefined) {}
        @Override
        public void incrementDefinedChanged(Object component, boolean previousIncrementDefined) {}
        @Override
        public void startDefinedChanged(Object component, boolean previousStartDefined) {}
        @Override
        public void restartDefinedChanged(Object component, boolean previousRestartDefined) {}
    }
}
