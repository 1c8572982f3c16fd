package com.incors.treetable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The default renderer of the tree column's node: a label with the value's text in the table's
 * font and colours, and the look and feel's tree icon for a leaf, an expanded or a collapsed
 * node.
 */
class DefaultTreeTableCellRenderer extends JLabel implements TreeTableCellRenderer {

    /**
     * One label serves every row, so each call sets every property again. A null value shows as
     * empty text, and a leaf gets the leaf icon whatever its expanded state.
     */
    public Component getTreeTableCellRendererComponent(JTreeTable tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        setText(value == null ? "" : value.toString());
        setFont(tree.getFont());
        setForeground(isSelected ? tree.getSelectionForeground() : tree.getForeground());
        setBackground(isSelected ? tree.getSelectionBackground() : tree.getBackground());
        setIcon(UIManager.getIcon(leaf ? "Tree.leafIcon" : expanded ? "Tree.openIcon" : "Tree.closedIcon"));
        return this;
    }
}
