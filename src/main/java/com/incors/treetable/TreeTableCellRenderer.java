package com.incors.treetable;

import java.awt.Component;

/**
 * Please note that this class is different from the javax.swing.table.TableCellRenderer
 */
public interface TreeTableCellRenderer {
    /**
     * Prepares the specified component within the renderer to be rendered.
     *
     * @param tree the <b>JTreeTable</b>
     * @param value   the component's value
     * @param isSelected is the cell selected
     * @param expanded is the cell expanded
     * @param leaf is this a leaf node of the tree
     * @param row  which row 
     * @param hasFocus does the cell have the focus
     */
    Component getTreeTableCellRendererComponent(JTreeTable tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus);
}
