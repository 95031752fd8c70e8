/*
 * Draws a thin overlay strip along the top of the screen and grows it into a custom panel that
 * shows either a notification list or a control page. Touches on the strip go to onTouchListener,
 * which calls showHidePanel; that method resizes the overlay window and adds it again with new
 * flags. Notifications arrive as Intents in updateNotificationList, which merges them by group key
 * into notificationList, the list the RecyclerView adapter reads. expandSystemPanel opens the real
 * system panel and sets performClick, and the next qualifying window-state event schedules
 * SwitchClickRunnable to find and click the switch named buttonName. Those runnables share
 * handler, and cleanUp cancels everything pending on it.
 */
package com.talvelor.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.R;
import com.talvelor.activites.StartActivity;
import com.talvelor.adaptar.ControlViewPagerAdapter;
import com.talvelor.adaptar.CustomNotificationAdapter;
import com.talvelor.background.PrefManager;
import com.talvelor.entity.Notification;
import com.talvelor.entity.TileInfo;
import com.talvelor.utils.Constants;
import com.talvelor.utils.ItemOffsetDecoration2;
import com.talvelor.utils.RecyclerItemTouchHelper;
import com.talvelor.utils.Utils;
import com.talvelor.views.MyViewPager;
import com.talvelor.views.StatusBarParentView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class MAccessibilityService extends AccessibilityService {
    /**
     * Minimum vertical distance, in touch-event pixels, between ACTION_DOWN and ACTION_UP for a
     * touch to count as a swipe. A move of 150 px is a swipe, while a move of 80 px is treated as
     * a tap or long press.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Secure-settings URI of the enabled accessibility services list. mContentObserver watches it
     * so that cleanUp runs once Constants.checkAccessibilityEnabled reports this service as off.
     */
    public static final Uri ENABLED_ACCESSIBILITY_SERVICES = Settings.Secure.getUriFor("enabled_accessibility_services");
    /**
     * Written by showHidePanel. When the panel opens it holds the full height from
     * utils.getHeight. When it closes it holds the unscaled minStatusBarHeight, which is
     * multiplied by scaledDensity only when it is put into the layout params.
     */
    static int statusBarHeight;
    public final String systemUiPackage = "com.android.systemui";
    ControlViewPagerAdapter adapter;
    private AccessibilityNodeUtil accessibilityNodeUtil;
    private Bitmap bitmap;
    View controlPanelView;
    private View controlPanelSubContainer;
    Context mContext;
    WindowManager manager;
    WindowManager.LayoutParams localLayoutParams;
    /**
     * A second package, besides system UI, whose window-state events can start the pending switch
     * click.
     */
    String vivoPackage = "com.vivo.upslide";

    Animation fadeinAndScaleUp;
    private LinearLayout control_center_container;
    private CustomNotificationAdapter notificationAdapter;
    private LinearLayout notification_container;
    /**
     * Package of the most recent event that carried one. SwitchClickRunnable matches window roots
     * against this value, so a later event from another package changes which window it looks for.
     */
    private String packageName;
    /**
     * Set by expandSystemPanel and cleared by onAccessibilityEvent as soon as a click is
     * scheduled, so each expansion leads to at most one scheduled search.
     */
    public boolean performClick;
    float preY;
    View statusBarParentView;
    public StatusBarParentView statusBarView;
    /**
     * Label that system UI uses for its notification shade, loaded in onServiceConnected with an
     * English fallback. While overrideStock is true, a system UI window-state event whose first
     * text equals this label does not start the click.
     */
    private String shadeName;
    /**
     * Height of the collapsed strip before scaling. onServiceConnected and showHidePanel multiply
     * it by scaledDensity, so a scaledDensity of 2.75 gives (int) 82.5 = 82 px.
     */
    public int minStatusBarHeight = 30;
    public boolean notificationEnabled = true;
    public boolean controlEnabled = true;
    SharedPreferences preferences;
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * The one list that updateNotificationList, the clear-all button, the swipe-to-dismiss handler
     * and notificationAdapter all share. Each change to it is followed by an adapter notify call
     * so the rows match it.
     */
    private final ArrayList<Notification> notificationList = new ArrayList<>();
    /**
     * Read in onAccessibilityEvent. expandSystemPanel turns it off while it works and turns it
     * back on 2000 ms later if it was on before.
     */
    private boolean overrideStock = false;
    /**
     * Label of the switch that SwitchClickRunnable asks the node helper to find in the system
     * panel.
     */
    public String buttonName = "wi-fi";
    public Utils utils;
    /**
     * Activity started when the switch cannot be clicked. If it is null, or starting it throws, a
     * "No setting found" toast is shown instead.
     */
    public Intent launchIntent = null;
    PrefManager prefManager;
    /**
     * flagNormal is for the collapsed strip: the window cannot take focus, is not touch modal so
     * touches outside it pass through, shows on the lock screen and may lay out beyond screen
     * limits. flagKeyBoard is the same set without FLAG_NOT_FOCUSABLE and is used while the panel
     * is open, so it can take focus and input.
     */
    int flagNormal = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            flagKeyBoard = flagNormal & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    /**
     * Both runnables are kept in fields because Handler.removeCallbacks only removes the exact
     * instance that was posted.
     */
    public final Runnable switchClickRunnable = new SwitchClickRunnable();
    private final Runnable removeRunnable = new RemoveRunnableCallback();

    // Looks for the system UI window and clicks the switch named by buttonName, retrying until the window shows up.
    public class SwitchClickRunnable implements Runnable {
        @Override
        public void run() {
            // Each attempt scans every window for one whose root belongs to the package recorded
            // by the last window-state event. Accessibility overlay windows are skipped, which
            // includes this service's own bar.
            List<AccessibilityWindowInfo> windows = getWindows();
            // Throws NullPointerException at once if cleanUp has already cleared the node helper.
            Objects.requireNonNull(MAccessibilityService.this.accessibilityNodeUtil);
            Iterator<AccessibilityWindowInfo> it = windows.iterator();
            AccessibilityNodeInfo accessibilityNodeInfo;
            // The node is reset to null at the start of each pass. Because of this, a root from a
            // non-matching window never survives the loop, and a scan that finds nothing ends with
            // null.
            while (true) {
                accessibilityNodeInfo = null;
                if (!it.hasNext()) {
                    break;
                }
                AccessibilityWindowInfo window = it.next();
                if (window.getType() == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
                    window.recycle();
                } else {
                    try {
                        accessibilityNodeInfo = window.getRoot();
                        window.recycle();
                    } catch (Exception unused) {
                        accessibilityNodeInfo = null;
                    }
                    // Only a root whose package equals the last event package ends the scan. A
                    // root whose getRoot call throws counts as null and is passed over.
                    if (accessibilityNodeInfo != null && accessibilityNodeInfo.getPackageName().equals(MAccessibilityService.this.packageName)) {
                        break;
                    }
                }
            }
            // When no matching window exists yet, the scan reposts itself every 50 ms. The
            // RemoveRunnableCallback posted from onAccessibilityEvent ends these retries after
            // 2000 ms.
            if (accessibilityNodeInfo != null) {
                // The helper searches the root's tree for a switch-like node labelled buttonName
                // and returns whether it clicked one. The root is recycled right after, because
                // nothing else keeps it.
                boolean clicked = MAccessibilityService.this.accessibilityNodeUtil.findButtonAndClick(accessibilityNodeInfo, new NodeCheckerForSwitch(MAccessibilityService.this.accessibilityNodeUtil), MAccessibilityService.this.buttonName);
                accessibilityNodeInfo.recycle();
                // A window was found, so the 2000 ms cutoff is no longer needed. The system panel
                // is then closed whether or not the click worked.
                MAccessibilityService.this.handler.removeCallbacks(MAccessibilityService.this.removeRunnable);
                MAccessibilityService.this.closeStatusBar();
                // When the switch was not clicked, this service's own panel is hidden first, and
                // then the fallback settings screen is tried.
                if (!clicked) {
                    MAccessibilityService.this.showHidePanel(false, true);
                    if (MAccessibilityService.this.launchIntent != null) {
                        try {
                            MAccessibilityService.this.launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MAccessibilityService.this.startActivity(MAccessibilityService.this.launchIntent);
                        } catch (Exception unused2) {
                            Toast.makeText(MAccessibilityService.this, "No setting found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MAccessibilityService.this, "No setting found", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                MAccessibilityService.this.handler.postDelayed(this, 50);
            }
        }
    }

    /**
     * Created while the instance is being built, so it uses the looper of the thread that
     * constructs the service. It is declared above the instance initializer that passes it to
     * MContentObserver, so it is already set when that block runs.
     */
    private final Handler handler = new Handler();

    @Override
    public void onInterrupt() {

    }

    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        try {
            CharSequence eventPackage = accessibilityEvent.getPackageName();
            if (eventPackage != null) {
                this.packageName = eventPackage.toString();
                // Only window-state changes can start a pending system-panel click.
                if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    // Scheduling needs all of the following: the event comes from another app,
                    // performClick is armed, and the package is system UI or vivoPackage. There is
                    // one more rule: when overrideStock is on and the event is from system UI, its
                    // first text must not equal shadeName. For example, with overrideStock on, a
                    // system UI event whose text is "Notification shade." is ignored, and the
                    // click waits for a later event.
                    if (this.packageName != null && !this.packageName.equals(getPackageName()) && ((!this.overrideStock || !systemUiPackage.equals(this.packageName) || accessibilityEvent.getText().isEmpty() || !this.shadeName.equals(accessibilityEvent.getText().get(0).toString())) && this.performClick && (systemUiPackage.equals(this.packageName) || vivoPackage.equals(this.packageName)))) {
                        this.performClick = false;
                        // The 620 ms delay gives the system panel time to open before its node
                        // tree is searched. The runnable read from the field is the one that
                        // RemoveRunnableCallback later cancels.
                        this.handler.postDelayed(this.switchClickRunnable, 620);
                        this.handler.postDelayed(this.removeRunnable, 2000);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a null event text list, is printed and the event is
            // dropped. performClick then stays armed for the next event.
            e.printStackTrace();
        }
    }

    /**
     * Removes only the pending switchClickRunnable. It ends the 50 ms retry loop without touching
     * other callbacks on handler.
     */
    public class RemoveRunnableCallback implements Runnable {
        public RemoveRunnableCallback() {
        }

        public void run() {
            MAccessibilityService.this.handler.removeCallbacks(MAccessibilityService.this.switchClickRunnable);
        }
    }

    /**
     * Clears every callback and message on handler, including pending switch clicks, the cutoff
     * runnable and the delayed overrideStock restore. It then drops the node helper's references
     * and unregisters the settings observer. The overlay window and the preference listener are
     * released in onDestroy instead.
     */
    public final void cleanUp() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.accessibilityNodeUtil != null) {
            this.accessibilityNodeUtil.accessibilityNodeInfoArrayList.clear();
            try {
                // The helper's node may be null or already recycled. Any Throwable from recycling
                // it is ignored so that the rest of the teardown still runs.
                this.accessibilityNodeUtil.accessibilityNodeInfo.recycle();
            } catch (Throwable unused) {
            }
            this.accessibilityNodeUtil.context = null;
            this.accessibilityNodeUtil.accessibilityNodeInfo = null;
            this.accessibilityNodeUtil.sharedPreferences = null;
            this.accessibilityNodeUtil = null;
        }
        try {
            getContentResolver().unregisterContentObserver(mContentObserver);
        } catch (Throwable unused2) {
        }
    }

    /**
     * Sends the CLOSE_SYSTEM_DIALOGS broadcast, which asks the system to collapse its notification
     * shade and quick settings, with a boolean "noRespond" extra set to true.
     */
    public void closeStatusBar() {
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("noRespond", true));
    }

    /**
     * Builds the overlay, wires its buttons, adds the window, sets up the notification list and
     * the node helper, and then starts listening for preference and settings changes.
     * initNotifications must run before any updateNotificationList call, because that method uses
     * notificationAdapter.
     */
    @Override
    protected void onServiceConnected() {
        prefManager = new PrefManager(this);
        try {
            // Looks up the shade label by its resource name in system UI's own resources. If the
            // package or the string is missing, the exception is swallowed and the fallback below
            // applies.
            Resources resourcesForApplication = getPackageManager().getResourcesForApplication(systemUiPackage);
            this.shadeName = resourcesForApplication.getString(resourcesForApplication.getIdentifier("accessibility_desc_notification_shade", "string", systemUiPackage));
        } catch (Exception unused) {
        }
        if (this.shadeName == null) {
            this.shadeName = "Notification shade.";
        }
        utils = new Utils(this);
        fadeinAndScaleUp = AnimationUtils.loadAnimation(this, R.anim.fade_in_scale_up);
        mContext = this;
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        localLayoutParams = new WindowManager.LayoutParams();
        // The accessibility overlay window type is used above API 21. Older versions fall back to
        // the system error window type.
        localLayoutParams.type = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.flags = flagNormal;
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The collapsed height is minStatusBarHeight multiplied by scaledDensity. On a device with
        // scaledDensity 3.0, for example, the strip is 90 px tall.
        localLayoutParams.height = (int) (getResources().getDisplayMetrics().scaledDensity * minStatusBarHeight);
        localLayoutParams.format = PixelFormat.TRANSLUCENT;
        statusBarView = (StatusBarParentView) LayoutInflater.from(this).inflate(R.layout.status_bar, null);
        statusBarView.setUtils(utils);
        statusBarParentView = statusBarView.findViewById(R.id.statusbar_parent);
        initializeGesture(statusBarParentView);
        MyViewPager myViewPager = statusBarParentView.findViewById(R.id.control_viewpager);
        // Keeps up to two pages on each side of the current one alive, so the panel views the
        // adapter exposes are not torn down when the user switches pages.
        myViewPager.setOffscreenPageLimit(2);
        adapter = new ControlViewPagerAdapter(this);
        myViewPager.setAdapter(adapter);
        controlPanelView = statusBarView.findViewById(R.id.panelParentView);
        control_center_container = statusBarView.findViewById(R.id.control_center_container);
        notification_container = statusBarView.findViewById(R.id.notification_container);
        statusBarView.findViewById(R.id.notification_setting_iv).setOnClickListener(v -> openNotificationSettings());
        // Clear-all keeps only the entries whose isClearable is false, in their old order. A list
        // of [A clearable, B ongoing and not clearable] becomes [B]. Only the local list changes
        // here.
        statusBarView.findViewById(R.id.cancel_notification_iv).setOnClickListener(v -> {
            LottieAnimationView imageView = statusBarView.findViewById(R.id.cancel_notification_iv);
            imageView.setMinAndMaxFrame("start", "end", false);
            imageView.playAnimation();

            ArrayList<Notification> notificationArrayList = new ArrayList<>();
            for (int i1 = 0; i1 < notificationList.size(); i1++) {
                if (!notificationList.get(i1).isClearable)
                    notificationArrayList.add(notificationList.get(i1));
            }
            notificationList.clear();
            notificationList.addAll(notificationArrayList);
            notificationAdapter.notifyDataSetChanged();

            // After 2 s the animation is set back to its start frame. The button is hidden if
            // nothing is left in the list.
            statusBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LottieAnimationView) statusBarView.findViewById(R.id.cancel_notification_iv)).setMinAndMaxFrame("start", "start", false);
                    if (notificationList.size() == 0)
                        statusBarView.findViewById(R.id.cancel_notification_iv).setVisibility(View.INVISIBLE);
                }
            }, 2000);
        });
        controlPanelSubContainer = statusBarView.findViewById(R.id.controlPanelSubContainer);
        localLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            localLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // If the window cannot be added, a toast is shown and setup continues with a view that is
        // not attached.
        try {
            manager.addView(statusBarView, localLayoutParams);
        } catch (Exception e) {
            Toast.makeText(this, "Unfortunately something didn't work. Please try again or contact the developer.", Toast.LENGTH_LONG).show();
        }
        statusBarView.findViewById(R.id.app_setting_iv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    MAccessibilityService.this.startActivity(new Intent(MAccessibilityService.this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                MAccessibilityService.this.showHidePanel(false, true);
            }
        });
        initNotifications();
        // The helper is created only after the overlay exists. It receives the status bar height
        // from utils.
        accessibilityNodeUtil = new AccessibilityNodeUtil(this, utils.getStatusBarHeight(getResources()));
        // Filling the tiles list is posted as a separate message on the current thread's looper,
        // so onServiceConnected returns before the quick-settings icons are read.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                MAccessibilityService.this.utils.getQSIconList(MAccessibilityService.this.mContext, MAccessibilityService.this.tiles);
            }
        });
        if (notificationList.size() == 0)
            statusBarView.findViewById(R.id.cancel_notification_iv).setVisibility(View.INVISIBLE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved enable flags are pushed to the bar's gesture handling now and again on any
        // preference change.
        listener = (sharedPreferences, str) -> {
            notificationEnabled = Constants.getNotiEnabled(mContext);
            controlEnabled = Constants.getControlEnabled(mContext);
            statusBarView.setGesturesEnableState(controlEnabled, notificationEnabled);
        };
        preferences.registerOnSharedPreferenceChangeListener(listener);
        // Calls the listener once by hand, so the stored enable flags reach the bar before any
        // preference has changed.
        listener.onSharedPreferenceChanged(preferences, null);
        // Paired with the unregister call in cleanUp.
        getContentResolver().registerContentObserver(ENABLED_ACCESSIBILITY_SERVICES, false, mContentObserver);
        super.onServiceConnected();
    }

    /**
     * Opens the system notification-listener settings as a new task, then collapses this panel.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        showHidePanel(false, true);
    }

    /**
     * A color of 0 is replaced by the wallpaper color or by the saved default, depending on the
     * material-color setting. A near-white color, where every channel is above 220, is replaced by
     * the fixed rgb(94, 123, 136). For example, 0xFFF0F0F0 is replaced, but 0xFFFF0000 is returned
     * unchanged.
     */
    private int getIconColor(int iconColor) {
        if (iconColor == 0) {
            if (Constants.isUseMaterialColor(mContext))
                return Constants.getWallpaperColor(mContext);
            else
                return prefManager.getDefaultColor();
        } else if (Color.red(iconColor) > 220 && Color.blue(iconColor) > 220 && Color.green(iconColor) > 220) {
            return Color.rgb(94, 123, 136);
        }
        return iconColor;
    }

    /**
     * Turns one Intent into a Notification and adds, merges or removes it. Missing text extras
     * become "", a missing key or group key falls back to id, and a missing postTime becomes the
     * current time in ms. With isAdded false, every entry whose key matches is removed.
     */
    public void updateNotificationList(Intent intent) {
        Calendar now = Calendar.getInstance();
        CharSequence substName = intent.getCharSequenceExtra("substName");
        CharSequence subText = intent.getCharSequenceExtra("subText");
        CharSequence titleBig = intent.getCharSequenceExtra("titleBig");
        CharSequence summaryText = intent.getCharSequenceExtra("summaryText");
        CharSequence infoText = intent.getCharSequenceExtra("info_text");
        int progressMax = intent.getIntExtra("progressMax", 0);
        int progress = intent.getIntExtra("progress", 0);
        boolean progressIndeterminate = intent.getBooleanExtra("progressIndeterminate", false);
        boolean showChronometer = intent.getBooleanExtra("showChronometer", false);
        boolean isGroupConversation = intent.getBooleanExtra("isGroupConversation", false);
        boolean isAppGroup = intent.getBooleanExtra("isAppGroup", false);
        boolean isGroup = intent.getBooleanExtra("isGroup", false);
        boolean isOngoing = intent.getBooleanExtra("isOngoing", false);
        String tag = intent.getStringExtra("tag");
        if (tag == null) {
            tag = "";
        }
        int uId = intent.getIntExtra("uId", 0);
        String template = intent.getStringExtra("template");
        if (template == null) {
            template = "";
        }
        String id = intent.getStringExtra("id");
        String groupKey = intent.getStringExtra("group_key");
        if (groupKey == null) {
            groupKey = id;
        }
        String key = intent.getStringExtra("key");
        if (key == null) {
            key = id;
        }
        String pack = intent.getStringExtra("package");
        String appName = intent.getStringExtra("appName");
        CharSequence title = intent.getCharSequenceExtra("title");
        if (title == null) {
            title = "";
        }
        CharSequence text = intent.getCharSequenceExtra("text");
        if (text == null) {
            text = "";
        }
        CharSequence bigText = intent.getCharSequenceExtra("bigText");
        if (bigText == null) {
            bigText = "";
        }
        // The default color comes from a resource, and the result passes through getIconColor, so
        // 0 and near-white values are mapped there.
        int color = getIconColor(intent.getIntExtra("color", getResources().getColor(R.color.noti_action_text_color)));
        boolean isClearable = intent.getBooleanExtra("isClearable", true);
        boolean isAdded = intent.getBooleanExtra("isAdded", true);
        long postTime = intent.getLongExtra("postTime", now.getTime().getTime());
        Bitmap icon = utils.getBitmapFromByteArray(intent.getByteArrayExtra("icon"));
        Bitmap largeIcon = utils.getBitmapFromByteArray(intent.getByteArrayExtra("largeIcon"));
        Bitmap picture = utils.getBitmapFromByteArray(intent.getByteArrayExtra("picture"));
        PendingIntent pendingIntent = intent.getParcelableExtra("pendingIntent");
        ArrayList<android.app.Notification.Action> actions = null;
        try {
            actions = intent.getParcelableArrayListExtra("actions");
        } catch (Exception unused) {
        }
        if (isAdded) {
            Notification notification = new Notification(id, icon, largeIcon, title, text, 0, pack, postTime, pendingIntent, actions, bigText, appName, isClearable, color, picture, groupKey, key, isGroupConversation, isAppGroup, isGroup, isOngoing, tag, uId, template, substName, subText, titleBig, infoText, progressMax, progress, progressIndeterminate, summaryText, showChronometer);
            // The loop has no break, so if several entries share the group key, the last one wins.
            int groupIndex = -1;
            for (int i = 0; i < notificationList.size(); i++) {
                if (notificationList.get(i).groupKey.equals(groupKey)) {
                    groupIndex = i;
                }
            }
            // An entry is the group's own entry when its key equals its group key. This is also
            // true when both fell back to id.
            boolean isGroupEntry = groupKey.equals(key);
            if (groupIndex != -1) {
                notificationList.get(groupIndex).isClearable = isClearable;
                notificationList.get(groupIndex).progress = progress;
                notificationList.get(groupIndex).progressMax = progressMax;
                notificationList.get(groupIndex).progressIndeterminate = progressIndeterminate;
                // An existing group entry is overwritten in place when the new item is the group
                // entry, uses InboxStyle, or has "summary" in its lower-cased tag. Otherwise the
                // item is stored under its key in that entry's keyMap, unless isSameItem matches.
                // Example: an entry with groupKey "g1" exists, and an item arrives with key "k2",
                // groupKey "g1", empty template and empty tag. It goes into keyMap as "k2".
                if (isGroupEntry || notification.template.equals("InboxStyle") || notification.tag.toLowerCase().contains("summary")) {
                    updateNotificationItem(notification, groupIndex);
                } else if (!isSameItem(notification))
                    notificationList.get(groupIndex).keyMap.put(key, notification);
            } else {
                notificationList.add(notification);
            }
        } else {
            // Walks backward so that removing an index does not shift entries that have not been
            // checked yet.
            for (int i = notificationList.size() - 1; i >= 0; i--) {
                if (notificationList.get(i).key.equals(key)) {
                    notificationList.remove(i);
                }
            }
        }

        // The clear-all button is visible exactly when the list is non-empty after the change.
        if (notificationList.size() != 0)
            statusBarView.findViewById(R.id.cancel_notification_iv).setVisibility(View.VISIBLE);
        else
            statusBarView.findViewById(R.id.cancel_notification_iv).setVisibility(View.INVISIBLE);

        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the user's saved background from the private "imageDir" directory. If reading it
     * throws IOException, or if the file is missing or unreadable, the built-in control_bg
     * drawable is used instead. The updated flag is reset at the end, so showHidePanel reloads
     * only after the next change.
     */
    private void setBackgroundImage(ImageView mainBg) {
        File imageFile = new File(mContext.getDir("imageDir", MODE_PRIVATE), getString(R.string.backgroundImageName));
        if (imageFile.exists() && imageFile.canRead()) {
            try (FileInputStream stream = new FileInputStream(imageFile)) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_bg);
                e.printStackTrace();
            }
            mainBg.setImageBitmap(bitmap);
        } else {

            // The old bitmap is recycled before it is replaced, but only on this fallback path.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_bg);
            mainBg.setImageBitmap(bitmap);
        }
        Constants.setWallpaperUpdated(mContext, false);
    }

    /**
     * Two package-specific rules: a WhatsApp item with an empty template, or a Gmail item with id
     * "0", is treated as a duplicate and is not added to the group's keyMap.
     */
    private boolean isSameItem(Notification notification) {
        if (notification.pack.equals("com.whatsapp") && notification.template.equals(""))
            return true;
        else return notification.pack.equals("com.google.android.gm") && notification.id.equals("0");
    }

    /**
     * Copies the new item's visible and state fields onto the entry at index i. The entry keeps
     * its list position and its keyMap. Fields that are not listed here, such as tag, keep their
     * old values.
     */
    private void updateNotificationItem(Notification notification, int i) {
        notificationList.get(i).senderIcon = notification.senderIcon;
        notificationList.get(i).icon = notification.icon;
        notificationList.get(i).actions = notification.actions;
        notificationList.get(i).pendingIntent = notification.pendingIntent;
        notificationList.get(i).tv_title = notification.tv_title;
        notificationList.get(i).tv_text = notification.tv_text;
        notificationList.get(i).pack = notification.pack;
        notificationList.get(i).postTime = notification.postTime;
        notificationList.get(i).count = notification.count;
        notificationList.get(i).bigText = notification.bigText;
        notificationList.get(i).app_name = notification.app_name;
        notificationList.get(i).isClearable = notification.isClearable;
        notificationList.get(i).color = notification.color;
        notificationList.get(i).picture = notification.picture;
        notificationList.get(i).id = notification.id;
        notificationList.get(i).template = notification.template;
        notificationList.get(i).key = notification.key;
        notificationList.get(i).groupKey = notification.groupKey;
        notificationList.get(i).isAppGroup = notification.isAppGroup;
        notificationList.get(i).isGroup = notification.isGroup;
        notificationList.get(i).isOngoing = notification.isOngoing;
        notificationList.get(i).isGroupConversation = notification.isGroupConversation;
        notificationList.get(i).showChronometer = notification.showChronometer;
        notificationList.get(i).progress = notification.progress;
        notificationList.get(i).progressMax = notification.progressMax;
        notificationList.get(i).progressIndeterminate = notification.progressIndeterminate;
    }

    /**
     * Connects notificationList to the RecyclerView. Tapping a row collapses the panel, passing
     * false for the second argument.
     */
    private void initNotifications() {
        RecyclerView recyclerView = statusBarView.findViewById(R.id.rv_notification_list);
        notificationAdapter = new CustomNotificationAdapter(this, notificationList, new NotificationListener() {
            @Override
            public void onItemClicked(Notification notification) {
                MAccessibilityService.this.showHidePanel(false, false);
            }
        });
        recyclerView.setAdapter(notificationAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemOffsetDecoration2(this, R.dimen.small_margin));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are swiped left or right. The position is bounds-checked because the list may have
        // changed since the swipe began.
        new ItemTouchHelper(new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener() {
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                // The position is checked again because the list may have changed while the swipe
                // was running.
                if (position >= 0 && position < MAccessibilityService.this.notificationList.size()) {
                    NotificationManager notificationManager = (NotificationManager) MAccessibilityService.this.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    // The entry's id must parse as an int, because NotificationManager.cancel
                    // takes an int id. A non-numeric id makes Integer.parseInt throw
                    // NumberFormatException.
                    notificationManager.cancel(Integer.parseInt(MAccessibilityService.this.notificationList.get(position).id));
                    MAccessibilityService.this.notificationList.remove(position);
                    MAccessibilityService.this.notificationAdapter.notifyItemRemoved(position);
                }
            }
        })).attachToRecyclerView(recyclerView);
    }

    /**
     * A start Intent whose "com.control.center.intent.MESSAGE" extra is 0 turns the service off
     * through disableSelf on API 24 and above. A null Intent throws inside the try and is ignored.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent.getIntExtra("com.control.center.intent.MESSAGE", -1) == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                disableSelf();
            }
        } catch (Exception e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void initializeGesture(View view) {
        view.setOnTouchListener(onTouchListener);
    }

    /**
     * Clears overrideStock while the panel opens, so the shade-title event cannot block the click,
     * and arms performClick. On Xiaomi devices the strip is hidden, the home action runs and a
     * downward swipe is simulated; the swipe callback shows the strip again. Other devices use the
     * quick-settings global action.
     */
    public void expandSystemPanel() {
        boolean restoreOverrideStock = this.overrideStock;
        this.overrideStock = false;
        this.performClick = true;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            statusBarView.setVisibility(View.GONE);
            performGlobalAction(GLOBAL_ACTION_HOME);
            upDownGesture(false);
        } else {
            performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
        }
        // Only a value that was on before is restored, 2000 ms later. If cleanUp runs in between,
        // the restore is cancelled with the rest of handler.
        if (restoreOverrideStock) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    MAccessibilityService.this.overrideStock = true;
                }
            }, 2000);
        }
    }

    /**
     * Simulates a vertical swipe at 3/4 of the screen width, between 25% and 75% of the height.
     * For example, on a 1080×2400 screen it runs at x=810 from y=600 to y=1800, downward unless up
     * is set. The gesture starts after 100 ms and lasts 50 ms.
     */
    public void upDownGesture(boolean up) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            GestureDescription.Builder builder = new GestureDescription.Builder();
            Path path = new Path();
            double height = displayMetrics.heightPixels;
            float top = (float) (height * 0.25d);
            float bottom = (float) (height * 0.75d);
            int width = displayMetrics.widthPixels;
            int x = (width / 2) + (width / 4);
            if (up) {
                path.moveTo(x, bottom);
                path.lineTo(x, top);
            } else {
                path.moveTo(x, top);
                path.lineTo(x, bottom);
            }
            builder.addStroke(new GestureDescription.StrokeDescription(path, 100, 50));
            // Makes the strip visible again only when the gesture completes. A cancelled gesture
            // does not reach onCompleted.
            dispatchGesture(builder.build(), new GestureResultCallback() {
                public void onCompleted(GestureDescription gestureDescription) {
                    statusBarView.setVisibility(View.VISIBLE);
                    super.onCompleted(gestureDescription);
                }
            }, null);
        }
    }

    /**
     * Opens the panel when isVisible is true and collapses it otherwise, reloading the background
     * first if the wallpaper flag is set. Opening while the panel is already visible does nothing,
     * but collapsing always runs. In both cases the tile colors are refreshed, and the window is
     * removed and added again so that the new height and flags apply.
     */
    public void showHidePanel(boolean isVisible, boolean dontOpen) {
        if (Constants.isWallpaperUpdated(mContext)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackgroundImage(controlPanelView.findViewById(R.id.main_bg));
                }
            }, 100L);

        }
        // Skips the whole body only when asked to open a panel that is already visible.
        if (!isVisible || controlPanelView.getVisibility() != View.VISIBLE) {
            int overlayColor;
            if (Constants.isUseMaterialColor(mContext))
                overlayColor = Constants.getWallpaperColor(mContext);
            else
                overlayColor = prefManager.getDefaultColor();

            if (adapter != null && adapter.mPanelViewOne != null && adapter.mPanelViewTwo != null) {
                adapter.mPanelViewOne.utils.setTileColor(overlayColor, prefManager.getWifiDefaultColor(), prefManager.getTorchDefaultColor());
                adapter.mPanelViewTwo.utils.setTileColor(overlayColor, prefManager.getWifiDefaultColor(), prefManager.getTorchDefaultColor());
            }
            // Target height of the expand animation inside the panel. animateView grows
            // controlPanelSubContainer to this size.
            int expand_height = getResources().getDimensionPixelSize(R.dimen.expand_hight);
            // When opening, the window grows and becomes focusable at once. The panel contents
            // appear and animate 100 ms later, after the re-added window has been laid out.
            if (isVisible) {
                statusBarHeight = utils.getHeight(mContext);
                localLayoutParams.height = statusBarHeight;
                statusBarView.postDelayed(new Runnable() {
                    public void run() {
                        controlPanelView.setVisibility(View.VISIBLE);
                        animateView(controlPanelSubContainer, expand_height);
                        if (adapter != null && adapter.mPanelViewOne != null && adapter.mPanelViewTwo != null) {
                            adapter.mPanelViewOne.updateButtonStates();
                            adapter.mPanelViewTwo.updateButtonStates();

                            adapter.mPanelViewOne.startPanelUpperAnimations();
                            adapter.mPanelViewOne.startPanelLowerAnimations();
                        }
                    }
                }, 100);

                localLayoutParams.flags = flagKeyBoard;
                // The window is removed and added again, which makes it use the new height and
                // flags.
                manager.removeView(statusBarParentView);
                manager.addView(statusBarParentView, localLayoutParams);
            } else {
                // When collapsing, the panel is hidden and the height shrinks right away. The
                // window keeps its focusable flags for 300 ms before it is added again as the
                // non-focusable strip.
                statusBarView.findViewById(R.id.error_text).setVisibility(View.GONE);
                statusBarHeight = minStatusBarHeight;
                controlPanelView.setVisibility(View.INVISIBLE);
                // For example, 30 × 2.75 = 82.5, which is truncated to 82 px.
                localLayoutParams.height = (int) (statusBarHeight * getResources().getDisplayMetrics().scaledDensity);
                controlPanelView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        localLayoutParams.flags = flagNormal;
                        manager.removeView(statusBarParentView);
                        manager.addView(statusBarParentView, localLayoutParams);
                    }
                }, 300);
            }
        }

    }

    /**
     * Animates the view's layout height from its current measured height to max_height over 250
     * ms. Each frame sets the layout params again, so the parent lays the view out again.
     */
    private void animateView(final View view, int max_height) {
        ValueAnimator anim = ValueAnimator.ofInt(view.getMeasuredHeight(), max_height);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(250);
        anim.start();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateFontSize(configuration);
    }

    /**
     * Limits font scale to 1.3 for this service's resources and recomputes scaledDensity. A system
     * scale of 1.5 at density 3.0 becomes 1.3 × 3.0 = 3.9. This also limits the collapsed strip
     * height, because that height is computed from scaledDensity.
     */
    public final void updateFontSize(Configuration configuration) {
        if (configuration.fontScale > 1.3F) {
            configuration.fontScale = 1.3F;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
            getResources().updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * Runs cleanUp when the enabled-services setting changes and this service is no longer listed
     * as enabled. Changes to other URIs are ignored.
     */
    public class MContentObserver extends ContentObserver {

        public MContentObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange, Uri uri) {
            if (MAccessibilityService.ENABLED_ACCESSIBILITY_SERVICES.equals(uri) && !Constants.checkAccessibilityEnabled(MAccessibilityService.this))
                MAccessibilityService.this.cleanUp();
        }
    }

    /**
     * Releases the two panel pages, removes the overlay window and unregisters the preference
     * listener. The settings observer is unregistered in cleanUp, not here.
     */
    public void onDestroy() {
        if (adapter != null && adapter.mPanelViewOne != null && adapter.mPanelViewTwo != null) {
            adapter.mPanelViewOne.doCleanUp();
            adapter.mPanelViewTwo.doCleanUp();
        }
        if (manager != null)
            manager.removeView(statusBarParentView);
        if (preferences != null)
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
        super.onDestroy();
    }

    /**
     * A static field assigned in an instance initializer, so each new service instance replaces
     * the observer, and that new observer uses the new instance's handler.
     */
    private static MContentObserver mContentObserver;

    {
        mContentObserver = new MContentObserver(handler);
    }

    /**
     * Filled by utils.getQSIconList from the message posted in onServiceConnected, so it may still
     * be empty just after connection.
     */
    public ArrayList<TileInfo> tiles = new ArrayList<>();

    /**
     * Posted 1000 ms after ACTION_DOWN. If it runs before ACTION_UP removes it, the touch counts
     * as a long press instead of a tap.
     */
    public Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            isSingleClick = false;
            isLongClick = true;
        }
    };
    public boolean isSingleClick;
    public boolean isLongClick;
    /**
     * Kept apart from handler, so cleanUp's removeCallbacksAndMessages does not cancel touch
     * timing.
     */
    public final Handler mHandler = new Handler();
    /**
     * Classifies each touch on the strip when the finger is lifted. A downward swipe over the
     * threshold opens notifications if it ends on the left half of the screen and controls if it
     * ends on the right half. If that side is disabled, the system quick settings open instead. An
     * upward swipe collapses the panel. For example, down at y=10 and up at y=300, x=200 on a 1080
     * px screen opens notifications. Every event is consumed.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.postDelayed(longClickRunnable, 1000);
                    isSingleClick = true;
                    isLongClick = false;
                    preY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    mHandler.removeCallbacks(longClickRunnable);
                    float movedDistance = event.getY() - preY;
                    // The sign of movedDistance gives the direction, because touch y grows
                    // downward. Only the vertical distance is measured; the horizontal position
                    // matters only for choosing the left or right side.
                    if (Math.abs(movedDistance) > SWIPE_THRESHOLD) {
                        if (movedDistance > 0) {
                            // The split is at half of the width from utils, using integer
                            // division. A width of 1081 splits at 540.
                            if ((int) event.getX() < utils.getWidth(mContext) / 2) {
                                if (!notificationEnabled) {
                                    performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                                    break;
                                }
                                notification_container.setVisibility(View.VISIBLE);
                                control_center_container.setVisibility(View.GONE);
                            } else {
                                if (!controlEnabled) {
                                    performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                                    break;
                                }
                                notification_container.setVisibility(View.GONE);
                                control_center_container.setVisibility(View.VISIBLE);
                            }
                            // The side chosen above is already visible before the window grows.
                            showHidePanel(true, false);
                        } else showHidePanel(false, false);
                    } else {
                        // A short move is a tap or a long press, depending on whether
                        // longClickRunnable fired before the finger was lifted.
                        if (isLongClick) {
                            isSingleClick = false;
                            v.performLongClick();
                        }
                        if (isSingleClick) {
                            v.performClick();
                        }
                    }
                    break;
            }
            return true;
        }
    };
}
