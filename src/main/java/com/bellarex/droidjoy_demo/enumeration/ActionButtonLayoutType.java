/*
 * Four action button layout choices, named by button count from six down to one.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum ActionButtonLayoutType
{
	SIX_BUTTON_LAYOUT,
	FOUR_BUTTONS_LAYOUT,
	TWO_BUTTONS_LAYOUT,
	ONE_BUTTON_LAYOUT
}
