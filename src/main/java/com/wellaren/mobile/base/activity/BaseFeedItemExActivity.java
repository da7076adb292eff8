/*
 * Adds a title-bar touch listener, a double-tap gesture detector and an options menu to the
 * feed-item screen it extends. onCreate builds the detector after the superclass has set up the
 * screen, then attaches to the title bar a touch listener that was created along with the activity
 * object. onPrepareOptionsMenu shows one item from each pair (show/hide read, update/stop,
 * fullscreen on/off), based on the settings, feedId and the running update count.
 * onOptionsItemSelected then carries out the chosen item through the shared appContext.
 */
package com.wellaren.mobile.base.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

public class BaseFeedItemExActivity extends BaseFeedItemActivity{
	GestureDetector gestureDetector;// 手势检测  
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The title-bar lookup below depends on the layout set up by super.onCreate; findViewById
    	// returns null before a content view exists, and setOnTouchListener would then throw.
    	super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this,new FeedItemExDoubleTapListener(this));
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.title_bar);		
		relativeLayout.setOnTouchListener(titleBarTouchListener); 
    }
    
    /**
     * Initialised while the activity object is constructed, before onCreate runs, so it already
     * exists when onCreate attaches it to the title bar.
     */
    private View.OnTouchListener titleBarTouchListener = new FeedItemExTouchListener(this);  


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.feeditem_option_menu, menu);
		// Returning true makes the inflated menu display.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An exception from any branch is logged, and the method still returns true, so the
		// selection counts as handled.
		try {
			if (item.getItemId() == R.id.feeditem_option_menu_update) {
				Toast.makeText(this.appContext, R.string.update_started, Toast.LENGTH_LONG).show();

				// A non-null feedId updates only that feed; a null feedId falls through to
				// updateAll.
				if (feedId != null) {
					appContext.updateManager.updateFeed(feedId.longValue(), true);
				} else {

					appContext.updateManager.updateAll(false, true, true);

				}

			} else if (item.getItemId() == R.id.feeditem_option_menu_stop_update) {
				appContext.updateManager.stopUpdate();
				Toast.makeText(this, getString(R.string.request_stop_update), Toast.LENGTH_LONG).show();
			} else if (item.getItemId() == R.id.feeditem_option_menu_show_read) {				
				appContext.settings.setHideRead(false);		
				// The setting is stored before startLoading, so the reload reads the new hide-read
				// value; the hide branch below follows the same order.
				startLoading();
			} else if (item.getItemId() == R.id.feeditem_option_menu_hide_read) {				
				appContext.settings.setHideRead(true);						
				startLoading();
			} else if (item.getItemId() == R.id.feeditem_option_menu_mark_all_read) {				
				// The bulk actions each go through a confirm method instead of acting at once; the
				// confirm numbers do not follow menu order, so delete all uses the fourth.
				confirmFirstAction();
			} else if (item.getItemId() == R.id.feeditem_option_menu_delete_all) {				
				confirmFourthAction();								
			} else if (item.getItemId() == R.id.feeditem_option_menu_deleteallread) {
				confirmSecondAction();			
			} else if (item.getItemId() == R.id.feeditem_option_menu_undeleteall) {				
				confirmThirdAction();	
			} else if (item.getItemId() == R.id.feeditem_option_menu_fullscreen_on) {	
				enableFullscreen();
				// The view is switched first, then the choice is stored for the next
				// onPrepareOptionsMenu; both fullscreen branches show the same hint string.
				this.appContext.settings.setFullscreen(true);
				Toast.makeText(this, R.string.fullscreen_hint, Toast.LENGTH_LONG).show();		        							
			} else if (item.getItemId() == R.id.feeditem_option_menu_fullscreen_off) {				
				disableFullscreen();
				this.appContext.settings.setFullscreen(false);
				Toast.makeText(this, R.string.fullscreen_hint, Toast.LENGTH_LONG).show();		        							
			}				
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItemShowRead = menu.findItem(R.id.feeditem_option_menu_show_read);
		MenuItem menuItemHideRead = menu.findItem(R.id.feeditem_option_menu_hide_read);
		
		// Both items are re-enabled on every preparation; only visibility changes below, so
		// exactly one of the pair is shown.
		menuItemShowRead.setEnabled(true);
		menuItemHideRead.setEnabled(true);
		
		if (appContext.settings.isHideRead()) {
			menuItemShowRead.setVisible(true);
			menuItemHideRead.setVisible(false);
		} else {
			menuItemShowRead.setVisible(false);
			menuItemHideRead.setVisible(true);
		}

		MenuItem menuItemUnDeleteAll = menu.findItem(R.id.feeditem_option_menu_undeleteall);
		
		// Undelete-all is offered only when feedId is set.
		if (this.feedId == null) {
			menuItemUnDeleteAll.setVisible(false);
		} else {
			menuItemUnDeleteAll.setVisible(true);
		}

		MenuItem menuItemUpdate = menu.findItem(R.id.feeditem_option_menu_update);
		MenuItem menuItemStopUpdate = menu.findItem(R.id.feeditem_option_menu_stop_update);
		// While any update is running, Stop replaces Update; a count of 1 shows only Stop, and 0
		// shows only Update.
		if (appContext.getRunningUpdateCount() > 0) {
			menuItemUpdate.setVisible(false);
			menuItemStopUpdate.setVisible(true);
		} else {
			menuItemUpdate.setVisible(true);
			menuItemStopUpdate.setVisible(false);
		}

		try {
			MenuItem menuItemFullscreenOn = menu.findItem(R.id.feeditem_option_menu_fullscreen_on);
			MenuItem menuItemFullscreenOff = menu.findItem(R.id.feeditem_option_menu_fullscreen_off);
			// Either fullscreen item may be missing from the menu, so both are null-checked;
			// errors in this block are logged and do not stop the super call.
			if (menuItemFullscreenOn != null && menuItemFullscreenOff != null) {
				// activity types 3 and 4 offer no fullscreen toggle
				if (this.appContext.feedItemActivityType == 3 || this.appContext.feedItemActivityType == 4) {
					menuItemFullscreenOn.setVisible(false);
					menuItemFullscreenOff.setVisible(false);
				} else {
					if (this.appContext.settings.isFullscreen()) {
						menuItemFullscreenOn.setVisible(false);
						menuItemFullscreenOff.setVisible(true);
					} else {
						menuItemFullscreenOn.setVisible(true);
						menuItemFullscreenOff.setVisible(false);
					}
				}
				
			}
			
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// The superclass result decides whether the menu is shown.
		return super.onPrepareOptionsMenu(menu);
	}
	
}
