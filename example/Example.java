import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.incors.swing.expansion.ExpansionList;
import com.incors.swing.expansion.ExpansionTable;
import com.incors.swing.expansion.ExpansionTree;
import com.incors.treetable.JTreeTable;
import com.incors.treetable.TreeTableModel;

/**
 * Shows the library's components side by side, each in a narrow scroll pane. Rest the mouse on a
 * clipped item to see it whole; expand the tree table's nodes by their handles, a double-click or
 * the Right and Left keys. Run after the build: java -cp target/classes example/Example.java
 */
public class Example {

    public static void main(String[] args) {
        // Swing components are built and shown on the event thread, never on the main thread.
        SwingUtilities.invokeLater(() -> {
            String[] items = {"Short", "A list item that is much wider than the view", "Another",
                "One more item whose text does not fit either"};
            DefaultMutableTreeNode root = node("Root", "",
                node("Documents", "3 items",
                    node("A letter with a rather long file name.txt", "2 KB"),
                    node("notes.txt", "1 KB"),
                    node("Photos", "1 item", node("The summer holiday by the sea.jpg", "3 MB"))),
                node("Music from the summer holiday", "1 item", node("song.mp3", "4 MB")));

            JFrame frame = new JFrame("Example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().setLayout(new GridLayout(1, 4, 8, 0));
            frame.getContentPane().add(new JScrollPane(new ExpansionList(items)));
            frame.getContentPane().add(new JScrollPane(new ExpansionTree(root)));
            // The cells reuse the items, so that items[1] and items[3] are clipped in this table
            // too.
            frame.getContentPane().add(new JScrollPane(new ExpansionTable(
                new Object[][] {{items[0], items[1]}, {items[3], items[2]}}, new Object[] {"One", "Two"})));
            frame.getContentPane().add(new JScrollPane(new JTreeTable(new ExampleTreeTableModel(root))));
            // A 640-pixel-wide content pane, less three 8-pixel gaps, leaves each of the four
            // panes (640 - 24) / 4 = 154 pixels, narrow enough to clip the long texts.
            frame.getContentPane().setPreferredSize(new Dimension(4 * 160, 200));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    /** A node whose user object holds its name and size. */
    static DefaultMutableTreeNode node(String name, String size, DefaultMutableTreeNode... children) {
        // toString gives the name alone, so the tree shows the name and not the array's own text.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new String[] {name, size}) {
            public String toString() {
                return ((String[]) getUserObject())[0];
            }
        };
        for (DefaultMutableTreeNode child : children) {
            node.add(child);
        }
        return node;
    }
}

/** The example's own tree-table model: the node names in the tree column and their sizes. */
class ExampleTreeTableModel extends DefaultTreeModel implements TreeTableModel {

    ExampleTreeTableModel(DefaultMutableTreeNode root) {
        super(root);
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Size";
    }

    public Class getColumnClass(int column) {
        // Column 0 reports TreeTableModel.class, as the tests' model does for its tree column.
        return column == 0 ? TreeTableModel.class : String.class;
    }

    public Object getValueAt(Object node, int column) {
        // The user object holds {name, size}, so the column index picks the value; only columns 0
        // and 1 exist.
        return ((String[]) ((DefaultMutableTreeNode) node).getUserObject())[column];
    }

    /**
     * Every cell is read-only, and setValueAt accordingly stores nothing.
     */
    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object value, Object node, int column) {
    }
}
