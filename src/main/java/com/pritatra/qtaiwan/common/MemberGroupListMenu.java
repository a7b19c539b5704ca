/*
 * Builds a center pop-up menu with a fixed title and the caller's list of group names. The index
 * passed to didClickItemAtIndex is the position in that list.
 */
package com.pritatra.qtaiwan.common;

import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.List;

public class MemberGroupListMenu extends ActionBarMenu {
	public static <T extends GSFragment & ActionBarMenu.ActionBarMenuDelegate> MemberGroupListMenu initWithDelegate(T delegate,List<String> datasource){
		MemberGroupListMenu memberGroupListMenu = new MemberGroupListMenu();
		// init must run before the title and items are set, because it stores the style and the
		// fragment manager that showActionBarMenu uses.
		memberGroupListMenu.init(delegate, DialogStyle.CenterPopUp);
		memberGroupListMenu.setMenuTitle("請選擇群組...");
		memberGroupListMenu.setButtonItems(datasource);
		return memberGroupListMenu;
	}
}
