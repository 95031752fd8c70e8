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
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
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
    private static final int SWIPE_THRESHOLD = 100;
    public static final Uri ENABLED_ACCESSIBILITY_SERVICES = Settings.Secure.getUriFor("enabled_accessibility_services");
    static int statusBarHeight;
    public final String systemHomeScreen = "com.android.systemui";
    ControlViewPagerAdapter adapter;
    private AccessibilityNodeUtil accessibilityNodeUtil;
    private Bitmap bitmap;
    View controlPanelView;
    private View controlPanelSubContainer;
    Context mContext;
    WindowManager manager;
    WindowManager.LayoutParams localLayoutParams;
    String vivo = "com.vivo.upslide";

    Animation fadeinAndScaleUp;
    private LinearLayout control_center_container;
    private CustomNotificationAdapter notificationAdapter;
    private LinearLayout notification_container;
    private String packageName;
    public boolean performClick;
    float preY;
    View statusBarParentView;
    public StatusBarParentView statusBarView;
    private String shadeName;
    public int minStatusBarHeight = 30;
    public boolean notificationEnabled = true;
    public boolean controlEnabled = true;
    SharedPreferences preferences;
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    private final ArrayList<Notification> notificationList = new ArrayList<>();
    private boolean overrideStock = false;
    public String buttonName = "wi-fi";
    public Utils utils;
    public Intent launchIntent = null;
    PrefManager prefManager;
    int flagNormal = 8913704, flagKeyBoard = 8913696;
    public final Runnable runnable = new mRunnable();
    private final Runnable removeRunnable = new removeRunnableCallback();

    // Looks for the system UI window and clicks the switch named by buttonName, retrying until the window shows up.
    public class mRunnable implements Runnable {
        @Override
        public void run() {
            // Each attempt scans every window for one whose root belongs to the package recorded
            // by the last window-state event. Accessibility overlay windows (type 4) are skipped,
            // which includes this service's own bar.
            AccessibilityNodeUtil accessibilityNodeUtil = MAccessibilityService.this.accessibilityNodeUtil;
            List<AccessibilityWindowInfo> windows = getWindows();
            String str = MAccessibilityService.this.packageName;
            Objects.requireNonNull(accessibilityNodeUtil);
            Iterator<AccessibilityWindowInfo> it = windows.iterator();
            AccessibilityNodeInfo accessibilityNodeInfo;
            // The loop leaves accessibilityNodeInfo non-null only when a matching root was found.
            // A root from a different package is dropped and the variable is reset on the next
            // pass.
            while (true) {
                accessibilityNodeInfo = null;
                if (!it.hasNext()) {
                    break;
                }
                AccessibilityWindowInfo next = it.next();
                if (next.getType() == 4) {
                    next.recycle();
                } else {
                    try {
                        accessibilityNodeInfo = next.getRoot();
                        next.recycle();
                    } catch (Exception unused) {
                        accessibilityNodeInfo = null;
                    }
                    if (accessibilityNodeInfo != null && accessibilityNodeInfo.getPackageName().equals(str)) {
                        break;
                    }
                }
            }
            // When no matching window exists yet, the scan reposts itself every 50 ms. The
            // removeRunnableCallback posted from onAccessibilityEvent ends these retries after
            // 2000 ms.
            if (accessibilityNodeInfo != null) {
                boolean findButtonAndClick = MAccessibilityService.this.accessibilityNodeUtil.findButtonAndClick(accessibilityNodeInfo, new NodeCheckerForSwitch(MAccessibilityService.this.accessibilityNodeUtil), MAccessibilityService.this.buttonName);
                accessibilityNodeInfo.recycle();
                MAccessibilityService.this.handler.removeCallbacks(MAccessibilityService.this.removeRunnable);
                MAccessibilityService.this.closeStatusBar();
                // If the named switch could not be clicked, the panel is hidden and launchIntent
                // is opened as a fallback. Without a launchIntent, or when starting it throws,
                // only a toast is shown.
                if (!findButtonAndClick) {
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

    private final Handler handler = new Handler();

    @Override
    public void onInterrupt() {

    }

    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        try {
            CharSequence packageName2 = accessibilityEvent.getPackageName();
            if (packageName2 != null) {
                this.packageName = packageName2.toString();
                // Event type 32 is a window-state change. Only those events can start a pending
                // system-panel click.
                if (accessibilityEvent.getEventType() == 32) {
                    String str = this.packageName;
                    // The click is attempted only after expandSystemPanel has set performClick,
                    // and only for the system UI or the vivo package. While overrideStock is set,
                    // an event whose first text equals the shade title is ignored.
                    if (str != null && !str.equals(getPackageName()) && ((!this.overrideStock || !"com.android.systemui".equals(accessibilityEvent.getPackageName().toString()) || accessibilityEvent.getText().isEmpty() || !this.shadeName.equals(((CharSequence) accessibilityEvent.getText().get(0)).toString())) && this.performClick && ("com.android.systemui".equals(this.packageName) || vivo.equals(this.packageName)))) {
                        // performClick is cleared first so that one expand request triggers at
                        // most one scheduled click.
                        this.performClick = false;
                        Handler handler2 = this.handler;
                        this.packageName = accessibilityEvent.getPackageName().toString();
                        // The 620 ms delay gives the system panel time to open before its node
                        // tree is searched. The runnable read from the field is the one that
                        // removeRunnableCallback later cancels.
                        handler2.postDelayed(this.runnable, 620);
                        this.handler.postDelayed(this.removeRunnable, 2000);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the retrying switch search so that a panel which never appears does not keep posting.
     */
    public class removeRunnableCallback implements Runnable {
        public removeRunnableCallback() {
        }

        public void run() {
            MAccessibilityService.this.handler.removeCallbacks(MAccessibilityService.this.runnable);
        }
    }

    /**
     * Drops every pending handler task and the node helper's cached nodes and references. It then
     * unregisters the settings observer. Each step is guarded so this can run more than once.
     */
    public final void cleanUp() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.accessibilityNodeUtil != null) {
            this.accessibilityNodeUtil.accessibilityNodeInfoArrayList.clear();
            try {
                // The node may already be recycled or null, so any failure here is swallowed.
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
     * Sends the platform broadcast that collapses the system status bar and notification shade.
     */
    public void closeStatusBar() {
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("noRespond", true));
    }

    @Override
    protected void onServiceConnected() {
        // onServiceConnected builds the overlay bar, attaches it to the window manager and wires
        // up its controls. The order matters: utils and statusBarView must exist before
        // initNotifications, and accessibilityNodeUtil before any click is scheduled.
        prefManager = new PrefManager(this);
        try {
            // The shade title is read from the system UI's own resources so that it matches the
            // device language. If the lookup fails, the English default below is used.
            Resources resourcesForApplication = getPackageManager().getResourcesForApplication("com.android.systemui");
            this.shadeName = resourcesForApplication.getString(resourcesForApplication.getIdentifier("accessibility_desc_notification_shade", "string", "com.android.systemui"));
        } catch (Exception unused) {
        }
        if (this.shadeName == null) {
            this.shadeName = "Notification shade.";
        }
        utils = new Utils(this);
        fadeinAndScaleUp = AnimationUtils.loadAnimation(this, R.anim.fade_in_scale_up);
        mContext = this;
        manager = (WindowManager) getSystemService("window");
        int i = Build.VERSION.SDK_INT;
        localLayoutParams = new WindowManager.LayoutParams();
        // 2032 is the accessibility overlay window type, used above API 21. Older versions fall
        // back to 2010.
        localLayoutParams.type = i > 21 ? 2032 : 2010;
        localLayoutParams.gravity = 48;
        localLayoutParams.flags = flagNormal;
        localLayoutParams.width = -1;
        // The collapsed bar is minStatusBarHeight in scaled pixels, so it grows with the font
        // scale. For example, 30 × 2.0 = 60 px.
        localLayoutParams.height = (int) (getResources().getDisplayMetrics().scaledDensity * ((float) minStatusBarHeight));
        localLayoutParams.format = -3;
        statusBarView = (StatusBarParentView) LayoutInflater.from(this).inflate(R.layout.status_bar, null);
        statusBarView.setUtils(utils);
        statusBarParentView = statusBarView.findViewById(R.id.statusbar_parent);
        initializeGesture(statusBarParentView);
        MyViewPager myViewPager = statusBarParentView.findViewById(R.id.control_viewpager);
        myViewPager.setOffscreenPageLimit(2);
        adapter = new ControlViewPagerAdapter(this);
        myViewPager.setAdapter(adapter);
        controlPanelView = statusBarView.findViewById(R.id.panelParentView);
        control_center_container = statusBarView.findViewById(R.id.control_center_container);
        notification_container = statusBarView.findViewById(R.id.notification_container);
        statusBarView.findViewById(R.id.notification_setting_iv).setOnClickListener(v -> openNotificationSettings());
        // Clear-all keeps only the notifications that are not clearable. The icon is hidden 2 s
        // later, once the animation is done, if nothing is left.
        statusBarView.findViewById(R.id.cancel_notification_iv).setOnClickListener(v -> {
            LottieAnimationView imageView = statusBarView.findViewById(R.id.cancel_notification_iv);
            imageView.setMinAndMaxFrame("start", "end", false);
            ((LottieAnimationView) statusBarView.findViewById(R.id.cancel_notification_iv)).playAnimation();

            ArrayList<Notification> notificationArrayList = new ArrayList<>();
            for (int i1 = 0; i1 < notificationList.size(); i1++) {
                if (!notificationList.get(i1).isClearable)
                    notificationArrayList.add(notificationList.get(i1));
            }
            notificationList.clear();
            notificationList.addAll(notificationArrayList);
            notificationAdapter.notifyDataSetChanged();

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
        localLayoutParams.softInputMode = 16;
        // On API 28 and above the bar may extend into the display cutout area, so it can cover the
        // real status bar.
        if (i >= 28) {
            localLayoutParams.layoutInDisplayCutoutMode = 1;
        }
        // If the overlay cannot be added, the service keeps running without a visible bar and only
        // a toast is shown.
        try {
            manager.addView(statusBarView, localLayoutParams);
        } catch (Exception e) {
            Toast.makeText(this, "Unfortunately something didn't work. Please try again or contact the developer.", Toast.LENGTH_LONG).show();
        }
        statusBarView.findViewById(R.id.app_setting_iv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    MAccessibilityService.this.startActivity(new Intent(MAccessibilityService.this, StartActivity.class).addFlags(268435456));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                MAccessibilityService.this.showHidePanel(false, true);
            }
        });
        initNotifications();
        accessibilityNodeUtil = new AccessibilityNodeUtil(this, utils.getStatusBarHeight(getResources()));
        // The tile icon list is loaded on a later loop pass rather than inside onServiceConnected
        // itself.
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
        listener.onSharedPreferenceChanged(preferences, null);
        getContentResolver().registerContentObserver(ENABLED_ACCESSIBILITY_SERVICES, false, mContentObserver);
        super.onServiceConnected();
    }

    private void openNotificationSettings() {
        Intent intent2 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
        showHidePanel(false, true);
    }

    /**
     * A color of 0 means none was supplied, so the theme or wallpaper color is used instead.
     * Near-white colors (every channel above 220) are replaced with a darker fixed gray so they
     * stay visible on a light panel.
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
     * Applies one notification event received as intent extras. When isAdded is true, the
     * notification is added or merged by group key. Otherwise every entry with the same key is
     * removed.
     */
    public void updateNotificationList(Intent intent2) {
        Calendar instance = Calendar.getInstance();
        CharSequence charSequenceExtra = intent2.getCharSequenceExtra("substName");
        CharSequence charSequenceExtra2 = intent2.getCharSequenceExtra("subText");
        CharSequence charSequenceExtra3 = intent2.getCharSequenceExtra("titleBig");
        CharSequence charSequenceExtra4 = intent2.getCharSequenceExtra("summaryText");
        CharSequence charSequenceExtra5 = intent2.getCharSequenceExtra("info_text");
        int intExtra = intent2.getIntExtra("progressMax", 0);
        int intExtra2 = intent2.getIntExtra("progress", 0);
        boolean booleanExtra = intent2.getBooleanExtra("progressIndeterminate", false);
        boolean booleanExtra2 = intent2.getBooleanExtra("showChronometer", false);
        boolean booleanExtra3 = intent2.getBooleanExtra("isGroupConversation", false);
        boolean booleanExtra4 = intent2.getBooleanExtra("isAppGroup", false);
        boolean booleanExtra5 = intent2.getBooleanExtra("isGroup", false);
        boolean booleanExtra6 = intent2.getBooleanExtra("isOngoing", false);
        String stringExtra = intent2.getStringExtra("tag");
        if (stringExtra == null) {
            stringExtra = "";
        }
        String str = stringExtra;
        int intExtra3 = intent2.getIntExtra("uId", 0);
        String stringExtra2 = intent2.getStringExtra("template");
        if (stringExtra2 == null) {
            stringExtra2 = "";
        }
        String str2 = stringExtra2;
        String stringExtra3 = intent2.getStringExtra("id");
        String stringExtra4 = intent2.getStringExtra("group_key");
        // A missing group key or key falls back to the notification id, so an ungrouped
        // notification becomes its own group.
        if (stringExtra4 == null) {
            stringExtra4 = stringExtra3;
        }
        String stringExtra5 = intent2.getStringExtra("key");
        if (stringExtra5 == null) {
            stringExtra5 = stringExtra3;
        }
        String stringExtra6 = intent2.getStringExtra("package");
        String stringExtra7 = intent2.getStringExtra("appName");
        CharSequence charSequenceExtra6 = intent2.getCharSequenceExtra("title");
        if (charSequenceExtra6 == null) {
            charSequenceExtra6 = "";
        }
        CharSequence charSequenceExtra7 = intent2.getCharSequenceExtra("text");
        if (charSequenceExtra7 == null) {
            charSequenceExtra7 = "";
        }
        CharSequence charSequenceExtra8 = intent2.getCharSequenceExtra("bigText");
        if (charSequenceExtra8 == null) {
            charSequenceExtra8 = "";
        }
        int intExtra4 = getIconColor(intent2.getIntExtra("color", getResources().getColor(R.color.noti_action_text_color)));
        boolean booleanExtra7 = intent2.getBooleanExtra("isClearable", true);
        boolean booleanExtra8 = intent2.getBooleanExtra("isAdded", true);
        long longExtra = intent2.getLongExtra("postTime", instance.getTime().getTime());
        Bitmap bitmapFromByteArray2 = utils.getBitmapFromByteArray(intent2.getByteArrayExtra("icon"));
        Bitmap bitmapFromByteArray3 = utils.getBitmapFromByteArray(intent2.getByteArrayExtra("largeIcon"));
        Bitmap bitmapFromByteArray4 = utils.getBitmapFromByteArray(intent2.getByteArrayExtra("picture"));
        PendingIntent pendingIntent = intent2.getParcelableExtra("pendingIntent");
        ArrayList parcelableArrayListExtra = null;
        try {
            parcelableArrayListExtra = intent2.getParcelableArrayListExtra("actions");
        } catch (Exception unused) {
        }
        if (booleanExtra8) {
            Notification notification = new Notification(stringExtra3, bitmapFromByteArray2, bitmapFromByteArray3, charSequenceExtra6, charSequenceExtra7, 0, stringExtra6, longExtra, pendingIntent, parcelableArrayListExtra, charSequenceExtra8, stringExtra7, booleanExtra7, intExtra4, bitmapFromByteArray4, stringExtra4, stringExtra5, booleanExtra3, booleanExtra4, booleanExtra5, booleanExtra6, str, intExtra3, str2, charSequenceExtra, charSequenceExtra2, charSequenceExtra3, charSequenceExtra5, intExtra, intExtra2, booleanExtra, charSequenceExtra4, booleanExtra2);
            // If several entries share the group key, the last matching index wins.
            int i = -1;
            for (int i2 = 0; i2 < notificationList.size(); i2++) {
                if (notificationList.get(i2).groupKey.equals(stringExtra4)) {
                    i = i2;
                }
            }
            // A key that equals its group key marks the group's own entry. That entry, an
            // InboxStyle template or a summary tag replaces the stored item. Other members are
            // kept in the stored item's keyMap unless isSameItem says to skip them.
            boolean equals = stringExtra4.equals(stringExtra5);
            if (i != -1) {
                // The clearable and progress fields are always refreshed, even when the rest of
                // the item is kept.
                notificationList.get(i).isClearable = booleanExtra7;
                notificationList.get(i).progress = intExtra2;
                notificationList.get(i).progressMax = intExtra;
                notificationList.get(i).progressIndeterminate = booleanExtra;
                if (equals || notification.template.equals("InboxStyle") || notification.tag.toLowerCase().contains("summary")) {
                    updateNotificationItem(notification, i);
                } else if (!isSameItem(notification))
                    notificationList.get(i).keyMap.put(stringExtra5, notification);
            } else {
                notificationList.add(notification);
            }
        } else {
            // Removal runs backwards so that indexes stay valid while items are removed.
            for (int i = notificationList.size() - 1; i >= 0; i--) {
                if (notificationList.get(i).key.equals(stringExtra5)) {
                    notificationList.remove(i);
                }
            }
        }

        if (notificationList.size() != 0)
            statusBarView.findViewById(R.id.cancel_notification_iv).setVisibility(View.VISIBLE);
        else
            statusBarView.findViewById(R.id.cancel_notification_iv).setVisibility(View.INVISIBLE);

        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the saved custom background if it exists. Otherwise it uses the bundled control_bg. In
     * both cases the wallpaper-updated flag is cleared so the image is not reloaded next time.
     */
    private void setBackgroundImage(ImageView mainBg) {
        File file = mContext.getDir("imageDir", 0);
        File file2 = new File(file, getString(R.string.backgroundImageName));
        if (file2.exists() && file2.canRead()) {
            try (FileInputStream stream = new FileInputStream(file2)) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_bg);
                e.printStackTrace();
            }
            mainBg.setImageBitmap(bitmap);
        } else {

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
     * For these two packages, some group members are treated as repeats and are not added to the
     * group's keyMap.
     */
    private boolean isSameItem(Notification notification) {
        if (notification.pack.equals("com.whatsapp") && notification.template.equals(""))
            return true;
        else return notification.pack.equals("com.google.android.gm") && notification.id.equals("0");
    }

    /**
     * Copies every displayed field into the existing list entry in place, so the adapter keeps the
     * same object at index i.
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
        // Swipe directions 12 are left and right. The index is bounds-checked because the list may
        // have changed since the swipe began.
        new ItemTouchHelper(new RecyclerItemTouchHelper(0, 12, new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener() {
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i, int i2) {
                if (i2 >= 0 && i2 < MAccessibilityService.this.notificationList.size()) {
                    NotificationManager notificationManager = (NotificationManager) MAccessibilityService.this.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    // The id is parsed as an int for NotificationManager.cancel, which only
                    // affects this app's own notifications.
                    notificationManager.cancel(Integer.parseInt(MAccessibilityService.this.notificationList.get(i2).id));
                    MAccessibilityService.this.notificationList.remove(i2);
                    MAccessibilityService.this.notificationAdapter.notifyItemRemoved(i2);
                }
            }
        })).attachToRecyclerView(recyclerView);
    }

    public int onStartCommand(Intent intent2, int i, int i2) {
        try {
            // Message value 0 asks the service to turn itself off. disableSelf needs API 24, so
            // older versions ignore it.
            if (intent2.getIntExtra("com.control.center.intent.MESSAGE", -1) == 0 && Build.VERSION.SDK_INT >= 24) {
                disableSelf();
            }
        } catch (Exception e) {
        }
        return super.onStartCommand(intent2, i, i2);
    }

    public void initializeGesture(View view) {
        view.setOnTouchListener(onTouchListener);
    }

    /**
     * Opens the real quick-settings panel so the switch named by buttonName can be clicked.
     * overrideStock is turned off during the attempt and restored 2 s later if it was set.
     */
    public void expandSystemPanel() {
        boolean z = this.overrideStock;
        this.overrideStock = false;
        this.performClick = true;
        // On Xiaomi devices the bar is hidden, the home action runs and a downward swipe is
        // simulated instead of the quick-settings action. The bar is shown again when the gesture
        // finishes.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            statusBarView.setVisibility(View.GONE);
            performGlobalAction(GLOBAL_ACTION_HOME);
            upDownGesture(false);
        } else {
            performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
        }
        if (z) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    MAccessibilityService.this.overrideStock = true;
                }
            }, 2000);
        }
    }

    /**
     * Simulates a vertical swipe at 3/4 of the screen width, between 25% and 75% of the height.
     * For example, on a 1080×2400 screen it runs at x=810 from y=600 to y=1800, downward when z is
     * false. The gesture starts after 100 ms and lasts 50 ms.
     */
    public void upDownGesture(boolean z) {
        if (Build.VERSION.SDK_INT >= 24) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int i = displayMetrics.heightPixels / 2;
            int i2 = displayMetrics.widthPixels / 4;
            GestureDescription.Builder builder = new GestureDescription.Builder();
            Path path = new Path();
            double d = (double) displayMetrics.heightPixels;
            float f = (float) (d * 0.25d);
            float f2 = (float) (d * 0.75d);
            int i3 = displayMetrics.widthPixels;
            int i4 = (i3 / 2) + (i3 / 4);
            if (z) {
                path.moveTo((float) i4, f2);
                path.lineTo((float) i4, f);
            } else {
                path.moveTo((float) i4, f);
                path.lineTo((float) i4, f2);
            }
            builder.addStroke(new GestureDescription.StrokeDescription(path, 100, 50));
            dispatchGesture(builder.build(), new GestureResultCallback() {
                public void onCompleted(GestureDescription gestureDescription) {
                    statusBarView.setVisibility(0);
                    super.onCompleted(gestureDescription);
                }
            }, null);
        }
    }

    /**
     * isVisible expands the overlay into the panel. Otherwise it shrinks back to the thin bar.
     * Expanding while the panel is already visible does nothing.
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
            int expand_height = getResources().getDimensionPixelSize(R.dimen.expand_hight);
            if (isVisible) {
                statusBarHeight = utils.getHeight(mContext);
                // The window must be removed and added again for the new height and flags to take
                // effect. The panel content is shown 100 ms later.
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
                manager.removeView(statusBarParentView);
                manager.addView(statusBarParentView, localLayoutParams);
            } else {
                statusBarView.findViewById(R.id.error_text).setVisibility(View.GONE);
                // Collapsing hides the panel at once. The window shrinks and its flags are
                // restored after 300 ms, which leaves time for the hide to show.
                statusBarHeight = minStatusBarHeight;
                controlPanelView.setVisibility(View.INVISIBLE);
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
     * Animates the view height from its current measured height to max_height over 250 ms.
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
     * The font scale is capped at 1.3 so that panel text does not overflow. scaledDensity is
     * recomputed to match, for example 1.3 × density 3.0 = 3.9.
     */
    public final void updateFontSize(Configuration configuration) {
        float f = configuration.fontScale;
        if (f > 1.3F) {
            configuration.fontScale = 1.3F;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
            displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
            getResources().updateConfiguration(configuration, displayMetrics);
        }
    }

    public class MContentObserver extends ContentObserver {

        public MContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * When this service is no longer listed among the enabled accessibility services, its
         * resources are released.
         */
        public void onChange(boolean z, Uri uri) {
            if (MAccessibilityService.ENABLED_ACCESSIBILITY_SERVICES.equals(uri) && !Constants.checkAccessibilityEnabled(MAccessibilityService.this))
                MAccessibilityService.this.cleanUp();
        }
    }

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
     * The observer is static but is re-created for every instance, so it always refers to the
     * latest service.
     */
    private static MContentObserver mContentObserver;

    {
        mContentObserver = new MContentObserver(handler);
    }

    public ArrayList<TileInfo> tiles = new ArrayList<>();

    /**
     * Posted on touch down. If the finger is still down after 1000 ms, the touch counts as a long
     * click instead of a tap.
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            isSingleClick = false;
            isLongClick = true;
        }
    };
    public boolean isSingleClick;
    public boolean isLongClick;
    public final Handler mHandler = new Handler();
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.postDelayed(mRunnable, 1000);
                    isSingleClick = true;
                    isLongClick = false;
                    preY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    mHandler.removeCallbacks(mRunnable);
                    // A vertical move of more than 100 px is a swipe. A downward swipe on the left
                    // half opens notifications and on the right half opens controls. An upward
                    // swipe closes the panel. If a section is disabled, the system quick settings
                    // open instead.
                    float movedDistance = event.getY() - preY;
                    if (Math.abs(movedDistance) > SWIPE_THRESHOLD) {
                        if (movedDistance > 0) {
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
                            showHidePanel(true, false);
                        } else showHidePanel(false, false);
                    } else {
                        // A short move is a tap or a long press, depending on whether mRunnable
                        // fired before the finger was lifted.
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
