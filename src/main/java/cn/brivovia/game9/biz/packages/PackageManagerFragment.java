/*
 * A two-page tabbed screen for the package manager: page 0 lists installed packages and page 1
 * lists data packets. It listens for edit-mode events from the installed-packages page and, while
 * editing, hides the tab bar and header and stops swiping. The header's operation button is shown
 * only on page 0, and only when editing is enabled. The back key is consumed to stop a scan or
 * leave edit mode before the default handling runs.
 */
package cn.brivovia.game9.biz.packages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.BaseStartupActivity;
import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.base.ui.HeaderBar;
import cn.brivovia.game9.biz.base.ui.ViewPagerTab;
import cn.brivovia.game9.biz.home.TabbedFragment;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

public class PackageManagerFragment extends TabbedFragment implements MessageListener {

	/**
	 * Holds the last visibility requested by SPACE_MANAGER_PKGS_EDIT_ENABLED; it is reapplied
	 * whenever page 0 becomes current, since page 1 always hides the button.
	 */
	private int opBtnVisibility = View.GONE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titles = new String[] {
				app.getString(R.string.sliding_menu_packet_manager),
				app.getString(R.string.sliding_menu_data_packet_manager)
		};
	}
	
	@Override
	protected void registerEvents() {
		super.registerEvents();
		// Each listener added here is removed in unregisterEvents.
		eventCenter.addListener(EventType.SPACE_MANAGER_PKGS_EDIT_MODE, this);
		eventCenter.addListener(EventType.SPACE_MANAGER_PKGS_EDIT_ENABLED, this);
	}
	
	@Override
	protected void unregisterEvents() {
		super.unregisterEvents();
		eventCenter.removeListener(EventType.SPACE_MANAGER_PKGS_EDIT_MODE, this);
		eventCenter.removeListener(EventType.SPACE_MANAGER_PKGS_EDIT_ENABLED, this);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		if (position == 1) {
			headerBar.getOpBtn().setVisibility(View.GONE);
			// Selecting the data-packet page starts a packet scan.
			app.getEventCenter().post(EventType.START_SCANNING_PACKET, null, 3);
		
		} else if (position == 0) {
			
			headerBar.getOpBtn().setVisibility(opBtnVisibility);
		}
	}
	
	@Override
	public void onCancel() {
		
		// The cancel action toggles edit mode only on page 0, using the page fragment obtained
		// from the adapter for position 0.
		if (viewPager.getCurrentItem() == 0) {
			
			((InstalledPkgsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).toggleEditMode();
		}
	}
	
	@Override
	public void onTabChangedStat(int position) {
		super.onTabChangedStat(position);

		if (position == 0) {
			
			StatManager.getInstance().addStat("tab_more`ccgl`azbgl`");
			
		} else if (position == 1) {
			
			StatManager.getInstance().addStat("tab_more`ccgl`sjbgl`");
		}
	}
	
	@Override
	public boolean onBackPressed() {
		
		if (viewPager.getCurrentItem() == 0) {
			
			// Back first stops an external-storage scan, then leaves edit mode; returning true
			// keeps the user on this screen. The default back handling runs only if neither
			// applies.
			InstalledPkgsFragment installedPkgsFragment = (InstalledPkgsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
			
			// can be cancelled(won't go back to last fragment)
			if (installedPkgsFragment.isScanning()) {
				eventCenter.post(EventType.STOP_SCANNING_EXTERNAL_STORAGE, true, 3);
				return true;
			}
			
			if (installedPkgsFragment.isEditMode()) {
				installedPkgsFragment.exitEditMode();
				return true;
			}
		}
		
		return super.onBackPressed();
	}
	
	@Override
	protected Fragment createPageFragment(final int position) {

		BaseStartupActivity activity = (BaseStartupActivity) getActivity();

		switch (position) {
			case 0: {
				
				// Page fragments come from the activity's dialog manager by id; any position other
				// than 0 or 1 yields null.
				return (InstalledPkgsFragment)activity.getDialogManager().getFragment(1015, false);
			}
			case 1: {
					
				return (PacketManagerFragment)activity.getDialogManager().getFragment(1023, false);
			}
		}
		
		return null;
	}
	
	@Override
	public void onMessage(Message2 message) {
		switch (message.type) {
			case SPACE_MANAGER_PKGS_EDIT_MODE: {

				if (viewPager.getCurrentItem() == 0) {
					
					// The payload is a Boolean, and true enters edit mode. The event is ignored
					// unless page 0 is current.
					if ((Boolean) message.payload) {
						((CustomViewPager) viewPager).setForceDisableTouchScroll(true);
						tabBar.setVisibility(View.GONE);
						headerBar.setVisibility(View.GONE);
					
					} else {
						((CustomViewPager) viewPager).setForceDisableTouchScroll(false);
						tabBar.setVisibility(View.VISIBLE);
						headerBar.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case SPACE_MANAGER_PKGS_EDIT_ENABLED: {
				
				if ((Boolean) message.payload) {
					opBtnVisibility = View.VISIBLE;
				
				} else {
					opBtnVisibility = View.GONE;
				}
				
				// The visibility is always cached but applied to the button only while page 0 is
				// shown; otherwise onPageSelected applies it on return to page 0.
				if (viewPager.getCurrentItem() == 0) {
					headerBar.getOpBtn().setVisibility(opBtnVisibility);
				}
				
				break;
			}
		}
	}
	
	@Override
	protected void setupHeaderBar(HeaderBar headerBar) {

		// The header title is the packet-manager string on both pages.
		headerBar.setupHeader(app.getString(R.string.sliding_menu_packet_manager), 1);
	}

	@Override
	protected void setupTabBar(ViewPagerTab tabBar) {

		tabBar.setTitles(titles);
	}
}
