/*
 * Builds a demonstration monitoring page. Its first group holds the dashboard charts collected
 * from the manager's computer query, plus three gauges. Three more groups follow, each with twelve
 * placeholder text charts. The base constructor calls initialize() before this class's constructor
 * body and field initializers run, so the fields written there (the gauges and the background
 * cycle) carry no initializers. Each base-class refresh() ends up in doRefresh(), which flips the
 * gauges between two fixed value sets and redraws them.
 */
package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringGroup;
import com.mimerio.director.pivot.dialogs.monitoring.RefreshMode;
import com.mimerio.director.pivot.dialogs.monitoring.RefreshUnit;
import com.mimerio.director.pivot.dialogs.monitoring.charts.GaugeChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.TextChart;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;

public class DashboardQuery extends MonitoringQuery {
    private int dummyChartID;

    public DashboardQuery(InstanceInfo instanceInfo, MonitoringQueryManager queryManager) {
        super(instanceInfo, queryManager);
        // This runs after the superclass constructor has already called initialize(), so it
        // affects only text charts created later.
        dummyChartID = 0;

        // Automatic mode uses these defaults, so getTimerDelay() yields 10 times the seconds
        // multiplier.
        setDefaultRefreshInfo(RefreshMode.AUTOMATIC, 10, RefreshUnit.SECONDS);
    }

    @Override
    public String getName() {
        return Intl.getString("monitoringDialog.dashboardQuery.name");
    }

    @Override
    public String getDescription() {
        return Intl.getString("monitoringDialog.dashboardQuery.description");
    }

    @Override
    public String getDisplayName() {
        return Intl.getString("monitoringDialog.dashboardQuery.displayName");
    }

    @Override
    protected void initialize() {
        MonitoringGroup group = new MonitoringGroup("%monitoringDialog.dummyGroup",
                "%monitoringDialog.dummyDescription", this);

        // This needs a non-null manager whose computerQuery already exists; the base constructor
        // stores the manager before it calls initialize().
        for (MonitoringChart chart : manager.computerQuery.getDashboardCharts()) {
            group.addItem(chart);
        }

        dummyGauge = new GaugeChart("dummy_gauge_1",
                "%monitoringDialog.dashboardQuery.dummyHeader", "",
                "%monitoringDialog.dashboardQuery.dummyDescription", this);
        dummyGauge2 = new GaugeChart("dummy_gauge_2",
                "%monitoringDialog.dashboardQuery.dummyHeader", "",
                "%monitoringDialog.dashboardQuery.dummyDescription", this);
        dummyGauge3 = new GaugeChart("dummy_gauge_3",
                "%monitoringDialog.dashboardQuery.dummyHeader", "",
                "%monitoringDialog.dashboardQuery.dummyDescription", this);

        group.addItem(dummyGauge);
        group.addItem(dummyGauge2);
        group.addItem(dummyGauge3);

        addGroup(group);

        // Three groups of twelve text charts give 36 charts, with keys dummy_0 through dummy_35.
        for (int j = 0; j < 3; j++) {
            group = new MonitoringGroup("%monitoringDialog.dummyGroup",
                    "%monitoringDialog.dummyDescription", this);
            for (int i = 0; i < 12; i++) {
                group.addItem(getDummyTextChart());
            }
            addGroup(group);
        }
    }

    /**
     * The parity of this refresh counter chooses which value set doRefresh() shows; its
     * initializer runs after initialize(), which does not read it.
     */
    int i = 0;

    @Override
    protected void doRefresh() {
        // Even counts show 11/94/4 and odd counts show 74/22/98, so the first refresh shows the
        // first set and the second refresh shows the other.
        if (i % 2 == 0) {
            dummyGauge.setValue(11);
            dummyGauge2.setValue(94);
            dummyGauge3.setValue(4);
        } else {
            dummyGauge.setValue(74);
            dummyGauge2.setValue(22);
            dummyGauge3.setValue(98);
        }

        dummyGauge.refresh();
        dummyGauge2.refresh();
        dummyGauge3.refresh();
        ++i;
    }

    private TextChart getDummyTextChart() {
        // getTextChart() adds the dialog prefix to the header and description keys.
        TextChart result = getTextChart("dummy_" + dummyChartID, "dummyHeader",
                "dummyDescription", false);
        dummyChartID++;
        return result;
    }

    private TextChart getTextChart(String key, String headerKey, String descriptionKey,
            boolean status) {
        TextChart result = new TextChart(key, "%monitoringDialog.dashboardQuery." + headerKey, "",
                "%monitoringDialog.dashboardQuery." + descriptionKey, this);
        // The chart takes the current value before the field advances, so the very first chart
        // gets null.
        result.setBackgroundColor(demoBackgroundColor);
        result.setChartMode(MonitoringChart.ChartMode.THUMBNAIL_ONLY);
        result.setLoading(status);
        result.setText(Intl.getString("monitoringDialog.dashboardQuery.dummy"));
        // A null switch subject would throw NullPointerException, so null is first replaced by the
        // first case value, which the switch then advances at once; the second chart therefore
        // gets the second case's value, and the values then repeat in a cycle of three.
        if (demoBackgroundColor == null) {
            demoBackgroundColor = "#3DA3CD";
        }

        switch (demoBackgroundColor) {
        case "#3DA3CD":
            demoBackgroundColor = "#D66028";
            break;
        case "#D66028":
            demoBackgroundColor = "black";
            break;
        case "black":
            demoBackgroundColor = "#3DA3CD";
            break;
        default:
            break;
        }
        return result;
    }

    String demoBackgroundColor;

    GaugeChart dummyGauge;
    GaugeChart dummyGauge2;
    GaugeChart dummyGauge3;
}
