package com.talvelor.services;

/**
 * Lets a panel page ask the service to open or close the overlay panel.
 */
public interface OnPanelItemClickListner {
    void onItemClicked(boolean isVisible, boolean dontOpen);
}
