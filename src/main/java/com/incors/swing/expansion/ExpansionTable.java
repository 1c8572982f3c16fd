package com.incors.swing.expansion;

import java.awt.Component;
import java.awt.Container;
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
import java.awt.event.MouseWheelListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A JTable with the possibility to expand.
 * A cell whose content doesn't fit into its visible area is shown
 * in an expanded popup while the mouse rests over it.
 *
 */
public class ExpansionTable extends JTable implements ExpansionComponent {

	// 1 = horizontal only, 2 = vertical, anything else = any direction
	private int expansionCondition = CONDITION_BOUNDS_EXCEEDED;
	private boolean isExpandToPreferredWidth = true;
	private boolean isExpandToPreferredHeight = false;

	int currentRow, currentColumn;
	// after a click while the popup is shown, the popup stays off for
	// that cell until the mouse moves to another cell.
	int blockedRow = -1, blockedColumn = -1;

	ExpansionPopup popup;
	Timer enterTimer;
	boolean isExpansionEnabled=true;
	// The dimension of the popup window. It is one pixel bigger
	// than the cell in each direction for the painted border.
	private Dimension preferredPopupSize;
	// the four expansions.
	// Each value is the number of pixels (never negative) that the
	// popup sticks out of the visible part of the cell on that side.
	private Insets expansion = new Insets(0,0,0,0);

	// the current mouse pointer, relative to the screen.
	// If we just hide the popup, and the mouse pointer remains motionless,
	// it is important to store the position so it can be restored.
	// It will be set to null when the mouse exits the table.
	Point currentMouseScreenPosition;
	
	public ExpansionTable() {
		super();
		init();
	}
	public ExpansionTable(TableModel dm) {
		super(dm);
		init();
	}
	public ExpansionTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		init();
	}
	public ExpansionTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		init();
	}
	public ExpansionTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		init();
	}
	public ExpansionTable(final Object[][] rowData, final Object[] columnNames) {
		super(rowData, columnNames);
		init();
	}
	public ExpansionTable(final Vector rowData, final Vector columnNames) {
		super(rowData, columnNames);
		init();
	}

	private void init() {
		ExpansionProviderImpl provider = new ExpansionProviderImpl(this);
		popup = new TableExpansionPopup(provider);

		// Delay starts at 0 until setDelay is called; the timer only fires PopupAction once per
		// restart.
		enterTimer = new Timer(0, new PopupAction());
		// dont repeat: the popup is shown once per cell
		enterTimer.setRepeats(false);
		reset();

		// forward when user leaves the table
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if(isExpansionEnabled) {
					// Only entries onto the table itself reset the cell, so re-entering even the
					// same cell starts a new check.
					if(e.getSource() == ExpansionTable.this) {
						currentRow = -1;
						currentColumn = -1;
					}
				}
			}
			public void mouseExited(MouseEvent e) {
				if(isExpansionEnabled) {
					// mouse has left before the popup was shown:
					enterTimer.stop();
					
					// Exit events while the cursor is still inside the
					// visible rect are ignored, e.g. when the mouse moves
					// onto the popup.
					if(!getVisibleRect().contains(e.getPoint())) {
						hidePopup();
						currentMouseScreenPosition = null;
					}
					// dont set currentRow to -1 here, because when he just starts editing
	 				// we need to know the row that he was at that time.
				}
			}
			public void mousePressed(MouseEvent e) {
				if(isExpansionEnabled) {
					if(popup.isShowing()) {
						hidePopup();
						// remember the cell, so that the popup is not shown
						// again for it until the mouse moves to another cell.
						blockedRow = currentRow;
						blockedColumn = currentColumn;
					}
				}
			}
		});
		// hide the popup while dragging, track the mouse when moving
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if(isExpansionEnabled) {
					hidePopup();
					enterTimer.stop();
				}
			}
			public void mouseMoved(MouseEvent e) {
				if(isExpansionEnabled) {
		 			// Stored in screen coordinates so the cell can be found again after the table
		 			// moves or is resized while the mouse stays still.
		 			currentMouseScreenPosition = new Point(e.getX(), e.getY());
					SwingUtilities.convertPointToScreen(currentMouseScreenPosition, e.getComponent());
					maybeInitPopup();
				}
			}
		});
		// forward mouse wheel events
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				Container parent = getParent();
				// Wheel scrolling is handed to the parent, e.g. an enclosing scroll pane, also while
				// expansion is off, since this listener keeps the event from reaching it.
				if(parent != null)
					parent.dispatchEvent(e);
			}
		});
		// when we are no longer showing, hide the popup too.
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if(isExpansionEnabled) {
					// A showing change, of this table or of an ancestor, that made it invisible
					// hides the popup and forgets the mouse.
					if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
						&& !ExpansionTable.this.isShowing()) {
						enterTimer.stop();
						hidePopup();
						currentMouseScreenPosition = null;
					}
				}
			}
		});
		// when we get moved or resized, the cell under the mouse may change,
		// so the popup is checked again.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if(isExpansionEnabled)
					maybeInitPopup();
			}			
			public void componentMoved(ComponentEvent e) {
				if(isExpansionEnabled)
					maybeInitPopup();
			}
		});
	}

	final void maybeInitPopup() {
		if(currentMouseScreenPosition == null) {
			hidePopup();
		} else {
			// Cloned so converting to table coordinates leaves the stored screen position
			// unchanged.
			Point point = (Point)currentMouseScreenPosition.clone();
			SwingUtilities.convertPointFromScreen(point, this);
			int row = rowAtPoint(point);
			int col = columnAtPoint(point);
			// Nothing happens while the mouse stays in the same cell, so the timer is not
			// restarted on every move.
			if(currentRow != row || currentColumn != col) {
				hidePopup();
				currentRow = row;
				currentColumn = col;
				enterTimer.stop();
				// Once the mouse reaches a different cell, the block from a click is lifted.
				if(row != blockedRow || col != blockedColumn) {
					blockedRow = -1;
					blockedColumn = -1;
					if(row != -1 && col != -1) {
						calculateExpansions();
						if(shouldExpand(expansion, expansionCondition)) {
							// one extra pixel in each direction for the border
							preferredPopupSize.width +=1;
							preferredPopupSize.height +=1;
							enterTimer.restart();
						}
					}
				}
			}
		}
	}

	private void reset() {
		currentRow = -1;
		currentColumn = -1;
		hidePopup();
	}

	public void setExpansionEnabled(boolean b) {
		isExpansionEnabled = b;

		if(!isExpansionEnabled) {
			// Calls popup.hide directly, since hidePopup checks the flag that is now false only in
			// listeners, not here.
			popup.hide();
		}
	}
	public boolean isExpansionEnabled() {
		return isExpansionEnabled;
	}

	public int getExpansionCondition() {
		return expansionCondition;
	}
	public void setExpansionCondition(int condition) {
		expansionCondition = condition;
	}

	/**
	 * Time in milliseconds the mouse must rest on a cell before the popup appears.
	 */
	public void setDelay(int timeMillis) {
		enterTimer.setInitialDelay(timeMillis);
	}

	Component getRendererComponent() {
		// Returns null with no current cell or while that cell is edited, which
		// calculateExpansions and paintComponent both handle.
		if(currentRow == -1 || currentColumn == -1)
			return null;

		// when the cell is being edited, there is nothing to render
		if(getEditingRow() == currentRow
			&& getEditingColumn() == currentColumn) {
			return null;
		} else {
			Object value = getValueAt(currentRow, currentColumn);
			boolean isSelected = isCellSelected(currentRow, currentColumn);
			// Focus is painted only when the table owns focus and both lead indices point to
			// this cell, as JTable does.
			boolean hasFocus = isFocusOwner()
				&& selectionModel.getLeadSelectionIndex() == currentRow
				&& columnModel.getSelectionModel().getLeadSelectionIndex() == currentColumn;
			return getCellRenderer(currentRow, currentColumn).getTableCellRendererComponent(this, value, isSelected,
				hasFocus, currentRow, currentColumn);
		}
	}


	void redispatchMouseEvent(MouseEvent event) {
		// Events already sent to the table are dropped so they are not looped back to it.
		if(event.getComponent() == this) {
			// must not redispatch myself!
			return;
		}

		translateMouseEvent(event);

		// ignore entered events
		if(event.getID() == MouseEvent.MOUSE_ENTERED)
			return;
		else if(event.getID() == MouseEvent.MOUSE_EXITED) {
			// After translation the point is in table coordinates, so the visible rect test
			// applies.
			if(getVisibleRect().contains(event.getPoint())) {
				// ignore exited events only when the mouse cursor is still
				// inside the real component. 
				return;
			}
		} else if(event.getID() == MouseEvent.MOUSE_MOVED) {
			// a move outside the real visible rect is passed on
			// as an exited event
			if(!getVisibleRect().contains(event.getPoint())) {
				// A move leaving the visible part is turned into an exit so the table stops
				// tracking.
				event = new MouseEvent(
						event.getComponent(),
						MouseEvent.MOUSE_EXITED,
						event.getWhen(),
						event.getModifiers(),
						event.getX(),
						event.getY(),
						event.getClickCount(),
						false);
			}
		}

		if(event instanceof MouseWheelEvent) {
			dispatchEvent(new PropagatedMouseWheelEvent((MouseWheelEvent)event, this));
		} else {
			dispatchEvent(new PropagatedMouseEvent(event, this));
		}
	}

	private void translateMouseEvent(MouseEvent e) {
		if(currentRow == -1 || currentColumn == -1)
			return;
		// move the event from popup coordinates into table coordinates
		Rectangle cellRect = getCellRect(currentRow, currentColumn, true);
		// The popup origin is one pixel up and left of the cell for the border; e.g. cell at
		// (40,20) puts popup (0,0) at table (39,19).
		e.translatePoint(cellRect.x - 1, cellRect.y - 1);
	}

	
	final void hidePopup() {
		if(popup != null && popup.isShowing())
			popup.hide();
	}

	private class PopupAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			hidePopup();

			// check before showing the popup
			// because meanwhile the currentRow/currentCol may have changed.
			if(currentRow == -1 || currentColumn == -1)
				return;

			showPopup();
		}
	}
	private void showPopup() {
		if(isExpansionEnabled) {
			// set expansion at popup; needed for the correct rendererer painting
			popup.setExpansionInsets(expansion.top, expansion.left, expansion.bottom, expansion.right);
			// pass the table coordinate system, because the popup will convert it
			// into screencoordinates lateron.
			Point p = getCellRect(currentRow, currentColumn, true).getLocation();

			// Matches the one pixel border offset used in translateMouseEvent.
			int x = p.x - 1;
			int y = p.y - 1;
			popup.show(x, y, preferredPopupSize.width, preferredPopupSize.height);
		}
	}

	private void calculateExpansions() {
		Component rendererComponent = getRendererComponent();
		if(rendererComponent != null) {
			// Make sure that the renderer knows about new value!
			rendererComponent.invalidate(); 

			Rectangle cellBounds = getCellRect(currentRow, currentColumn, true);
			Rectangle visibleRect = getVisibleRect();
			Dimension compPrefSize = rendererComponent.getPreferredSize();

			int colMargin = getColumnModel().getColumnMargin();
			int rowMargin = getRowMargin();
			
			// Width never shrinks below the cell; the column margin is added because the cell rect
			// includes it but the renderer size does not.
			int prefWidth = isExpandToPreferredWidth
				? Math.max(compPrefSize.width + colMargin, cellBounds.width)
				: cellBounds.width;
			int prefHeight = isExpandToPreferredHeight
				? Math.max(compPrefSize.height + rowMargin, cellBounds.height)
				: cellBounds.height;

			preferredPopupSize = new Dimension(
				prefWidth,
				prefHeight);

			// Sides hidden by scrolling count as expansion; e.g. visible x 50, cell x 30 gives
			// left 20.
			expansion.left = Math.max(0, visibleRect.x - cellBounds.x);
			// Right expansion is the distance from the popup's right edge to the nearer of the
			// visible edge and cell edge; e.g. cell x 30, popup width 200, cell right 130 gives
			// 100.
			expansion.right = Math.max(0,
				cellBounds.x + preferredPopupSize.width
				- Math.min(visibleRect.x + visibleRect.width, cellBounds.x + cellBounds.width));
			expansion.top = Math.max(0, visibleRect.y - cellBounds.y);
			expansion.bottom = Math.max(0,
				cellBounds.y + preferredPopupSize.height
				- Math.min(visibleRect.y + visibleRect.height, cellBounds.y + cellBounds.height));
		} else {
			expansion.left = 0;
			expansion.right = 0;
			expansion.top = 0;
			expansion.bottom = 0;
		}
	}	

	// hide the popup once editing starts
	public boolean editCellAt(int row, int column) {
		// Editing a cell resets the current cell so no popup covers the editor.
		boolean canEdit = super.editCellAt(row, column);
		if(canEdit) {
			reset();
		}
		return canEdit;
	}
	public boolean editCellAt(int row, int column, EventObject e){
		boolean canEdit = super.editCellAt(row, column, e);
		if(canEdit) {
			reset();
		}
		return canEdit;
	}
	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
		reset();
	}

	// keep the popup's look in sync with the table
	public void updateUI() {
		super.updateUI();
		// popup is null when updateUI is called by the JTable constructor before init runs.
		if(popup != null)
			popup.updateUI();
	}

	private static boolean shouldExpand(Insets expansion, int expansionCondition) {
		// Condition 1 expands only when the popup sticks out sideways and not vertically.
		if(expansionCondition == CONDITION_HORIZONTAL_BOUNDS_EXCEEDED) {
			return
				(expansion.left > 0 || expansion.right > 0)
				&& expansion.top == 0 && expansion.bottom == 0;
		} else if(expansionCondition == CONDITION_VERTICAL_BOUNDS_EXCEEDED) {
			return
				expansion.top > 0 || expansion.bottom > 0;
		} else {
			return
				expansion.left > 0 || expansion.right > 0
				|| expansion.top > 0 || expansion.bottom > 0;
		}
	}

	class ExpansionProviderImpl implements ExpansionProvider {
		private ExpansionTable table;
		public ExpansionProviderImpl(ExpansionTable table) {
			this.table = table;
		}

		public Component getRendererComponent() {
			return table.getRendererComponent();
		}
		public Dimension getPreferredPopupSize() {
			return preferredPopupSize;
		}
		public void redispatchMouseEvent(MouseEvent event) {
	 		table.redispatchMouseEvent(event);
		}
		public JComponent getExpansionComponent() {
			return table;
		}
	}

}
