/*
 * Builds and drives one page of a quick-settings style panel whose views live in statusBarView,
 * with the context always cast to MAccessibilityService where service features are needed. The
 * constructor reads the brightness range and, on API 23+ devices with a flash, hooks the torch.
 * initView then looks up each tile, attaches click handlers that either toggle a setting directly
 * or, on API 29+, hand an intent and a button label to the service and call expandSystemPanel, and
 * registers a broadcast receiver that repaints tiles as system state changes. updateButtonStates
 * re-reads every tile at once and needs initView to have run first. isFlashOn is shared by the
 * torch callback, the legacy Camera path and showFlashState, and doCleanUp undoes what the
 * constructor and initView registered.
 */
package com.talvelor.views;

import android.Manifest;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.Controllers.WifiController;
import com.talvelor.R;
import com.talvelor.background.WallpapersActivity;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.utils.Constants;
import com.talvelor.utils.Utils;

import java.util.List;

/**
 * Implements SurfaceHolder.Callback so the surface in the service's view can carry the legacy
 * Camera preview that the torch path below API 23 needs.
 */
public class PanelViewOne implements SurfaceHolder.Callback {

    /**
     * Root of the inflated panel layout; every tile lookup goes through it, so it must already
     * contain the ids used in initView.
     */
    private final View statusBarView;
    public Utils utils;
    /**
     * Its max is set to maxBrightness in initView, so progress is written straight through as the
     * brightness value.
     */
    AppCompatSeekBar brighness_seek_bar;
    private final Context context;
    /**
     * Stays null unless the constructor found a flash on API 23+, and doCleanUp checks this to
     * know whether a torch callback was registered.
     */
    private CameraManager mCameraManager;
    /**
     * First entry of the camera id list, or null if the listing failed; a null id makes
     * setTorchMode throw, which turnFlashOnOff catches.
     */
    private String mCameraId;
    private CameraManager.TorchCallback torchCallback;
    /**
     * Tile animation views, all null until initView assigns them; the receiver and
     * updateButtonStates dereference them, so both depend on initView having run.
     */
    private LottieAnimationView wifi_iv, airplane_iv,data_iv,bluetooth_iv,location_iv,hotspot_iv,flash_iv,
    rotate_iv,sound_iv, auto_brightness_iv;

    /**
     * Loaded once in the constructor and the same instances are started on several views by the
     * two animation methods.
     */
    private final Animation fadeinAnim;
    private final Animation fadeinAndScaleUp;
    private final Animation fadeoutAnim;


    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Held only on the pre-API 23 torch path; null means no camera is open, and releaseCamera and
     * doCleanUp restore that state.
     */
    Camera cam;
    Camera.Parameters params;
    /**
     * Filled by getMaxMinBrightness before initView reads maxBrightness for the seek bar range.
     */
    int minBrightness, maxBrightness;
    /**
     * Written by the torch callback, by turnFlashOnOff and by its failure branches, so it reflects
     * the last known torch state from either source.
     */
    boolean isFlashOn = false;


    /**
     * Resolves a resource in the framework "android" package by type and name, e.g. ("integer",
     * "config_screenBrightnessSettingMaximum"); getIdentifier returns 0 when the name is absent,
     * and that is turned into NotFoundException so callers can fall back in a catch.
     */
    public static int getResIDWithName(@NonNull String resType, @NonNull String resName) {
        int resID = Resources.getSystem().getIdentifier(resName, resType, "android");
        if (resID == 0) {
            throw new Resources.NotFoundException("Cannot find '" + resType + "' for '" + resName
                    + "', or this resource currently is not available for API " +
                    Build.VERSION.SDK_INT);
        }
        return resID;
    }

    /**
     * Notified with (false, true) after a tile opens another screen directly; the arguments are
     * passed as is and their meaning lies in the listener.
     */
    OnPanelItemClickListner onPanelItemClickListner;


    /**
     * Must run before initView, because the brightness range set here sizes the seek bar and the
     * camera fields set here are used by the torch tile.
     */
    public PanelViewOne(View statusBarView, Context context,
                        OnPanelItemClickListner onPanelItemClickListner) {

        this.statusBarView = statusBarView;
        this.context = context;
        utils = new Utils(context);
        this.onPanelItemClickListner = onPanelItemClickListner;
        fadeinAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeinAndScaleUp = AnimationUtils.loadAnimation(context, R.anim.fade_in_scale_up);
        fadeoutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        getMaxMinBrightness();

        // Torch control through CameraManager needs API 23, so older devices leave mCameraManager
        // null and use the legacy Camera path in turnFlashOnOff.
        if (hasCameraFlash(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // An empty id list throws here and is caught, leaving mCameraId null while the
                // torch callback below is still registered.
                mCameraId = mCameraManager.getCameraIdList()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keeps isFlashOn in step when the torch is switched by anything else, so the next tap
            // on the tile flips the real state instead of a stale one.
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(@NonNull String cameraId, boolean isEnabled) {
                    super.onTorchModeChanged(cameraId, isEnabled);
                    isFlashOn = isEnabled;
                }
            };
            // A null handler delivers the callback on the calling thread's looper. doCleanUp
            // unregisters it.
            mCameraManager.registerTorchCallback(torchCallback, null);
        }




    }


    /**
     * Chooses the brightness ceiling in three steps: 255 for two named manufacturers, 1023 on API
     * 29+ unless the model name starts with "IN20", otherwise the framework's own setting maximum.
     * If that lookup throws, the initial 255 stays. The minimum always comes from the framework
     * setting and falls back to 0 when the resource is missing.
     */
    private void getMaxMinBrightness() {
        maxBrightness = 255;
        if (Build.MANUFACTURER.equalsIgnoreCase("oneplus") ||
                Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            maxBrightness = 255;
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Build.MODEL.startsWith("IN20")) {
                // For example, an API 30 device of another manufacturer with a model not starting
                // "IN20" gets a seek bar range of 0 to 1023 without any resource lookup.
                maxBrightness = 1023;
            } else {
                try {
                    // getResIDWithName throws when the resource is absent; the empty catch then
                    // keeps the 255 assigned above.
                    maxBrightness = Resources.getSystem().getInteger(
                            getResIDWithName("integer", "config_screenBrightnessSettingMaximum"));
                } catch (Exception e) {
                }
            }
        }

        try {
            // Read independently of the maximum, so a missing minimum resource never affects the
            // ceiling chosen above.
            minBrightness = Resources.getSystem().getInteger(
                    getResIDWithName("integer", "config_screenBrightnessSettingMinimum"));
        } catch (Exception e) {
            minBrightness = 0;
        }
    }

    /**
     * Call once after the constructor; it registers a receiver and a surface callback, so it has
     * to be paired with doCleanUp.
     */
    public void initView() {

        // Gesture handling on the tiles is registered before click listeners are attached to the
        // same views.
        setTouchListeners();

//      Seekbar
        brighness_seek_bar = statusBarView.findViewById(R.id.brighness_seek_bar);
        // Tint comes from utils.getTileColor; updateButtonStates repeats this so a changed color
        // is picked up on each refresh.
        setSeekbarColor(brighness_seek_bar);
        // Progress therefore runs from 0 to maxBrightness, e.g. 0 to 1023, and needs no scaling
        // before setBrightness.
        brighness_seek_bar.setMax(maxBrightness);
        // Positions the bar before the change listener is attached, so this initial load never
        // writes a brightness back.
        if (Constants.checkSystemWritePermission(context))
            utils.loadBrightness(brighness_seek_bar, context);


        // The listener fires for every progress change, user or programmatic, since fromUser is
        // not checked.
        brighness_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Values 0 and 1 are never written, so dragging to the far left leaves the
                    // last written value above 1 in place; without the write permission nothing is
                    // written at all.
                    if (progress > 1 && Constants.checkSystemWritePermission(context)) {
                        utils.setBrightness(progress, context);
                    }

                } catch (Exception e) {
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Switches between automatic and manual brightness by reading the current mode, where 1 is
        // the automatic value, and writing the other one. Any failure, such as a rejected settings
        // write, reveals the service's error_text instead of changing the tile.
        statusBarView.findViewById(R.id.auto_brightness_ll).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (utils.getBrightMode(context) == 1) {
                        utils.setLottiViewState(auto_brightness_iv, "mid", "end", false);
                        Settings.System.putInt(context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    } else {
                        Settings.System.putInt(context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        utils.setLottiViewState(auto_brightness_iv, "start", "mid", true);
                    }
                }catch (Exception e){
                    ((MAccessibilityService)context).statusBarView.findViewById(R.id.error_text)
                            .setVisibility(View.VISIBLE);
                }
            }
        });


        // Targets the tethering settings screen by explicit component. Below API 29 it is started
        // directly and the panel is closed through the listener; from API 29 the intent and label
        // go to the service, which expands the system panel.
        statusBarView.findViewById(R.id.hotspot_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        final ComponentName cn = new ComponentName("com.android.settings",
                                "com.android.settings.TetherSettings");
                        intent.setComponent(cn);

                        // A failed direct start is swallowed, but the listener is still told to
                        // close the panel.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            try {
                                context.startActivity(intent);
                            }catch (Exception e){}
                            onPanelItemClickListner.onItemClicked(false, true);
                        } else {
                            ((MAccessibilityService)context).buttonName = "hotspot";
                            ((MAccessibilityService)context).launchIntent = intent;
                            ((MAccessibilityService)context).expandSystemPanel();
                        }

                        // Shows the tile as on straight away, and the delayed check below corrects
                        // it.
                        utils.setLottiViewState(hotspot_iv, "start", "mid", true);
                        // After 3000 ms the real hotspot state decides the final tile state,
                        // covering the case where the user backed out of settings.
                        statusBarView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (utils.isHotspotOn(context)) {
                                    utils.setLottiViewState(hotspot_iv, "start", "mid", true);
                                } else {
                                    utils.setLottiViewState(hotspot_iv, "mid", "end", false);
                                }
                            }
                        },3000);
                    }
                });



        // Plays the tile animation to its end, then after 300 ms resets it and opens the system
        // settings screen.
        statusBarView.findViewById(R.id.settings_iv).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    utils.setLottiViewState(statusBarView.findViewById(R.id.settings_iv),
                            "start", "end", true);
                    statusBarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Passing "start" for both markers rewinds the animation so the tile
                            // looks idle when the panel is shown again.
                            utils.setLottiViewState(statusBarView.findViewById(R.id.settings_iv),
                                    "start", "start", true);
                            try {
                                Intent i = new Intent(Settings.ACTION_SETTINGS);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                            // Runs even when the settings activity could not be found, so the
                            // panel closes in both cases.
                            onPanelItemClickListner.onItemClicked(false, true);
                        }
                    }, 300);
                }
            });


        // Same 300 ms animate, reset and launch sequence as the settings tile, but opening
        // WallpapersActivity inside this app.
        statusBarView.findViewById(R.id.background_iv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        utils.setLottiViewState(statusBarView.findViewById(R.id.background_iv),
                                "start", "end", true);
                        statusBarView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                utils.setLottiViewState(statusBarView.findViewById(R.id.background_iv),
                                        "start", "start", true);
                                try {
                                    Intent i = new Intent(context, WallpapersActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                                onPanelItemClickListner.onItemClicked(false, true);
                            }
                        }, 300);
                    }
                });



        wifi_iv = statusBarView.findViewById(R.id.wifi_iv);

        // Long press opens the Wi-Fi screen from WifiController's intent; returning true consumes
        // the event so the short-click toggle below does not also fire.
        statusBarView.findViewById(R.id.wifi_ll).setOnLongClickListener(view -> {
            context.startActivity(new WifiController(context).getIntent()
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            onPanelItemClickListner.onItemClicked(false, true);
            return true;
        });

        // Below API 29 Wi-Fi is toggled directly through WifiManager. From API 29 apps can no
        // longer toggle it that way, so the handler sets a transient secondary label and routes
        // the Wi-Fi settings panel through the service.
        statusBarView.findViewById(R.id.wifi_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WifiManager wifi = (WifiManager)context.getApplicationContext().
                            getSystemService(Context.WIFI_SERVICE);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (wifi.isWifiEnabled())
                                wifi.setWifiEnabled(false);
                            else
                                wifi.setWifiEnabled(true);
                        } else {

                            // The label reflects the state the user is moving towards: an "off"
                            // transient text when Wi-Fi is on now, a connecting text when it is
                            // off.
                            if (wifi.isWifiEnabled())
                                ((TextView)statusBarView.findViewById(R.id.wifi_tv2))
                                    .setText(context.getString(R.string.quick_settings_wifi_secondary_label_transient_off));
                            else
                                ((TextView)statusBarView.findViewById(R.id.wifi_tv2))
                                    .setText(context.getString(R.string.quick_settings_connecting));

                            Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ((MAccessibilityService)context).buttonName = "wi-fi";
                            ((MAccessibilityService)context).launchIntent = intent;
                            ((MAccessibilityService)context).expandSystemPanel();
                        }
                    }
                });



        // Tile state is repainted by the receiver when ACTION_AIRPLANE_MODE_CHANGED arrives,
        // besides the direct update below.
        airplane_iv = statusBarView.findViewById(R.id.airplane_iv);

        statusBarView.findViewById(R.id.airplane_ll).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Below API 29 Utils toggles the mode and repaints the tile at once; from API
                    // 29 the internet connectivity panel is opened through the service.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                        utils.toggleAirplaneMode(context);
                        utils.showAirplaneModeState(context, airplane_iv);
                        onPanelItemClickListner.onItemClicked(false, true);
                    } else {
                        // The buttonName here holds several comma-separated alternatives, unlike
                        // the single labels used by the other tiles.
                        Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((MAccessibilityService)context).buttonName = "airplane,aeroplane,flight";
                        ((MAccessibilityService)context).launchIntent = intent;
                        ((MAccessibilityService)context).expandSystemPanel();
                    }

                }

            });


        bluetooth_iv = statusBarView.findViewById(R.id.bluetooth_iv);

        // Flips the default adapter's state; a device without Bluetooth returns a null adapter and
        // the tap does nothing. The tile itself is repainted only by the receiver on
        // ACTION_STATE_CHANGED.
        statusBarView.findViewById(R.id.bluetooth_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.disable();
                        } else {
                            bluetoothAdapter.enable();
                        }
                    }
                } else {
                    // From API 31 enabling or disabling needs the BLUETOOTH_CONNECT runtime
                    // permission, so without it a toast explains why and the toggle is skipped.
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, context.getString(R.string
                                .no_bluetooth_permission), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.disable();
                        } else {
                            bluetoothAdapter.enable();
                        }
                    }
                }
            }
        });



        data_iv = statusBarView.findViewById(R.id.data_iv);

        // Below API 29 it tries the data usage settings activity by explicit component, then falls
        // back to the data roaming settings; if both fail the tap does nothing. From API 29 it
        // opens the internet connectivity panel through the service.
        statusBarView.findViewById(R.id.data_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        Intent startIntent = new Intent();
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent.setComponent(new ComponentName("com.android.settings",
                               "com.android.settings.Settings$DataUsageSummaryActivity"));
                        context.startActivity(startIntent);
                        onPanelItemClickListner.onItemClicked(false, true);
                    } catch (Exception e) {
                        try {
                            context.startActivity(
                                    new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            onPanelItemClickListner.onItemClicked(false, true);
                        } catch (Exception e2) {
                        }
                    }
                } else {
                    Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService)context).buttonName = "mobile data";
                    ((MAccessibilityService)context).launchIntent = intent;
                    ((MAccessibilityService)context).expandSystemPanel();
                    // Repaints the mobile data tile 1000 ms after the panel request, since no
                    // registered broadcast covers mobile data changes.
                    statusBarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            utils.showMobileDataState(context, data_iv);
                        }
                    },1000);
                }
            }
        });


        location_iv = statusBarView.findViewById(R.id.location_iv);

        statusBarView.findViewById(R.id.location_ll).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told to close the panel only when toggleLocation returns
                    // false.
                    boolean status = utils.toggleLocation(context, location_iv);
                    if (!status)
                        onPanelItemClickListner.onItemClicked(false, true);
                }
            });

        flash_iv = statusBarView.findViewById(R.id.torch_iv);
        // The torch tile always starts in the off animation state; showFlashState updates it after
        // each tap.
        utils.setLottiViewState(flash_iv,"mid", "end",false);

        statusBarView.findViewById(R.id.torch_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        turnFlashOnOff();
                    }
                });


        rotate_iv = statusBarView.findViewById(R.id.rotate_iv);

        // Without the write-settings permission the rotate tile keeps whatever animation state it
        // has.
        if (Constants.checkSystemWritePermission(context)){
            if (Constants.isRotationOn(context))
                utils.setLottiViewState(rotate_iv, "start","mid",true);
            else
                utils.setLottiViewState(rotate_iv, "mid", "end", false);
        }
        statusBarView.findViewById(R.id.rotate_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without the permission the tap only reveals the service's error_text.
                        if (Constants.checkSystemWritePermission(context)) {
                            utils.toggleAutoRotate(context, rotate_iv);
                        }
                        else {
                            ((MAccessibilityService)context).statusBarView.findViewById(R.id.error_text)
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                });



        sound_iv = statusBarView.findViewById(R.id.sound_iv);
        statusBarView.findViewById(R.id.sound_ll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Passes true here, where updateButtonStates passes false for the same tile;
                    // any failure reveals error_text.
                    utils.changeSoundMode(context, true, sound_iv);
                }catch (Exception e){
                    ((MAccessibilityService)context).statusBarView.findViewById(R.id.error_text)
                            .setVisibility(View.VISIBLE);
                }
            }
        });


        auto_brightness_iv = statusBarView.findViewById(R.id.auto_brightness_iv);
        
        hotspot_iv = statusBarView.findViewById(R.id.hotspot_iv);

        Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");

//      Cam
        surfaceView = ((MAccessibilityService)context).statusBarView.
                                findViewById(R.id.surfaceView);
        // Registering this object means surfaceCreated stores the holder that acquireCamera later
        // previews into.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);



//      BroadCastReceiver
        IntentFilter intentFilter = new IntentFilter();
        // RSSI_CHANGED and WIFI_AP_STATE_CHANGED are registered, though only STATE_CHANGE has a
        // branch in mInfoReceiver.
        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // The package name is appended so the custom action matches only broadcasts built with
        // this app's package.
        intentFilter.addAction("from_notification_service" + context.getPackageName());
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered as not exported, so other apps cannot deliver to it while system broadcasts
        // for these actions still arrive; doCleanUp unregisters it.
        ContextCompat.registerReceiver(context, mInfoReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Paints every tile once the views and receiver are in place, so the panel is correct
        // before any broadcast arrives.
        updateButtonStates();
    }


    /**
     * Tints layer 1 of the bar's progress drawable; the cast and index require that drawable to be
     * a LayerDrawable with at least two layers.
     */
    private void setSeekbarColor(AppCompatSeekBar seekBar) {
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable drawable = layerDrawable.getDrawable(1);

        int colorToUse = utils.getTileColor();
        drawable.setTint(colorToUse);
    }


    /**
     * Repaints every tile from current system state; needs initView first because it uses the seek
     * bar and tile fields assigned there.
     */
    public void updateButtonStates() {

        setSeekbarColor(brighness_seek_bar);

        // Settings and background tiles are set to their finished frame, the state their click
        // handlers animate from.
        utils.setLottiViewState(statusBarView.findViewById(R.id.settings_iv), "start","end",true);

        utils.setLottiViewState(statusBarView.findViewById(R.id.background_iv), "start","end",true);

        ((MAccessibilityService)context).statusBarView.findViewById(R.id.error_text)
                .setVisibility(View.GONE);

        // Mode 1 is automatic, shown by the start-to-mid range; anything else shows mid-to-end.
        if (utils.getBrightMode(context) == 1) {
            utils.setLottiViewState(auto_brightness_iv, "start", "mid", true);
        } else {
            utils.setLottiViewState(auto_brightness_iv, "mid", "end", false);
        }

        
        if (utils.isHotspotOn(context)) {
            utils.setLottiViewState(hotspot_iv, "start", "mid", true);
        } else {
            utils.setLottiViewState(hotspot_iv, "mid", "end", false);
        }

        // False here, unlike the click handler's true, so a refresh passes a different flag for
        // the sound tile.
        utils.changeSoundMode(context, false, sound_iv);

        utils.showAirplaneModeState(context, airplane_iv);

        utils.showBluetoothState(bluetooth_iv);

        utils.showMobileDataState(context, data_iv);

        utils.showLocationState(context, location_iv);

        // Skipped without the write-settings permission, matching the check in initView.
        if (Constants.checkSystemWritePermission(context))
            if (Constants.isRotationOn(context))
                utils.setLottiViewState(rotate_iv, "start","mid",true);
            else
                utils.setLottiViewState(rotate_iv, "mid", "end", false);

    }


    /**
     * Releases the legacy camera and unregisters the torch callback and the receiver. The
     * IllegalArgumentException from unregistering twice is caught, so this method may be called
     * more than once.
     */
    public void doCleanUp() {
        // Non-null only when the constructor registered the torch callback, so this check keeps
        // the unregister paired with that registration.
        if (mCameraManager != null)
            mCameraManager.unregisterTorchCallback(torchCallback);
        if (cam != null) {
            cam.stopPreview();
            cam.setPreviewCallback(null);
            cam.release();
            cam = null;
        }

        try {
            if (mInfoReceiver !=null)
                context.unregisterReceiver(mInfoReceiver);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
    }



    /**
     * Each action check is independent, so one broadcast can run more than one branch. The
     * onReceive parameter shadows the field, hence the explicit PanelViewOne.this.context.
     */
    private BroadcastReceiver mInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // matches treats the action as a regular expression, but these action strings match
            // themselves exactly.
            if (intent.getAction().matches("android.net.wifi.STATE_CHANGE")) {
                utils.showWifiState(intent, wifi_iv);
            }
            if (intent.getAction().matches(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                utils.showAirplaneModeState(PanelViewOne.this.context, airplane_iv);
            }
            if (intent.getAction().matches(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                utils.showBluetoothState(bluetooth_iv);
            }
            if (intent.getAction().matches(Intent.ACTION_CONFIGURATION_CHANGED)
                    || intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                utils.showLocationState(PanelViewOne.this.context, location_iv);
            }

            // The screen and unlock events only log whether the keyguard currently restricts
            // input.
            String action = intent.getAction();
            KeyguardManager km = (KeyguardManager) PanelViewOne.this.context.getSystemService(Context.KEYGUARD_SERVICE);
            if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_OFF)
                    || action.equals(Intent.ACTION_SCREEN_ON)) {

                if (km.inKeyguardRestrictedInputMode()) {
                    //it is locked
                    System.out.println("Screen off " + "LOCKED");
                } else {
                    //it is not locked
                    System.out.println("Screen off " + "UNLOCKED");
                }
            }

            // Forwards the app's own notification broadcast to the service, which updates its
            // notification list.
            if (action.equals("from_notification_service" + PanelViewOne.this.context.getPackageName()))  {
                ((MAccessibilityService)PanelViewOne.this.context).updateNotificationList(intent);
            }
        }
    };


    /**
     * The holder kept here is the one acquireCamera previews into.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;

    }


    /**
     * Any legacy camera still open is released whenever the surface changes, so a torch left on
     * through that path turns off.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        releaseCamera();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Opens the default camera and points its preview at the holder; does nothing if a camera is
     * already held. If open itself failed a toast is shown, otherwise the half-set-up camera is
     * released so cam is null again.
     */
    private void acquireCamera(SurfaceHolder holder) {
        if (cam == null) {
            try {
                cam = Camera.open();
                params = cam.getParameters();
                cam.setPreviewDisplay(holder);
            } catch (Exception exception) {
                if (cam == null) {
                    Toast.makeText(context, "Phone restart required for this feature.!", Toast.LENGTH_SHORT).show();
                } else {
                    cam.release();
                    cam = null;
                }
            }
        }
    }

    /**
     * Stops the preview, drops the preview callback and releases the camera, leaving cam null so
     * acquireCamera can reopen it.
     */
    private void releaseCamera() {
        if (cam != null) {
            cam.stopPreview();
            cam.setPreviewCallback(null);
            cam.release();
            cam = null;
        }
    }

    /**
     * Toggles the flashlight from isFlashOn and finally repaints the tile, so a failed toggle
     * shows the state that actually resulted.
     */
    private void turnFlashOnOff() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isFlashOn) {
                // If acquiring fails, cam stays null and the calls below throw into the catch,
                // which resets the flag and releases.
                acquireCamera(surfaceHolder);
                try {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(params);
                    // Torch mode is applied with the preview running on the surface from
                    // surfaceCreated.
                    cam.startPreview();
                    isFlashOn = true;
                } catch (Exception e) {

                    isFlashOn = false;
                    releaseCamera();
                }
            } else {

                if (cam != null) {
                    try {
                        // Before switching off, the preview and picture sizes are set to the
                        // smallest supported ones and JPEG picture format is chosen, then the
                        // flash is turned off and the camera released.
                        params = cam.getParameters();
                        Camera.Size smallestPreview = getSmallestPreviewSize(params);
                        Camera.Size smallestPicture = getSmallestPictureSize(params);
                        if (smallestPreview != null && smallestPicture != null) {
                            params.setPreviewSize(smallestPreview.width, smallestPreview.height);
                            params.setPictureSize(smallestPicture.width, smallestPicture.height);
                            params.setPictureFormat(ImageFormat.JPEG);
                        }
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        cam.setParameters(params);
                        cam.stopPreview();
                        isFlashOn = false;
                        releaseCamera();
                    } catch (Exception e) {
                        releaseCamera();
                        isFlashOn = false;
                    }
                } else {
                    // With no camera held the torch cannot be on through this path, so the flag is
                    // only reset.
                    isFlashOn = false;
                }
            }
        } else {
            try {
                if (!isFlashOn) {
                    // The torch callback also sets isFlashOn when the change takes effect; the
                    // assignment here keeps the flag right for showFlashState straight after.
                    mCameraManager.setTorchMode(mCameraId, true);
                    isFlashOn = true;
                } else {
                    mCameraManager.setTorchMode(mCameraId, false);
                    isFlashOn = false;
                }
            } catch (Exception e) {
                // A failed torch call, such as with a null camera id, leaves isFlashOn unchanged.
                e.printStackTrace();
            }
        }

        showFlashState();
    }


    /**
     * Same start-to-mid for on and mid-to-end for off convention as the other tiles.
     */
    private void showFlashState() {
            if (isFlashOn)
                utils.setLottiViewState(flash_iv,"start", "mid",true);
            else
                utils.setLottiViewState(flash_iv,"mid", "end",false);
    }


    /**
     * Asks PackageManager for the flash feature; the constructor uses this to decide whether to
     * set up torch control.
     */
    public static boolean hasCameraFlash(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    /**
     * Takes the last entry of the supported preview size list, or null if the list is empty.
     */
    private Camera.Size getSmallestPreviewSize(Camera.Parameters params) {
        Camera.Size result = null;
        List<Camera.Size> local = params.getSupportedPreviewSizes();
        if (local.size() > 0) result = local.get(local.size() - 1);
        return result;
    }

    /**
     * Linear scan for the smallest area, keeping the first size on ties; for example 640x480 gives
     * 307200 and 320x240 gives 76800, so 320x240 wins. Returns null for an empty list.
     */
    private Camera.Size getSmallestPictureSize(Camera.Parameters params) {
        Camera.Size result = null;
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            if (result == null) result = size;
            else {
                int resultArea = result.width * result.height;
                int newArea = size.width * size.height;
                if (newArea < resultArea) result = size;
            }
        }
        return result;
    }


    /**
     * Passes the panel parent and each tile container to the service's initializeGesture, so
     * gestures are recognized over the tiles as well as the background.
     */
    private void setTouchListeners() {
        ((MAccessibilityService)context).initializeGesture(statusBarView
                .findViewById(R.id.controlPanel_one_parent));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.settings_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.background_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.wifi_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.sound_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.bluetooth_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.rotate_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.airplane_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.torch_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.data_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.location_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView.findViewById(R.id.hotspot_ll));
        ((MAccessibilityService)context).initializeGesture(statusBarView
                .findViewById(R.id.auto_brightness_ll));

    }


    /**
     * Scales in the four upper tile icons and fades in the whole panel view; the same Animation
     * instance is shared by all four icons.
     */
    public void startPanelUpperAnimations() {

        statusBarView.findViewById(R.id.wifi_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.sound_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.bluetooth_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.rotate_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.startAnimation(fadeinAnim);
    }


    /**
     * Scales in the six lower tile icons with the shared animation, without fading the whole view.
     */
    public void startPanelLowerAnimations() {

        statusBarView.findViewById(R.id.airplane_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.torch_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.data_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.location_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.hotspot_iv).startAnimation(fadeinAndScaleUp);

        statusBarView.findViewById(R.id.auto_brightness_iv).startAnimation(fadeinAndScaleUp);

    }

}
