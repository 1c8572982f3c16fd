package com.incors.treetable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The table model that a {@link JTreeTable} shows for a {@link TreeTableModel}: one row per shown
 * node, in tree order. A node's children are shown while it is expanded; the root counts as
 * expanded from the start. Every other call is handed on to the tree-table model with the row's
 * node.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

    private TreeTableModel treeTableModel;

    /** Whether the root has a row of its own. */
    private boolean isRootVisible = false;

    /** The paths of the shown rows, in tree order. */
    private List rows = new ArrayList();

    /** The expanded paths, also those left expanded under a collapsed node. */
    private Set expandedPaths = new HashSet();

    public TreeTableModelAdapter(TreeTableModel treeTableModel) {
        this.treeTableModel = treeTableModel;
        // The root starts out expanded, so its children are shown even while the root has no row
        // of its own.
        expandedPaths.add(new TreePath(treeTableModel.getRoot()));
        buildRows();
    }

    public TreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    /** Shows or hides the root's own row; the rows are rebuilt and a data change is fired. */
    public void setRootVisible(boolean isRootVisible) {
        // Only the root row changes here; the expanded paths are kept, so the rows rebuilt below
        // reflect them.
        this.isRootVisible = isRootVisible;
        buildRows();
        fireTableDataChanged();
    }

    private void buildRows() {
        rows.clear();
        TreePath rootPath = new TreePath(treeTableModel.getRoot());
        if (isRootVisible) {
            rows.add(rootPath);
        }
        addShownDescendants(rootPath, rows);
    }

    /** Adds the paths shown beneath the given path, in tree order, if it is expanded. */
    private void addShownDescendants(TreePath path, List paths) {
        // A collapsed path adds nothing, even if descendants are still listed as expanded.
        if (!expandedPaths.contains(path)) {
            return;
        }
        Object node = path.getLastPathComponent();
        int childCount = treeTableModel.getChildCount(node);
        for (int i = 0; i < childCount; i++) {
            // TreePath compares by its components, so this new path equals the ones stored in
            // expandedPaths and rows.
            TreePath childPath = path.pathByAddingChild(treeTableModel.getChild(node, i));
            paths.add(childPath);
            addShownDescendants(childPath, paths);
        }
    }

    /** @return the path of the given row, or null if there is no such row. */
    public TreePath getPathForRow(int row) {
        // A row out of range yields null, so getNodeForRow and the calls built on it need a shown
        // row.
        return row >= 0 && row < rows.size() ? (TreePath) rows.get(row) : null;
    }

    /** @return the row of the given path, or -1 if the path is not shown. */
    public int getRowForPath(TreePath path) {
        // indexOf compares by equals, one row at a time.
        return rows.indexOf(path);
    }

    /**
     * Expands the given path. If it is shown, the rows of its children, and of their descendants
     * that were left expanded, are inserted.
     */
    public void expandPath(TreePath path) {
        // The path is already expanded: no rows change and no event is fired.
        if (!expandedPaths.add(path)) {
            return;
        }
        int row = getRowForPath(path);
        // A hidden root has no row but a path count of 1, so it goes on with row -1 and inserts
        // its children from row 0.
        if (row == -1 && path.getPathCount() > 1) {
            // not shown; a hidden root's children start at row 0
            return;
        }
        List added = new ArrayList();
        addShownDescendants(path, added);
        if (!added.isEmpty()) {
            // With the row at 0 and three rows added, rows 1 to 3 are inserted and reported.
            rows.addAll(row + 1, added);
            fireTableRowsInserted(row + 1, row + added.size());
        }
    }

    /**
     * Collapses the given path. If it is shown, the rows beneath it are deleted; the expanded
     * state of its descendants is kept.
     */
    public void collapsPath(TreePath path) {
        // The path is not expanded, so nothing is shown beneath it.
        if (!expandedPaths.remove(path)) {
            return;
        }
        int row = getRowForPath(path);
        if (row == -1 && path.getPathCount() > 1) {
            return;
        }
        int end = row + 1;
        // The rows are in tree order, so the path's shown descendants follow it without a gap; the
        // scan stops at the first row outside it.
        while (end < rows.size() && path.isDescendant((TreePath) rows.get(end))) {
            end++;
        }
        if (end > row + 1) {
            // For the hidden root, row is -1 and every row from 0 onward is deleted.
            rows.subList(row + 1, end).clear();
            fireTableRowsDeleted(row + 1, end - 1);
        }
    }

    public boolean isExpanded(int row) {
        // A missing row gives a null path, which is never among the expanded paths, so the answer
        // is false.
        return expandedPaths.contains(getPathForRow(row));
    }

    public boolean isLeaf(int row) {
        return treeTableModel.isLeaf(getNodeForRow(row));
    }

    private Object getNodeForRow(int row) {
        return getPathForRow(row).getLastPathComponent();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return treeTableModel.getValueAt(getNodeForRow(row), column);
    }

    public boolean isCellEditable(int row, int column) {
        return treeTableModel.isCellEditable(getNodeForRow(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        treeTableModel.setValueAt(value, getNodeForRow(row), column);
    }
}
