/*
 * Gives the popup content the renderer to paint and the component whose background color fills it.
 */
package com.incors.swing.expansion;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

interface ExpansionProvider {
	/**
	 * May return null when the table has no current cell or that cell is being edited; painting
	 * then skips it.
	 */
	Component getRendererComponent();
	void redispatchMouseEvent(MouseEvent e);
	JComponent getExpansionComponent();
}
