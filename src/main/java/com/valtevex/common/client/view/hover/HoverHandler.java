/*
 * Callback for both hover starts and hover ends; isHoverStart tells them apart.
 */
package com.valtevex.common.client.view.hover;

public interface HoverHandler {

	void onHoverChange(HoverEvent e);

}
