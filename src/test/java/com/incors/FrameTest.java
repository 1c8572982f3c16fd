package com.incors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;

/** Shows components in a real frame and feeds them events on the event thread. */
public abstract class FrameTest {

    protected JFrame frame;

    /** Shows each component in a 120 x 120 scroll pane, side by side, in a frame of the given width. */
    protected void show(final int frameWidth, final JComponent... components) throws Exception {
        // The frame is built on the event thread; the waits below run on the test thread.
        onEdt(() -> {
            JPanel panes = new JPanel(new GridLayout(1, components.length, 10, 0));
            for (JComponent c : components) {
                JScrollPane pane = new JScrollPane(c);
                pane.setPreferredSize(new Dimension(120, 120));
                panes.add(pane);
            }
            frame = new JFrame();
            // WEST keeps the panes at their preferred 120-pixel width; the frame width only
            // decides the room beside them.
            frame.getContentPane().add(panes, BorderLayout.WEST);
            frame.setBounds(50, 50, frameWidth, 200);
            frame.setVisible(true);
        });
        // Fails early rather than send later events to a component that is not on screen.
        for (JComponent c : components) {
            if (!waitFor(c::isShowing)) throw new AssertionError("not showing: " + c);
        }
    }

    @After
    public void disposeFrame() throws Exception {
        // The frame is null if show was never reached.
        onEdt(() -> { if (frame != null) frame.dispose(); });
    }

    protected static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    protected static <T> T get(Callable<T> c) throws Exception {
        // The FutureTask holds the result for the test thread; get rethrows a failure wrapped in
        // ExecutionException.
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Polls the condition on the event thread until it holds, for at most ten seconds. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 10 ms, each time on the event thread, and gives up after 10000 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (get(condition)) return true;
        }
        return false;
    }

    /** Dispatches a left-button (or, for a move, buttonless) mouse event near the cell's left middle. */
    protected static void mouse(Component c, int id, Rectangle cell, int clickCount) throws Exception {
        // 8 pixels in from the left, or the middle for cells narrower than 16: a 10-pixel cell
        // gives x + 5.
        mouse(c, id, cell.x + Math.min(8, cell.width / 2), cell.y + cell.height / 2, clickCount);
    }

    protected static void mouse(final Component c, final int id, final int x, final int y, final int clickCount) throws Exception {
        // Only a press carries the button-1 mask; a move carries no button, and every other id
        // names button 1.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, clickCount, false,
            id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
    }
}
