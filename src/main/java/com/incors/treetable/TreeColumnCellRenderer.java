package com.incors.treetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Cell renderer used to render the tree-column cells.
 * <p>
 * It is a <code>JPanel</code> that paints the tree's hash lines and the
 * expand/collapse handle, and places the component provided by a
 * {@link TreeTableCellRenderer} to the right of them.
 */
class TreeColumnCellRenderer extends JPanel implements TableCellRenderer {

    /** The renderer responsible for rendering this renderer component. */
    private TreeTableCellRenderer customizableRenderer = new DefaultTreeTableCellRenderer();

    /** Helper that is responsible for icons' painting. */
    private CombinedNodeIcon combinedNodeIcon = new CombinedNodeIcon();

    /** Border used when the tree-table does not have focus. */
    private Border noFocusBorder = new EmptyBorder(0, 1, 1, 1);

    /** Border used when the tree-table has focus. */
    private Border focusBorder;

    /** Cached ivar of UIManager.get("Button.textIconGap"). */
    private int textIconGap;

    /** Model's row for this component. */
    private int row;

    /**
     * The tree-table we are rendering for. Needed to get tree-related
     * information.
     */
    private JTreeTable treeTable;

    /**
     * whether the concerned cell is leaf. Needed for correct laf's icons
     * painting.
     */
    private boolean isLeaf;

    /**
     * whether the concerned cell is expanded. Needed for correct laf's icons painting.
     */
    private boolean isExpanded;

    /**
     * One instance paints every cell of the tree column. The fields row, isLeaf, isExpanded and
     * treeTable describe the cell prepared last, so painting is correct only right after
     * getTableCellRendererComponent.
     */
    public TreeColumnCellRenderer() {
    }

    /** Initializes laf's focus border, text-icon gap and handle icons. */
    private void initUIValues() {
        // This also runs from JPanel's constructor, through updateUI, before the field
        // initializers. focusBorder and textIconGap have no initializer, so the values set here
        // survive, while combinedNodeIcon is replaced by its initializer right afterwards.
        focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        textIconGap = UIManager.getInt("Button.textIconGap");
        combinedNodeIcon = new CombinedNodeIcon();
    }

    /**
     * Returns this renderer after preparing the cell renderer component
     * (provided by {@link #customizableRenderer}) and the combined icon
     * (provided by {@link #combinedNodeIcon}).
     *
     * @param table the JTreeTable
     * @param value  component value
     * @param isSelected row-wise selection of the TreeTable
     * @param hasFocus the node has focus and paints appropriate laf's border around it
     * @param row view-row index
     * @param column view-column index
     */
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        if (hasFocus) {
            setBorder(focusBorder);
        } else {
            setBorder(noFocusBorder);
        }

        // The table must be a JTreeTable, and any other JTable makes this cast throw.
        this.treeTable = (JTreeTable) table;
        this.row = row;
        this.isLeaf = treeTable.isLeaf(row);
        this.isExpanded = treeTable.isExpanded(row);
        Component rendererComponent = customizableRenderer
            .getTreeTableCellRendererComponent(treeTable, value, isSelected,
                isExpanded, isLeaf, row, hasFocus);


        // The child is swapped only when the custom renderer returns a different component, so a
        // renderer that reuses one component is added once.
        if (getComponentCount() == 0 || getComponent(0) != rendererComponent) {
            if (getComponentCount() > 0) {
                remove(0);
            }
            add(rendererComponent);
        }

        // The child's border is cleared so only this panel's focus or empty border surrounds the
        // whole cell.
        if (rendererComponent instanceof JComponent) {
            ((JComponent) rendererComponent).setBorder(null);
        }

        // update reads row, isLeaf and isExpanded, so it must run after they are assigned above.
        combinedNodeIcon.update();
        // The panel takes the child's background so the indent and handle area match the rest of
        // the cell, for example on a selected row.
        setBackground(rendererComponent.getBackground());
        return this;
    }

    public void doLayout() {
        if (getComponentCount() > 0) {
            Component rendererComponent = getComponent(0);
            Insets insets = getInsets();
            // With a 16-pixel leaf icon, a path of 3 nodes, the root hidden and root handles
            // shown, the icon width is 16 + 16 = 32. With a gap of 4 and the empty border's left
            // inset of 1, the child starts at x = 37.
            int x = combinedNodeIcon.getIconWidth() + textIconGap + insets.left;
            int y = insets.top;
            int width = getWidth() - x - insets.right;
            int height = getHeight() - insets.top - insets.bottom;
            rendererComponent.setBounds(x, y, width, height);
        }
    }

    /**
     * Paints the JPanel, the hash lines and the handle icon on the given Graphics.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // paint hash-marks
        paintLines(g, treeTable, row);

        // Paint the icon.
        int iconX = 0;
        // Integer division centers the icon vertically, and an odd leftover pixel ends up below
        // it.
        int iconY = (getHeight() - combinedNodeIcon.getIconHeight()) / 2;
        combinedNodeIcon.paintIcon(this, g, iconX, iconY);
    }

    /**
     * @return the panel's preferred size plus the
     *         combined icon's width plus the gap between icon and text.
     */
    public Dimension getPreferredSize() {
        Dimension rendererCompPrefSize = super.getPreferredSize();
        // The width adds the space doLayout reserves left of the child, and the height is at least
        // that of the handle icon.
        int prefWidth = rendererCompPrefSize.width + combinedNodeIcon.getIconWidth() + textIconGap;
        int prefHeight = Math.max(rendererCompPrefSize.height, combinedNodeIcon.getIconHeight());

        return new Dimension(prefWidth, prefHeight);
    }

    /** @return {@link #getPreferredSize()}. */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /** @return {@link #getPreferredSize()}. */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * When the background matches the table's, returning false skips the fill and lets the table's
     * background show. A different color, such as the selection color, is filled by this panel.
     */
    public boolean isOpaque() {
        Color background = getBackground();
        if (treeTable == null) {
            // we are not yet been shared, suppose all is ok
            return true;
        }
        if (!treeTable.isOpaque()) {
            return false;
        }
        // background == null check is a mbe safeguard against cell renderers
        // behavior; well-behaving renderers must set a color, at least the
        // same as the table
        boolean isBackgroundSameAsParent = background != null &&
            background.equals(treeTable.getBackground());
        return !isBackgroundSameAsParent;
    }

    /**
     * Sets the renderer that will be used to render the tree column's cells.
     *
     * @param renderer The renderer providing the cell component; must not be null
     */
    public void setCustomizableRenderer(TreeTableCellRenderer renderer) {
        if (renderer == null) {
            throw new IllegalArgumentException("Renderer must not be null");
        }
        customizableRenderer = renderer;
    }

    public TreeTableCellRenderer getCustomizableRenderer() {
        return customizableRenderer;
    }

    /**
     * Icon that paints the node's expand/collapse handle, indented according
     * to the node's depth.
     */
    public class CombinedNodeIcon implements Icon {

        private Icon expandedHandleIcon;

        private Icon collapsedHandleIcon;

        private Icon leafIcon;

        private Icon currentHandleIcon;

        private int currentLeftInset;

        /**
         * Whether the handle icon needs to be showed.
         * <p>
         * Rootness specific.
         */
        private boolean isHandleIconShowing;

        /** Constructor. */
        public CombinedNodeIcon() {
            initIcons();
        }

        private void initIcons() {
            expandedHandleIcon = UIManager.getDefaults().getIcon("Tree.expandedIcon");
            collapsedHandleIcon = UIManager.getDefaults().getIcon("Tree.collapsedIcon");
            leafIcon = UIManager.getDefaults().getIcon("Tree.leafIcon");
        }

        /**
         * Called whenever icon's cell renderer has been asked to provide a
         * renderer component, after the renderer's row, leaf and expansion
         * state have been set.
         */
        public void update() {
            TreePath path = treeTable.getPathForRow(row);
            boolean isRootVisible = treeTable.isRootVisible();
            boolean isRootHandlesVisible = treeTable.isRootHandlesVisible();

            // Without root handles, rows at the top displayed level get no handle slot: a path
            // count of 1 when the root is shown, 2 when it is hidden.
            isHandleIconShowing = (isRootHandlesVisible || path.getPathCount() > (isRootVisible ? 1 : 2));

            currentHandleIcon = isLeaf ? null : (isExpanded ? expandedHandleIcon : collapsedHandleIcon);

            if (path == null) {
                currentLeftInset = 0;
            } else {
                // indent by one leaf-icon width per level, plus one each for
                // a visible root and for root handles
                currentLeftInset = (path.getPathCount() - 3) * leafIcon.getIconWidth();
                if (isRootVisible) {
                    currentLeftInset += leafIcon.getIconWidth();
                }
                if (isRootHandlesVisible) {
                    currentLeftInset += leafIcon.getIconWidth();
                }
                // The top level has no handle slot without root handles, so it is not indented.
                currentLeftInset = Math.max(0, currentLeftInset);
            }
        }

        /** @return the height of the current handle icon. */
        public int getIconHeight() {
            if (currentHandleIcon != null) {
                return currentHandleIcon.getIconHeight();
            } else {
                // currentHandleIcon can be null in practice: when the current node is a leaf
                return collapsedHandleIcon.getIconHeight();
            }
        }

        /** @return the left inset plus the width of the handle slot, if shown. */
        public int getIconWidth() {
            int width = currentLeftInset;
            if (isHandleIconShowing) {
                // The slot is reserved whether or not a handle is drawn, so leaves line up with
                // their expandable siblings.
                width += leafIcon.getIconWidth();
            }
            return width;
        }

        /**
         * Paints the handle icon at the given starting coordinates, after the
         * left inset.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The translation is undone below so later painting on g keeps its origin.
            g.translate(x, y);

            // paint the handle only if one is required.
            if (isHandleIconShowing) {
                if (currentHandleIcon != null) {
                    // center the handle icon within a slot as wide as the leaf icon
                    int iconX = currentLeftInset + (leafIcon.getIconWidth() - currentHandleIcon.getIconWidth()) / 2;
                    currentHandleIcon.paintIcon(c, g, iconX, 0);
                }
            }
            g.translate(-x, -y);
        }

        /**
         * Returns the rectangle in which the expand handle is drawn, or null
         * if no handle is shown for the row.
         *
         * @param treeTable
         * @param row  view-row index
         * @param column
         * @return A Rectangle
         */
        private Rectangle calculateHandleRect(JTreeTable treeTable, int row, int column) {
            // The values are recomputed from the table instead of the cached fields, because the
            // mouse handlers ask about any row while the fields describe the cell rendered last.
            // This formula must match update(), or clicks miss the painted handle.
            boolean isLeaf = treeTable.isLeaf(row);
            if (isLeaf) {
                return null;
            }
            TreePath path = treeTable.getPathForRow(row);
            boolean isRootVisible = treeTable.isRootVisible();
            boolean isRootHandlesVisible = treeTable.isRootHandlesVisible();

            boolean isHandleIconShowing = (isRootHandlesVisible ||
                path.getPathCount() > (isRootVisible ? 1 : 2));

            if (!isHandleIconShowing) {
                return null;
            }
            int leftInset = path == null ? 0 : (path.getPathCount() - 3) * leafIcon.getIconWidth();
            if (treeTable.isRootVisible()) {
                leftInset += leafIcon.getIconWidth();
            }
            if (treeTable.isRootHandlesVisible()) {
                leftInset += leafIcon.getIconWidth();
            }
            // return a rect starting at row-local (icon-local actually..) 0,0.
            return new Rectangle(leftInset, 0, leafIcon.getIconWidth(), treeTable.getRowHeight(row));
        }
    }

    /**
     * Called by the tree table to find out whether the user clicked on the
     * handle-icon.
     *
     * @param eventPoint point where the event occurred, in cell-coordinates
     * @param treeTable the tree-table instance
     * @param row JTable's row index
     * @param column JTable's column index
     * @return whether the point is on the handle icon
     */
    public boolean isPointOnHandle(Point eventPoint, JTreeTable treeTable, int row, int column) {
        Rectangle handleRect = combinedNodeIcon.calculateHandleRect(treeTable, row, column);
        if (handleRect == null) {
            return false;
        }
        return handleRect.contains(eventPoint);
    }

    /** Called by the ui when the laf has changed. */
    public void updateUI() {
        super.updateUI();
        initUIValues();

        // A component-based custom renderer is updated as well, so it follows the new look and
        // feel. During JPanel's constructor this field is still null and the check fails.
        if (this.customizableRenderer instanceof JComponent) {
            ((JComponent) customizableRenderer).updateUI();
        }
    }

    /**
     * These values are read once when the renderer is built, and a look-and-feel change does not
     * reload this or lineColor. CombinedNodeIcon keeps its own leafIcon.
     */
    private Icon leafIcon = UIManager.getDefaults().getIcon("Tree.leafIcon");

    private Color lineColor = UIManager.getColor("Tree.hash");

    /**
     * Paints lines up to this node.
     *
     * @param g Graphics object to draw with.
     * @param treeTable The JTreeTable.
     * @param row Row of this node.
     */
    private void paintLines(Graphics g, JTreeTable treeTable, int row) {
        // Generate the path of this node.
        TreePath path = treeTable.getPathForRow(row);
        int pathCount = path.getPathCount();

        TreeTableModel model = treeTable.getTreeTableModel();

        // The loop walks the ancestor levels from the node's parent up to the root, and level i
        // draws in the column at i leaf-icon widths.
        for (int i = pathCount - 2; i >= 0; i--) {
            // if node has the next sibling, we need to draw the hash.
            // Crude, but seems to work
            Object childComponent = path.getPathComponent(i + 1);
            Object parentComponent = path.getPathComponent(i);

            int childIndex = model.getIndexOfChild(parentComponent, childComponent);
            int parentChildCount = model.getChildCount(parentComponent);

            // A later sibling at this level means the vertical line runs through the whole row.
            if (parentChildCount > childIndex + 1) {
                // With a 16-pixel icon, level 1 draws at x = 16 + 8 = 24.
                int x = i * leafIcon.getIconWidth() + (leafIcon.getIconWidth() + 1) / 2;
                g.setColor(lineColor);
                g.fillRect(x, 0, 1, getHeight());
            }

            // if this node is the last child... the "L" shape. We draw it at the level
            // right above this node,
            // (i.e. pathCount - 2)
            else if (pathCount > 1 && i == pathCount - 2 && parentChildCount == childIndex + 1) {
                // For the last child directly under its parent, the line stops at mid-height and
                // forms the L with the horizontal stroke below.
                int x = i * leafIcon.getIconWidth() + leafIcon.getIconWidth() / 2;
                g.setColor(lineColor);
                g.fillRect(x, 0, 1, getHeight() / 2);
            }
        }

        // lastly, draw horizontal line at the same level this node's handle-icon is drawn.
        int x = (pathCount - 2) * leafIcon.getIconWidth() + leafIcon.getIconWidth() / 2;
        g.setColor(lineColor);
        // The stroke starts at the parent level's line and runs 3 + width/2 pixels toward the
        // handle, which is 11 pixels for a 16-pixel icon.
        g.fillRect(x, (getHeight() / 2) - 1, 3 + (leafIcon.getIconWidth() / 2), 1);
    }

    // nop overrides for better performance: implementations untied from parent,
    // in order to prevent strange interactions (method calls that are here
    // simply intercepted and abandoned).

    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
    }

    public void firePropertyChange(String propertyName, char oldValue, char newValue) {
    }

    public void firePropertyChange(String propertyName, short oldValue, short newValue) {
    }

    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    }

    public void firePropertyChange(String propertyName, long oldValue, long newValue) {
    }

    public void firePropertyChange(String propertyName, float oldValue, float newValue) {
    }

    public void firePropertyChange(String propertyName, double oldValue, double newValue) {
    }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

    protected void fireVetoableChange(String propertyName,
                                      Object oldValue,
                                      Object newValue) throws PropertyVetoException {
    }

    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void repaint(Rectangle r) {
    }

    public void revalidate() {
    }
}
