/*
 * Drives the second page of a control panel shown from an accessibility service. It binds click,
 * long-click and gesture handling to a fixed set of quick-action containers inside controlsView,
 * keeps their Lottie icons in step with the state reported by per-feature controller objects, and
 * fills up to eight extra slots from the service's tiles list. The Context passed in must be the
 * MAccessibilityService, since almost every method casts it and reads or writes its tiles,
 * buttonName, launchIntent and statusBarView. initView must run first, because it creates the
 * controllers that updateButtonStates and the click handlers read. Taps either start a
 * controller's Intent directly, change a setting in place, or go through openTileWithLabel, which
 * on Android P and later hands a tile label to the service to press in the expanded system panel.
 */
package com.talvelor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.Controllers.AlarmsController;
import com.talvelor.Controllers.BatterySaverController;
import com.talvelor.Controllers.DarkModeController;
import com.talvelor.Controllers.DataSyncController;
import com.talvelor.Controllers.DataUsageController;
import com.talvelor.Controllers.NFCController;
import com.talvelor.Controllers.ScreenCastController;
import com.talvelor.Controllers.ScreenRecordController;
import com.talvelor.Controllers.ScreenShotController;
import com.talvelor.Controllers.ScreenTimoutController;
import com.talvelor.Controllers.StillCameraController;
import com.talvelor.Controllers.ZenModeController;
import com.talvelor.R;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.utils.Constants;
import com.talvelor.utils.Utils;

import java.util.ArrayList;

/**
 * One instance is both the click and the long-click listener for every container it registers, and
 * it dispatches on the view id in onClick and onLongClick.
 */
public class PanelViewTwo implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Must be the MAccessibilityService instance, because it is cast to that type throughout. It
     * is also used to start activities, and because it is a service rather than an Activity, every
     * launched Intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    public Utils utils;
    /**
     * Receives onItemClicked(false, true) once an action has been started; each handler below
     * decides whether and when that happens.
     */
    OnPanelItemClickListner onPanelItemClickListner;
    /**
     * The controllers stay null until setControllers runs from initView, and updateButtonStates
     * and the handlers dereference them without checks.
     */
    private AlarmsController alarmsController;
    private BatterySaverController batterySaverController;
    private DarkModeController darkModeController;
    private DataUsageController dataUsageController;
    private ScreenCastController screenCastController;
    private ScreenRecordController screenRecordController;
    private ScreenShotController screenShotController;
    private NFCController nfcController;
    private StillCameraController stillCameraController;
    private DataSyncController dataSyncController;
    private ScreenTimoutController screenTimoutController;
    private ZenModeController zenModeController;
    /**
     * Slot containers for system_title_a to system_title_h, held at indexes 0 to 7 in that order
     * and matching indexes into the service's tiles list. The list is filled only when
     * setSystemTileImageAndText runs, so it is empty for the first two seconds after
     * updateButtonStates.
     */
    private ArrayList<RelativeLayout> systemTiles = new ArrayList<>();
    /**
     * Root of the panel layout; every view used here is found by id under it.
     */
    private View controlsView;

    /**
     * Only stores references and builds Utils; no view is touched until initView runs.
     */
    public PanelViewTwo(View controlsView, Context context, OnPanelItemClickListner onPanelItemClickListner) {
        this.controlsView = controlsView;
        this.context = context;
        utils = new Utils(context);
        this.onPanelItemClickListner = onPanelItemClickListner;
    }

    /**
     * Builds one controller per feature, each from the same context. A second call replaces every
     * controller with a fresh instance.
     */
    private void setControllers() {
        alarmsController = new AlarmsController(context);
        batterySaverController = new BatterySaverController(context);
        darkModeController = new DarkModeController(context);
        dataUsageController = new DataUsageController(context);
        screenCastController = new ScreenCastController(context);
        screenRecordController = new ScreenRecordController(context);
        screenShotController = new ScreenShotController(context);
        dataSyncController = new DataSyncController(context);
        nfcController = new NFCController(context);
        stillCameraController = new StillCameraController(context);
        screenTimoutController = new ScreenTimoutController(context);
        zenModeController = new ZenModeController(context);
    }

    /**
     * Order matters: the controllers must exist before updateButtonStates reads their state. The
     * click listeners are attached after the controllers, so no tap can reach a null controller.
     */
    public void initView() {
        setControllers();
        setTouchListeners();
        setClickListeners();
        setLongClickListeners();
        updateButtonStates();
    }

    /**
     * SRC_IN keeps the drawable's own alpha as the shape and fills it with the color. The drawable
     * passed in is changed in place, and the same object is returned.
     */
    public Drawable setColor(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Rebuilds systemTiles from scratch, so repeated calls never grow it past eight entries. Each
     * slot container must hold a LottieAnimationView as child 0 and a TextView as child 1, or the
     * casts below throw.
     */
    private void setSystemTileImageAndText() {
        systemTiles.clear();
        systemTiles.add(controlsView.findViewById(R.id.system_title_a_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_b_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_c_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_d_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_e_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_f_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_g_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_h_ll));

        // Slot x shows entry x of tiles when the list has one. With five tiles, slots 0 to 4 get
        // their image, label and this click listener and are made visible. Slots 5 to 7 are set
        // INVISIBLE, which hides them but keeps their space in the layout.
        for (int x = 0; x < 8; x++) {
            // Each pass reads tiles from the service again, so the size compared is that of the
            // list when this delayed call runs, not when it was scheduled.
            if (x < ((MAccessibilityService) context).tiles.size()) {
                LottieAnimationView imageView = (LottieAnimationView) systemTiles.get(x).getChildAt(0);
                imageView.setImageDrawable(((MAccessibilityService) context).tiles.get(x).drawable);
                TextView textView = (TextView) systemTiles.get(x).getChildAt(1);
                textView.setText(((MAccessibilityService) context).tiles.get(x).label);
                // The slot click listener is attached only here. A system slot tap therefore
                // cannot reach onClick before the delayed call from updateButtonStates has run,
                // and it only reaches slots that have a tile.
                systemTiles.get(x).setOnClickListener(this);
                systemTiles.get(x).setVisibility(View.VISIBLE);
            } else {
                systemTiles.get(x).setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Registers twelve action containers for taps. The system slots are left out because they get
     * listeners only once they hold a tile.
     */
    private void setClickListeners() {
        controlsView.findViewById(R.id.alarm_clock_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.battery_saver_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.dark_mode_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.data_saver_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.screen_cast_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.youtube_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.screenshot_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.sync_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.nfc_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.still_camera_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.screen_time_out_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.whatsapp_ll).setOnClickListener(this);
    }

    /**
     * Brings each icon in line with its controller. Every toggle follows one pattern: when
     * getState is true the icon gets (start, mid, true), otherwise (mid, end, false). Features
     * without an on or off state get a fixed pair instead.
     */
    public void updateButtonStates() {
        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.alarm_clock_iv), "end", "end", false);
        if (batterySaverController.getState()) {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.battery_saver_iv), "start", "mid", true);
        } else {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.battery_saver_iv), "mid", "end", false);
        }
        if (darkModeController.getState()) {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.dark_mode_iv), "start", "mid", true);
        } else {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.dark_mode_iv), "mid", "end", false);
        }
        if (dataUsageController.getState()) {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.data_saver_iv), "start", "mid", true);
        } else {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.data_saver_iv), "mid", "end", false);
        }
        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.screen_cast_iv), "mid", "end", false);
        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.screenshot_iv), "end", "end", false);
        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.still_camera_iv), "start", "end", false);
        if (dataSyncController.getState()) {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.sync_iv), "start", "mid", true);
        } else {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.sync_iv), "mid", "end", false);
        }
        if (nfcController.getState()) {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.nfc_iv), "start", "mid", true);
        } else {
            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.nfc_iv), "mid", "end", false);
        }
        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.whatsapp_iv), "end", "end", false);
        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.youtube_iv), "end", "end", false);
        // The timeout icon uses the controller's current timeout string for both values, in the
        // same place where the tap handler later puts the two parts returned by setTimeout.
        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.screen_time_out_iv), screenTimoutController.getTimeoutString(), screenTimoutController.getTimeoutString(), false);

        // Slot filling waits 2000 ms on the Looper of the calling thread. Each call of
        // updateButtonStates schedules one more rebuild, and nothing cancels an earlier one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSystemTileImageAndText();
            }
        }, 2000);
    }


    /**
     * Ten containers get long presses. The two app-launch containers are not registered here, so
     * their long-press cases are not reached through this method.
     */
    private void setLongClickListeners() {
        controlsView.findViewById(R.id.alarm_clock_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.battery_saver_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.dark_mode_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.data_saver_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.screen_cast_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.screenshot_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.sync_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.nfc_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.still_camera_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.screen_time_out_ll).setOnLongClickListener(this);
    }

    /**
     * Passes the panel parent, the twelve action containers and all eight system slots to the
     * service's initializeGesture, including slots that may later be hidden.
     */
    private void setTouchListeners() {
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.controlPanel_two_parent));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.alarm_clock_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.battery_saver_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.dark_mode_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.data_saver_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.screen_cast_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.youtube_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.screenshot_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.sync_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.nfc_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.still_camera_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.screen_time_out_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.whatsapp_ll));

        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_a_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_b_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_c_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_d_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_e_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_f_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_g_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_h_ll));
    }

    /**
     * The work is posted to a Handler on the calling thread, so it runs after the current click
     * dispatch returns. Cases that break fall through to the shared launch at the end, which
     * starts intent if a controller supplied one. Cases that return handle everything themselves
     * and skip it.
     */
    @Override
    public void onClick(final View v) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;

                switch (v.getId()) {
                    // Slots a to c forward the tile's own intent to openTileWithLabel, while d to
                    // h pass null, so before P only the first three slots can start anything. Each
                    // tap also flashes the slot background through animateSystemTileBG.
                    case R.id.system_title_a_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(0).label.toLowerCase(), ((MAccessibilityService) context).tiles.get(0).intent);
                        animateSystemTileBG(0);
                        break;
                    case R.id.system_title_b_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(1).label.toLowerCase(), ((MAccessibilityService) context).tiles.get(1).intent);
                        animateSystemTileBG(1);
                        break;
                    case R.id.system_title_c_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(2).label.toLowerCase(), ((MAccessibilityService) context).tiles.get(2).intent);
                        animateSystemTileBG(2);
                        break;
                    case R.id.system_title_d_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(3).label.toLowerCase(), null);
                        animateSystemTileBG(3);
                        break;
                    case R.id.system_title_e_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(4).label.toLowerCase(), null);
                        animateSystemTileBG(4);
                        break;
                    case R.id.system_title_f_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(5).label.toLowerCase(), null);
                        animateSystemTileBG(5);
                        break;
                    case R.id.system_title_g_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(6).label.toLowerCase(), null);
                        animateSystemTileBG(6);
                        break;
                    case R.id.system_title_h_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(7).label.toLowerCase(), null);
                        animateSystemTileBG(7);
                        break;
                    // Alarm only fetches the Intent and plays the icon; the launch and the
                    // listener call happen in the shared block after the switch.
                    case R.id.alarm_clock_ll:
                        intent = alarmsController.getIntent();
                        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.alarm_clock_iv), "", "", true);
                        break;
                    // Battery saver is not toggled here. It goes through openTileWithLabel, using
                    // the controller's name when it has one and the fixed label otherwise. The
                    // icon is animated from the state read now, before the tile is pressed, so it
                    // shows the state expected after the toggle: on goes to (mid, end), off goes
                    // to (start, mid).
                    case R.id.battery_saver_ll:
                        if (batterySaverController.getName() != null) {
                            openTileWithLabel(batterySaverController.getName(), null);
                        } else {
                            openTileWithLabel("battery saver", null);
                        }
                        if (batterySaverController.getState()) {
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.battery_saver_iv), "mid", "end", false);
                        } else {
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.battery_saver_iv), "start", "mid", true);
                        }

                        return;
                    // Dark mode and data saver follow the battery saver pattern but also hand the
                    // controller's Intent to openTileWithLabel, which uses it directly before P.
                    case R.id.dark_mode_ll:
                        intent = darkModeController.getIntent();
                        openTileWithLabel(darkModeController.getName(), intent);
                        if (darkModeController.getState()) {
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.dark_mode_iv), "mid", "end", false);
                        } else {
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.dark_mode_iv), "start", "mid", true);
                        }

                        return;
                    case R.id.data_saver_ll:
                        intent = dataUsageController.getIntent();
                        openTileWithLabel(dataUsageController.getName(), intent);
                        if (dataUsageController.getState()) {
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.data_saver_iv), "mid", "end", false);
                        } else {
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.data_saver_iv), "start", "mid", true);
                        }

                        return;
                    // Screen cast, like alarm and still camera, breaks to the shared launch.
                    case R.id.screen_cast_ll:
                        intent = screenCastController.getIntent();
                        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.screen_cast_iv), "", "", true);
                        break;
                    // The capture is delayed 300 ms, and the listener is notified before
                    // takeScreenShot is called. The icon is reset to (end, end) either way, and a
                    // false result only adds a short toast.
                    case R.id.screenshot_ll:

                        controlsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPanelItemClickListner.onItemClicked(false, true);
                                utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.screenshot_iv), "end", "end", false);

                                boolean isSuccess = screenShotController.takeScreenShot((MAccessibilityService) context);
                                if (!isSuccess) {
                                    Toast.makeText(context, "This feature not supported on your mobile!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 300);
                        return;
                    case R.id.still_camera_ll:
                        intent = stillCameraController.getIntent();
                        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.still_camera_iv), "", "", true);
                        break;
                    // Sync is changed in place: setSyncState writes the opposite of the current
                    // state, and the icon follows that new state. It returns without using the
                    // shared launch, so the listener is not notified.
                    case R.id.sync_ll:
                        intent = dataSyncController.getIntent();
                        if (dataSyncController.getState()) {
                            dataSyncController.setSyncState(false);
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.sync_iv), "mid", "end", false);
                        } else {
                            dataSyncController.setSyncState(true);
                            utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.sync_iv), "start", "mid", true);
                        }
                        return;
                    // NFC picks the tile whose lowercased label contains nfc, and passes the
                    // controller's Intent as the fallback for versions before P.
                    case R.id.nfc_ll:
                        intent = nfcController.getIntent();
                        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.nfc_iv), "", "", true);
                        openTileWithLabel("nfc", intent);
                        return;
                    // Changing the timeout needs the system write permission. setTimeout returns
                    // two values separated by a comma, which become the two icon arguments; for a
                    // result a,b the icon gets a and b. A result without a comma throws
                    // ArrayIndexOutOfBoundsException on index 1, which is caught and printed, so
                    // the tap does nothing further. Without the permission, the error_text view in
                    // the service's statusBarView is made visible instead.
                    case R.id.screen_time_out_ll:
                        if (Constants.checkSystemWritePermission(context)) {
                            String valuesString = screenTimoutController.setTimeout();
                            try {
                                utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.screen_time_out_iv), valuesString.split(",")[0], valuesString.split(",")[1], false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        }
                        return;
                    // The app-launch tiles play their icon, then after 300 ms reset it and start
                    // the app's launcher activity by package name. startLauncherActivity notifies
                    // the listener itself.
                    case R.id.whatsapp_ll:
                        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.whatsapp_iv), "start", "end", true);

                        controlsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.whatsapp_iv), "end", "end", false);
                                startLauncherActivity("com.whatsapp");
                            }
                        }, 300);
                        return;
                    case R.id.youtube_ll:
                        utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.youtube_iv), "start", "end", true);

                        controlsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                utils.setLottiViewState((LottieAnimationView) controlsView.findViewById(R.id.youtube_iv), "end", "end", false);
                                startLauncherActivity("com.google.android.youtube");
                            }
                        }, 300);
                        return;
                }

                // Shared launch for the cases that break. A failed start shows a toast, but the
                // listener is still notified; with a null intent, neither happens.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "No setting found", Toast.LENGTH_LONG).show();
                    }
                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }
        });
    }

    /**
     * Sets the slot icon's background to circle_blue, then after 500 ms notifies the listener and
     * restores circle_gray. On P and later, this delayed call is the only listener notification
     * for a system slot tap, because openTileWithLabel returns before notifying on that path.
     * Before P, the listener is called twice: at 300 ms and at 500 ms.
     */
    private void animateSystemTileBG(final int index) {

        ((LottieAnimationView) systemTiles.get(index).getChildAt(0)).setBackground(AppCompatResources.getDrawable(context, R.drawable.circle_blue));

        controlsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPanelItemClickListner.onItemClicked(false, true);
                ((LottieAnimationView) systemTiles.get(index).getChildAt(0)).setBackground(AppCompatResources.getDrawable(context, R.drawable.circle_gray));

            }
        }, 500);
    }


    /**
     * getLaunchIntentForPackage returns null when the package has no launchable activity. setFlags
     * then throws a NullPointerException, which the catch turns into the App not found toast. The
     * listener is notified whether or not the launch worked.
     */
    public void startLauncherActivity(String packageName) {
        try {

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "App not found!", Toast.LENGTH_LONG).show();
        }
        onPanelItemClickListner.onItemClicked(false, true);

    }

    // On Android P and later the matching system tile is triggered through the expanded system panel.
    private void openTileWithLabel(final String label, final Intent intent) {
        // Runs after 300 ms. On P and later, the first tile whose lowercased label contains label
        // wins. For label nfc and tiles Wi-Fi and NFC, x stops at 1 and buttonName becomes NFC, in
        // the tile's original case. With no match, the search label itself becomes buttonName. In
        // both cases launchIntent is stored next to it before expandSystemPanel, so the service
        // has both when the panel opens. Only the tile side is lowercased, so a label containing
        // capitals never matches.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    int selectedPosition = -1;
                    for (int x = 0; x < ((MAccessibilityService) context).tiles.size(); x++) {
                        if (((MAccessibilityService) context).tiles.get(x).label.toLowerCase().contains(label)) {
                            selectedPosition = x;
                            break;
                        }
                    }
                    if (selectedPosition != -1) {
                        ((MAccessibilityService) context).buttonName = ((MAccessibilityService) context).tiles.get(selectedPosition).label;
                        ((MAccessibilityService) context).launchIntent = intent;
                        ((MAccessibilityService) context).expandSystemPanel();
                    } else {
                        ((MAccessibilityService) context).buttonName = label;
                        ((MAccessibilityService) context).launchIntent = intent;
                        ((MAccessibilityService) context).expandSystemPanel();
                    }
                    return;
                } else if (intent != null) {
                    // Before P there is no panel route: a given intent is started directly, and a
                    // null one only produces the toast. Both paths then notify the listener.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Feature Not Found!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Feature Not Found!", Toast.LENGTH_LONG).show();
                }
                onPanelItemClickListner.onItemClicked(false, true);
            }
        }, 300);
    }

    /**
     * A long press opens a feature's settings screen instead of acting on it. Battery saver,
     * screenshot and still camera return without doing anything, and an unmatched id leaves intent
     * null, so nothing starts. Returning true reports the long press as consumed, so the view does
     * not also deliver a click for the same press.
     */
    @Override
    public boolean onLongClick(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;

                switch (view.getId()) {
                    case R.id.alarm_clock_ll:
                        intent = alarmsController.getIntent();
                        break;
                    case R.id.battery_saver_ll:
                        return;
                    case R.id.dark_mode_ll:
                        intent = darkModeController.getIntent();
                        break;
                    case R.id.data_saver_ll:
                        intent = dataUsageController.getIntent();
                        break;
                    case R.id.screen_cast_ll:
                        intent = screenCastController.getIntent();
                        break;
                    case R.id.screenshot_ll:
                        return;
                    case R.id.sync_ll:
                        intent = dataSyncController.getIntent();
                        break;
                    case R.id.nfc_ll:
                        intent = nfcController.getIntent();
                        break;
                    case R.id.still_camera_ll:
                        return;
                    // Within this class, the long press is the only way to reach the timeout
                    // controller's Intent, since a tap changes the value in place.
                    case R.id.screen_time_out_ll:
                        intent = screenTimoutController.getIntent();
                        break;
                    case R.id.whatsapp_ll:
                        return;
                    case R.id.youtube_ll:
                        return;
                }
                // Same launch as in onClick: a failed start shows a toast, and the listener is
                // still notified.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "No setting found", Toast.LENGTH_LONG).show();
                    }
                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }
        });
        return true;
    }

    public void doCleanUp() {

    }
}
