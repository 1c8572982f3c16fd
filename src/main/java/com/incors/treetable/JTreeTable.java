package com.incors.treetable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.tree.TreePath;

/**
 * A {@link JTable} that is capable to display hierarchical data with columns.
 * <p>
 * This is implemented using a JTable instance that has its tree column
 * (model index 0) rendered by {@link TreeColumnCellRenderer}.
 */
public class JTreeTable extends JTable {

    /** The renderer responsible for cells in the tree's column. */
    private TreeColumnCellRenderer treeColumnRenderer = new TreeColumnCellRenderer();

    /** Whether to display the root. Similar to JTree's one. */
    private boolean isRootVisible = false;

    /**
     * Whether the handles are painted on the root level. Similar to JTree's
     * one.
     */
    private boolean isRootHandlesVisible = true;

    /**
     * Constructs an instance of this class for the given {@link TreeTableModel}.
     * <p>
     * A key listener and a mouse listener are added to expand and collapse nodes.
     *
     * @param treeTableModel The tree-table model to be instantiated with
     */
    public JTreeTable(TreeTableModel treeTableModel) {
        super();
        setTreeTableModel(treeTableModel);
        setShowGrid(true);
        // With zero spacing, the hash lines painted over the full cell height join from one row to
        // the next.
        setIntercellSpacing(new Dimension(0, 0));
        addKeyListener(new NavigationKeyHandler());
        addMouseListener(new ExpansionMouseHandler(this));
    }

    /**
     * Replaces the currently used TreeTableModel with the given
     * pTreeTableModel.
     *
     * @param pTreeTableModel The tree-table model to be applied to this tree-table
     */
    public void setTreeTableModel(TreeTableModel pTreeTableModel) {
        TreeTableModelAdapter adapter = createTreeTableModelAdapter(pTreeTableModel);
        this.setModel(adapter);
        // The root-visibility flag is copied into each new adapter here, and setRootVisible passes
        // a change on to the current one, while the renderer reads the field directly.
        adapter.setRootVisible(isRootVisible);

        // The renderer is registered by class, so it serves only columns whose column class is
        // TreeTableModel.
        this.setDefaultRenderer(TreeTableModel.class, treeColumnRenderer);
    }

    /**
     * Can be overridden in subclasses that use a subclass of
     * TreeTableModelAdapter.
     *
     * @param pTreeTableModel TreeTableModel to adapt.
     * @return An instance of TreeTableModelAdapter for the given TreeTableModel.
     */
    protected TreeTableModelAdapter createTreeTableModelAdapter(TreeTableModel pTreeTableModel) {
        return new TreeTableModelAdapter(pTreeTableModel);
    }

    /**
     * @return the currently used tree-table model.
     */
    public TreeTableModel getTreeTableModel() {
        return getTreeTableModelAdapter().getTreeTableModel();
    }

    /** @see TreeTableModelAdapter#getPathForRow(int). */
    public TreePath getPathForRow(int row) {
        return getTreeTableModelAdapter().getPathForRow(row);
    }

    /** @see TreeTableModelAdapter#getRowForPath(TreePath). */
    public int getRowForPath(TreePath path) {
        return getTreeTableModelAdapter().getRowForPath(path);
    }

    /** @see TreeTableModelAdapter#expandPath(TreePath). */
    public void expandPath(TreePath path) {
        getTreeTableModelAdapter().expandPath(path);
    }

    /** @see TreeTableModelAdapter#collapsPath(TreePath). */
    public void collapsPath(TreePath path) {
        getTreeTableModelAdapter().collapsPath(path);
    }

    /** @see TreeTableModelAdapter#isExpanded(int). */
    public boolean isExpanded(int row) {
        return getTreeTableModelAdapter().isExpanded(row);
    }

    /** @see TreeTableModelAdapter#isLeaf(int). */
    public boolean isLeaf(int row) {
        return getTreeTableModelAdapter().isLeaf(row);
    }

    /** @return {@link #dataModel} as a {@link TreeTableModelAdapter}. */
    protected TreeTableModelAdapter getTreeTableModelAdapter() {
        // dataModel must be a TreeTableModelAdapter. Any other TableModel passed to setModel makes
        // every tree call of this class throw ClassCastException.
        return (TreeTableModelAdapter) super.dataModel;
    }

    /**
     * Sets the renderer that will be used only to render the first column
     * containing the node images and text.
     *
     * @param renderer The tree column cell renderer to be applied to this tree-table
     */
    public void setTreeColumnCellRenderer(TreeTableCellRenderer renderer) {
        treeColumnRenderer.setCustomizableRenderer(renderer); // throws IllegalArgumentException for null arg
    }

    /**
     * Gets whether the root is visible or not.
     *
     * @return Whether the root is visible or not.
     */
    public boolean isRootVisible() {
        return isRootVisible;
    }

    /**
     * Sets whether the root is visible or not.
     *
     * @param isRootVisible Whether the root is visible or not.
     */
    public void setRootVisible(boolean isRootVisible) {
        this.isRootVisible = isRootVisible;
        getTreeTableModelAdapter().setRootVisible(isRootVisible);
    }

    public boolean isRootHandlesVisible() {
        return isRootHandlesVisible;
    }

    /**
     * Sets whether the expand handle is shown on root level.
     *
     * @param isRootHandlesVisible Whether the root handles should be displayed or not
     */
    public void setRootHandlesVisible(boolean isRootHandlesVisible) {
        this.isRootHandlesVisible = isRootHandlesVisible;
    }

    /**
     * Invoked by ui when the laf is changed; also updates the tree column's
     * renderer.
     */
    public void updateUI() {
        super.updateUI();
        // JTable's constructor calls updateUI before this class's field initializers run, so
        // treeColumnRenderer is still null on that first call.
        if (treeColumnRenderer != null) {
            treeColumnRenderer.updateUI();
        }
    }

    /**
     * Expands and collapses the selected node of the tree column with the
     * right and left arrow keys.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    private class NavigationKeyHandler implements KeyListener {
        /**
         * Expands the selected path on right arrow and collapses it on left
         * arrow if the node has children, and consumes the KeyEvent in that
         * case; otherwise does nothing.
         *
         * @param e
         */
        public void keyPressed(KeyEvent e) {
            int selColumnIndex = getSelectedColumn();
            if (selColumnIndex < 0) {
                // no cell selected
                return;
            }
            // Model indexes are compared so the tree column is still found after the user drags
            // columns into another order.
            int modelIndex = getColumnModel().getColumn(selColumnIndex).getModelIndex();
            if (modelIndex != 0) {
                // only handle events in the tree column
                return;
            }
            int selRow = getSelectedRow();
            TreePath selPath = getPathForRow(selRow);

            // Leaves ignore the arrow keys here, so the table's default navigation handles them.
            if (getTreeTableModel().getChildCount(selPath.getLastPathComponent()) <= 0) {
                // nodes without children cannot be expanded or collapsed
                return;
            }

            int keyCode = e.getKeyCode();

            if (keyCode == e.VK_RIGHT) {
                // expand current path if it is collapsed
                if (!getTreeTableModelAdapter().isExpanded(selRow)) {
                    expandPath(selPath);
                    // Consuming the event stops JTable's arrow-key binding from also moving the
                    // selection to the next column. When nothing toggles, the key keeps its normal
                    // cell navigation.
                    e.consume();
                }
            } else if (keyCode == e.VK_LEFT) {
                // collapse current path if it is expanded
                if (getTreeTableModelAdapter().isExpanded(selRow)) {
                    getTreeTableModelAdapter().collapsPath(selPath);
                    e.consume();
                }
            }


        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }
    }

    /**
     * Toggles expansion of a node in the tree column when the user presses
     * the mouse on the handle icon, or double-clicks elsewhere in the cell.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    private static class ExpansionMouseHandler extends MouseAdapter {
        private final JTreeTable treeTable;

        private ExpansionMouseHandler(JTreeTable treeTable) {
            this.treeTable = treeTable;
        }

        public void mouseClicked(MouseEvent e) {
            // Only the second click of a double-click toggles here. A single press reaches
            // mousePressed, which reacts only on the handle.
            if (e.getClickCount() == 2) {
                int columnIndex = treeTable.getColumnModel().getColumnIndexAtX(e.getX());
                int columnModelIndex = treeTable.getColumnModel().getColumn(columnIndex).getModelIndex();
                if (columnModelIndex != 0) {
                    return;
                }
                int row = treeTable.rowAtPoint(e.getPoint());
                TreePath path = treeTable.getPathForRow(row);
                if (treeTable.getTreeTableModel().getChildCount(path.getLastPathComponent()) > 0) {
                    // The cell bounds including spacing give the origin for turning the event
                    // point into cell coordinates.
                    Rectangle cellRect = treeTable.getCellRect(row, columnIndex, true);
                    // isPointOnHandle requires a point
                    // in cell-coordinates
                    Point eventPoint = new Point(e.getX() - cellRect.x, e.getY() - cellRect.y);

                    // presses on the handle are already handled in mousePressed
                    if (treeTable.treeColumnRenderer.isPointOnHandle(eventPoint, treeTable, row, columnIndex)) {
                        // A press on the handle has already toggled the node in mousePressed, and
                        // toggling again here would undo it.
                        return;
                    }
                    if (treeTable.getTreeTableModelAdapter().isExpanded(row)) {
                        treeTable.getTreeTableModelAdapter().collapsPath(path);
                    } else {
                        treeTable.expandPath(path);
                    }
                    treeTable.repaint();
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            int columnIndex = treeTable.getColumnModel().getColumnIndexAtX(e.getX());
            int columnModelIndex = treeTable.getColumnModel().getColumn(columnIndex).getModelIndex();
            if (columnModelIndex != 0) {
                return;
            }
            int row = treeTable.rowAtPoint(e.getPoint());
            TreePath path = treeTable.getPathForRow(row);
            // collapse/expand event block!
            if (treeTable.getTreeTableModel().getChildCount(path.getLastPathComponent()) > 0) {
                Rectangle cellRect = treeTable.getCellRect(row, columnIndex, true);
                // impl of isPointOnHandle requires a point
                // in cell-coordinates
                Point eventPoint = new Point(e.getX() - cellRect.x, e.getY() - cellRect.y);

                // Presses outside the handle keep the normal table selection behaviour and do not
                // toggle.
                if (!treeTable.treeColumnRenderer.isPointOnHandle(eventPoint, treeTable, row, columnIndex)) {
                    return;
                }
                if (treeTable.getTreeTableModelAdapter().isExpanded(row)) {
                    treeTable.getTreeTableModelAdapter().collapsPath(path);
                } else {
                    treeTable.expandPath(path);
                }
                // The table is repainted so the rows for the new expansion state are drawn.
                treeTable.repaint();
            }
        }
    }
}
