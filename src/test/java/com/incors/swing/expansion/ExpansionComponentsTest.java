/*
 * Checks the expansion list, tree and table in a real frame. Mouse events are dispatched on the
 * event thread, then each test checks whether the component's popup shows, stays hidden or is
 * pending on its enter timer. Each component sits in a 120 by 120 scroll pane, so WIDE is clipped
 * while the short items fit. The cases cover the rest delay, disabling, the expansion condition,
 * presses and editing in the table, events handed back from a popup window, a pointer below the
 * last item and a change of look and feel.
 */
package com.incors.swing.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import com.incors.FrameTest;

public class ExpansionComponentsTest extends FrameTest {

    /**
     * Long enough to be clipped in a 120-pixel-wide pane, so it is the one value that should open
     * a popup.
     */
    private static final String WIDE = "An item whose text is much wider than the narrow view";

    /** Item 1 is wide, the others fit; thirty items, so the list scrolls. */
    private static ExpansionList newList() {
        Object[] items = new Object[30];
        // Thirty rows overflow the 120-pixel-high pane, which the wheel test needs so there is
        // room to scroll down.
        for (int i = 0; i < items.length; i++) items[i] = i == 1 ? WIDE : "Item " + i;
        return new ExpansionList(items);
    }

    /** Cell (1, 1) is wide, cell (1, 0) fits. */
    private static ExpansionTable newTable() {
        // Row 1 holds both a short cell and a clipped cell, so one move along the row shows and
        // then hides the popup.
        return new ExpansionTable(new Object[][] {{"a", "b"}, {"c", WIDE}}, new Object[] {"One", "Two"});
    }

    private static boolean shows(ExpansionPopup popup) throws Exception {
        // Waits up to ten seconds, because the popup only appears after the rest delay.
        return waitFor(popup::isShowing);
    }

    /** Whether the popup shows or is about to. */
    private static boolean pending(ExpansionPopup popup, javax.swing.Timer enterTimer) throws Exception {
        // Checked once, not polled: false means the popup is hidden and no new rest has started.
        return get(() -> popup.isShowing() || enterTimer.isRunning());
    }

    private static void moveTo(ExpansionList list, int index) throws Exception {
        // A buttonless move with click count 0, near the left middle of the item's cell.
        mouse(list, MouseEvent.MOUSE_MOVED, get(() -> list.getCellBounds(index, index)), 0);
    }

    private static void moveTo(ExpansionTable table, int row, int column) throws Exception {
        mouse(table, MouseEvent.MOUSE_MOVED, get(() -> table.getCellRect(row, column, false)), 0);
    }

    private static void moveTo(ExpansionTree tree, int row) throws Exception {
        mouse(tree, MouseEvent.MOUSE_MOVED, get(() -> tree.getRowBounds(row)), 0);
    }

    /** Turns the wheel over the component and tells whether the view's scroll pane scrolled down. */
    private static boolean wheelScrolls(Component c, Component view) throws Exception {
        // Taken from the view and not from c, because c may be popup content in a window of its
        // own.
        JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, view);
        // One notch down, unit scrolling by three units, at a point just inside the component.
        onEdt(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL,
            System.currentTimeMillis(), 0, 2, 2, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
        // A freshly shown pane sits at the top, so any value above 0 means the wheel scrolled it.
        return get(() -> pane.getVerticalScrollBar().getValue()) > 0;
    }

    /** Shows a new list in a frame of the given width and rests the mouse on its wide item. */
    private ExpansionList showListWithPopup(int frameWidth) throws Exception {
        ExpansionList list = newList();
        show(frameWidth, list);
        moveTo(list, 1);
        assertTrue(shows(list.popup));
        return list;
    }

    @Test
    public void listShowsPopupForClippedItemOnly() throws Exception {
        ExpansionList list = showListWithPopup(400);
        moveTo(list, 0);
        assertFalse(pending(list.popup, list.enterTimer));
    }

    @Test
    public void treeShowsPopupForClippedRowOnly() throws Exception {
        ExpansionTree tree = new ExpansionTree(new Object[] {"Short", WIDE});
        show(400, tree);
        moveTo(tree, 1);
        assertTrue(shows(tree.popup));
        moveTo(tree, 0);
        assertFalse(pending(tree.popup, tree.enterTimer));
    }

    @Test
    public void tablePopupEndsOnOtherCellPressAndEditing() throws Exception {
        ExpansionTable table = newTable();
        show(400, table);
        moveTo(table, 1, 1);
        assertTrue(shows(table.popup));
        moveTo(table, 1, 0);
        assertFalse(pending(table.popup, table.enterTimer));

        moveTo(table, 1, 1);
        assertTrue(shows(table.popup));
        Rectangle cell = get(() -> table.getCellRect(1, 1, false));
        // A press on the expanded cell itself is expected to end the popup.
        mouse(table, MouseEvent.MOUSE_PRESSED, cell, 1);
        assertFalse(pending(table.popup, table.enterTimer));
        // A further move inside that same cell, near its top-right corner, must not open the popup
        // again.
        mouse(table, MouseEvent.MOUSE_MOVED, cell.x + cell.width - 3, cell.y + 3, 0);
        assertFalse("blocked for the pressed cell", pending(table.popup, table.enterTimer));
        // Leaving for another cell and returning lifts the block, so the popup shows again.
        moveTo(table, 1, 0);
        moveTo(table, 1, 1);
        assertTrue(shows(table.popup));

        // Starting an edit on the expanded cell is expected to end the popup.
        assertTrue(get(() -> table.editCellAt(1, 1)));
        assertFalse(pending(table.popup, table.enterTimer));
    }

    @Test
    public void tableExpandsFirstCellOnFirstRest() throws Exception {
        // Covers the first cell of the first row, rested on straight after the table is shown.
        ExpansionTable table = new ExpansionTable(new Object[][] {{WIDE, "b"}}, new Object[] {"One", "Two"});
        show(400, table);
        moveTo(table, 0, 0);
        assertTrue(shows(table.popup));
    }

    @Test
    public void popupWaitsForTheDelay() throws Exception {
        ExpansionList list = newList();
        // With a three-second delay, the popup is still hidden right after the move but shows
        // within the ten-second wait.
        onEdt(() -> list.setDelay(3000));
        show(400, list);
        moveTo(list, 1);
        assertFalse(get(list.popup::isShowing));
        assertTrue(shows(list.popup));
    }

    @Test
    public void disablingAndConditionStopThePopup() throws Exception {
        ExpansionList list = showListWithPopup(400);
        // Disabling expansion hides a popup that is already showing, with no further move needed.
        onEdt(() -> list.setExpansionEnabled(false));
        assertFalse(list.popup.isShowing());
        moveTo(list, 0);
        moveTo(list, 1);
        assertFalse(pending(list.popup, list.enterTimer));

        onEdt(() -> {
            list.setExpansionEnabled(true);
            // WIDE exceeds its cell only horizontally, so under this condition it gets no popup.
            list.setExpansionCondition(ExpansionComponent.CONDITION_VERTICAL_BOUNDS_EXCEEDED);
        });
        moveTo(list, 0);
        moveTo(list, 1);
        assertFalse(pending(list.popup, list.enterTimer));
    }

    @Test
    public void popupWindowPassesPressAndWheelBack() throws Exception {
        // In a frame only 160 wide, the popup for the wide item is expected to be of a type other
        // than light, with a window of its own.
        ExpansionList list = showListWithPopup(160);
        assertNotEquals(ExpansionPopup.TYPE_LIGHT, list.popup.popupType);
        assertTrue(get(() -> list.popup.heavyWindow.isShowing()));

        ExpansionPopupContent content = list.popup.heavyContent;
        // A press near the popup content's corner selects item 1, the item under the popup.
        mouse(content, MouseEvent.MOUSE_PRESSED, 2, 2, 1);
        assertEquals(1, (int) get(list::getSelectedIndex));

        assertTrue(wheelScrolls(content, list));
    }

    @Test
    public void disabledTableStillScrollsByWheel() throws Exception {
        // Forty rows, so the table can scroll; expansion is disabled after it is shown.
        ExpansionTable table = new ExpansionTable(40, 2);
        show(400, table);
        onEdt(() -> table.setExpansionEnabled(false));
        assertTrue(wheelScrolls(table, table));
    }

    @Test
    public void listPopupEndsWhenThePointerIsBelowTheLastItem() throws Exception {
        // The header above the list in the same panel means the list does not start at the top of
        // the view.
        ExpansionList list = new ExpansionList(new Object[] {"a", WIDE});
        JLabel header = new JLabel("Header");
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(header, BorderLayout.NORTH);
        panel.add(list);
        show(400, panel);
        moveTo(list, 1);
        assertTrue(shows(list.popup));
        Rectangle last = get(() -> list.getCellBounds(1, 1));
        // The point lies 20 pixels under the last item's cell.
        mouse(list, MouseEvent.MOUSE_MOVED, last.x + 8, last.y + last.height + 20, 0);
        assertFalse(pending(list.popup, list.enterTimer));

        moveTo(list, 1);
        assertTrue(shows(list.popup));
        // the list moves up under the resting pointer, which then lies below the last item
        onEdt(() -> header.setVisible(false));
        // Polled, because hiding the header lays the panel out again before the list moves to the
        // top.
        assertTrue(waitFor(() -> list.getY() == 0 && !list.popup.isShowing() && !list.enterTimer.isRunning()));
    }

    @Test
    public void popupsShowAfterLookAndFeelChange() throws Exception {
        ExpansionList list = newList();
        ExpansionTree tree = new ExpansionTree(new Object[] {"Short", WIDE});
        ExpansionTable table = newTable();
        show(600, list, tree, table);
        // Restored in the finally block so the other tests keep the previous look and feel.
        LookAndFeel before = UIManager.getLookAndFeel();
        try {
            get(() -> {
                UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
                SwingUtilities.updateComponentTreeUI(frame);
                return null;
            });
            moveTo(list, 1);
            assertTrue(shows(list.popup));
            moveTo(tree, 1);
            assertTrue(shows(tree.popup));
            moveTo(table, 1, 1);
            assertTrue(shows(table.popup));
        } finally {
            UIManager.setLookAndFeel(before);
        }
    }
}
