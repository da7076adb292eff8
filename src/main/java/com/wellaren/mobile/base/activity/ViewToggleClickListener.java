/*
 * Flips the stored display mode between Grid and List, then updates the view mode and starts a
 * reload so the items are shown in the new layout.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;

import com.wellaren.mobile.manager.DisplayMode;

final class ViewToggleClickListener implements View.OnClickListener {
    private BaseFeedItemActivity activity;

    ViewToggleClickListener(BaseFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Any value other than Grid, including List, becomes Grid.
        if (this.activity.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
            this.activity.appContext.settings.setDisplayMode(DisplayMode.List);
        } else {
            this.activity.appContext.settings.setDisplayMode(DisplayMode.Grid);
        }
        this.activity.updateViewMode();
        this.activity.startLoading();
    }
}
