package com.incors.treetable;

import javax.swing.tree.TreeModel;

/**
 * TreeModel extended by some functionality needed to use this model as a table model.
 */
public interface TreeTableModel extends TreeModel {

    // Columns
    /** Returns the number of columns in the model. */
    int getColumnCount();

    /** Returns the name for column number column. */
    String getColumnName(int column);

    /** Returns the type for column number column. */
    Class getColumnClass(int column);

    /** Returns the value to be displayed for node 'node', at column number column. */
    Object getValueAt(Object node, int column);

    /** Indicates whether the value for node 'node' at column number column is editable. */
    boolean isCellEditable(Object node, int column);

    /** Sets the value for node 'node' at column number column. */
    void setValueAt(Object aValue, Object node, int column);
}
