/*
 * A JList that shows a popup with the full rendering of the hovered cell when that cell overhangs
 * the visible area. Mouse motion picks the cell under the pointer. calculateExpansions measures
 * how far the renderer's preferred size sticks out of the visible rect, and shouldExpand decides
 * whether to start a one-shot timer whose action shows the popup at the cell's top-left. Events on
 * the popup come back through the provider and are redispatched to the list in list coordinates.
 * currentIndex, expansion and preferredPopupSize are shared state that showPopup reads only after
 * calculateExpansions has filled them.
 */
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
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ExpansionList extends JList implements ExpansionComponent {

	/**
	 * Default mask expands when the cell overhangs in either direction.
	 */
	int expansionCondition=CONDITION_BOUNDS_EXCEEDED;
	
	
	/**
	 * Last pointer position in screen coordinates, kept so a resize or move can find the cell now
	 * under the same screen point; null once the pointer has left.
	 */
	Point currentMouseScreenPosition;

	ExpansionPopup popup;
	/**
	 * One-shot timer that delays showing; its initial delay starts at 0 and is changed only by
	 * setDelay.
	 */
	Timer enterTimer;
	
	boolean isExpansionEnabled = true;

// FIELDS
	private Dimension preferredPopupSize;

  /**
   * Index of the cell under the pointer, or -1 when there is none.
   */
  int currentIndex = -1;

  /**
   * How far the popup reaches past each side of the visible rect; overwritten in place by
   * calculateExpansions.
   */
  Insets expansion = new Insets(0,0,0,0);



  public ExpansionList ()  {
    super ();
    init ();
  }

  public ExpansionList (ListModel dataModel)  {
    super (dataModel);
    init ();
  }

  public ExpansionList (Object[] listData)  {
    super (listData);
    init ();
  }

  public ExpansionList (Vector listData)  {
    super (listData);
    init ();
  }



  private void init ()  {

  	// The provider lets the popup fetch the current renderer and send its mouse events back here.
  	ExpansionProviderImpl provider = new ExpansionProviderImpl(this);
  	popup = new ExpansionPopup(provider); 

    enterTimer = new Timer(0, new PopupAction());
    enterTimer.setRepeats(false);

    addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent e) {
				enterTimer.stop();
				// An exit whose point is still inside the visible rect is ignored, so moving onto
				// a popup drawn over the list keeps it open.
				if (!getVisibleRect().contains(e.getPoint())) {
					hidePopup();
					currentIndex = -1;
					currentMouseScreenPosition=null;
				}
			}

      public void mousePressed(MouseEvent e) {
        // The popup paints the renderer for currentIndex with its selection state, so a press that
        // changes selection needs a repaint there.
        if (popup != null && popup.isShowing()) popup.repaint();
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				if (isExpansionEnabled) {
					Point p = new Point( e.getPoint() );
					SwingUtilities.convertPointToScreen(p, ExpansionList.this);
				  currentMouseScreenPosition = p;
										
          // locationToIndex returns the nearest cell, so a point below the last cell still yields
          // the last index; the next check turns that into -1.
          int index = locationToIndex(e.getPoint());
          ListModel model = getModel();
          if (index != -1 && model != null && index == model.getSize() - 1 && !getCellBounds(index,index).contains(e.getX(),e.getY())) {
          	index = -1;
          }
					// Leaving the cell, or having no cell, cancels both the shown popup and any
					// pending show.
					if (currentIndex != index || index == -1) {
						hidePopup();
						enterTimer.stop();
          }

          if (index == -1) {              
          	currentIndex = index;
          } else if (index != -1 && index != currentIndex) {
          	currentIndex = index;
          	calculateExpansions();
          	// restart, not start, so the delay counts from entering this cell.
          	if (shouldExpand(expansion, expansionCondition)) enterTimer.restart();                		
          }
				}
			}    
			
			public void mouseDragged(MouseEvent e) {
		  	if (isExpansionEnabled) {
					Point p = new Point( e.getPoint() );
					SwingUtilities.convertPointToScreen(p, ExpansionList.this);
				  currentMouseScreenPosition = p;
		  	}				
			}
			
		});

    addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Having a wheel listener makes the list the event's target, so the event is
				// handed on explicitly for enclosing scrolling to see it.
				getParent().dispatchEvent(e);
			}				
		});

    addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// When the list, or an ancestor, stops showing, the popup is hidden so it does not
				// stay on screen without it.
				if (isExpansionEnabled && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					if (!isShowing()) {
						enterTimer.stop();
						hidePopup();				
						currentMouseScreenPosition = null;
					}
				}
			}			
		});
    
		addComponentListener(new ComponentAdapter() {
			// A resize or move changes which cell lies under the stored screen point, so the popup
			// is re-placed from it.
			public void componentResized(ComponentEvent e) {
				if (isExpansionEnabled && currentMouseScreenPosition!=null) {
					Point p = new Point( currentMouseScreenPosition );
					SwingUtilities.convertPointFromScreen(p, ExpansionList.this);
					relocatePopup(p.x, p.y);
				}				
			}

			public void componentMoved(ComponentEvent e) {
				if (isExpansionEnabled && currentMouseScreenPosition!=null) {
					Point p = new Point( currentMouseScreenPosition );
					SwingUtilities.convertPointFromScreen(p, ExpansionList.this);
					relocatePopup(p.x, p.y);
				}				
			}
		});

  }



  public void setExpansionEnabled(boolean enabled) {
  	isExpansionEnabled = enabled;
  	// Disabling hides an open popup at once; a running timer's action does nothing since showPopup
  	// checks the flag.
  	if (!isExpansionEnabled) popup.hide();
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
  
  public void setDelay(int timeMillis) {
  	// The timer does not repeat, so the initial delay is the only delay it uses.
  	enterTimer.setInitialDelay(timeMillis);
  }
	
  /**
   * Builds the renderer for currentIndex with the same value, selection and focus state the list
   * would paint; returns null when there is no current cell, and hides the popup when the model
   * has shrunk below the index.
   */
  public Component getRendererComponent() {
    if (currentIndex == -1) return null;
    if (currentIndex >= getModel().getSize ()) {
      hidePopup();
      return null;
    }
    Object value = getModel().getElementAt(currentIndex);
    boolean isSelected = getSelectionModel().isSelectedIndex(currentIndex);
    // Focus is drawn only when the list owns focus and this cell is the lead selection.
    boolean cellHasFocus = this.isFocusOwner () && currentIndex == getLeadSelectionIndex();
    return getCellRenderer ().getListCellRendererComponent (this,
                                                            value,
                                                            currentIndex,
                                                            isSelected,
                                                            cellHasFocus);
  }

  /**
   * Events whose component is already this list are dropped, so only events from the popup content
   * are forwarded.
   */
  void redispatchMouseEvent(MouseEvent event)  {
    if (event.getComponent() == this) return;
    translateMouseEvent(event);
    // Entering the popup means the pointer is still over the list area, so no enter is sent.
    if (event.getID() == MouseEvent.MOUSE_ENTERED) return;
    // An exit from the popup back into the visible area is not an exit from the list.
    if (event.getID() == MouseEvent.MOUSE_EXITED && getVisibleRect().contains(event.getPoint())) return;
    // a move outside the visible area is passed on as an exit
    if (event.getID() == MouseEvent.MOUSE_MOVED && !getVisibleRect().contains(event.getPoint()))
      event = new MouseEvent(event.getComponent(), MouseEvent.MOUSE_EXITED, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), false);
    // Wheel events stay wheel events so scrolling still works through the popup.
    if (event instanceof MouseWheelEvent) dispatchEvent(new PropagatedMouseWheelEvent((MouseWheelEvent)event, this));
    else dispatchEvent(new PropagatedMouseEvent(event, this));
  }

  /**
   * The popup's origin sits at the cell's top-left, so adding the cell location maps popup
   * coordinates to list coordinates: a cell at (0,40) turns a point (5,3) into (5,43).
   */
  private void translateMouseEvent(MouseEvent e)  {
    if (currentIndex != -1) {
      Point p = getCellBounds (currentIndex,currentIndex).getLocation();
      e.translatePoint (p.x,p.y);
    }
    e.setSource (this);
  }

  /**
   * The whole list is marked dirty so the area the popup covered is repainted.
   */
  final void hidePopup()  {
    if (popup != null && popup.isShowing()) {
      popup.hide();
      RepaintManager.currentManager (this).markCompletelyDirty (this);
    }
  }

  private class PopupAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Hiding first makes a second show replace the popup with the current cell and sizes.
      hidePopup();
      showPopup();
    }
  }

  /**
   * Takes a point in list coordinates, recomputes the cell under it, then refreshes a shown popup
   * at once, starts the timer, or hides.
   */
  final void relocatePopup(int x, int y)  {

		int index = locationToIndex (new Point(x,y));
		if (index == -1) {
      hidePopup();
      enterTimer.stop();
		} else {
		  ListModel model = getModel();
		  if (model != null && index == model.getSize() - 1 && !getCellBounds(index,index).contains(x,y)) {
		  	hidePopup();
		  	enterTimer.stop();
		  	index = -1;
		  }			
		}

		currentIndex = index;

		if (index != -1) {
		  calculateExpansions();
		  if (shouldExpand(expansion, expansionCondition)) {
			  if (popup.isShowing()) {
          hidePopup();
          showPopup();
        } else if (!enterTimer.isRunning()) {
          enterTimer.restart();
        }
		  } else {
	    	if (popup.isShowing()) {
	        hidePopup();
	      }
		  }
		}
  }

  private void showPopup ()  {
  	if (isExpansionEnabled) {
		  popup.setExpansionInsets(expansion.top, expansion.left, expansion.bottom, expansion.right);
		
		  // All-zero insets, so the popup is placed exactly at the cell's location.
		  Insets contentInsets = new Insets(0,0,0,0); 
		  Rectangle cellBounds = getCellBounds (currentIndex,currentIndex);
		  Point cellLocation = cellBounds.getLocation();
		
		  int xPos = cellLocation.x - contentInsets.left;
		  int yPos = cellLocation.y - contentInsets.top;
		
		  // preferredPopupSize comes from the last calculateExpansions for this index.
		  popup.show(xPos, yPos, preferredPopupSize.width, preferredPopupSize.height);
  	}
  }

  /**
   * Example: visible rect (0,0,100,200), cell at (0,40), renderer 150x20 gives left 0, right
   * 0+150-100=50, top 0, bottom max(0,40+20-200)=0, so only a right overhang of 50.
   */
  final void calculateExpansions()  {

    Rectangle visRect = getVisibleRect ();
    Point cellLocation = getCellBounds (currentIndex,currentIndex).getLocation();
    Component rendererComponent = getRendererComponent ();
        
    // Without a renderer, expansion and preferredPopupSize keep their previous values.
    if (rendererComponent == null) return;
    
    // Invalidating keeps a cached preferred size from an earlier value from being reused.
    rendererComponent.invalidate();
    preferredPopupSize = rendererComponent.getPreferredSize();      
    
    // A cell starting at or left of the visible left edge is widened to at least reach the visible
    // right edge: visible x 30, width 100, cell x 0 gives width at least 130.
    if (cellLocation.x <= visRect.x) preferredPopupSize.width = Math.max( preferredPopupSize.width, visRect.x - cellLocation.x + visRect.width );

    expansion.left = Math.max(0, visRect.x - cellLocation.x );
    expansion.right = Math.max(0, cellLocation.x - visRect.x + preferredPopupSize.width - visRect.width);
    expansion.top = Math.max(0, visRect.y - cellLocation.y );
    expansion.bottom = Math.max(0, cellLocation.y - visRect.y + preferredPopupSize.height - visRect.height);
  }

  public void updateUI()  {
    super.updateUI();
    // JList's constructors call updateUI before init creates the popup, hence the null check.
    if (popup != null) popup.updateUI();
  }
  
  
  /**
   * Horizontal mode needs a side overhang and none vertically; vertical mode needs any top or
   * bottom overhang; every other value, including the combined mask, accepts any side. A right
   * overhang of 50 alone expands in horizontal mode but not vertical.
   */
  static boolean shouldExpand(Insets expansion, int expansionCondition) {
  	if (expansionCondition == CONDITION_HORIZONTAL_BOUNDS_EXCEEDED)
  		return ( (expansion.left > 0 || expansion.right > 0) && expansion.top == 0 && expansion.bottom == 0 );
  	else if (expansionCondition == CONDITION_VERTICAL_BOUNDS_EXCEEDED)
  		return ( (expansion.top > 0 || expansion.bottom > 0) );
  	else
  		return ( expansion.left > 0 || expansion.right > 0 || expansion.top > 0 || expansion.bottom > 0 );
  }


  /**
   * Hands the popup this list's renderer, its redispatching and the list itself as the component
   * to position against.
   */
  class ExpansionProviderImpl implements ExpansionProvider {

  	private ExpansionList list;

  	public ExpansionProviderImpl(ExpansionList list) {
  		this.list = list;
  	}
  	
		public Component getRendererComponent() {
			return list.getRendererComponent();
		}

		public void redispatchMouseEvent(MouseEvent event) {
			list.redispatchMouseEvent(event);
		}

		public JComponent getExpansionComponent() {
			return list;
		}
		
  }

}  // end-of-class
