/*
 * Draws nearby Wi-Fi networks from each scan as humps on two MPAndroidChart line charts, one for
 * channels up to 14 and one for higher channels, with only one chart visible at a time. Each scan
 * result arrives through the listener registered in onActivityCreated. That listener first carries
 * over previous signal levels by BSSID, then removes the previous data sets, then builds one data
 * set per network and animates each network's value from its old height to its new one. The 2.4
 * GHz x-axis is set up once, while the 5 GHz x-axis is rebuilt whenever the user picks one of four
 * channel ranges. Selecting a point on either chart can pass its result to the host activity's
 * showWifiDetails.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.activities.WifiAnalyzeActivity2;
import com.galvenix.pingmasternetworktools.dialogs.OptionsDialog;
import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single click handler for the 5 GHz button, the 2.4 GHz label and the four 5 GHz
 * range labels wired up in onCreateView, telling them apart by view id.
 */
public class WifiChannelGraphFragment extends WifiAnalyzeBaseFragment
        implements View.OnClickListener {
    /**
     * Latest scan results in the order received; kept between scans so updateResults can find each
     * network's previous level and so the share option has a list to send.
     */
    private final ArrayList<WifiResult> wifiResults = new ArrayList<>();
    /**
     * One data set per drawn result, rebuilt on every scan; clearChartData relies on it to remove
     * exactly the sets populateCharts added, and onAnimationUpdate walks it on every frame.
     */
    private final HashMap<WifiResult, LineDataSet> dataSetsByResult = new HashMap<>();
    private LineChart lineChart24Ghz;
    private LineChart lineChart5Ghz;
    private FrameLayout btn5GhzFrame;
    private LinearLayout channelLayout5Ghz;
    private TextView label24Ghz;
    private TextView label5Ghz;
    private int textColor;
    /**
     * Shared by both charts' selection listeners and createDataSet: once a point has been
     * selected, data sets built on later scans start with highlightColor instead of 0.
     */
    private boolean hasSelection = false;
    private int highlightColor;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_share) {
            String[] options = {
                    getString(R.string.share_wifi_list),
                    getString(R.string.share_graph_image)
            };
            // Option 0 shares the current scan list; any other choice calls shareAppInfo.
            new OptionsDialog(activity, R.string.share,
                    options, ThemeAttributes.getInstance().getAlertItemDialogTheme(activity)) {
                @Override
                public void onOptionSelected(DialogInterface dialog,
                                             int which) {
                    if (which == 0) {
                        shareResults(wifiResults);
                    } else {
                        shareAppInfo();
                    }
                }
            }.showDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both charts are set up before the scan listener is added, because each result callback
        // writes into their LineData objects, which exist only after setData runs in the setup
        // methods.
        super.onActivityCreated(savedInstanceState);
        setupChart24Ghz();
        setupChart5Ghz();
        activity.addListener(new WifiAnalyzeActivity2.WifiScanListener() {
            @Override
            public void onResults(ArrayList<WifiResult> results) {
                // Order matters: updateResults needs the previous list to copy old levels,
                // clearChartData needs the previous map to know which sets to remove, and only
                // then can populateCharts refill the map.
                updateResults(results);
                clearChartData();
                populateCharts();
                // Sharing is switched on once a scan returns something; nothing here switches it
                // off again, so a later empty scan leaves it enabled.
                if (results.size() > 0) {
                    setShareEnabled(true);
                }
            }

            @Override
            public void onChannels(ArrayList<WifiChannel> wifiChannels, String wifiCountryCode) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The 5 GHz button toggles the range picker; a range label first shows the 5 GHz chart and
        // then rebuilds its x-axis for that range.
        if (id == R.id.flBtn5Ghz) {
            setChannelLayoutVisible(channelLayout5Ghz.getVisibility() == View.GONE);
        } else if (id == R.id.tvChannels36_64) {
            setChartVisibility(true);
            showChannels36To64();
        } else if (id == R.id.tvChannels100_128) {
            setChartVisibility(true);
            showChannels100To128();
        } else if (id == R.id.tvChannels132_144) {
            setChartVisibility(true);
            showChannels132To144();
        } else if (id == R.id.tvChannels149_165) {
            setChartVisibility(true);
            showChannels149To165();
        } else if (id == R.id.tv24Ghz) {
            selectBand(view.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors are read here, before onCreateView and onActivityCreated run, because the axis
        // setup and every later createDataSet call use them.
        textColor = ThemeAttributes.getInstance().getHeadingTextColor(
                activity);
        highlightColor = ThemeAttributes.getInstance().getAccentColor(
                activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Sharing starts disabled until the first non-empty scan arrives in onResults.
        if (wifiResults.size() == 0) {
            setShareEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(
                R.layout.fragment_wifi_channel_bar_graph, viewGroup, false);
        lineChart24Ghz = view.findViewById(R.id.lineChart);
        lineChart5Ghz = view.findViewById(R.id.lineChart5Ghz);
        label5Ghz = view.findViewById(R.id.tv5Ghz);
        label24Ghz = view.findViewById(R.id.tv24Ghz);
        btn5GhzFrame = view.findViewById(R.id.flBtn5Ghz);
        channelLayout5Ghz = view.findViewById(R.id.ll5GhzChannelLayout);
        btn5GhzFrame.setOnClickListener(this);
        label24Ghz.setOnClickListener(this);
        (view.findViewById(R.id.tvChannels36_64)).setOnClickListener(this);
        (view.findViewById(R.id.tvChannels100_128)).setOnClickListener(this);
        (view.findViewById(R.id.tvChannels132_144)).setOnClickListener(this);
        (view.findViewById(R.id.tvChannels149_165)).setOnClickListener(this);
        return view;
    }

    private void populateCharts() {
        // One animation holder per result, so an empty scan gives an empty array and adds nothing
        // to the charts.
        PropertyValuesHolder[] animations = new PropertyValuesHolder[wifiResults.size()];
        int index = 0;
        for (WifiResult wifiResult : wifiResults) {
            LineDataSet dataSet = createDataSet(wifiResult);
            // Signal level becomes a height from 0 to 80; for example -65 dBm gives 35.
            int level = signalToHeight(wifiResult.getLevel());
            int channel = wifiResult.getCenterChannelAsInt();
            Entry entry = new Entry(channel, level);
            entry.setData(wifiResult);
            // Half-width of the hump in channel numbers, one tenth of the channel width in MHz for
            // the listed widths: 20 MHz or any unlisted width gives 2, 40 gives 4, 80 gives 8, 160
            // gives 16.
            int range = 2;
            if (40 == wifiResult.getChannelWidthAsInt()) {
                range = 4;
            } else if (80 == wifiResult.getChannelWidthAsInt()) {
                range = 8;
            } else if (160 == wifiResult.getChannelWidthAsInt()) {
                range = 16;
            }
            // Each network is three entries at increasing x: zero height at channel - range, the
            // peak at the channel, and zero again at channel + range; an 80 MHz network centered
            // on 42 spans 34 to 50 with its peak at 42.
            Entry entryStart = new Entry(channel - range, 0);
            dataSet.addEntry(entryStart);
            dataSet.addEntry(entry);
            Entry entryEnd = new Entry(channel + range, 0);
            dataSet.addEntry(entryEnd);

            // Channels up to 14 go to the 2.4 GHz chart; clearChartData uses the same test, so
            // both must change together.
            if (channel <= 14) {
                (lineChart24Ghz.getData()).addDataSet(dataSet);
            } else {
                (lineChart5Ghz.getData()).addDataSet(dataSet);
            }
            dataSetsByResult.put(wifiResult, dataSet);
            // Each holder is named after the BSSID and runs from the old height to the new one;
            // onAnimationUpdate reads values back by that name, so two results with the same BSSID
            // would share one name.
            float[] oldLevel = {signalToHeight(wifiResult.getOldLevelValue()),
                    signalToHeight(wifiResult.getLevel())};
            animations[index] = PropertyValuesHolder.ofFloat(
                    String.valueOf(wifiResult.getBssid()), oldLevel);
            index++;
        }
        startAnimation(animations);
    }

    private void startAnimation(PropertyValuesHolder[] animations) {
        ValueAnimator valueAnimator = new ValueAnimator();
        // All networks animate together over 500 ms.
        valueAnimator.setDuration(500);
        valueAnimator.setValues(animations);
        valueAnimator.addUpdateListener(this::onAnimationUpdate);
        valueAnimator.start();
    }

    private LineDataSet createDataSet(WifiResult wifiResult) {
        // The label is the SSID; the entries are supplied afterwards by populateCharts.
        LineDataSet dataSet = new LineDataSet(null, wifiResult.getSsid());
        dataSet.setDrawIcons(false);
        dataSet.setColor(wifiResult.getColor());
        // The connected network gets 2.2 here, every other network 1.4.
        if (wifiResult.isConnected()) {
            dataSet.setLineWidth(2.2f);
        } else {
            dataSet.setLineWidth(1.4f);
        }
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float f) {
                // The two zero-height end entries get an empty label, so only the peak shows text:
                // the SSID and rounded distance, such as "Home (~12m)", with a checkbox mark in
                // front for the connected network.
                if (f == 0) {
                    return "";
                }
                if (wifiResult.isConnected()) {
                    return "\u2611 " + wifiResult.getSsid() + " (~" + wifiResult.getDistanceInMeterRound() + "m)";
                } else {
                    return wifiResult.getSsid() + " (~" + wifiResult.getDistanceInMeterRound() + "m)";
                }
            }
        });
        dataSet.setDrawCircleHole(false);
        dataSet.setHighLightColor(hasSelection ? highlightColor : 0);
        // Values are plotted against the left axis, whose labels setupLeftAxis maps back to dBm.
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawFilled(true);
        dataSet.setValueTextColor(wifiResult.getColor());
        // The connected network's label is also drawn bold.
        if (wifiResult.isConnected()) {
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
        }
        dataSet.setValueTextSize(11f);
        // Cubic Bezier mode bends the three points into a smooth hump rather than a triangle.
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setCubicIntensity(0.4f);
        dataSet.setFillColor(wifiResult.getColor());
        dataSet.setFillAlpha(80);
        return dataSet;
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        // Runs on every animator frame; a result with no holder named after its BSSID yields null
        // and is skipped, as does a key without a data set.
        for (WifiResult result : dataSetsByResult.keySet()) {
            Float value = (Float) animation.getAnimatedValue(String
                    .valueOf(result.getBssid()));
            LineDataSet dataSet = dataSetsByResult.get(result);
            if (value != null && dataSet != null) {
                dataSet.getEntryForIndex(1).setY(value);
            }
        }
        // invalidate makes each chart redraw with the values just written.
        lineChart24Ghz.notifyDataSetChanged();
        lineChart24Ghz.invalidate();
        lineChart5Ghz.notifyDataSetChanged();
        lineChart5Ghz.invalidate();
    }

    /**
     * Tapping either chart hides the 5 GHz range picker.
     */
    private void onChart24Click(View view) {
        setChannelLayoutVisible(false);
    }

    private void onChart5Click(View view) {
        setChannelLayoutVisible(false);
    }

    private void clearChartData() {
        for (Map.Entry<WifiResult, LineDataSet> entry : dataSetsByResult
                .entrySet()) {
            // Must use the same channel test as populateCharts, so each set is taken from the
            // chart it was added to.
            if (entry.getKey().getCenterChannelAsInt() <= 14) {
                (lineChart24Ghz.getData()).removeDataSet(entry.getValue());
            } else {
                (lineChart5Ghz.getData()).removeDataSet(entry.getValue());
            }
        }
        // Emptied so that populateCharts starts from a fresh map.
        dataSetsByResult.clear();
    }

    /**
     * Maps a dBm level to chart height as 100 - |level|, capped at 80: -65 gives 35, while -10
     * gives 90 and is capped to 80, and 0 also gives 80.
     */
    private int signalToHeight(int level) {
        int maxHeight = 80;// highest value shown on the graph
        int scale = 100;
        int height = level;
        height = scale - Math.abs(height);
        return Math.min(height, maxHeight);
    }

    private void selectBand(int buttonId) {
        // Picking the 5 GHz band only changes the selected states; the chart switch happens in
        // onClick through setChartVisibility(true).
        if (buttonId == R.id.flBtn5Ghz) {
            btn5GhzFrame.setSelected(true);
            label24Ghz.setSelected(false);
        } else if (buttonId == R.id.tv24Ghz) {
            setChartVisibility(false);
            btn5GhzFrame.setSelected(false);
            label24Ghz.setSelected(true);
            setChannelLayoutVisible(false);
        }
    }

    private void setupChart24Ghz() {
        lineChart24Ghz.getDescription().setEnabled(false);
        lineChart24Ghz.setDragEnabled(false);
        lineChart24Ghz.setScaleEnabled(false);
        // This empty LineData is what populateCharts and clearChartData later add to and remove
        // from through getData.
        lineChart24Ghz.setData(new LineData());
        lineChart24Ghz.setDrawGridBackground(false);
        lineChart24Ghz.setHighlightPerDragEnabled(false);
        lineChart24Ghz.setPinchZoom(false);
        lineChart24Ghz.setBackgroundColor(Color.TRANSPARENT);

        (lineChart24Ghz.getAxisRight()).setEnabled(false);

        Legend legend = lineChart24Ghz.getLegend();
        legend.setEnabled(false);

        lineChart24Ghz.setExtraBottomOffset(10);
        lineChart24Ghz.getAxisLeft().setGranularity(1);

        lineChart24Ghz.getXAxis().setGranularity(1);

        lineChart24Ghz.setMinOffset(6);

        lineChart24Ghz.getXAxis().setPosition(
                XAxis.XAxisPosition.BOTTOM);
        lineChart24Ghz
                .setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        // When e.getY() is at most 0, the selected set gets 0 and hasSelection is
                        // cleared; otherwise it gets highlightColor and hasSelection is set, so
                        // later scans build sets with the highlight too.
                        if (e.getY() <= 0) {
                            ((LineDataSet) (lineChart24Ghz.getData())
                                    .getDataSetByIndex(h.getDataSetIndex())).setHighLightColor(
                                            0);
                            hasSelection = false;
                        } else {
                            hasSelection = true;
                            ((LineDataSet) (lineChart24Ghz.getData())
                                    .getDataSetByIndex(h.getDataSetIndex())).setHighLightColor(
                                    highlightColor);
                            if (e.getData() != null) {
                                // The object is cast to WifiResult and handed to the host activity
                                // to show its details.
                                WifiResult result = (WifiResult) e.getData();
                                activity.showWifiDetails(result);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                    }
                });
        lineChart24Ghz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChart24Click(view);
            }
        });
        // The 2.4 GHz chart starts as the visible one, with its label selected and the range
        // picker hidden.
        setupLeftAxis(lineChart24Ghz);
        setupXAxis24Ghz();
        setChartVisibility(false);
        selectBand(R.id.tv24Ghz);
    }

    private void setupChart5Ghz() {
        lineChart5Ghz.getDescription().setEnabled(false);
        lineChart5Ghz.setDragEnabled(false);
        lineChart5Ghz.setScaleEnabled(false);
        lineChart5Ghz.setData(new LineData());
        lineChart5Ghz.setDrawGridBackground(false);
        lineChart5Ghz.setHighlightPerDragEnabled(false);
        lineChart5Ghz.setPinchZoom(false);
        lineChart5Ghz.setBackgroundColor(Color.TRANSPARENT);
        (lineChart5Ghz.getAxisRight()).setEnabled(false);
        (lineChart5Ghz.getLegend()).setEnabled(false);
        lineChart5Ghz.setExtraBottomOffset(10);
        lineChart5Ghz.getAxisLeft().setGranularity(1);
        lineChart5Ghz.getXAxis().setGranularity(1);
        lineChart5Ghz.getXAxis().setPosition(
                XAxis.XAxisPosition.BOTTOM);
        lineChart5Ghz.setMinOffset(6);

        lineChart5Ghz
                .setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        // Same selection handling as the 2.4 GHz chart, writing to the same shared
                        // hasSelection flag.
                        if (e.getY() <= 0) {
                            ((LineDataSet) (lineChart5Ghz.getData()).getDataSetByIndex(
                                    h.getDataSetIndex())).setHighLightColor(0);
                            hasSelection = false;
                        } else {
                            hasSelection = true;
                            ((LineDataSet) (lineChart5Ghz.getData()).getDataSetByIndex(
                                    h.getDataSetIndex())).setHighLightColor(highlightColor);
                            if (e.getData() != null) {
                                WifiResult result = (WifiResult) e.getData();
                                activity.showWifiDetails(result);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                    }
                });
        lineChart5Ghz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChart5Click(view);
            }
        });
        // Unlike the 2.4 GHz chart, no x-axis setup happens here; it is configured only when one
        // of the four range methods runs.
        setupLeftAxis(lineChart5Ghz);
    }

    private void showChannels100To128() {
        XAxis topAxis = lineChart5Ghz.getXAxis();
        topAxis.setLabelCount(16);
        topAxis.setTextSize(10);
        topAxis.setAxisMinimum(98f);
        topAxis.setAxisMaximum(130f);
        topAxis.setTextSize(8);
        topAxis.setAxisLineColor(textColor);
        topAxis.setTextColor(textColor);
        topAxis.setAxisLineWidth(1f);
        label5Ghz.setText(String.format(getString(R.string.channel_5Ghz_formatted), "100-128"));
        topAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Positions 98 and 99 sit left of the range: 98 carries the "Ch" caption, 99 stays
                // blank, anything above 128 is blank, and the rest print as channel numbers.
                int channel = (int) value;
                if (channel == 98) {
                    return "Ch";
                }
                if (channel == 99) {
                    return "";
                }
                if (channel > 128) {
                    return "";
                }
                return String.valueOf(channel);
            }
        });
        setChannelLayoutVisible(false);
        selectBand(R.id.flBtn5Ghz);
    }

    private void showChannels132To144() {
        XAxis topAxis = lineChart5Ghz.getXAxis();
        // Forces exactly nine labels on the axis.
        topAxis.setLabelCount(9, true);
        topAxis.setAxisMinimum(130f);
        topAxis.setAxisMaximum(146f);
        topAxis.setTextSize(8);
        topAxis.setAxisLineColor(textColor);
        topAxis.setTextColor(textColor);
        topAxis.setAxisLineWidth(1f);
        topAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Compares the raw float, so only label positions landing exactly on 130 or 131
                // are replaced; other positions up to 144 print as whole channel numbers.
                if (value == 130) {
                    return "Ch";
                }
                if (value == 131) {
                    return "";
                }
                if (value > 144) {
                    return "";
                }
                return String.valueOf((int) value);
            }
        });
        label5Ghz.setText(String.format(getString(R.string.channel_5Ghz_formatted), "132-144"));
        selectBand(R.id.flBtn5Ghz);
        setChannelLayoutVisible(false);
    }

    private void showChannels149To165() {
        XAxis topAxis = lineChart5Ghz.getXAxis();
        // Forces exactly eleven labels on the axis.
        topAxis.setLabelCount(11, true);
        topAxis.setAxisMinimum(147f);
        topAxis.setAxisMaximum(167f);
        topAxis.setTextSize(8);
        topAxis.setAxisLineColor(textColor);
        topAxis.setTextColor(textColor);
        topAxis.setAxisLineWidth(1f);
        topAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 147) {
                    return "Ch";
                }
                if (value == 148) {
                    return "";
                }
                // Position 163 shows an ellipsis instead of a number.
                if (value == 163) {
                    return "...";
                }
                if (value > 165) {
                    return "";
                }
                return String.valueOf((int) value);
            }
        });
        label5Ghz.setText(String.format(getString(R.string.channel_5Ghz_formatted), "149-165"));
        selectBand(R.id.flBtn5Ghz);
        setChannelLayoutVisible(false);
    }

    private void setupXAxis24Ghz() {
        XAxis topAxis = lineChart24Ghz.getXAxis();
        topAxis.setLabelCount(15);
        topAxis.setAxisMinimum(-1f);
        topAxis.setAxisMaximum(15f);
        topAxis.setAxisLineColor(textColor);
        topAxis.setTextColor(textColor);
        topAxis.setAxisLineWidth(1f);

        topAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Any negative position reads "Ch"; channels 1 to 13 print as numbers, while 0 and
                // anything from 14 up are blank.
                if (value < 0) {
                    return "Ch";
                }
                int channel = (int) value;
                if (channel > 0 && channel < 14) {
                    return String.valueOf(channel);
                }
                return "";
            }
        });
    }

    private void showChannels36To64() {
        XAxis topAxis = lineChart5Ghz.getXAxis();
        topAxis.setLabelCount(17);
        topAxis.setAxisMinimum(32f);
        topAxis.setAxisMaximum(66f);
        topAxis.setTextSize(10);
        topAxis.setAxisLineColor(textColor);
        topAxis.setTextColor(textColor);
        topAxis.setAxisLineWidth(1f);
        label5Ghz.setText(String.format(getString(R.string.channel_5Ghz_formatted), "34-64"));
        topAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // 32 carries the "Ch" caption, 33 is blank and anything past 64 is blank.
                int channel = (int) value;
                if (channel == 32) {
                    return "Ch";
                }
                if (channel == 33) {
                    return "";
                }
                if (channel > 64) {
                    return "";
                }
                return String.valueOf(channel);
            }
        });
        setChannelLayoutVisible(false);
        selectBand(R.id.flBtn5Ghz);
    }

    private void setupLeftAxis(LineChart chartLine) {
        YAxis left = chartLine.getAxisLeft();
        // 80 and 0 match the range signalToHeight produces.
        left.setAxisMaximum(80);
        left.setAxisMinimum(0);
        left.setTextColor(textColor);
        left.setAxisLineColor(textColor);
        left.setAxisLineWidth(1f);
        left.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Inverts signalToHeight: height 35 is shown as -65, and height 0 is shown as "Q"
                // followed by a newline instead of -100.
                int strength = (int) value;
                if (strength == 0) {
                    return "Q\n";
                }
                strength -= 100;
                return String.valueOf(strength);
            }
        });
    }

    private void setChartVisibility(boolean show) {
        // Exactly one chart is visible at a time: true shows 5 GHz, false shows 2.4 GHz.
        if (show) {
            lineChart5Ghz.setVisibility(View.VISIBLE);
            lineChart24Ghz.setVisibility(View.GONE);
        } else {
            lineChart5Ghz.setVisibility(View.GONE);
            lineChart24Ghz.setVisibility(View.VISIBLE);
        }
    }

    private void setChannelLayoutVisible(boolean visible) {
        if (visible) {
            channelLayout5Ghz.setVisibility(View.VISIBLE);
        } else {
            channelLayout5Ghz.setVisibility(View.GONE);
        }
    }

    private void updateResults(ArrayList<WifiResult> results) {
        // update results to keep a link to the old level for the animation
        for (WifiResult result : results) {
            // Matching is by BSSID ignoring case and stops at the first match; a result with no
            // match keeps whatever old level it already had.
            for (WifiResult oldResult : wifiResults) {
                if (result.getBssid().equalsIgnoreCase(
                        oldResult.getBssid())) {
                    result.setOldLevelValue(oldResult.getLevel());
                    break;
                }
            }
        }
        // The list is replaced in place because the field is final and the share option reads it.
        wifiResults.clear();
        wifiResults.addAll(results);
    }
}
