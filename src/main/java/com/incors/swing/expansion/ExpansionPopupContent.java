package com.incors.swing.expansion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.CellRendererPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * The component that is wrapped around the rendererer component.
 * It adds the visual appearance of a rectangle.
 */

class ExpansionPopupContent extends JPanel {
	// number of pixels the popup sticks out on each side
	protected int expansionLeft;
	protected int expansionRight;
	protected int expansionTop;
	protected int expansionBottom;
	// the position of the renderer component within the popup
	protected int renderOffsetX;
	protected int renderOffsetY;
	// the size of the whole popup
	protected Dimension totalPopupSize;

	protected boolean isUseExpansionInsets = false;
	// this is used to draw the current cell renderer onto the popup area
	protected CellRendererPane rendererPane = new CellRendererPane();
	protected ExpansionProvider provider;
	
	public ExpansionPopupContent(ExpansionProvider provider) {
		add(rendererPane);
		this.provider = provider;
	}

	public void setLayoutValues(Dimension totalPopupSize,
	int l, int r, int t, int b) {
		// The insets of the new border are added only to sides that stick out, so a side with 0
		// stays 0 and never gets drawn.
		this.totalPopupSize = totalPopupSize;
		expansionLeft = l;
		expansionRight = r;
		expansionTop = t;
		expansionBottom = b;

		// The border must be set before getInsets is read below, since the insets come from it.
		setBorder(new ExpansionBorder(this));

		Insets insets = getInsets();
		if(l > 0)
			expansionLeft +=insets.left;
		if(r > 0)
			expansionRight +=insets.right;
		if(t > 0)
			expansionTop +=insets.top;
		if(b > 0)
			expansionBottom +=insets.bottom;
	}

	public Dimension getPreferredSize() {
		return provider.getRendererComponent().getPreferredSize();
	}

	// Offset, so that the renderer is painted at the correct position within the popup.
	public void setRenderOffset(int offsX, int offsY) {
		renderOffsetX = offsX;
		renderOffsetY = offsY;
	}

	protected void paintComponent(Graphics g) {
		Component c = provider.getRendererComponent();

		if(c != null) {
			// first paint the background of the cell body
			paintBackground(g);

			// the renderer paints relative to its own origin, so the
			// graphics is translated by the render offset
			g.translate(renderOffsetX, renderOffsetY);
			Insets insets = getInsets();
			// The renderer gets the popup size minus the border insets; paintComponent assumes
			// setLayoutValues already ran, as totalPopupSize is read here.
			c.setBounds(0, 0,
						totalPopupSize.width - insets.left - insets.right,
						totalPopupSize.height - insets.top - insets.bottom);
			// The renderer pane paints the component at the inset origin; the translation above
			// adds the render offset on top.
			rendererPane.paintComponent(g, c, this, insets.left, insets.top, c.getWidth(), c.getHeight(), true);
			g.translate(-renderOffsetX, -renderOffsetY);
		}
	}

	protected void paintBackground(Graphics g) {
		// The table's background fills the whole popup so areas not covered by the renderer match
		// the cell.
		g.setColor(provider.getExpansionComponent().getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/** Paints the outline around the expanded sides of the popup.
	The insets are 1 pixel per expanded side only when isUseExpansionInsets
	is set, otherwise 0.
	*/

	private static class ExpansionBorder extends AbstractBorder {

		private final Color borderColor;
		private final ExpansionPopupContent content;
		private ExpansionBorder(ExpansionPopupContent content) {
			this.content = content;

			Color color = UIManager.getColor("Button.darkShadow");
			if(color == null)
				color = Color.darkGray;
			borderColor = color;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// Edges are drawn relative to the render offset so they line up with the renderer
			// painted in paintComponent.
			g.translate(x + content.renderOffsetX, y);

			g.setColor(borderColor);

			if(content.expansionLeft > 0) {
				// For an expanded left side: a top stub, the full left edge and a bottom stub,
				// each as wide as the expansion.
				g.fillRect(0, 0, content.expansionLeft, 1);
				g.fillRect(0, 0, 1, content.totalPopupSize.height);
				g.fillRect(0, content.totalPopupSize.height - 1, content.expansionLeft, 1);
			}
			if(content.expansionRight > 0) {
				g.fillRect(content.totalPopupSize.width - content.expansionRight, 0, content.expansionRight, 1);
				g.fillRect(content.totalPopupSize.width - 1, 0, 1, content.totalPopupSize.height);
				g.fillRect(content.totalPopupSize.width - content.expansionRight, content.totalPopupSize.height - 1, content.expansionRight, 1);
			}
			if(content.expansionTop > 0) {
				// Top expansion draws the full top edge plus short verticals down both sides, as
				// tall as the expansion.
				g.fillRect(0, 0, 1, content.expansionTop);
				g.fillRect(0, 0, content.totalPopupSize.width, 1);
				g.fillRect(content.totalPopupSize.width - 1, 0, 1, content.expansionTop);
			}
			if(content.expansionBottom > 0) {
				g.fillRect(0, content.totalPopupSize.height - content.expansionBottom, 1, content.expansionBottom);
				g.fillRect(0, content.totalPopupSize.height - 1, content.totalPopupSize.width, 1);
				g.fillRect(content.totalPopupSize.width - 1, content.totalPopupSize.height - content.expansionBottom, 1, content.expansionBottom);
			}

			// Undo the translation so later painting with the same Graphics is not shifted.
			g.translate(-x - content.renderOffsetX, -y);
		}

		public Insets getBorderInsets(Component c) {
			return getBorderInsets(c, null);
		}
		public Insets getBorderInsets(Component c, Insets insets) {
			if(insets == null)
				insets = new Insets(0,0,0,0);

			// With a 1 pixel inset the border is reserved space; with 0 it is painted over the
			// renderer.
			if(content.isUseExpansionInsets) {
				insets.top = content.expansionTop > 0 ? 1 : 0;
				insets.left = content.expansionLeft > 0 ? 1 : 0;
				insets.bottom = content.expansionBottom > 0 ? 1 : 0;
				insets.right = content.expansionRight > 0 ? 1 : 0;
			} else {
				insets.top = 0;
				insets.left = 0;
				insets.bottom = 0;
				insets.right = 0;
			}
			return insets;
		}

		public boolean isBorderOpaque() {
			return false;
		}
	}
}
