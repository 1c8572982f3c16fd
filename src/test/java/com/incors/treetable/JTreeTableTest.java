/*
 * Checks JTreeTable and TreeTableModelAdapter on a small fixed tree: root, with a (a1, a2 (a2x))
 * and bee. The root is hidden by default, so a shown table starts with two rows, a and bee. The
 * tests cover cell values and tree icons and toggling nodes by handle press, double-click and
 * arrow keys. They also check path and row lookups, the adapter's event ranges and remembered
 * expansion, a custom tree-column renderer, a visible root and hidden root handles.
 */
package com.incors.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.incors.FrameTest;

public class JTreeTableTest extends FrameTest {

    /** The caller's model: node names in the tree column, their length in the second. */
    static class NameModel extends DefaultTreeModel implements TreeTableModel {
        /**
         * Column 0 returns the node itself for the tree column; column 1 returns its text's
         * length, so "bee" gives 3.
         */
        NameModel(DefaultMutableTreeNode root) { super(root); }
        public int getColumnCount() { return 2; }
        public String getColumnName(int column) { return column == 0 ? "Name" : "Length"; }
        public Class getColumnClass(int column) { return column == 0 ? TreeTableModel.class : Integer.class; }
        public Object getValueAt(Object node, int column) {
            return column == 0 ? node : Integer.valueOf(node.toString().length());
        }
        public boolean isCellEditable(Object node, int column) { return false; }
        public void setValueAt(Object value, Object node, int column) { }
    }

    /**
     * JUnit builds a new instance for each test, so every test starts from this same unexpanded
     * tree.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    private final DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
    private final DefaultMutableTreeNode a2 = new DefaultMutableTreeNode("a2");
    private final NameModel model = new NameModel(root);

    /** root: a (a1, a2 (a2x)), bee */
    public JTreeTableTest() {
        root.add(a);
        a.add(new DefaultMutableTreeNode("a1"));
        a.add(a2);
        a2.add(new DefaultMutableTreeNode("a2x"));
        root.add(new DefaultMutableTreeNode("bee"));
    }

    private static TreePath path(Object... nodes) {
        return new TreePath(nodes);
    }

    private JTreeTable showTreeTable() throws Exception {
        // Built on the event thread, like every other access to the table in these tests.
        JTreeTable table = get(() -> new JTreeTable(model));
        show(400, table);
        return table;
    }

    /** The component that the tree column's renderer holds for the row. */
    private static Component nodeComponent(JTreeTable table, int row) throws Exception {
        // The test expects the tree column's renderer to hold the node's component as its first
        // child.
        return get(() -> ((TreeColumnCellRenderer) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getComponent(0));
    }

    /** Presses or double-clicks at the given x in the row's tree cell. */
    private static void mouseAt(JTreeTable table, int id, int x, int row, int clickCount) throws Exception {
        // With spacing included, so x is measured from the cell's full left edge.
        Rectangle cell = get(() -> table.getCellRect(row, 0, true));
        mouse(table, id, cell.x + x, cell.y + cell.height / 2, clickCount);
    }

    private static int handleX() {
        // Half the leaf icon's width is taken as an x that falls on a node's handle.
        return UIManager.getIcon("Tree.leafIcon").getIconWidth() / 2;
    }

    private static void key(JTreeTable table, int keyCode) throws Exception {
        // A bare key press with no character, as arrow keys produce.
        onEdt(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void showsRootChildrenWithModelValues() throws Exception {
        JTreeTable table = showTreeTable();
        assertEquals(2, (int) get(table::getRowCount));
        // Row 1 is bee, and the length of "bee" is 3.
        assertEquals(3, get(() -> table.getValueAt(1, 1)));
        assertEquals("Length", get(() -> table.getColumnName(1)));
        JLabel label = (JLabel) nodeComponent(table, 0);
        assertEquals("a", label.getText());
        // a has children but is collapsed, so it gets the closed icon; bee is a leaf.
        assertSame(UIManager.getIcon("Tree.closedIcon"), label.getIcon());
        assertSame(UIManager.getIcon("Tree.leafIcon"), ((JLabel) nodeComponent(table, 1)).getIcon());
    }

    @Test
    public void handleDoubleClickAndKeysToggleNodes() throws Exception {
        JTreeTable table = showTreeTable();
        // Expanding a adds a1 and a2, giving four rows; the same press then collapses a again.
        mouseAt(table, MouseEvent.MOUSE_PRESSED, handleX(), 0, 1);
        assertEquals(4, (int) get(table::getRowCount));
        assertSame(UIManager.getIcon("Tree.openIcon"), ((JLabel) nodeComponent(table, 0)).getIcon());
        mouseAt(table, MouseEvent.MOUSE_PRESSED, handleX(), 0, 1);
        assertEquals(2, (int) get(table::getRowCount));

        // A double-click away from the handle toggles the node as well.
        mouseAt(table, MouseEvent.MOUSE_CLICKED, 40, 0, 2);
        assertEquals(4, (int) get(table::getRowCount));
        mouseAt(table, MouseEvent.MOUSE_CLICKED, 40, 0, 2);
        assertEquals(2, (int) get(table::getRowCount));

        onEdt(() -> table.changeSelection(0, 0, false, false));
        // Right expands the selected row's node, while the selection stays on row 0, column 0.
        key(table, KeyEvent.VK_RIGHT);
        assertEquals(4, (int) get(table::getRowCount));
        assertEquals(0, (int) get(table::getSelectedRow));
        assertEquals(0, (int) get(table::getSelectedColumn));
        key(table, KeyEvent.VK_LEFT);
        assertEquals(2, (int) get(table::getRowCount));
        assertEquals(0, (int) get(table::getSelectedRow));

        onEdt(() -> table.expandPath(path(root, a)));
        // With a expanded, the rows are a, a1, a2 and bee, so a2 is at row 2.
        assertEquals(path(root, a, a2), get(() -> table.getPathForRow(2)));
        assertEquals(2, (int) get(() -> table.getRowForPath(path(root, a, a2))));
        assertTrue(get(() -> table.isExpanded(0) && !table.isExpanded(2) && table.isLeaf(1) && !table.isLeaf(2)));
        onEdt(() -> table.collapsPath(path(root, a)));
        // Collapsing a hides a2, which then has no row, and bee moves up to row 1.
        assertEquals(-1, (int) get(() -> table.getRowForPath(path(root, a, a2))));
        assertEquals("bee", get(() -> table.getValueAt(1, 0).toString()));
    }

    @Test
    public void adapterKeepsNestedStateAndFiresRowRanges() throws Exception {
        // Used without a table, so every fired event is recorded.
        TreeTableModelAdapter adapter = new TreeTableModelAdapter(model);
        List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        adapter.addTableModelListener(events::add);

        // a2 is remembered as expanded, but a is still collapsed, so no row is added and nothing
        // is fired.
        adapter.expandPath(path(root, a, a2));
        assertEquals("a node under a collapsed one shows no rows", 2, adapter.getRowCount());
        assertTrue(events.isEmpty());
        // Expanding a inserts a1, a2 and a2x at rows 1 to 3, since a sits at row 0 and a2 was
        // already expanded.
        adapter.expandPath(path(root, a));
        assertEquals(5, adapter.getRowCount());
        assertEquals(3, adapter.getRowForPath(path(root, a, a2, a2.getChildAt(0))));
        // Removes rows 1 to 3 in one deletion; a2 stays expanded, so expanding a again brings a2x
        // back.
        adapter.collapsPath(path(root, a));
        assertEquals(2, adapter.getRowCount());
        adapter.expandPath(path(root, a));
        assertEquals("descendants left expanded show again", 5, adapter.getRowCount());

        int[][] ranges = {{TableModelEvent.INSERT, 1, 3}, {TableModelEvent.DELETE, 1, 3}, {TableModelEvent.INSERT, 1, 3}};
        assertEquals(ranges.length, events.size());
        for (int i = 0; i < ranges.length; i++) {
            TableModelEvent e = events.get(i);
            assertEquals(ranges[i][0], e.getType());
            assertEquals(ranges[i][1], e.getFirstRow());
            assertEquals(ranges[i][2], e.getLastRow());
        }

        // The hidden root has no row, but its path has a single component, so the deletion starts
        // at row 0 and removes every row.
        adapter.collapsPath(path(root));
        assertEquals("collapsing the hidden root hides all rows", 0, adapter.getRowCount());
        // Any row outside the list of shown paths gives null.
        assertNull(adapter.getPathForRow(0));
    }

    @Test
    public void customTreeColumnRendererIsUsed() throws Exception {
        JTreeTable table = showTreeTable();
        JLabel custom = new JLabel();
        // The renderer is given as a lambda taking the same seven arguments as the default
        // renderer's method.
        onEdt(() -> table.setTreeColumnCellRenderer((tree, value, isSelected, expanded, leaf, row, hasFocus) -> {
            custom.setText("custom " + value);
            return custom;
        }));
        assertSame(custom, nodeComponent(table, 1));
        assertEquals("custom bee", custom.getText());
        // A null renderer is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> table.setTreeColumnCellRenderer(null));
    }

    @Test
    public void rootVisibleAndRootHandles() throws Exception {
        JTreeTable table = showTreeTable();
        onEdt(() -> table.setRootVisible(true));
        // A visible root adds its own row at the top: root, a and bee.
        assertEquals(3, (int) get(table::getRowCount));
        assertEquals(path(root), get(() -> table.getPathForRow(0)));

        onEdt(() -> {
            table.setRootVisible(false);
            table.setTreeTableModel(model);
            table.setRootHandlesVisible(false);
        });
        // With root handles hidden, a press at the handle's x on a top-level row toggles nothing.
        mouseAt(table, MouseEvent.MOUSE_PRESSED, handleX(), 0, 1);
        assertEquals("no handle on the top level", 2, (int) get(table::getRowCount));
        assertTrue("top-level node is not shifted left", get(() -> {
            Component renderer = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
            // The renderer is sized to the cell and laid out, so the node component's x reflects
            // its real place.
            renderer.setSize(table.getCellRect(0, 0, false).getSize());
            renderer.doLayout();
            return ((TreeColumnCellRenderer) renderer).getComponent(0).getX() >= 0;
        }));
        onEdt(() -> table.expandPath(path(root, a)));
        // Row 2 is a2, one level down, where a handle is still expected; expanding it adds a2x,
        // giving five rows.
        mouseAt(table, MouseEvent.MOUSE_PRESSED, handleX(), 2, 1);
        assertEquals("the handle below the top level toggles", 5, (int) get(table::getRowCount));
    }
}
