/*
 * Loads a banner ad by trying ad network adapters in turn. On the first load() it builds a list of
 * enabled adapter ids, with ZalteRen first, then moves one position along that list on each
 * handleAd() call. rollover() and stop() post their work to the view's Handler, and a
 * single-thread scheduler fires TimeoutCheckRunnable, which moves itself onto that handler thread
 * before it reads any state. When the positions run out or there is no network connection,
 * allAdNetworkFailed switches handleAd() to a ZalteRen adapter that is not allowed to fail.
 * stopAd() calls init(), which resets the adapters, list, position and flag, so a later load()
 * starts over.
 */
package jp.zalteren.admediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.zalteren.admediation.adapters.AMoAdAdapter;
import jp.zalteren.admediation.adapters.ZalteRenAdapter;
import jp.zalteren.admediation.adapters.AdMediationAdapter;
import jp.zalteren.admediation.adapters.AdMobAdapter;
import jp.zalteren.admediation.adapters.MedibaAdAdapter;
import jp.zalteren.admediation.util.AdMediationUtil;

/**
 * Ad slot that tries the enabled ad networks one at a time, in list order, and falls back to
 * ZalteRen once every network has failed or timed out.
 */
public class AdMediationView extends RelativeLayout {

    /**
     * Bound to the Looper of the thread that builds the view. handleAd(), stopAd() and the timeout
     * checks all run on it. It is null in edit mode.
     */
    public final Handler handler;
    /**
     * Only waits out timeouts. TimeoutCheckRunnable reposts itself to the handler before it
     * touches any field.
     */
    public final ScheduledExecutorService scheduler;
    /**
     * Weak reference to this view itself. It is used by pushSubView, handleAd and stopAd, and each
     * adapter receives it. It is null in edit mode.
     */
    private WeakReference<AdMediationView> superViewReference;
    /**
     * Stays null until setActivity() is called. Each adapter receives the reference object that is
     * current when the adapter is created.
     */
    private WeakReference<Activity> activityReference;
    private AdMediationAdapter currentAdapter;
    /**
     * Holds the adapter from the previous step, so each adapter is destroyed one handleAd() call
     * after it stops being current.
     */
    private AdMediationAdapter previousAdapter;
    /**
     * Adapter ids in the order they are tried. While the list is null it has not been built yet,
     * and only load() builds it.
     */
    private ArrayList<Integer> enableAdNetworkAdapterIds;
    /**
     * Starts at -1 so that the first increment in handleAd() yields position 0.
     */
    private int currentAdNetworkPos = -1;
    /**
     * When true, handleAd() uses the ZalteRen fallback instead of moving to the next position.
     */
    private boolean allAdNetworkFailed = false;
    /**
     * Called after every pushSubView(). May be null.
     */
    public AdMediationCallback callback;

    public AdMediationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a layout editor preview, shows a black placeholder labelled with the class name and
        // starts none of the mediation machinery.
        if (isInEditMode()) {
            setBackgroundColor(Color.BLACK);
            TextView textView = new TextView(context, attrs);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setTextColor(Color.WHITE);
            textView.setText(AdMediationView.class.getSimpleName());
            addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            handler = null;
            scheduler = null;
        } else {
            superViewReference = new WeakReference<AdMediationView>(this);
            handler = new Handler();
            // A single thread waits out the per-network timeouts and ends once none is pending.
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
            executor.setKeepAliveTime(1, TimeUnit.SECONDS);
            executor.allowCoreThreadTimeOut(true);
            scheduler = executor;
            // No adapters exist yet, so this only resets the list, the position and the flag.
            init();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Destroys both adapters, forgets the list and the position, and clears the fallback flag. The
     * next load() then rebuilds everything from the start.
     */
    private void init() {
        if (previousAdapter != null) {
            previousAdapter.willDestroy();
            previousAdapter = null;
        }
        if (currentAdapter != null) {
            currentAdapter.willDestroy();
            currentAdapter = null;
        }

        currentAdNetworkPos = -1;
        enableAdNetworkAdapterIds = null;

        setAllAdNetworkFailed(false);

    }

    public void load() {
        AdMediationUtil.log_start("AdMediationView:load()");
        // Calls made while a list already exists do nothing, so a second load() needs a stop()
        // first.
        if (enableAdNetworkAdapterIds == null) {
            enableAdNetworkAdapterIds = new ArrayList<Integer>();

            AdMediationUtil.log("isConnected = " + AdMediationUtil.isConnected(getContext()));
            // 通信環境確認
            if (!AdMediationUtil.isConnected(getContext())) {
                // 広告ネットワーク全て失敗
                setAllAdNetworkFailed(true);
                // The id only fills the list. Because the flag is already set, handleAd() goes
                // straight to the fallback branch and never reads a position.
                enableAdNetworkAdapterIds.add(AdMediationConstants.ADAPTER_ID_ZALTEREN);
                rollover();
                return;
            }

            // 表示する広告ネットワークのAdapterIdを取得する(AdLantisを優先とする)
            try {
                // If the SDK class is missing, this can throw NoClassDefFoundError. It is logged,
                // ZalteRen stays out of the list, and the check below then stops mediation.
                if (ZalteRenAdapter.isEnableAdapter()) {
                    enableAdNetworkAdapterIds.add(AdMediationConstants.ADAPTER_ID_ZALTEREN);
                }
            } catch (NoClassDefFoundError e) {
                AdMediationUtil.log_error(e.toString());
            } catch (Exception e) {
                AdMediationUtil.log_error(e.toString());
            }
            // ZalteRen is required and always first. Without it, mediation stops instead of using
            // the other networks.
            if (!enableAdNetworkAdapterIds.contains(AdMediationConstants.ADAPTER_ID_ZALTEREN)) {
                // stop() posts stopAd(), whose init() clears the list that was just built.
                stop();
                return;
            }
            try {
                // Each network is checked on its own, and any Throwable skips only that network.
                // Example: if the MedibaAd check throws, the list becomes [ZalteRen, AdMob,
                // AMoAd].
                if (AdMobAdapter.isEnableAdapter()) {
                    enableAdNetworkAdapterIds.add(AdMediationConstants.ADAPTER_ID_ADMOB);
                }
            } catch (Throwable t) {
                AdMediationUtil.log_error(t.toString());
            }
            try {
                if (MedibaAdAdapter.isEnableAdapter()) {
                    enableAdNetworkAdapterIds.add(AdMediationConstants.ADAPTER_ID_MEDIBAAD);
                }
            } catch (Throwable t) {
                AdMediationUtil.log_error(t.toString());
            }
            try {
                if (AMoAdAdapter.isEnableAdapter()) {
                    enableAdNetworkAdapterIds.add(AdMediationConstants.ADAPTER_ID_AMOAD);
                }
            } catch (Throwable t) {
                AdMediationUtil.log_error(t.toString());
            }

            // Begins the chain at position 0.
            rollover();
        }
    }

    /**
     * Replaces every child with subView, centered at wrap-content size, then notifies the
     * callback. Any pending timeout stays scheduled.
     */
    public void pushSubView(ViewGroup subView) {
        AdMediationUtil.log_start("AdMediationView:pushSubView()");
        AdMediationView superView = superViewReference.get();
        if (superView == null) {
            AdMediationUtil.log_error("superViewReference.get() == null");
            return;
        }
        AdMediationUtil.log("AdMediationView:pushSubView:superView.removeAllViews()");
        superView.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        superView.addView(subView, params);
        AdMediationUtil.log("Added subview: " + subView.getClass().getName());
        if (callback != null) callback.onReceiveAd();
    }

    /**
     * The stopAd() queued by stop() comes before the delayed load() when both use the same thread,
     * so load() finds the list cleared and rebuilds it.
     */
    public void refresh() {
        AdMediationUtil.log_start("AdMediationView:refresh()");
        stop();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, 1000);
    }

    /**
     * Posts rather than calls directly, so handleAd() always runs on the handler's thread, after
     * the step that asked for it.
     */
    public void rollover() {
        AdMediationUtil.log_start("AdMediationView:rollover()");

        // The runnable holds only a weak reference, so a queued step does not keep the view alive.
        // If the view has been collected, the step does nothing.
        handler.post(new HandleAdRunnable(this));
    }

    private static class HandleAdRunnable implements Runnable {
        private WeakReference<AdMediationView> adMediationViewReference;

        public HandleAdRunnable(AdMediationView adMediationView) {
            adMediationViewReference = new WeakReference<AdMediationView>(adMediationView);
        }

        @Override
        public void run() {
            AdMediationView adMediationView = adMediationViewReference.get();
            if (adMediationView == null) {
                AdMediationUtil.log_error("adMediationViewReference.get() == null");
                return;
            }
            adMediationView.handleAd();
        }
    }

    /**
     * stopAd() runs on the handler thread, in order with any queued handleAd() steps.
     */
    public void stop() {
        AdMediationUtil.log_start("AdMediationView:stop()");

        handler.post(new StopAdRunnable(this));
    }

    private static class StopAdRunnable implements Runnable {
        private WeakReference<AdMediationView> adMediationViewReference;

        public StopAdRunnable(AdMediationView adMediationView) {
            adMediationViewReference = new WeakReference<AdMediationView>(adMediationView);
        }

        @Override
        public void run() {
            AdMediationView adMediationView = adMediationViewReference.get();
            if (adMediationView == null) {
                AdMediationUtil.log_error("adMediationViewReference.get() == null");
                return;
            }
            adMediationView.stopAd();
        }
    }

    /**
     * Advances to the next network, or uses the ZalteRen fallback once all have failed.
     */
    public void handleAd() {
        AdMediationUtil.log_start("AdMediationView:handleAd()");

        AdMediationUtil.log("currentAdNetworkPos = " + currentAdNetworkPos);
        if (enableAdNetworkAdapterIds != null) {
            AdMediationUtil.log("enableAdNetworkAdapterIds = " + enableAdNetworkAdapterIds.toString());
        }
        // enableAdNetworkNames() returns an empty list rather than null, and it is built again to
        // log it.
        if (enableAdNetworkNames() != null) {
            AdMediationUtil.log("enableAdNetworkNames = " + enableAdNetworkNames().toString());
        }
        AdMediationView superView = superViewReference.get();
        if (superView == null) {
            AdMediationUtil.log_error("superViewReference.get() == null");
            return;
        }
        // Clears the shown ad before the next attempt starts.
        superView.removeAllViews();
        // Example: on the third step, the adapter from step one is destroyed here and the one from
        // step two becomes previousAdapter.
        if (previousAdapter != null) {
            previousAdapter.willDestroy();
            previousAdapter = null;
        }
        previousAdapter = currentAdapter;
        currentAdapter = null;
        // This branch schedules no timeout and changes no position, so it ends the chain until
        // stop() or refresh().
        if (isAllAdNetworkFailed()) {
            // すべてのadapterが失敗したらAdLantisを使う（失敗ルーチンは使わない）
            ZalteRenAdapter zalteRenAdapter = new ZalteRenAdapter();
            zalteRenAdapter.setPublisherId(AdMediationManager.zalteRenPublisherId);
            zalteRenAdapter.setNotAllowFailed(true);
            currentAdapter = zalteRenAdapter;

            // addsubviewに必要なオブジェクト
            currentAdapter.setAdMediationViewReference(superViewReference);
            currentAdapter.setActivityReference(activityReference);
            currentAdapter.getAd();
        } else {
            // Example: with list [ZalteRen, AdMob], positions 0 and 1 load those networks, and
            // position 2 reaches size 2, so the fallback is used next.
            currentAdNetworkPos++;
            // A null list, as left by init(), also sends the next call to the fallback.
            if (enableAdNetworkAdapterIds == null || currentAdNetworkPos >= enableAdNetworkAdapterIds.size()) {
                setAllAdNetworkFailed(true);
                rollover();
                return;
            }
            int adapterId = enableAdNetworkAdapterIds.get(currentAdNetworkPos);
            AdMediationUtil.log("adapterId = " + adapterId);

            // Settings are read from AdMediationManager's static fields when the adapter is
            // created, so changes there take effect from the next attempt.
            if (adapterId == AdMediationConstants.ADAPTER_ID_ADMOB) {
                AdMobAdapter adMobAdapter = new AdMobAdapter();
                adMobAdapter.setAdUnitId(AdMediationManager.adMobAdUnitId);
                adMobAdapter.setTestDevices(AdMediationManager.adMobTestDevices);
                adMobAdapter.setBirthday(AdMediationManager.targetBirthday);
                adMobAdapter.setGender(AdMediationManager.targetGender);
                adMobAdapter.setLocation(AdMediationManager.targetLocation);
                adMobAdapter.setKeywords(AdMediationManager.targetKeywords);
                currentAdapter = adMobAdapter;
            }
            if (adapterId == AdMediationConstants.ADAPTER_ID_AMOAD) {
                AMoAdAdapter aMoAdAdapter = new AMoAdAdapter();
                aMoAdAdapter.setSid(AdMediationManager.aMoAdSid);
                aMoAdAdapter.setInterval(AdMediationManager.aMoAdInterval);
                currentAdapter = aMoAdAdapter;
            }
            if (adapterId == AdMediationConstants.ADAPTER_ID_MEDIBAAD) {
                MedibaAdAdapter medibaAdAdapter = new MedibaAdAdapter();
                medibaAdAdapter.setAuid(AdMediationManager.medibaAdAuid);
                currentAdapter = medibaAdAdapter;
            }
            // A ZalteRen entry in the list is an ordinary attempt that can time out, unlike the
            // fallback adapter.
            if (adapterId == AdMediationConstants.ADAPTER_ID_ZALTEREN) {
                ZalteRenAdapter zalteRenAdapter = new ZalteRenAdapter();
                zalteRenAdapter.setPublisherId(AdMediationManager.zalteRenPublisherId);
                currentAdapter = zalteRenAdapter;
            }

            // addsubviewに必要なオブジェクト
            currentAdapter.setAdMediationViewReference(superViewReference);
            currentAdapter.setActivityReference(activityReference);
            // The timeout below is scheduled right after the request starts, and it tracks this
            // exact adapter instance.
            currentAdapter.getAd();

            // 指定時間までに広告が取得されなかったら次の広告ネットワークを使う
            scheduler.schedule(new TimeoutCheckRunnable(this, currentAdapter), AdMediationManager.timeoutSeconds,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * Scheduled after the timeout, it moves to the handler's thread and rolls over only if the
     * same adapter is still current, has not shown an ad, and the fallback is not active.
     */
    private static class TimeoutCheckRunnable implements Runnable {
        /**
         * Both references are weak. If either target has been collected, the check is dropped.
         */
        private WeakReference<AdMediationView> adMediationViewReference;
        private WeakReference<AdMediationAdapter> checkAdapterReference;

        public TimeoutCheckRunnable(AdMediationView adMediationView, AdMediationAdapter checkAdapter) {
            adMediationViewReference = new WeakReference<AdMediationView>(adMediationView);
            checkAdapterReference = new WeakReference<AdMediationAdapter>(checkAdapter);
        }

        @Override
        public void run() {
            AdMediationUtil.log_start("TimeoutCheckRunnable:run()");

            AdMediationView adMediationView = adMediationViewReference.get();
            if (adMediationView == null) {
                AdMediationUtil.log_error("adMediationViewReference.get() == null");
                return;
            }
            // The first run happens on the scheduler thread. Reposting the same runnable makes the
            // second run pass this test on the handler thread, where the fields below are changed.
            if (Looper.myLooper() != adMediationView.handler.getLooper()) {
                adMediationView.handler.post(this);
                return;
            }
            AdMediationAdapter checkAdapter = checkAdapterReference.get();
            if (checkAdapter == null) {
                AdMediationUtil.log("TimeoutCheckRunnable: checkAdapter == null");
                return;
            }

            // currentAdapter is null after stopAd(), so timeouts from before a stop do nothing.
            AdMediationAdapter currentAdapter = adMediationView.currentAdapter;
            if (currentAdapter == null) {
                AdMediationUtil.log("TimeoutCheckRunnable: currentAdapter == null");
                return;
            } else if (currentAdapter != checkAdapter) {
                // 古いcheckAdapterへの処理なので「広告が取得されなかった」としない
                AdMediationUtil.log("TimeoutCheckRunnable: currentAdapter != checkAdapter");
                return;
            } else if (checkAdapter.isAddedSuperView == true) {
                // このadapter経由で広告が表示されたので「広告が取得されなかった」としない
                AdMediationUtil.log("TimeoutCheckRunnable: checkAdapter.isAddedSuperView == true");
                return;
            } else if (adMediationView.isAllAdNetworkFailed() == true) {
                // すべての広告ネットワークが失敗しているので「広告が取得されなかった」としない
                AdMediationUtil.log("TimeoutCheckRunnable: adMediationView.isAllAdNetworkFailed() == true");
                return;
            } else {
                AdMediationUtil.log("TimeoutCheckRunnable: checkAdapter is timeout: " + checkAdapter.getClass().getName());
                // Example: with [ZalteRen, AdMob], a ZalteRen timeout at position 0 moves to AdMob
                // at position 1. If AdMob also times out, position 2 goes to the fallback.
                adMediationView.rollover();
                AdMediationUtil.log_end("TimeoutCheckRunnable:run()");
            }
        }
    }

    /**
     * Clears the children and resets all mediation state. Timeouts that are already scheduled then
     * find no current adapter, or a different one, and return.
     */
    public void stopAd() {
        AdMediationUtil.log_start("AdMediationView:stopAd()");

        AdMediationView superView = superViewReference.get();
        if (superView == null) {
            AdMediationUtil.log_error("superViewReference.get() == null");
            return;
        }
        AdMediationUtil.log("AdMediationView:stopAd():superView.removeAllViews()");
        superView.removeAllViews();

        // リソース解放
        init();
    }

    /**
     * Keeps a strong reference to the view to show, but only a weak one to the mediation view.
     * run() hands the view to pushSubView().
     */
    public static class ViewAdRunnable implements Runnable {
        private WeakReference<AdMediationView> adMediationViewReference;
        private ViewGroup nextView;

        public ViewAdRunnable(AdMediationView adMediationView, ViewGroup nextView) {
            AdMediationUtil.log_start("AdMediationView:ViewAdRunnable:ViewAdRunnable()");
            adMediationViewReference = new WeakReference<AdMediationView>(adMediationView);
            this.nextView = nextView;
        }

        @Override
        public void run() {
            AdMediationUtil.log_start("AdMediationView:ViewAdRunnable:run()");

            AdMediationView adMediationView = adMediationViewReference.get();
            if (adMediationView == null) {
                AdMediationUtil.log_error("adMediationViewReference.get() == null");
                return;
            }
            adMediationView.pushSubView(nextView);
        }
    }

    /**
     * Maps adapter ids to display names and sorts them alphabetically, so the order does not match
     * the try order. Example: [ZalteRen, AdMob, AMoAd] gives [AMoAd, AdMob, ZalteRen]. Returns an
     * empty list while no list has been built.
     */
    public ArrayList<String> enableAdNetworkNames() {
        ArrayList<String> adnetworkNames = new ArrayList<String>();
        if (enableAdNetworkAdapterIds != null) {
            for (Integer adapterId : enableAdNetworkAdapterIds) {
                if (adapterId == AdMediationConstants.ADAPTER_ID_AMOAD) {
                    adnetworkNames.add("AMoAd");
                }
                if (adapterId == AdMediationConstants.ADAPTER_ID_ZALTEREN) {
                    adnetworkNames.add("ZalteRen");
                }
                if (adapterId == AdMediationConstants.ADAPTER_ID_ADMOB) {
                    adnetworkNames.add("AdMob");
                }
                if (adapterId == AdMediationConstants.ADAPTER_ID_MEDIBAAD) {
                    adnetworkNames.add("MedibaAd");
                }
            }
            Collections.sort(adnetworkNames);
        }
        return adnetworkNames;
    }

    public AdMediationCallback getCallback() {
        return callback;
    }

    public void setCallback(AdMediationCallback callback) {
        this.callback = callback;
    }

    /**
     * Passing null clears the reference. Adapters that already exist keep the reference they were
     * given.
     */
    public void setActivity(Activity activity) {
        if (activity == null) {
            activityReference = null;
        } else {
            activityReference = new WeakReference<Activity>(activity);
        }
    }

    private boolean isAllAdNetworkFailed() {
        AdMediationUtil.log_start("AdMediationView:isAllAdNetwork() return " + allAdNetworkFailed);
        return allAdNetworkFailed;
    }

    private void setAllAdNetworkFailed(boolean allAdNetworkFailed) {
        AdMediationUtil.log_start("AdMediationView:setAllAdNetworkFailed(" + allAdNetworkFailed + ")");
        this.allAdNetworkFailed = allAdNetworkFailed;
    }

}
