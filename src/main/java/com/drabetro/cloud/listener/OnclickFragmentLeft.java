/*
 * Callback that gives its implementer a MenuEntity together with an int type.
 */
package com.drabetro.cloud.listener;

import com.drabetro.cloud.entities.MenuEntity;

public interface OnclickFragmentLeft
{

	void onClickLeftFragmentItem(MenuEntity menu, int type);

}
