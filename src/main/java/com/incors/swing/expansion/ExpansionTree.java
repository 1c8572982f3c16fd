package com.incors.swing.expansion;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree that implements ExpansionComponent
 */
public class ExpansionTree extends JTree implements ExpansionComponent {
    boolean isExpansionEnabled = true;
    int expansionCondition = CONDITION_BOUNDS_EXCEEDED;
    Point currentMouseScreenPosition;
    int currentRow = -1;
    Timer enterTimer;
    ExpansionPopup popup;
    private Dimension preferredPopupSize;

    Insets expansion = new Insets(0, 0, 0, 0);

    /**
     * Create an instance of ExpansionTree.
     */
    public ExpansionTree() {
        super();
        init();
    }

    /**
     * Constructs a ExpansionTree with newModel as the TreeModel.
     * Create an instance of ExpansionTree.
     */
    public ExpansionTree(TreeModel newModel) {
        super(newModel);
        init();
    }

    /**
     * Constructs a ExpansionTree with value as the root. Create an instance of ExpansionTree with the specified root.
     */
    public ExpansionTree(TreeNode root) {
        super(root);
        init();
    }

    /**
     * Create an instance of ExpansionTree with the specified root and a flag governing the tree model's leaf mechanism.
     */
    public ExpansionTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
        init();
    }

    /**
     * Create an instance of ExpansionTree.
     */
    public ExpansionTree(Hashtable value) {
        super(value);
        init();
    }

    /**
     * Create and instance of ExpansionTree with the specified children.
     */
    public ExpansionTree(Object[] value) {
        super(value);
        init();
    }

    /**
     * Create an instance of ExpansionTree.
     */
    public ExpansionTree(Vector value) {
        super(value);
        init();
    }

    private void init() {
        ExpansionProviderImpl provider = new ExpansionProviderImpl(this);
        popup = new ExpansionPopup(provider);
        // The timer does not repeat, so each restart shows the popup once after the configured
        // delay (0 ms by default).
        enterTimer = new Timer(0, new PopupAction());
        enterTimer.setRepeats(false);

        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                if (isExpansionEnabled) {
                    enterTimer.stop();
                    // An exit whose point is still inside the visible rect is treated as crossing
                    // into the popup, which covers the cell, so the hover state is kept.
                    if (!getVisibleRect().contains(e.getPoint())) {
                        hidePopup();
                        currentRow = -1;
                        currentMouseScreenPosition = null;
                    }
                }
            }

            public void mousePressed(MouseEvent e) {
                if (isExpansionEnabled && popup != null && popup.isShowing()) {
                    popup.repaint();
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                if (isExpansionEnabled) {
                    Point p = new Point(e.getPoint());
                    SwingUtilities.convertPointToScreen(p, ExpansionTree.this);
                    currentMouseScreenPosition = p;
                    int row = getRowForLocation(e.getX(), e.getY());
                    // Leaving the current row, or being over no row at all, drops any shown or
                    // pending popup before the new row is considered.
                    if (currentRow != row || row == -1) {
                        hidePopup();
                        enterTimer.stop();
                    }
                    if (row == -1) currentRow = row;
                    else if (row != -1 && row != currentRow) {
                        currentRow = row;
                        calculateExpansions();
                        if (shouldExpand(expansion, currentRow, expansionCondition)) {
                            enterTimer.restart();
                        }
                    }
                }
            }

            public void mouseDragged(MouseEvent e) {
                if (isExpansionEnabled) {
                    Point p = new Point(e.getPoint());
                    SwingUtilities.convertPointToScreen(p, ExpansionTree.this);
                    currentMouseScreenPosition = p;
                }
            }

        });

        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // A change in the tree's showing state counts, also one caused by an ancestor. When
                // it stops showing, a pending or open popup would otherwise stay up without an owner.
                if (isExpansionEnabled &&
                        (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
                        !isShowing()) {
                    enterTimer.stop();
                    hidePopup();
                    currentMouseScreenPosition = null;
                }
            }
        });

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (isExpansionEnabled) {
                    // With no known mouse position there is nothing to relocate to, so the popup
                    // is just hidden.
                    if (currentMouseScreenPosition == null) hidePopup();
                    else {
                        Point p = new Point(currentMouseScreenPosition);
                        SwingUtilities.convertPointFromScreen(p, ExpansionTree.this);
                        relocatePopup(p.x, p.y);
                    }
                }
            }

            public void componentMoved(ComponentEvent e) {
                if (isExpansionEnabled) {
                    if (currentMouseScreenPosition == null) hidePopup();
                    else {
                        Point p = new Point(currentMouseScreenPosition);
                        SwingUtilities.convertPointFromScreen(p, ExpansionTree.this);
                        relocatePopup(p.x, p.y);
                    }
                }
            }
        });
    }

    /**
     * Enables/disables expanded display of cell data on mouse hover. The default is true.
     */
    public void setExpansionEnabled(boolean b) {
        isExpansionEnabled = b;
        // Disabling hides the popup at once and drops a pending one. The listeners check the
        // flag, so no new popup is scheduled while it is off.
        if (!isExpansionEnabled) {
            enterTimer.stop();
            popup.hide();
        }
    }

    /**
     * Returns true if expanded display of cell data on mouse hover is enabled.
     */
    public boolean isExpansionEnabled() {
        return isExpansionEnabled;
    }

    /**
     * Returns the expansion condition.
     */
    public int getExpansionCondition() {
        return expansionCondition;
    }

    /**
     * Sets the expansion condition, which decides when a cropped tree cell is expanded.
     * 1 - the cell will be expanded only if it has cropped contents horizontally and none vertically.
     * 2 - the cell will be expanded only if it has cropped contents vertically.
     * Any other value - the cell will be expanded if it has cropped contents in any direction.
     * The default is 3.
     */
    public void setExpansionCondition(int condition) {
        this.expansionCondition = condition;
    }

    /**
     * Sets the time interval in milliseconds between mouse hover and popup showing.
     * The default is 0 ms.
     */
    public void setDelay(int timeMillis) {
        enterTimer.setInitialDelay(timeMillis);
    }

    /**
     * This reads from currentRow, so it must be kept in step with the hovered row before it is
     * called. It returns null when there is no path or while that path is being edited.
     */
    Component getRendererComponent() {
        TreePath currentPath = getPathForRow(currentRow);
        if (currentPath == null || currentPath.equals(getEditingPath())) return null;
        Object value = currentPath.getLastPathComponent();
        boolean isLeaf = getModel().isLeaf(value);
        boolean isSelected = isPathSelected(currentPath);
        boolean isExpanded = isExpanded(currentPath);
        // Focus is drawn only when the tree has focus and the hovered row is the lead selection
        // row, as in the tree itself.
        boolean hasFocus = (hasFocus() && currentRow == getLeadSelectionRow());
        return getCellRenderer().getTreeCellRendererComponent(this, value, isSelected, isExpanded, isLeaf, currentRow, hasFocus);
    }

    void redispatchMouseEvent(MouseEvent event) {
        // Events that already come from the tree are ignored, so a redispatched event cannot loop
        // back here.
        if (event.getComponent() == this) return; // just paranoia
        // Popup coordinates are relative to the cell, so they are shifted by the cell origin into
        // tree coordinates before any visible-rect check.
        translateMouseEvent(event);
        // Entering the popup is not forwarded, because the mouse never logically left the tree.
        if (event.getID() == MouseEvent.MOUSE_ENTERED) return;
        // An exit from the popup that lands inside the tree's visible area is swallowed, because
        // the mouse is still over the tree.
        if (event.getID() == MouseEvent.MOUSE_EXITED && getVisibleRect().contains(event.getPoint())) return;
        if (event.getID() == MouseEvent.MOUSE_MOVED && !getVisibleRect().contains(event.getPoint())) {
            // a move outside the visible area is passed on as a mouse exit
            event = new MouseEvent(event.getComponent(), MouseEvent.MOUSE_EXITED, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), false);
        }
        // Wheel events keep their own type so scrolling still reaches the tree.
        if (event instanceof MouseWheelEvent) dispatchEvent(new PropagatedMouseWheelEvent((MouseWheelEvent)event, this));
        else dispatchEvent(new PropagatedMouseEvent(event, this));
    }

    /**
     * This mutates the event in place and makes the tree its source.
     */
    private void translateMouseEvent(MouseEvent e) {
        if (currentRow != -1) {
            Point p = getPathBounds(getPathForRow(currentRow)).getLocation();
            e.translatePoint(p.x, p.y);
        }
        e.setSource(this);
    }

    /**
     * Hides the popup.
     */
    final void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.hide();
        }
    }

    private class PopupAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            ExpansionTree.this.hidePopup(); // hide any previous popups
            ExpansionTree.this.showPopup(); // create a new popup
        }
    }

    /**
     * The popup follows the last known mouse screen position after the tree moves or resizes. If
     * the popup is already up it is redrawn at once; otherwise the pending delay is left running.
     */
    final void relocatePopup(int x, int y) {
        int row = getRowForLocation(x, y);
        if (row == -1) {
            hidePopup();
            enterTimer.stop();
            currentRow = row;
        } else {
                currentRow = row;
                calculateExpansions();
                if (shouldExpand(expansion, currentRow, expansionCondition)) {
                    if (popup.isShowing()) {
                        hidePopup();
                        showPopup();
                    } else {
                        // A running timer is not restarted, so repeated move or resize events
                        // cannot keep pushing the delay back.
                        if (!enterTimer.isRunning()) {
                            enterTimer.restart();
                        }
                    }
                } else {
                    if (popup.isShowing()) {
                        hidePopup();
                    }
                }
        }
    }

    /**
     * This relies on calculateExpansions having run for currentRow, which sets preferredPopupSize
     * and the expansion insets.
     */
    private void showPopup() {
        popup.setExpansionInsets(expansion.top, expansion.left, expansion.bottom, expansion.right);
        Insets contentInsets = new Insets(0, 0, 0, 0);
        Rectangle pathBounds = getPathBounds(getPathForRow(currentRow));
        Point pathLocation = pathBounds.getLocation();
        int xPos = pathLocation.x - contentInsets.left;
        int yPos;
        // A popup lower than the row is centred vertically in it. For example, a row height of 20
        // and a popup height of 16 give an offset of 2.
        if (preferredPopupSize.height < pathBounds.height) yPos = (pathBounds.height - preferredPopupSize.height) / 2 + pathLocation.y - contentInsets.top;
        else yPos = pathLocation.y - contentInsets.top;
        popup.show(xPos, yPos, preferredPopupSize.width, preferredPopupSize.height);
    }

    /**
     * Returns whether tree cell should be expanded using the specified
     * expansion condition. Returns true if the tree cell should be expanded.
     */
    protected boolean shouldExpand(Insets expansion, int row, int expansionCondition) {
        // Condition 1 allows only horizontal cropping, and any vertical cropping vetoes it.
        // Condition 2 looks only at vertical cropping.
        if (expansionCondition == CONDITION_HORIZONTAL_BOUNDS_EXCEEDED) {
            return (expansion.left > 0 || expansion.right > 0) && expansion.top == 0 && expansion.bottom == 0;
        } else if (expansionCondition == CONDITION_VERTICAL_BOUNDS_EXCEEDED) {
            return expansion.top > 0 || expansion.bottom > 0;
        }
        return expansion.left > 0 || expansion.right > 0 || expansion.top > 0 || expansion.bottom > 0;
    }

    final void calculateExpansions() {
        Rectangle vRect = getVisibleRect();
        Rectangle pathBounds = getPathBounds(getPathForRow(currentRow));
        Point pathLocation = pathBounds.getLocation();
        Component rendererComponent = getRendererComponent();
        // A null renderer means the row has no path or is being edited. Zeroing all insets makes
        // shouldExpand return false for every condition.
        if (rendererComponent == null) {
            // the row is being edited, so there is nothing to expand
            expansion.left = expansion.right = expansion.top = expansion.bottom = 0;
            return;
        }
        // Invalidating first lets getPreferredSize reflect the value just configured by the
        // renderer rather than a cached layout.
        rendererComponent.invalidate();
        // The popup is as wide as the renderer wants, but keeps the row's height, so only
        // horizontal cropping comes from the preferred size.
        preferredPopupSize = new Dimension(rendererComponent.getPreferredSize().width, pathBounds.height);

        // Each inset counts the pixels the cell reaches past that side of the visible rect,
        // clamped at 0. For example, a path at x=10 with width 200 in a visible rect x=0, width
        // 150 gives right = 10 - 0 + 200 - 150 = 60 and left = 0.
        expansion.left = Math.max(0, vRect.x - pathLocation.x);
        expansion.right = Math.max(0, pathLocation.x - vRect.x + preferredPopupSize.width - vRect.width);
        expansion.top = Math.max(0, vRect.y - pathLocation.y);
        expansion.bottom = Math.max(0, pathLocation.y - vRect.y + preferredPopupSize.height - vRect.height);
    }

    /**
     * Reset the tree's UI property.
     */
    public void updateUI() {
        super.updateUI();
        if (popup != null) {
            popup.updateUI();
        }
    }

    class ExpansionProviderImpl implements ExpansionProvider {
        private ExpansionTree tree;

        public ExpansionProviderImpl(ExpansionTree tree) {
            this.tree = tree;
        }

        public Component getRendererComponent() {
            return tree.getRendererComponent();
        }

        public void redispatchMouseEvent(MouseEvent event) {
            tree.redispatchMouseEvent(event);
        }

        public JComponent getExpansionComponent() {
            return tree;
        }
    }
}
