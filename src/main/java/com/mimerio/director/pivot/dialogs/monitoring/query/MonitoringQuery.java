/*
 * Base for a monitoring page, owning the list of groups a subclass fills, the refresh settings and
 * the refresh listeners. The constructor stores the manager, the group list and the instance, then
 * calls the subclass's initialize() before marking itself initialized, so subclass field
 * initializers and constructor bodies run only afterwards. refresh() runs the subclass's
 * doRefresh(), stamps the time and notifies listeners. A queued callback on the UI thread then
 * updates the last-updated label and clears the in-progress flag. Static helpers pull numbers out
 * of string-keyed maps and round values for display.
 */
package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringGroup;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringItem;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringItemType;
import com.mimerio.director.pivot.dialogs.monitoring.RefreshMode;
import com.mimerio.director.pivot.dialogs.monitoring.RefreshUnit;
import com.mimerio.director.pivot.dialogs.monitoring.ReusableTableView;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.TableView;

public abstract class MonitoringQuery {
    public MonitoringQuery(InstanceInfo instanceInfo, MonitoringQueryManager queryManager) {
        this.manager = queryManager;
        groups = new ArrayList<MonitoringGroup>();
        this.instanceInfo = instanceInfo;

        // This runs while the subclass is only partly built: only fields set above, and subclass
        // fields with no initializer, can be relied on. Values the subclass assigns here survive
        // only if its own initializers don't overwrite them.
        initialize();
        lastUpdated = new Date();

        // Until this flag is set, refresh() returns at once, so refreshes triggered during
        // initialize() are ignored.
        isInitialized = true;
    }

    public MonitoringQuery(InstanceInfo instanceInfo) {
        this(instanceInfo, null);
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getLastUpdatedString() {
        if (lastUpdated == null) {
            return null;
        }
        // The output has the form year-month-day hours:minutes:seconds, using a formatter instance
        // held per query.
        return dateFormatter.format(lastUpdated);
    }

    public List<MonitoringGroup> getGroups() {
        return groups;
    }

    protected void addGroup(MonitoringGroup group) {
        groups.add(group);
    }

    public int getIndexOfGroup(MonitoringGroup group) {
        return groups.indexOf(group);
    }

    private void setGroups(List<MonitoringGroup> groups) {
        this.groups = groups;
    }

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getDisplayName();

    /**
     * This sets both the default and the current values. A later setter changes only the current
     * values, while AUTOMATIC mode in getTimerDelay() keeps using the defaults.
     */
    protected void setDefaultRefreshInfo(RefreshMode mode, int value, RefreshUnit unit) {
        defaultRefreshUnit = unit;
        refreshUnit = unit;

        defaultRefreshValue = value;
        refreshValue = value;

        defaultRefreshMode = mode;
        refreshMode = mode;

    }

    protected abstract void initialize();

    public void refresh() {
        if (!isInitialized) {
            return;
        }
        // A refresh already in progress makes this call a no-op; because the flag is cleared only
        // in the queued callback, calls are also skipped until the UI thread has run it.
        if (!inRefresh) {
            inRefresh = true;
            try {
                doRefresh();
                // Set it to complete before we invoke the listeners.
                lastUpdated = new Date();
                for (RefreshListener refreshListener : refreshListeners) {
                    refreshListener.refreshCompleted(this);
                }
            } finally {
                // The callback is queued even if doRefresh() or a listener throws, so the
                // in-progress flag is still cleared after a failure; the label is left unchanged
                // while lastUpdated is null.
                ApplicationContext.queueCallback(new Runnable() {
                    @Override
                    public void run() {
                        String lastUpdated = getLastUpdatedString();
                        if (MonitoringQuery.this.lastUpdatedLabel != null && lastUpdated != null) {
                            MonitoringQuery.this.lastUpdatedLabel.setText(Intl.formatString(
                                    "monitoringDialog.updateInfo", lastUpdated));
                        }
                        inRefresh = false;
                    }
                });
            }
        }
    }

    protected abstract void doRefresh();

    public RefreshMode getRefreshMode() {
        return refreshMode;
    }

    public void setRefreshMode(RefreshMode refreshMode) {
        this.refreshMode = refreshMode;
        refreshInfoChanged();
    }

    public int getRefreshValue() {
        return refreshValue;
    }

    public void setRefreshValue(int refreshValue) {
        this.refreshValue = refreshValue;
        refreshInfoChanged();
    }

    public String getFriendlyRefreshValueString() {
        // CUSTOM and AUTOMATIC both read the current value and unit; a value of 1 uses the unit's
        // singular name and 10 uses the plural. Any other mode shows the enum's toString().
        switch (getRefreshMode()) {
        case CUSTOM:
        case AUTOMATIC:
            RefreshUnit unit = getRefreshUnit();
            String unitString = (getRefreshValue() == 1) ? unit.getSingularName() : unit
                    .getPluralName();
            return Intl.formatString("monitoringDialog.friendlyRefreshString", getRefreshValue(),
                    unitString);
        default:
            return getRefreshMode().toString();
        }
    }

    public RefreshUnit getRefreshUnit() {
        return refreshUnit;
    }

    public void setRefreshUnit(RefreshUnit refreshUnit) {
        this.refreshUnit = refreshUnit;
        refreshInfoChanged();
    }

    /**
     * Returns -1 for MANUAL. CUSTOM uses the current value and unit, and AUTOMATIC uses the
     * defaults, so a 10-second default gives 10 times the seconds multiplier. An unlisted mode
     * keeps value -1 and minutes, giving -1 times the minutes multiplier.
     */
    public long getTimerDelay() {
        int value = -1;
        RefreshUnit unit = RefreshUnit.MINUTES;
        switch (getRefreshMode()) {
        case MANUAL:
            return -1;
        case CUSTOM:
            value = getRefreshValue();
            unit = getRefreshUnit();
            break;
        case AUTOMATIC:
            value = defaultRefreshValue;
            unit = defaultRefreshUnit;
            break;
        default:
            break;
        }
        return value * unit.getMultiplier();
    }

    /**
     * Fires after each setter stores its value, even when the value did not change.
     */
    private void refreshInfoChanged() {
        for (RefreshListener refreshListener : refreshListeners) {
            refreshListener.refreshInfoChanged(this);
        }
    }

    public void addRefreshListener(RefreshListener toAdd) {
        refreshListeners.add(toAdd);
    }

    /**
     * Looks the key up by its toString(). A Number is converted and a String is parsed; a missing
     * key, null, another type or an unparsable string all yield 0. getLong and getInteger follow
     * the same rules.
     */
    public static double getDouble(Map<String, Object> map, Enum<? extends Enum<?>> key) {
        Object obj = map.get(key.toString());
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof String) {
            try {
                return Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
                /* noop */
            }
        }
        return 0;
    }

    public static long getLong(Map<String, Object> map, Enum<? extends Enum<?>> key) {
        Object obj = map.get(key.toString());
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return Long.parseLong((String) obj);
            } catch (NumberFormatException e) {
                /* noop */
            }
        }
        return 0;
    }

    /**
     * Number values are narrowed by intValue(), so a Long beyond int range wraps; a string that
     * Integer.parseInt rejects gives 0.
     */
    public static int getInteger(Map<String, Object> map, Enum<? extends Enum<?>> key) {
        Object obj = map.get(key.toString());
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        } else if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                /* noop */
            }
        }
        return 0;
    }

    /**
     * value is unboxed, so null throws NullPointerException; 12.3456 with 2 places gives 12.35%.
     */
    public static String getPercentageDisplayString(Double value, int places) {
        return round(value, places) + "%";
    }

    /**
     * Rounds half-up through a BigDecimal built from the exact binary value of the double, then
     * converts back to double; negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Creates two equal-weight columns keyed name and value, with headers that reuse the computer
     * query's localized labels.
     */
    protected ReusableTableView createSimpleTableView() {
        ReusableTableView result = new ReusableTableView();

        result.getColumns().add(new TableView.Column("name", Intl.getString("monitoringDialog.computerQuery.generalInfoName"), 1));
        result.getColumns().add(new TableView.Column("value", Intl.getString("monitoringDialog.computerQuery.generalInfoValue"), 1));

        return result;
    }

    /**
     * Walks every group and item in order, keeping only CHART items that flag themselves as
     * dashboard items; DashboardQuery calls this on the manager's computer query.
     */
    public List<MonitoringChart> getDashboardCharts() {
        List<MonitoringChart> result = new ArrayList<MonitoringChart>();
        for (MonitoringGroup group : getGroups()) {
            for (MonitoringItem item : group.getItems()) {
                if (item.getMonitoringItemType() == MonitoringItemType.CHART) {
                    // The item-type check above is what makes this cast valid.
                    MonitoringChart chart = (MonitoringChart) item;
                    if (chart.isDashboardItem()) {
                        result.add(chart);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Null components and ones already registered (compared by equals) are ignored.
     */
    public void registerChart(Component chart) {
        if (chart == null) {
            return;
        }
        if (!registeredCharts.contains(chart)) {
            registeredCharts.add(chart);
        }
    }

    private List<Component> registeredCharts = new ArrayList<Component>();

    /**
     * This flag is read by refresh() and cleared from the callback queued on the UI thread.
     */
    private volatile boolean inRefresh = false;
    private volatile boolean isInitialized = false;
    /**
     * Listeners are called in the order they were added, both after a refresh and after a settings
     * change.
     */
    List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();

    Format dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Date lastUpdated;
    public Label lastUpdatedLabel;
    private List<MonitoringGroup> groups;
    protected InstanceInfo instanceInfo;

    protected static final String EMPTY_STRING = "";

    /**
     * The defaults are MANUAL, 1 and MINUTES unless a subclass calls setDefaultRefreshInfo(). They
     * must stay declared before the current values because field initializers run in textual
     * order, and the lines below copy them.
     */
    protected RefreshMode defaultRefreshMode = RefreshMode.MANUAL;
    protected int defaultRefreshValue = 1;
    protected RefreshUnit defaultRefreshUnit = RefreshUnit.MINUTES;
    private RefreshMode refreshMode = defaultRefreshMode;
    private int refreshValue = defaultRefreshValue;
    private RefreshUnit refreshUnit = defaultRefreshUnit;

    /**
     * This is null when the one-argument constructor is used.
     */
    protected MonitoringQueryManager manager;
}
