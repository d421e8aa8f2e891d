/*
 * Hosts one content fragment in a frame beside a navigation drawer whose menu comes from two
 * parallel resource arrays. onCreate sets the layout, then initialize builds the action bar and
 * drawer toggle, loadMenuItems fills the list, and initializeFragment restores the saved fragment
 * or commits the start one; each step looks up views in the layout just set, so the layout must
 * come first. currentFragment is shared state, set on attach, switch and restore, saved in the
 * bundle, and used to route options menu events. On first launch the drawer is locked and the
 * action bar hidden until unlockDrawerLayout reverses both.
 */
package org.telsanix.activities;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.telsanix.R;
import org.telsanix.adapters.MenuCountAdapter;
import org.telsanix.entities.MenuCountItem;

public abstract class ActionBarWithNavigationDrawerActivity extends
		BaseFragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Key under which the current fragment is written to and read back from the saved state
	 * bundle.
	 */
	public static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
	public static final int CONTENT_FRAME_ID = R.id.content_frame;

	protected Fragment currentFragment;
	protected ListView menuListView;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// sets the view
		setContentView(R.layout.activity_actionbar_with_navigation_drawer);

		initialize();
		loadMenuItems();
		initializeFragment(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onRestoreInstanceState, so syncing here lets the drawer
		// indicator match a drawer state the layout has already restored.
		mDrawerToggle.syncState();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event

		boolean onOptionsItemSelected;

		// The toggle handles only the home icon; after it does, the drawer on the end side is
		// closed if it is open. Any other item goes to the current fragment, and the fragment's
		// answer is returned as is, without falling back to super.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			closeDrawer(Gravity.END);
			onOptionsItemSelected = true;
		} else {
			if (currentFragment != null)
				onOptionsItemSelected = currentFragment
						.onOptionsItemSelected(item);
			else
				onOptionsItemSelected = super.onOptionsItemSelected(item);
		}

		return onOptionsItemSelected;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment needs a fragment the manager currently holds, so a fragment that is set but
		// not yet or no longer added is not saved.
		if (currentFragment != null && currentFragment.isAdded())
			getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT,
					currentFragment);
	}

	/**
	 * index is a drawer gravity such as Gravity.END; closing is asked for only when that drawer is
	 * open.
	 */
	protected void closeDrawer(int index) {
		if (mDrawerLayout.isDrawerOpen(index))
			mDrawerLayout.closeDrawer(index);
	}

	public void lockDrawerLayout() {
		if (mDrawerLayout != null) {
			// The second call sets the final mode, so the drawer ends up locked closed and cannot
			// be swiped open.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void unlockDrawerLayout() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		// Runs even without a drawer layout, undoing the action bar hide done on first launch.
		getSupportActionBar().show();

	}

	protected void initialize() {
		/* initialize the action bar */
		getSupportActionBar().setLogo(getLogo());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		/* The drawer */
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle drives the home icon and uses the two strings as its open and close
		// descriptions; being the drawer listener keeps the icon in step while the drawer slides.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// get action bar ready
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// To change the color
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
	}

	protected void loadMenuItems() {
		menuListView = (ListView) findViewById(R.id.menu_listview);

		// get menutitles from res file
		String[] menuTitles = getResources().getStringArray(R.array.menu_titles);

		// get menuicons
		TypedArray menuIcons = getResources()
				.obtainTypedArray(R.array.menu_icons);

		ArrayList<MenuCountItem> menuItems = new ArrayList<MenuCountItem>();

		// Titles and icons are matched by index, so the icon array needs an entry for every title;
		// getResourceId returns -1 for an entry that holds no resource.
		for (int i = 0; i < menuTitles.length; i++) {
			menuItems.add(new MenuCountItem(menuTitles[i], menuIcons
					.getResourceId(i, -1)));
		}
		// The TypedArray is released only after every id has been read, since it must not be used
		// after recycle.
		menuIcons.recycle();

		MenuCountAdapter menuAdapter = new MenuCountAdapter(this, menuItems);

		menuListView.setAdapter(menuAdapter);
		// This activity receives menu clicks through onItemClick.
		menuListView.setOnItemClickListener(this);

	}

	public abstract int getLogo();

	protected abstract Fragment getStartFragment();

	@Override
	public void onAttachFragment(Fragment currentFragment) {
		super.onAttachFragment(currentFragment);
		// Any fragment attached to the manager becomes the current one, and the options menu is
		// rebuilt so it reflects that fragment.
		this.currentFragment = currentFragment;
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this only with a non-null bundle, so it takes the restore branch; if
		// nothing was saved under the key, currentFragment becomes null and options events go to
		// super.
		initializeFragment(savedInstanceState);
	}

	protected void initializeFragment(Bundle inState) {
		FragmentManager fm = getSupportFragmentManager();

		if (inState != null)
			currentFragment = fm.getFragment(inState, CURRENT_FRAGMENT);
		else { // Initial stage
			currentFragment = getStartFragment();

			// The start fragment is shown with the drawer locked and the action bar hidden.
			lockDrawerLayout();
			getSupportActionBar().hide();

			// The start entry is put on the back stack, so the back stack count is at least one
			// and the base class pops it on back rather than asking for a second press.
			getSupportFragmentManager().beginTransaction()
					.replace(CONTENT_FRAME_ID, currentFragment)
					.addToBackStack(currentFragment.getClass().getName())
					.commit();
			if (getSupportActionBar() != null)
				getSupportActionBar().hide(); // we want to hide action bar;
		}
	}

	protected void switchFragment(Fragment fragment, boolean backStack) {
		// currentFragment is updated at once, while the commit runs later, so menu routing points
		// at the new fragment before it is attached.
		currentFragment = fragment;

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(CONTENT_FRAME_ID, currentFragment);

		if (backStack) {
			// Entries here are named by simple class name, while the start entry is named by the
			// full class name.
			ft.addToBackStack(currentFragment.getClass().getSimpleName());
		}

		ft.commit();
	}
}
