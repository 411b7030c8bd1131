/*
 * Runs an interactive internet speed test screen: a tap on start hands the work to the shared
 * NetworkToolsManager, which reports back through a SpeedTester listener, while the activity moves
 * its views through start, connecting, live gauge and result stages. Every speed update is folded
 * into a running average over speedSamples, and that average drives both the gauge and the Kbps
 * values stored in historyData. The list is cleared when a server is chosen and again after
 * download, so each direction is averaged separately. Latency comes from the final measurement's
 * minimum RTT or, failing that, from pinging the server, and showLatencyResult then reveals the
 * result cards, saves historyData and stops the test. Stage changes are chained through animation
 * end callbacks, so many visibility changes land after an animation rather than at the call.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galvenix.pingmasternetworktools.custom.gauge.CustomTubeSpeedometer;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.CheckBoxDialog;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.FormattedSpeed;
import com.galvenix.pingmasternetworktools.models.SpeedMeasure;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureHistoryData;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureServer;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkUtils2;
import com.galvenix.pingmasternetworktools.pmapputils.PingTask2;
import com.galvenix.pingmasternetworktools.pmapputils.SpeedTester;
import com.galvenix.pingmasternetworktools.pmapputils.TelephonyInfo;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppLogger;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.measurementlab.ndt7.android.models.Measurement;

public class SpeedMeasureActivity2 extends ToolBaseActivity {

    private TextView latencyText, uploadText, downloadText, latencyUnitText, downloadUnitText, uploadUnitText, statusText, serverText, ispText, operatorWifiText;
    private LinearLayout measureByLayout, statusLayout, finalStatLayout, emptyLayout, actionBarLayout;
    private CardView statsBarCard, ispCard, operatorCard, serverCard, repeatButton, shareButton;
    private FrameLayout connectingLayout, startButton;
    private CustomTubeSpeedometer speedometer;
    /**
     * Each card and button gets its own Animation instance because listeners are attached to the
     * Animation object itself; setAnimationListener replaces any earlier listener, so a shared
     * instance would lose one view's end action.
     */
    private Animation startButtonAnim, connectingHideAnim, repeatButtonShowAnim, repeatButtonHideAnim, shareButtonShowAnim, shareButtonHideAnim, ispCardShowAnim,
            ispCardHideAnim, serverCardShowAnim, serverCardHideAnim, operatorCardShowAnim, operatorCardHideAnim, statsShowAnim, statsHideAnim;
    private ProgressBar endingProgress;
    private RipplePulseLayout ripplePulseLayout;
    /**
     * statusMessage keeps the last status string; uploadUnit and downloadUnit hold the unit picked
     * by createSpeedInfo and are passed to showSpeedResult when a direction finishes; ispName is
     * filled by setStatusInfoVisible and read by the share action.
     */
    private String statusMessage, uploadUnit, downloadUnit, ispName;
    /**
     * downloadSpeed and uploadSpeed hold the running average scaled into downloadUnit or
     * uploadUnit for display, while the Kbps fields keep the unscaled average that goes into
     * historyData; latestSpeed holds the last time reported by the ping listener.
     */
    private double downloadSpeed, uploadSpeed, uploadSpeedKbps, downloadSpeedKbps, latestSpeed;
    /**
     * Theme download and upload colors; setSpeedometerColors paints all three gauge bands with one
     * of them, so the gauge color shows which direction is being measured.
     */
    private int lowSpeedColor, highSpeedColor;
    /**
     * Set by setStatusInfoVisible and read by setResultCardsVisible to decide which info cards to
     * reveal, so status info must be computed before the cards are shown.
     */
    private boolean hasServer = false, hasIsp = false, hasOperator = false;
    private float progressValue = 0;
    /**
     * Null until onServerSelected stores the chosen server or onServerName creates one to hold an
     * address; measureLatency and setStatusInfoVisible both read it.
     */
    private SpeedMeasureServer testServer;
    /**
     * One record is reused for every run and filled piece by piece (network, server, speeds,
     * latency, time) before showLatencyResult saves it.
     */
    private final SpeedMeasureHistoryData historyData = new SpeedMeasureHistoryData();
    /**
     * Samples of the direction currently measured; addSpeedSample averages over the whole list.
     */
    private final ArrayList<Double> speedSamples = new ArrayList<>();

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Any connectivity change, up or down, only calls showNetworkError; isConnected is not
        // read here.
        showNetworkError();
    }

    /**
     * Showing is immediate, but hiding plays connectingHideAnim first and only at its end makes
     * the layout INVISIBLE and brings in the stats bar, so the stats bar always follows the
     * connecting view out. If the layout is not VISIBLE, hiding does nothing and the stats bar is
     * not shown either. INVISIBLE rather than GONE keeps the layout's space reserved.
     */
    private void setConnectingVisible(boolean visible) {
        if (visible) {
            if (connectingLayout.getVisibility() == View.INVISIBLE) {
                connectingLayout.setVisibility(View.VISIBLE);
            }
            // The measure-by line is hidden while connecting and shown again only by the stats
            // bar's show animation end.
            measureByLayout.setVisibility(View.GONE);
        } else {
            if (connectingLayout.getVisibility() == View.VISIBLE) {
                connectingHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        connectingLayout.setVisibility(View.INVISIBLE);
                        setStatsBarVisible(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                connectingLayout.startAnimation(connectingHideAnim);
            }
        }
    }

    /**
     * Showing reveals the action bar, repeat and share buttons unconditionally, and each info card
     * only when its has* flag is set. Hiding animates out only cards that are currently VISIBLE,
     * always animates out both buttons, and the repeat button's end callback also hides the action
     * bar, so the bar disappears after the buttons.
     */
    private void setResultCardsVisible(boolean visible) {
        if (visible) {
            setActionBarVisible(true);
            repeatButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            if (hasOperator) {
                operatorCard.setVisibility(View.VISIBLE);
                operatorCard.startAnimation(operatorCardShowAnim);
            }
            if (hasServer) {
                serverCard.setVisibility(View.VISIBLE);
                serverCard.startAnimation(serverCardShowAnim);
            }
            if (hasIsp) {
                ispCard.setVisibility(View.VISIBLE);
                ispCard.startAnimation(ispCardShowAnim);
            }
            repeatButton.startAnimation(repeatButtonShowAnim);
            shareButton.startAnimation(shareButtonShowAnim);
        } else {
            if (operatorCard.getVisibility() == View.VISIBLE) {
                operatorCardHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        operatorCard.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                operatorCard.startAnimation(operatorCardHideAnim);
            }

            if (serverCard.getVisibility() == View.VISIBLE) {
                serverCardHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        serverCard.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                serverCard.startAnimation(serverCardHideAnim);
            }

            if (ispCard.getVisibility() == View.VISIBLE) {
                ispCardHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ispCard.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                ispCard.startAnimation(ispCardHideAnim);
            }
            shareButtonHideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shareButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            repeatButtonHideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    repeatButton.setVisibility(View.GONE);
                    setActionBarVisible(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            shareButton.startAnimation(shareButtonHideAnim);
            repeatButton.startAnimation(repeatButtonHideAnim);
        }
    }

    /**
     * Hiding also snaps the needle to 0, so the next time the gauge appears it starts from zero
     * rather than the last reading.
     */
    private void setSpeedometerVisible(boolean visible) {
        if (visible) {
            speedometer.setVisibility(View.VISIBLE);
        } else {
            speedometer.setVisibility(View.GONE);
            speedometer.setSpeedAt(0);
        }
    }

    /**
     * The status line and the gauge are always toggled together.
     */
    private void setResultsVisible(boolean visible) {
        setStatusInfoVisible(visible);
        setSpeedometerVisible(visible);
    }

    /**
     * On show, the end listener is attached only when the card was GONE; its end callback switches
     * the gauge to download colors, reveals status and gauge, and shows the measure-by line. On
     * hide, the end callback sets the card GONE and 100 ms later shows the connecting view, so
     * resetUi on a visible stats bar brings the connecting view back after the animation.
     */
    private void setStatsBarVisible(boolean visible) {
        if (visible) {
            if (statsBarCard.getVisibility() == View.GONE) {
                statsShowAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setSpeedometerColors(false);
                        setResultsVisible(true);
                        measureByLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            statsBarCard.setVisibility(View.VISIBLE);
            statsBarCard.startAnimation(statsShowAnim);
        } else {
            if (statsBarCard.getVisibility() == View.VISIBLE) {
                statsHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        statsBarCard.setVisibility(View.GONE);
                        // A Handler created without a looper binds to the current thread's looper;
                        // animation callbacks run on the UI thread, so the delayed call lands
                        // there too.
                        new Handler().postDelayed(this::showConnecting, 100);
                    }

                    private void showConnecting() {
                        setConnectingVisible(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            statsBarCard.startAnimation(statsHideAnim);
        }
    }

    /**
     * Fetches current network info, fills both the compact header texts and the matching card
     * texts, and records for operator, ISP and server whether a real value exists; values for
     * which ValidationUtils.isPlaceholderValue returns true hide that item. Hiding clears all three
     * flags.
     */
    private void setStatusInfoVisible(boolean visible) {
        statusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            String[] info = getNetworkInfo();
            String cellOrWifiName = info[0], cellOrWifi = info[1];
            ispName = info[2];
            if (!ValidationUtils.isPlaceholderValue(cellOrWifiName)) {
                operatorWifiText.setVisibility(View.VISIBLE);
                operatorWifiText.setText(cellOrWifiName);
                // The connection type string "cell" chooses the tower icon; anything else gets the
                // Wi-Fi icon.
                operatorWifiText.setCompoundDrawablesWithIntrinsicBounds("cell".equalsIgnoreCase(cellOrWifi) ? R.drawable.ic_measure_tower_18dp : R.drawable.ic_measure_wifi_18dp,
                        0, 0, 0);
                ((TextView) findViewById(R.id.tvOperatorCard)).setText(AndroidUtils.fromHtml("cell".equalsIgnoreCase(cellOrWifi) ? String.format(getString(R.string.operator_formatted),
                        cellOrWifiName) : String.format(getString(R.string.wifi_formatted), cellOrWifiName)));
                ((TextView) findViewById(R.id.tvOperatorCard)).setCompoundDrawablesWithIntrinsicBounds("cell".equalsIgnoreCase(cellOrWifi) ? R.drawable.ic_measure_tower_20dp :
                        R.drawable.ic_measure_wifi_18dp, 0, 0, 0);
                hasOperator = true;
            } else {
                operatorWifiText.setVisibility(View.GONE);
                hasOperator = false;
            }
            if (!ValidationUtils.isPlaceholderValue(ispName)) {
                ispText.setVisibility(View.VISIBLE);
                ispText.setText(ispName);
                ((TextView) findViewById(R.id.tvISPCard)).setText(AndroidUtils.fromHtml(String.format(getString(R.string.service_provider), ispName)));
                hasIsp = true;
            } else {
                ispText.setVisibility(View.GONE);
                hasIsp = false;
            }
            // The server counts as known only with a non-empty city, so a server created in
            // onServerName with just an address is recorded as "Unavailable" here.
            if (testServer != null && !TextUtils.isEmpty(testServer.getCity())) {
                // Stored as "City, Country"; e.g. city "Paris" and country "France" give "Paris,
                // France".
                historyData.setTestServer(String.format("%s, %s", testServer.getCity(), testServer.getCountry()));
                serverText.setText(historyData.getTestServer());
                serverText.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvServerCard)).setText(AndroidUtils.fromHtml(String.format(getString(R.string.test_server), testServer.getCity(), testServer.getCountry())));
                hasServer = true;
            } else {
                historyData.setTestServer("Unavailable");
                serverText.setVisibility(View.GONE);
                hasServer = false;
            }
        } else {
            operatorWifiText.setVisibility(View.GONE);
            serverText.setVisibility(View.GONE);
            ispText.setVisibility(View.GONE);
            hasOperator = false;
            hasServer = false;
            hasIsp = false;
        }
    }

    /**
     * Uses the server's IPv4 field, which may hold a host name taken from onServerName. Each reply
     * only updates latestSpeed; the finished callback passes its elapsed time to
     * showLatencyResult. Without a usable address, latency is reported as 0 at once so the test
     * still completes and is saved.
     */
    private void measureLatency() {
        if (testServer != null && !TextUtils.isEmpty(testServer.getIpv4())) {
            NetworkToolsManager.getInstance().pingIp(testServer.getIpv4(), 4,
                    new PingTask2.PingListener() {
                        @Override
                        public void onPingFinished(double elapsedTime) {
                            latestSpeed = elapsedTime;
                            showLatencyResult((float) latestSpeed);
                        }

                        @Override
                        public void onPingReply(double elapsedTime) {
                            latestSpeed = elapsedTime;
                        }
                    });
        } else {
            showLatencyResult(0.0f);
        }
    }

    /**
     * Order matters: the UI is reset without animating result cards away, the start button
     * animates out (its end shows the connecting view), and only then the test is started.
     */
    private void startTest() {
        resetUi(false);
        hideStartButton();
        startSpeedTest();
    }

    /**
     * createSpeedInfo turns the Kbps average into a scaled value plus unit; the gauge moves to
     * that value and shows that unit, and the value and unit are kept for showSpeedResult. A value
     * of 0 or less snaps the needle to 0 and leaves the stored unit unchanged.
     */
    private void updateSpeedDisplay(final double value, final boolean isDownload) {
        final FormattedSpeed speedInfo = AndroidUtils.createSpeedInfo(value);

        if (isDownload) {
            if (value > 0) {
                downloadSpeed = speedInfo.getSpeed();
                speedometer.speedTo((float) downloadSpeed);
                downloadUnit = speedInfo.getUnit();
                speedometer.setUnit(downloadUnit);
            } else {
                downloadSpeed = 0;
                speedometer.setSpeedAt(0);
            }
        } else {
            if (value > 0) {
                uploadSpeed = speedInfo.getSpeed();
                speedometer.speedTo((float) uploadSpeed);
                uploadUnit = speedInfo.getUnit();
                speedometer.setUnit(uploadUnit);
            } else {
                uploadSpeed = 0;
                speedometer.setSpeedAt(0);
            }
        }
    }

    // Returns the running average of all samples collected so far
    private double addSpeedSample(double value) {
        speedSamples.add(value);
        // The total is recomputed over every sample on each call, so cost grows with the number of
        // samples in the current direction.
        double total = 0;
        for (double sample : speedSamples) {
            total += sample;
        }
        // The list cannot be empty here because of the add above, so there is no division by zero;
        // e.g. samples 800, 1200 and 1000 return 800, then 1000, then 1000.
        return total / speedSamples.size();
    }

    private void showNetworkError() {
        showNoInternetSnackbar(findViewById(R.id.llMain));
    }

    /**
     * Returns an array of connection name, connection type ("cell" or "wifi") and ISP, and writes
     * the same facts into historyData as a side effect. Cellular wins when both checks report
     * connected; the Wi-Fi flag is simply the inverse of the cellular check.
     */
    private String[] getNetworkInfo() {
        String connName = "cell";
        boolean isCellular = NetworkUtils2.isMobileConnected(this), isWiFi = NetworkUtils2.isWifiConnected(this);
        historyData.setWifi(!isCellular);
        String ispName = Configuration.getHost().getIsp();
        historyData.setIsp(ispName);
        if (isCellular) {
            String networkOperatorName = TelephonyInfo.getNetworkOperatorName(this);
            // A placeholder operator name falls back to the generic cell label.
            if (ValidationUtils.isPlaceholderValue(networkOperatorName)) {
                historyData.setCellOrWifiName(getString(R.string.cell));
            } else {
                historyData.setCellOrWifiName(networkOperatorName);
            }
        } else if (isWiFi) {
            // From Android 8.1 on, the SSID is read only when location permission is held;
            // otherwise the generic Wi-Fi label is stored.
            if (AndroidUtils.isOreoMr1OrLater()) {
                if (AndroidUtils.hasLocationPermission(this)) {
                    historyData.setCellOrWifiName(WifiUtils.getSsid(this));
                } else {
                    historyData.setCellOrWifiName(getString(R.string.wifi));
                }
            } else {
                historyData.setCellOrWifiName(WifiUtils.getSsid(this));
            }
            connName = "wifi";
        }

        return new String[]{historyData.getCellOrWifiName(), connName, historyData.getIsp()};
    }


    /**
     * Stops the ripple pulse, animates the start button out, and only when that animation ends
     * sets it GONE and shows the connecting view.
     */
    private void hideStartButton() {
        ripplePulseLayout.stopRippleAnimation();
        startButtonAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startButton.setVisibility(View.GONE);
                setConnectingVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startButton.startAnimation(startButtonAnim);
    }

    /**
     * Must run after setContentView and before resetUi, which uses these fields. Besides looking
     * up views, it puts every stage view into the pre-test state and loads one animation per view.
     */
    private void bindViews() {
        startButton = findViewById(R.id.btnStart);
        endingProgress = findViewById(R.id.pBarEndingTest);
        connectingLayout = findViewById(R.id.flConnecting);
        finalStatLayout = findViewById(R.id.llFinalStat);
        statsBarCard = findViewById(R.id.llStatsBar);
        measureByLayout = findViewById(R.id.llMeasureBy);
        emptyLayout = findViewById(R.id.llEmpty);
        // Only the retry button gets its listener here; start, repeat and share are wired in
        // onCreate.
        findViewById(R.id.btnRetry).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvEmpty)).setText(R.string.speed_measure_error);
        statusLayout = findViewById(R.id.llStatus);
        statusText = findViewById(R.id.tvStatus);
        serverText = findViewById(R.id.tvServer);
        ispCard = findViewById(R.id.cardViewISP);
        serverCard = findViewById(R.id.cardViewServer);
        operatorCard = findViewById(R.id.cardViewOperator);
        ispText = findViewById(R.id.tvOperatorISP);
        operatorWifiText = findViewById(R.id.tvOperatorOfWifi);
        latencyUnitText = findViewById(R.id.tvLatencyUnit);
        uploadText = findViewById(R.id.tvUpload);
        downloadText = findViewById(R.id.tvDownload);
        latencyText = findViewById(R.id.tvLatency);
        speedometer = findViewById(R.id.pointerSpeedometer);
        uploadUnitText = findViewById(R.id.tvUploadUnit);
        downloadUnitText = findViewById(R.id.tvDownloadUnit);
        lowSpeedColor = ThemeAttributes.getInstance().getDownloadColor(this);
        highSpeedColor = ThemeAttributes.getInstance().getUploadColor(this);
        speedometer.speedTo(0);
        speedometer.setWithTremble(false);
        ripplePulseLayout = findViewById(R.id.layout_ripplepulse);
        actionBarLayout = findViewById(R.id.llActionBar);
        repeatButton = findViewById(R.id.btnRepeat);
        shareButton = findViewById(R.id.btnShare);
        statsBarCard.setVisibility(View.GONE);
        actionBarLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        // INVISIBLE is required because setConnectingVisible(true) only makes the layout VISIBLE
        // when it is currently INVISIBLE.
        connectingLayout.setVisibility(View.INVISIBLE);
        repeatButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        operatorCard.setVisibility(View.GONE);
        ispCard.setVisibility(View.GONE);
        serverCard.setVisibility(View.GONE);
        endingProgress.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.scale_increase_start_button);
        connectingHideAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_connecting);
        repeatButtonShowAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up_buttons);
        repeatButtonHideAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_buttons);
        shareButtonShowAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up_buttons);
        shareButtonHideAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_buttons);
        ispCardShowAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up_buttons);
        ispCardHideAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_buttons);
        serverCardShowAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up_buttons);
        serverCardHideAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_buttons);
        operatorCardShowAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up_buttons);
        operatorCardHideAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_buttons);
        statsShowAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up_buttons);
        statsHideAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_buttons);
    }

    /**
     * Clears all readings to "-", zeroes speeds and units, hides status and errors, and starts the
     * stats bar hide animation, whose end may bring the connecting view back. With hideEverything
     * true (repeat and retry) the result cards and buttons animate out; with false (first start
     * and onCreate) only the action bar is hidden.
     */
    private void resetUi(boolean hideEverything) {
        downloadUnitText.setText("-");
        downloadText.setText("-");
        latencyText.setText("-");
        uploadUnitText.setText("-");
        uploadText.setText("-");
        latencyUnitText.setText("-");
        downloadSpeed = 0;
        uploadSpeed = 0;
        uploadUnit = "";
        downloadUnit = "";
        statusLayout.setVisibility(View.GONE);
        ispText.setVisibility(View.GONE);
        operatorWifiText.setVisibility(View.GONE);
        serverText.setVisibility(View.GONE);
        // statusMessage is reset together with the visible text so later status reads start from
        // the initializing message.
        statusText.setText(statusMessage = getString(R.string.initializing));
        setStatsBarVisible(false);
        setResultsVisible(false);
        emptyLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.INVISIBLE);
        if (hideEverything) {
            setResultCardsVisible(false);
        } else {
            setActionBarVisible(false);
        }
        endingProgress.setVisibility(View.GONE);
    }


    /**
     * Prints the final value with two decimals in the default locale; e.g. 12.3456 becomes
     * "12.35", or "12,35" under a comma-decimal locale. historyData receives the unscaled Kbps
     * average rather than the displayed number. The upload branch also drops the needle to 0.
     */
    private void showSpeedResult(final boolean isDownload, final String unit, final double result) {
        if (isDownload) {
            downloadText.setText(String.format(Locale.getDefault(), "%.2f", result));
            downloadUnitText.setText(unit);
            historyData.setDownloadSpeedKbps(downloadSpeedKbps);
        } else {
            uploadText.setText(String.format(Locale.getDefault(), "%.2f", result));
            uploadUnitText.setText(unit);
            speedometer.speedTo(0);
            historyData.setUploadSpeedKbps(uploadSpeedKbps);
        }
    }

    /**
     * All three bands get the same color; true uses the theme upload color, false the download
     * color.
     */
    private void setSpeedometerColors(boolean upload) {
        if (upload) {
            speedometer.setLowSpeedColor(highSpeedColor);
            speedometer.setMediumSpeedColor(highSpeedColor);
            speedometer.setHighSpeedColor(highSpeedColor);
        } else {
            speedometer.setLowSpeedColor(lowSpeedColor);
            speedometer.setMediumSpeedColor(lowSpeedColor);
            speedometer.setHighSpeedColor(lowSpeedColor);
        }
    }

    /**
     * Only the status text is applied to the view; the progress argument does not change anything
     * here.
     */
    private void setStatusText(String status, int progress) {
        statusText.setText(status);
    }

    protected void setActionBarVisible(boolean visible) {
        if (visible) {
            actionBarLayout.setVisibility(View.VISIBLE);
        } else {
            actionBarLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared test so a running measurement does not keep calling back into this
        // destroyed screen.
        NetworkToolsManager.getInstance().stopSpeedTest();
    }

    protected void startSpeedTest() {
        // A second start while a test runs is ignored, which guards against repeated taps.
        if (NetworkToolsManager.getInstance().isSpeedTestRunning()) return;
        NetworkToolsManager.getInstance().runSpeedTest(this, new SpeedTester.SpeedTestListener() {

            @Override
            public void onError() {
                // On failure the error layout with its retry button is shown and the connecting
                // view hidden without animation.
                emptyLayout.setVisibility(View.VISIBLE);
                connectingLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onServerSelected(SpeedMeasureServer server) {
                testServer = server;
                // Hiding the connecting view starts the chain that shows the stats bar and then
                // the gauge; samples are cleared so the first direction averages from scratch.
                setConnectingVisible(false);
                speedSamples.clear();
            }

            @Override
            public void onServerName(String serverName) {
                // A name in host:port form is split on the colon and only the part before the
                // first colon is checked; if it is a valid domain name it is stored as the
                // server's IPv4 field, creating a server object when none exists, so the ping
                // fallback has a target.
                if (!TextUtils.isEmpty(serverName)) {
                    if (serverName.contains(":")) {
                        String[] servers = serverName.split(":");
                        if (ValidationUtils.isValidIpv4Address(servers[0])) {
                            if (testServer == null) {
                                testServer = new SpeedMeasureServer();
                            }
                            testServer.setIpv4(servers[0]);
                        }
                    }
                }
            }

            @Override
            public void onTestStarted() {
                statusMessage = getString(R.string.initializing);
                setStatusText(statusMessage, (int) progressValue);
            }

            @Override
            public void onMeasurementFinal(final Measurement measurement) {
                // The ending status shows at once, while the latency step waits 2 seconds.
                statusMessage = getString(R.string.ending_test);
                setStatusText(statusMessage, (int) progressValue);
                new Handler().postDelayed(() -> {
                    if (measurement != null && measurement.getBbrInfo() != null
                            && measurement.getBbrInfo().getMinRtt() != null
                            && measurement.getBbrInfo().getMinRtt() > 0) {
                        // Integer division by 1000 drops the remainder before the value is shown
                        // with the unit ms; e.g. a minimum RTT of 23456 gives 23.
                        long elapsed = measurement.getBbrInfo().getMinRtt() / 1000;
                        showLatencyResult(elapsed);
                    } else {
                        // No RTT from the measurement, ping the server instead
                        endingProgress.setVisibility(View.VISIBLE);
                        measureLatency();
                    }
                }, 2000);
            }

            @Override
            public void onDownloadFinished() {
                // Shows the final download average, switches the gauge to the upload color, clears
                // samples so the upload average starts fresh, and zeroes the needle.
                showSpeedResult(true, downloadUnit, downloadSpeed);
                setSpeedometerColors(true);
                statusMessage = getString(R.string.initializing);
                speedSamples.clear();
                speedometer.setSpeedAt(0);
            }

            @Override
            public void onUploadFinished() {
                // The final upload value is shown and the status switches to the ending message;
                // latency and saving follow in onMeasurementFinal.
                showSpeedResult(false, uploadUnit, uploadSpeed);
                statusMessage = getString(R.string.ending_test);
                setStatusText(statusMessage, (int) progressValue);
                speedometer.setSpeedAt(0);
            }

            @Override
            public void onSpeedUpdate(SpeedMeasure speedMeasure) {
                // Each sample is averaged with all earlier samples of the same direction, since
                // the list is cleared between directions.
                double avgSpeed = addSpeedSample(speedMeasure.getSpeedKbps());

                // The direction is compared case-insensitively with SpeedMeasure.DOWNLOAD; any
                // other direction is treated as upload.
                if (SpeedMeasure.DOWNLOAD.equalsIgnoreCase(speedMeasure.getDirection())) {
                    statusMessage = getString(R.string.downloading_data);
                    setStatusText(statusMessage, (int) progressValue);
                    downloadSpeedKbps = avgSpeed;
                } else {
                    statusMessage = getString(R.string.uploading_data);
                    setStatusText(getString(R.string.uploading_data), (int) progressValue);
                    uploadSpeedKbps = avgSpeed;
                }
                updateSpeedDisplay(avgSpeed, SpeedMeasure.DOWNLOAD.equalsIgnoreCase(speedMeasure.getDirection()));
                AppLogger.log("Ping Master", speedMeasure.getDirection() + " Direction");
            }
        });
    }


    /**
     * Start checks connectivity and, when not on Wi-Fi and the user has not opted out, asks for
     * consent in a dialog whose checkbox is saved as the do-not-ask setting on continue; cancel
     * does nothing. Repeat resets everything and restarts without the start button animation.
     * Retry also shows the connecting view, because the error path left it invisible. Share builds
     * a text from the values on screen and shares the final stats layout as an image.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnStart) {
            if (AndroidUtils.isNetworkConnected(this)) {
                if (AndroidUtils.isNetworkConnected(this)) {
                    if (!AppSettings.getInstance(SpeedMeasureActivity2.this).isSpeedMeasureCellDataDoNotAsk()
                            && !NetworkUtils2.isWifiConnected(SpeedMeasureActivity2.this)) {
                        new CheckBoxDialog(SpeedMeasureActivity2.this, R.string.using_cellular_data_title, R.string.using_cellular_data,
                                R.string.continue_text, R.string.cancel, true, 0) {
                            @Override
                            public void onPositiveResult(boolean isChecked) {
                                AppSettings.getInstance(SpeedMeasureActivity2.this).setSpeedMeasureCellDataDoNotAsk(isChecked);
                                startTest();
                            }

                            @Override
                            public void onNegativeResult(boolean isChecked) {
                            }

                        }.showDialog();
                    } else {
                        startTest();
                    }
                }
            } else {
                showNetworkError();
            }
        } else if (id == R.id.btnRepeat) {
            if (AndroidUtils.isNetworkConnected(this)) {
                resetUi(true);
                startSpeedTest();
            } else {
                showNetworkError();
            }
        } else if (id == R.id.btnRetry) {
            if (AndroidUtils.isNetworkConnected(this)) {
                resetUi(true);
                setConnectingVisible(true);
                startSpeedTest();
            } else {
                showNetworkError();
            }
        } else if (id == R.id.btnShare) {
            String googlePlayText = String.format(getString(R.string.by_app_name), getString(R.string.internet_speed_test)) + "\n" + AndroidUtils.getAppStoreUrl(this);
            String shareText;
            // The ISP variant of the share text is used only when the ISP name is a real value.
            if (ValidationUtils.isPlaceholderValue(ispName)) {
                shareText = String.format(getString(R.string.tested_by), downloadText.getText().toString() + " " + downloadUnitText.getText().toString(),
                        uploadText.getText().toString() + " " + uploadUnitText.getText().toString(), latencyText.getText().toString() + " " + latencyUnitText.getText().toString()) +
                        "\n" + googlePlayText;
            } else {
                shareText = String.format(getString(R.string.tested_by_with_isp), ispName,
                        downloadText.getText().toString() + " " + downloadUnitText.getText().toString(),
                        uploadText.getText().toString() + " " + uploadUnitText.getText().toString(),
                        latencyText.getText().toString() + " " + latencyUnitText.getText().toString()) +
                        "\n" + googlePlayText;
            }
            AndroidUtils.shareViewAsImage(this, finalStatLayout, shareText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_measure);
        setupToolbar(getString(R.string.internet_speed_test));
        bindViews();
        resetUi(false);
        ripplePulseLayout.startRippleAnimation();
        showNetworkError();
        startButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        measureByLayout.setVisibility(View.GONE);
    }

    /**
     * Final step of every run, reached from the RTT path or the ping path, including the 0 value
     * used when no server address exists. The latency is shown with two decimals and ms, the
     * result cards are revealed, the gauge and status are hidden, and the record is saved with the
     * current time before the shared test is stopped.
     */
    public void showLatencyResult(float latency) {
        latencyText.setText(String.format(Locale.getDefault(), "%.2f", latency));
        latencyUnitText.setText("ms");
        setActionBarVisible(true);
        // Cards must be revealed before setResultsVisible(false), because that call clears the
        // has* flags that decide which cards appear.
        setResultCardsVisible(true);
        setResultsVisible(false);
        endingProgress.setVisibility(View.GONE);
        historyData.setLatencyMs(latency);
        historyData.setHistoryTime(Calendar.getInstance().getTimeInMillis());
        // The same historyData object is saved on every run, with fields overwritten by the newer
        // run.
        DatabaseManager.getInstance(this).saveSpeedMeasure(historyData);
        NetworkToolsManager.getInstance().stopSpeedTest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_history) {
            // History is blocked with a snackbar while a test runs, so the screen is not left
            // mid-test.
            if (NetworkToolsManager.getInstance().isSpeedTestRunning()) {
                showSnackbar(findViewById(R.id.llMain), getString(R.string.speed_measure_running));
                return true;
            }
            Intent i = new Intent(this, SpeedMeasureHistoryActivity.class);
            startActivity(i);
            return true;
        } else if (id == R.id.action_help) {
            DocumentationFragment dialogFragment;
            dialogFragment = new DocumentationFragment();
            Bundle bundle = new Bundle();
            // The help dialog receives its title, text and icon as a DocInfo under the key
            // "tool_detail"; the bundle is handed to the fragment through setArguments and the fragment is
            // shown through show.
            bundle.putParcelable("tool_detail", new DocInfo(R.string.internet_speed_test, R.string.internet_speed_test_help,
                    R.drawable.ic_menu_speedometer));
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager().beginTransaction(),
                    DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving during a test asks for confirmation; confirming stops the shared test before the
        // normal back handling, and declining keeps the test running.
        if (NetworkToolsManager.getInstance().isSpeedTestRunning()) {
            new ConfirmDialog(this, R.string.stop_test_title, R.string.stop_test_text, R.string.yes, R.string.no,
                    true, 0) {
                @Override
                public void onConfirm() {
                    NetworkToolsManager.getInstance().stopSpeedTest();
                    SpeedMeasureActivity2.super.onBackPressed();
                }

                @Override
                public void onCancel() {
                }
            }.showDialog();
        } else {
            super.onBackPressed();
        }
    }
}
