package com.talvelor.services;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Locale;

/**
 * The test a node of the system UI passes to be the quick-settings switch of a given name: its
 * text or content description contains that name, case ignored. The name is expected in lower
 * case.
 */
public class NodeCheckerForSwitch {

    /**
     * The util argument is not kept.
     */
    public NodeCheckerForSwitch(AccessibilityNodeUtil accessibilityNodeUtil) {
    }

    public boolean check(AccessibilityNodeInfo node, String name) {
        return contains(node.getText(), name) || contains(node.getContentDescription(), name);
    }

    private static boolean contains(CharSequence label, String name) {
        // A substring test, so a short name can match a longer label; the first node reached in
        // the walk wins.
        return label != null && label.toString().toLowerCase(Locale.ROOT).contains(name);
    }
}
