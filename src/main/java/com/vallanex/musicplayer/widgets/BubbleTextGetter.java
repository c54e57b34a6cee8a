/*
 * Defines a single callback that turns a position index into bubble text.
 */
package com.vallanex.musicplayer.widgets;

public interface BubbleTextGetter {
	public String getTextToShowInBubble(final int pos);
}
