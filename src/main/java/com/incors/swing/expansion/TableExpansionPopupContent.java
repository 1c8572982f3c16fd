/*
 * Paints a hovered table cell inside the popup, drawing grid lines like the table's and placing
 * the renderer between them with the table's margins. The constructor fetches the table from the
 * provider and clears isUseExpansionInsets. paintComponent paints the background and emulated
 * borders first, then the renderer, both shifted by the render offset and shifted back afterwards.
 */
package com.incors.swing.expansion;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

class TableExpansionPopupContent extends ExpansionPopupContent {
    private ExpansionTable table;

    public TableExpansionPopupContent(ExpansionTable.ExpansionProviderImpl provider) {
        super(provider);
        table = (ExpansionTable)provider.getExpansionComponent();
        isUseExpansionInsets = false;
    }

    public void paintComponent(Graphics g) {
        Component c = provider.getRendererComponent();
        if (c != null) {
            paintBackground(g);
            g.translate(renderOffsetX, renderOffsetY);
            Insets insets = getInsets();
            int colMargin = table.getColumnModel().getColumnMargin();
            int rowMargin = table.getRowMargin();
            // Subtracts the insets, the margin and one pixel for the grid line: a 100-wide popup
            // with zero insets and column margin 1 yields a 98-wide renderer.
            c.setBounds(0, 0, totalPopupSize.width - insets.left - insets.right - colMargin - 1, totalPopupSize.height - insets.top - insets.bottom - rowMargin - 1);
            // Offsetting by one pixel plus half the margin keeps the left and top grid lines
            // visible.
            rendererPane.paintComponent(g, c, this, insets.left + 1 + colMargin / 2, insets.top + 1 + rowMargin / 2, c.getWidth(), c.getHeight(), true);
            g.translate(-renderOffsetX, -renderOffsetY);
        }
    }

    protected void paintBackground(Graphics g) {
        Insets insets = getInsets();
        super.paintBackground(g);
        g.translate(renderOffsetX, renderOffsetY);
        // emulate the cell borders
        if (table.getShowVerticalLines()) {
            g.setColor(table.getGridColor());
            g.fillRect(insets.left, insets.top, 1, totalPopupSize.height - insets.top - insets.bottom);
            g.fillRect(totalPopupSize.width - 1 - insets.right, insets.top, 1, totalPopupSize.height - insets.top - insets.bottom);
        }
        if (table.getShowHorizontalLines()) {
            g.setColor(table.getGridColor());
            g.fillRect(insets.left, insets.top, totalPopupSize.width - insets.left - insets.right, 1);
            g.fillRect(insets.left, totalPopupSize.height - insets.bottom - 1, totalPopupSize.width - insets.left - insets.right, 1);
        } 
        g.translate(-renderOffsetX, -renderOffsetY);
    }
}
