/*
 * Builds lists of menu tab identifiers through one lazily created shared instance. Each getter
 * clears and refills the same list and returns it, so a caller that keeps an earlier result will
 * see it change on the next call to any getter.
 */
package app.support;

import com.belretra.viettelottcommons.manager.AuthManager;

import java.util.ArrayList;

public class MenuTabs {

	public static MenuTabs instance = null;
	public ArrayList<String> tabNames = null;

	public MenuTabs() {

		if (tabNames == null) {
			tabNames = new ArrayList<String>();
		}
		
	}

	public static synchronized MenuTabs getInstance() {
		if (instance == null) {
			instance = new MenuTabs();	
		}
		return instance;
	}

	public ArrayList<String> getTabsForUser() {

		if (tabNames != null) {
			tabNames.clear();
		} else {
			tabNames = new ArrayList<String>();
		}

		/* Always assigned */
		tabNames.add("product");
		tabNames.add("multilang");

		// The purchase tab depends on a fresh settings call to AuthManager each time.
		if ( AuthManager.refreshSettings().getAllowPlay() == true) {
			tabNames.add("purchase");
		}

		// The fpackage tab is added only for LEVEL1 or LEVEL2; resolveLevel may be called twice
		// here.
		if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2
				|| AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
			tabNames.add("fpackage");
		}

		return tabNames;

	}

	public ArrayList<String> getMinimalTabs() {
		if (tabNames != null) {
			tabNames.clear();
		} else {
			tabNames = new ArrayList<String>();
		}
		tabNames.add("multilang");
		return tabNames;
	}

	public ArrayList<String> getDefaultTabs() {
		if (tabNames != null) {
			tabNames.clear();
		} else {
			tabNames = new ArrayList<String>();
		}
		tabNames.add("multilang");
		tabNames.add("product");
		return tabNames;
	}

}
