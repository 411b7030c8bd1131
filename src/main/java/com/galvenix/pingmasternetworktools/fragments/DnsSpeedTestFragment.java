/*
 * Measures the response time of DNS servers and lists them so one can be chosen. Tapping the start
 * button plays a scale animation, and when it ends startTest puts the screen into the testing
 * state and calls loadServers on a new thread. loadServers passes testServers to fetchDnsServers;
 * testServers pings each server's addresses, stores a time per server and posts progress and
 * completion through runOnUiThread. finishTest hands the results to the adapter and leaves the
 * testing state only once the progress bar has reached its maximum. The fab reruns the test
 * without the animation, and choosing a server that is not in use stores it and switches to the
 * DNS changer screen.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.DnsServerAdapter2;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pmapputils.DnsChangerHelper;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class DnsSpeedTestFragment extends DnsChangerBaseFragment {

    private DnsServerAdapter2 dnsAdapter;
    private RipplePulseLayout ripple;
    private Animation scaleAnimation;
    private LinearLayout progressLayout;
    private TextView progressText, testRunningText;
    private FloatingActionButton fab;
    /**
     * The number shown in progressText. It is animated from its old value to the new one at each
     * step.
     */
    private int progressValue;
    private FrameLayout startButton;
    private ProgressBar progressBar;
    /**
     * Results of the current run. startTest clears it, testServers fills it, and finishTest hands
     * it to the adapter.
     */
    private final ArrayList<DnsServer> servers = new ArrayList<>();
    private RecyclerView resultsList;

    /**
     * setTestingState(true) first resets the bar to 0 and shows the progress views. Then the old
     * results and the text are cleared before pinging starts off the main thread.
     */
    private void startTest() {
        setTestingState(true);
        servers.clear();
        resultsList.smoothScrollToPosition(0);
        progressText.setText("0");
        progressValue = 0;
        new Thread(this::loadServers).start();
    }

    /**
     * The ripple stops at once. The start button is hidden and the test begins only when the scale
     * animation ends, so the test never overlaps the animation.
     */
    private void playStartAnimation() {
        ripple.stopRippleAnimation();
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                startButton.setVisibility(View.GONE);
                startTest();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationStart(Animation arg0) {}
        });
        startButton.startAnimation(scaleAnimation);
    }

    private void incrementProgress() {
        int oldProgressValue = progressValue;
        progressValue = oldProgressValue + (100 / activity.getDnsServers().size());
        animateProgressValue(oldProgressValue, progressValue);
        // The bar moves by its maximum divided by the number of servers from getDnsServers. With a
        // maximum of 1000 and 10 servers, each step adds 100.
        animateProgress(progressBar.getProgress() + (progressBar.getMax() / activity.getDnsServers().size()));
    }

    /**
     * If the bar is not yet full, the text animates to 100 and the bar to its maximum. The testing
     * state ends only when that bar animation ends; otherwise it ends at once.
     */
    private void finishTest() {
        dnsAdapter.setServers(servers);
        if (progressBar.getProgress() != progressBar.getMax()) {
            animateProgressValue(progressValue, 100);
            animateProgress(progressBar.getMax()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {}
                @Override
                public void onAnimationRepeat(Animator arg0) {}

                @Override
                public void onAnimationEnd(Animator arg0) {
                    setTestingState(false);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {}
            });
        } else {
            setTestingState(false);
        }
    }
    /**
     * Pings local servers first and then the activity's servers. A server's time is the mean of
     * both addresses, the primary alone when there is no secondary, or Float.MAX_VALUE when a ping
     * gives MAX_VALUE or the primary is negative. For example, 20 and 30 give 25, 20 with no
     * secondary gives 20, and MAX_VALUE with 30 gives MAX_VALUE.
     */
    private void testServers(ArrayList<DnsServer> localServers) {
        DnsChangerHelper dns = activity.getDnsChangerHelper();
        float p1;
        float p2;
        ArrayList<DnsServer> s = new ArrayList<>();
        s.addAll(localServers);
        s.addAll(activity.getDnsServers());
        for (DnsServer ds : s) {
            // Progress is posted to the UI thread before each server is pinged, not after.
            activity.runOnUiThread(this::incrementProgress);
            p1 = dns.pingLatency(ds.getDns1IPv4());
            if (!TextUtils.isEmpty(ds.getDns2IPv4())) {
                p2 = dns.pingLatency(ds.getDns2IPv4());
            } else {
                // -0.1 marks a server without a secondary address
                p2 = -0.1f;
            }

            if (p1 < Float.MAX_VALUE && p2 < Float.MAX_VALUE && p1 >= 0) {
                if (p2 != -0.1f) {
                    ds.setTime((p1 + p2) / 2);
                } else {
                    ds.setTime(p1);
                }
            } else {
                ds.setTime(Float.MAX_VALUE);
            }
            servers.add(ds);
        }
        // Posted only after every server has been pinged, so the adapter receives the complete
        // list.
        activity.runOnUiThread(this::finishTest);
    }

    /**
     * Runs on the thread started in startTest.
     */
    private void loadServers() {
        activity.fetchDnsServers(this::testServers);
    }

    private void onStartClick(View v) {
        playStartAnimation();
    }
    private void onFabClick(View view) {
        startTest();
    }

    private void updateProgressText(ValueAnimator valueAnimator) {
        progressText.setText(valueAnimator.getAnimatedValue().toString());
    }
    /**
     * Animates the bar from its current value to progress, linearly over 3000 ms. The animator is
     * returned so that finishTest can wait for it to end.
     */
    private ObjectAnimator animateProgress(int progress) {
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        progressAnimator.setDuration(3000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
        return progressAnimator;
    }
    private void setTestingState(boolean testing) {
        if (testing) {
            progressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
            progressBar.setProgress(0);
            testRunningText.setVisibility(View.VISIBLE);
            fab.hide();
        } else {
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            testRunningText.setVisibility(View.GONE);
            fab.show();
        }
    }

    /**
     * The number animates over 2600 ms, slightly shorter than the 3000 ms bar animation.
     */
    private void animateProgressValue(int oldProgressValue, int progressValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldProgressValue, progressValue);
        valueAnimator.setDuration(2600);
        valueAnimator.addUpdateListener(this::updateProgressText);
        valueAnimator.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The ripple only runs while the start button is visible. After the first start the button
        // stays hidden.
        if (startButton.getVisibility() == View.VISIBLE) {
            ripple.stopRippleAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dnsAdapter != null) {
            // Refreshes which server the adapter shows as selected each time the screen returns.
            dnsAdapter.refreshSelection(activity);
        }
        if (startButton.getVisibility() == View.VISIBLE) {
            ripple.startRippleAnimation();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AndroidUtils.hideKeyboard(activity, resultsList);

        dnsAdapter = new DnsServerAdapter2(activity) {
            @Override
            public void onServerSelected(int position) {
                // Choosing a server that is already in use does nothing.
                if (!isInUse(dnsAdapter.getServer(position))) {
                    AppSettings.getInstance(activity).setSelectedDnsServer(dnsAdapter.getServer(position));
                    activity.selectDrawerItem(R.id.tvDnsChanger);
                    activity.dismissDnsPrompt();
                    activity.notifyDnsChanged();
                }
            }
        };

        resultsList.setAdapter(dnsAdapter);

        activity.resetDnsSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dns_server_speed_test, container, false);
        resultsList = v.findViewById(R.id.recyclerView);
        progressBar = v.findViewById(R.id.progressBar);
        testRunningText = v.findViewById(R.id.tvTextTestRunning);
        fab = v.findViewById(R.id.fab);
        progressBar.setVisibility(View.GONE);
        // On first creation dnsAdapter is still null here. onActivityCreated creates the real
        // adapter and sets it.
        resultsList.setAdapter(dnsAdapter);
        resultsList.setLayoutManager(new LinearLayoutManager(activity));
        resultsList.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        resultsList.setItemAnimator(itemAnimator);
        progressText = v.findViewById(R.id.tvProgress);
        progressLayout = v.findViewById(R.id.llProgress);
        ripple = v.findViewById(R.id.layout_ripplepulse);
        scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_increase_start_button);
        startButton = v.findViewById(R.id.btnStart);
        startButton.setOnClickListener(this::onStartClick);
        // A maximum of 1000 gives finer bar steps than the 0–100 number in the text.
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        // The screen starts with the results list shown and progress hidden. The fab is then
        // hidden again because setTestingState(false) shows it, so it appears only after a test
        // finishes.
        setTestingState(false);
        fab.hide();
        fab.setOnClickListener(this::onFabClick);
        testRunningText.setVisibility(View.GONE);
        return v;
    }
}
