package com.talvelor.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds a named switch in the system UI's node tree and clicks it.
 */
public class AccessibilityNodeUtil {

    public ArrayList<AccessibilityNodeInfo> accessibilityNodeInfoArrayList = new ArrayList<>();
    public AccessibilityNodeInfo accessibilityNodeInfo;
    public Context context;
    public SharedPreferences sharedPreferences;

    /**
     * The search does not use the status bar height; sharedPreferences stays unset until the
     * service's cleanUp clears it.
     */
    public AccessibilityNodeUtil(Context context, int statusBarHeight) {
        this.context = context;
    }

    /**
     * Walks the tree under root breadth first and clicks the first node that the checker accepts
     * for any of the comma-separated spellings in buttonName. A node that is not clickable itself
     * is clicked through its nearest clickable ancestor. True only when a click was performed.
     */
    public boolean findButtonAndClick(AccessibilityNodeInfo root, NodeCheckerForSwitch checker, String buttonName) {
        // Lower-casing with the root locale matches NodeCheckerForSwitch, which expects lower-case
        // names.
        String[] names = buttonName.toLowerCase(Locale.ROOT).split(",");
        // The list serves as the breadth-first queue and is shared, so this method is not
        // reentrant.
        accessibilityNodeInfoArrayList.clear();
        accessibilityNodeInfoArrayList.add(root);
        // size is re-read on every pass because children are appended during the walk.
        for (int i = 0; i < accessibilityNodeInfoArrayList.size(); i++) {
            AccessibilityNodeInfo node = accessibilityNodeInfoArrayList.get(i);
            for (String name : names) {
                // Blank spellings from stray or doubled commas are skipped, because an empty name
                // would match every label.
                if (!name.trim().isEmpty() && checker.check(node, name.trim())) {
                    // The matched node, or its clicked ancestor, stays in this field after return.
                    accessibilityNodeInfo = node;
                    while (accessibilityNodeInfo != null && !accessibilityNodeInfo.isClickable()) {
                        accessibilityNodeInfo = accessibilityNodeInfo.getParent();
                    }
                    // The search ends at the first match even if no ancestor is clickable or the
                    // click fails.
                    return accessibilityNodeInfo != null
                            && accessibilityNodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
            for (int c = 0; c < node.getChildCount(); c++) {
                AccessibilityNodeInfo child = node.getChild(c);
                if (child != null) accessibilityNodeInfoArrayList.add(child);
            }
        }
        return false;
    }
}
