/*
 * Builds a bottom action-sheet menu with a fixed title and two fixed entries. didClickItemAtIndex
 * receives 0 for the first entry and 1 for the second.
 */
package com.pritatra.qtaiwan.common;

import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

public class SNSActionBarMenu extends ActionBarMenu {
	private static String[] buttonItems = {"Line", "Mail"};
	
	public static <T extends GSFragment & ActionBarMenu.ActionBarMenuDelegate> SNSActionBarMenu initWithDelegate(T delegate){
		SNSActionBarMenu snsActionBarMenu = new SNSActionBarMenu();
		snsActionBarMenu.init(delegate, DialogStyle.ActionSheet);
		snsActionBarMenu.setMenuTitle("分享到");
		// castStringArray copies the static array into a new list, so the menu's items do not
		// share storage with buttonItems.
		snsActionBarMenu.setButtonItems(ArrayListHelper.castStringArray(buttonItems));
		return snsActionBarMenu;
	}
}
