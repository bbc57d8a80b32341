/*
 * Holds an editable copy of a sequence's settings for a Pivot dialog, sends change notices, and
 * copies the settings to and from a SequenceObject. The caller first calls loadFromSequenceObject
 * to fill the fields from the wrapped object, then edits them through the setters. Each setter
 * stores the new value and tells every registered SequenceDialogOptionsListener, but only when the
 * value actually changes. updateSequenceObject then writes the edited values back into the same
 * object. The getters carry Category, DisplayName and Description annotations whose strings start
 * with a percent sign.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.IfAvailable;
import com.mimerio.object.Feature;
import com.mimerio.object.SequenceObject;

import java.math.BigDecimal;

import org.apache.pivot.util.ListenerList;

public class SequenceDialogOptions {
    /**
     * The sequence being edited. It is public, and both loadFromSequenceObject and
     * updateSequenceObject dereference it, so it must be non-null before either is called or a
     * NullPointerException follows. The constructor stores whatever it is given without a check.
     */
    public SequenceObject sequenceObject;

    private boolean cycle;
    private boolean random;
    private int cache;

    private BigDecimal minimumValue;
    private BigDecimal maximumValue;
    private BigDecimal increment;
    private BigDecimal startsWith;
    private BigDecimal restartsWith;

    /**
     * Each Defined flag travels with its value field, but loadFromSequenceObject and
     * updateSequenceObject copy flag and value separately. A value can therefore be held here, and
     * written back, while its flag is false.
     */
    private boolean cacheDefined = false;
    private boolean minDefined = false;
    private boolean maxDefined = false;
    private boolean incrementDefined = false;
    private boolean startDefined = false;
    private boolean restartDefined = false;

    public SequenceDialogOptions(SequenceObject seqObj) {
        sequenceObject = seqObj;
    }

    /**
     * Categories group the getters three ways: cache, cycle and random; minimum, maximum and
     * increment; start and restart.
     */
    @Category("%sequenceDialogOptions.randomCacheCycleCategory")
    @DisplayName("%sequenceDialogOptions.cacheDefinedDisplayName")
    @Description("%sequenceDialogOptions.cacheDefinedDescription")
    public boolean isCacheDefined() {
        return cacheDefined;
    }

    /**
     * Every setter follows the same pattern: remember the old value, store the new one, and notify
     * listeners only if the two differ. It passes this object and the old value, so a listener
     * reads the new value through the getter. Setting the same value twice fires one event, not
     * two.
     */
    public void setCacheDefined(boolean cacheDefined) {
        boolean previousCacheDefined = this.cacheDefined;

        if (previousCacheDefined != cacheDefined) {
            this.cacheDefined = cacheDefined;
            sequenceDialogOptionsListeners.cacheDefinedChanged(this, previousCacheDefined);
        }
    }

    @Category("%sequenceDialogOptions.randomCacheCycleCategory")
    @DisplayName("%sequenceDialogOptions.cacheDisplayName")
    @Description("%sequenceDialogOptions.cacheDescription")
    public int getCache() {
        return cache;
    }

    /**
     * Cache is compared as a plain int, so any different number, including zero or a negative one,
     * is stored and reported; no range is checked.
     */
    public void setCache(int cache) {
        int previousCache = this.cache;

        if (previousCache != cache) {
            this.cache = cache;
            sequenceDialogOptionsListeners.cacheChanged(this, previousCache);
        }
    }

    @Category("%sequenceDialogOptions.minMaxIncrementCategory")
    @DisplayName("%sequenceDialogOptions.maxDefinedDisplayName")
    @Description("%sequenceDialogOptions.maxDefinedDescription")
    public boolean isMaxDefined() {
        return maxDefined;
    }

    public void setMaxDefined(boolean maxDefined) {
        boolean previousMaxDefined = this.maxDefined;

        if (previousMaxDefined != maxDefined) {
            this.maxDefined = maxDefined;
            sequenceDialogOptionsListeners.maxDefinedChanged(this, previousMaxDefined);
        }
    }

    @Category("%sequenceDialogOptions.minMaxIncrementCategory")
    @DisplayName("%sequenceDialogOptions.maximumValueDisplayName")
    @Description("%sequenceDialogOptions.maximumValueDescription")
    public BigDecimal getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(BigDecimal maximumValue) {
        BigDecimal previousMaximumValue = this.maximumValue;

        // The comparison uses sameValue rather than equals, so a change only of scale, such as 5
        // to 5.00, keeps the old object and fires nothing.
        if (!sameValue(previousMaximumValue, maximumValue)) {
            this.maximumValue = maximumValue;
            sequenceDialogOptionsListeners.maximumValueChanged(this, previousMaximumValue);
        }
    }

    /**
     * Two nulls count as equal, and null against non-null counts as different. For two non-null
     * numbers it uses compareTo, which ignores scale, so 1.0 and 1.00 are the same while 1 and 2
     * are not.
     */
    private static boolean sameValue(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.compareTo(b) == 0;
    }

    @Category("%sequenceDialogOptions.minMaxIncrementCategory")
    @DisplayName("%sequenceDialogOptions.minDefinedDisplayName")
    @Description("%sequenceDialogOptions.minDefinedDescription")
    public boolean isMinDefined() {
        return minDefined;
    }

    public void setMinDefined(boolean minDefined) {
        boolean previousMinDefined = this.minDefined;

        if (previousMinDefined != minDefined) {
            this.minDefined = minDefined;
            sequenceDialogOptionsListeners.minDefinedChanged(this, previousMinDefined);
        }
    }

    @Category("%sequenceDialogOptions.minMaxIncrementCategory")
    @DisplayName("%sequenceDialogOptions.minimumValueDisplayName")
    @Description("%sequenceDialogOptions.minimumValueDescription")
    public BigDecimal getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(BigDecimal minimumValue) {
        BigDecimal previousMinimumValue = this.minimumValue;

        if (!sameValue(previousMinimumValue, minimumValue)) {
            this.minimumValue = minimumValue;
            sequenceDialogOptionsListeners.minimumValueChanged(this, previousMinimumValue);
        }
    }

    @Category("%sequenceDialogOptions.minMaxIncrementCategory")
    @DisplayName("%sequenceDialogOptions.incrementDefinedDisplayName")
    @Description("%sequenceDialogOptions.incrementDefinedDescription")
    public boolean isIncrementDefined() {
        return incrementDefined;
    }

    public void setIncrementDefined(boolean incrementDefined) {
        boolean previousIncrementDefined = this.incrementDefined;

        if (previousIncrementDefined != incrementDefined) {
            this.incrementDefined = incrementDefined;
            sequenceDialogOptionsListeners.incrementDefinedChanged(this, previousIncrementDefined);
        }
    }

    @Category("%sequenceDialogOptions.minMaxIncrementCategory")
    @DisplayName("%sequenceDialogOptions.incrementDisplayName")
    @Description("%sequenceDialogOptions.incrementDescription")
    public BigDecimal getIncrement() {
        return increment;
    }

    public void setIncrement(BigDecimal increment) {
        BigDecimal previousIncrement = this.increment;

        if (!sameValue(previousIncrement, increment)) {
            this.increment = increment;
            sequenceDialogOptionsListeners.incrementChanged(this, previousIncrement);
        }
    }
    @Category("%sequenceDialogOptions.startRestartCategory")
    @DisplayName("%sequenceDialogOptions.startDefinedDisplayName")
    @Description("%sequenceDialogOptions.startDefinedDescription")
    public boolean isStartDefined() {
        return startDefined;
    }

    public void setStartDefined(boolean startDefined) {
        boolean previousStartDefined = this.startDefined;

        if (previousStartDefined != startDefined) {
            this.startDefined = startDefined;
            sequenceDialogOptionsListeners.startDefinedChanged(this, previousStartDefined);
        }
    }

    @Category("%sequenceDialogOptions.startRestartCategory")
    @DisplayName("%sequenceDialogOptions.startsWithDisplayName")
    @Description("%sequenceDialogOptions.startsWithDescription")
    public BigDecimal getStartsWith() {
        return startsWith;
    }

    public void setStartsWith(BigDecimal startsWith) {
        BigDecimal previousStartsWith = this.startsWith;

        if (!sameValue(previousStartsWith, startsWith)) {
            this.startsWith = startsWith;
            sequenceDialogOptionsListeners.startsWithChanged(this, previousStartsWith);
        }
    }

    @Category("%sequenceDialogOptions.startRestartCategory")
    @DisplayName("%sequenceDialogOptions.restartDefinedDisplayName")
    @Description("%sequenceDialogOptions.restartDefinedDescription")
    public boolean isRestartDefined() {
        return restartDefined;
    }

    public void setRestartDefined(boolean restartDefined) {
        boolean previousRestartDefined = this.restartDefined;

        if (previousRestartDefined != restartDefined) {
            this.restartDefined = restartDefined;
            sequenceDialogOptionsListeners.restartDefinedChanged(this, previousRestartDefined);
        }
    }

    @Category("%sequenceDialogOptions.startRestartCategory")
    @DisplayName("%sequenceDialogOptions.restartsWithDisplayName")
    @Description("%sequenceDialogOptions.restartsWithDescription")
    public BigDecimal getRestartsWith() {
        return restartsWith;
    }

    public void setRestartsWith(BigDecimal restartsWith) {
        BigDecimal previousRestartsWith = this.restartsWith;

        if (!sameValue(previousRestartsWith, restartsWith)) {
            this.restartsWith = restartsWith;
            sequenceDialogOptionsListeners.restartsWithChanged(this, previousRestartsWith);
        }
    }

    @Category("%sequenceDialogOptions.randomCacheCycleCategory")
    @DisplayName("%sequenceDialogOptions.cycleDisplayName")
    @Description("%sequenceDialogOptions.cycleDescription")
    public boolean isCycle() {
        return cycle;
    }

    public void setCycle(boolean cycle) {
        boolean previousCycle = this.cycle;

        if (previousCycle != cycle) {
            this.cycle = cycle;
            sequenceDialogOptionsListeners.cycleChanged(this, previousCycle);
        }
    }

    /**
     * Unlike the other getters, this property also carries IfAvailable tied to Feature.RANDOM_SEQ.
     */
    @Category("%sequenceDialogOptions.randomCacheCycleCategory")
    @DisplayName("%sequenceDialogOptions.randomDisplayName")
    @Description("%sequenceDialogOptions.randomDescription")
    @IfAvailable(Feature.RANDOM_SEQ)
    public boolean isRandom() {
        return random;
    }

    public void setRandom(boolean random) {
        boolean previousRandom = this.random;

        if (previousRandom != random) {
            this.random = random;
            sequenceDialogOptionsListeners.randomChanged(this, previousRandom);
        }
    }

    /**
     * Fans each callback out to every listener registered in this Pivot ListenerList, in the
     * list's iteration order, so the setters can call one object as if it were a single listener.
     * A listener that throws stops the loop, and the exception reaches the setter after the field
     * has already been changed.
     */
    private static class SequenceDialogOptionsListenerList extends ListenerList<SequenceDialogOptionsListener>
    implements SequenceDialogOptionsListener {
        @Override
        public void cacheDefinedChanged(Object component, boolean previousCacheDefined) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.cacheDefinedChanged(component, previousCacheDefined);
            }
        }

        @Override
        public void minDefinedChanged(Object component, boolean previousMinDefined) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.minDefinedChanged(component, previousMinDefined);
            }
        }

        @Override
        public void maxDefinedChanged(Object component, boolean previousMaxDefined) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.maxDefinedChanged(component, previousMaxDefined);
            }
        }

        @Override
        public void incrementDefinedChanged(Object component, boolean previousIncrementDefined) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.incrementDefinedChanged(component, previousIncrementDefined);
            }
        }

        @Override
        public void startDefinedChanged(Object component, boolean previousStartDefined) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.startDefinedChanged(component, previousStartDefined);
            }
        }

        @Override
        public void restartDefinedChanged(Object component, boolean previousRestartDefined) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.restartDefinedChanged(component, previousRestartDefined);
            }
        }

        @Override
        public void cycleChanged(Object component, boolean previousCycle) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.cycleChanged(component, previousCycle);
            }
        }

        @Override
        public void randomChanged(Object component, boolean previousRandom) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.randomChanged(component, previousRandom);
            }
        }

        @Override
        public void cacheChanged(Object component, int previousCache) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.cacheChanged(component, previousCache);
            }
        }

        @Override
        public void minimumValueChanged(Object component, BigDecimal previousMinimumValue) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.minimumValueChanged(component, previousMinimumValue);
            }
        }

        @Override
        public void maximumValueChanged(Object component, BigDecimal previousMaximumValue) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.maximumValueChanged(component, previousMaximumValue);
            }
        }

        @Override
        public void incrementChanged(Object component, BigDecimal previousIncrement) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.incrementChanged(component, previousIncrement);
            }
        }

        @Override
        public void startsWithChanged(Object component, BigDecimal previousStartsWith) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.startsWithChanged(component, previousStartsWith);
            }
        }

        @Override
        public void restartsWithChanged(Object component, BigDecimal previousRestartsWith) {
            for (SequenceDialogOptionsListener listener : this) {
                listener.restartsWithChanged(component, previousRestartsWith);
            }
        }
    }

    /**
     * Declared after the methods, but as an instance field initializer it is created before the
     * constructor body runs, so the setters never see it null.
     */
    private SequenceDialogOptionsListenerList sequenceDialogOptionsListeners
    = new SequenceDialogOptionsListenerList();

    /**
     * Returns the list under the plain ListenerList type, so callers can add and remove listeners
     * without the private subclass appearing in the signature.
     */
    public ListenerList<SequenceDialogOptionsListener> getSequenceDialogOptionsListeners() {
        return sequenceDialogOptionsListeners;
    }

    /**
     * Assigns the fields directly instead of through the setters, so loading fires no listener
     * events; a dialog showing these values must read them again afterwards. Call this before
     * editing, because until then every field holds its Java default (false, 0 or null).
     */
    public void loadFromSequenceObject() {
       cycle = sequenceObject.isCycleDefined;
       // Random is true when the object is marked unordered or is not marked sequential. For
       // example, isUnordered false with isSequential false still gives true.
       random = sequenceObject.isUnordered || sequenceObject.isSequential == false;
       cacheDefined = sequenceObject.isCacheDefined;
       cache = sequenceObject.cacheSize;

       incrementDefined = sequenceObject.isIncrementDefined;
       increment = sequenceObject.incrementValue;

       minDefined = sequenceObject.isMinDefined;
       minimumValue = sequenceObject.minValue;

       maxDefined = sequenceObject.isMaxDefined;
       maximumValue = sequenceObject.maxValue;

       // Both startsWith and restartsWith are filled from the same startValue, so after loading
       // the two fields are equal; a startValue of 100 gives 100 for each.
       startsWith = sequenceObject.startValue;
       startDefined = sequenceObject.isStartDefined;
       restartDefined = sequenceObject.isRestartDefined ;
       restartsWith = sequenceObject.startValue;

       // Missing numbers get defaults so the dialog never holds null: minimum, maximum, start and
       // restart become 0, and increment becomes 1. A sequence with a null maxValue therefore
       // reads back as maximum 0, and updateSequenceObject later writes that 0 into maxValue.
       if (minimumValue == null) {
           minimumValue = new BigDecimal (0);
       }

       if (maximumValue == null) {
           maximumValue = new BigDecimal (0);
       }

       if (increment == null) {
           increment = new BigDecimal (1);
       }

       if (startsWith == null) {
           startsWith = new BigDecimal (0);
       }

       if (restartsWith == null) {
           restartsWith = new BigDecimal (0);
       }
    }

    /**
     * Writes every edited field into the same SequenceObject, overwriting what
     * loadFromSequenceObject read. newSequence only chooses which of the two start fields supplies
     * startValue, and no listener is notified.
     */
    public void updateSequenceObject(boolean newSequence) {
        sequenceObject.isCycleDefined = cycle;
        sequenceObject.isUnordered = random;
        // Both ordering flags are derived from random, so after this call isUnordered and
        // isSequential are opposite even if they agreed when loaded.
        sequenceObject.isSequential = !random;

        sequenceObject.cacheSize = cache;
        sequenceObject.minValue = minimumValue;
        sequenceObject.maxValue = maximumValue;
        sequenceObject.incrementValue = increment;

        // With startsWith 10 and restartsWith 50, a new sequence gets startValue 10 and an
        // existing one gets 50; the unused field is not written anywhere.
        if (newSequence) {
            sequenceObject.startValue = startsWith;
        } else {
            sequenceObject.startValue = restartsWith;
        }

        sequenceObject.isMaxDefined = maxDefined;
        sequenceObject.isMinDefined = minDefined;
        // isCacheDefined() returns the cacheDefined field, so this line matches the direct field
        // reads on the neighbouring lines.
        sequenceObject.isCacheDefined = isCacheDefined();
        sequenceObject.isStartDefined = startDefined;
        sequenceObject.isRestartDefined = restartDefined;
        sequenceObject.isIncrementDefined = incrementDefined;
    }
}
