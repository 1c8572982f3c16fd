/*
 * Shows a renderer over and beyond its expanding component, either in the window's popup layer, in
 * a separate JWindow, or split across both when only one side overhangs the window. show maps the
 * popup to the screen, picks the type from determineHeavyRect and places the matching content;
 * hide removes whatever that type used. Two contents are created up front because one component
 * can have only one parent and a mixed popup shows both. JWindows are cached per owner window in a
 * static weak map.
 */
package com.incors.swing.expansion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;
import javax.swing.RepaintManager;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

class ExpansionPopup {
  protected static final int TYPE_LIGHT = 1;
  protected static final int TYPE_HEAVY = 2;
  protected static final int TYPE_MIXED = 3;
  /**
   * Type of the latest show; repaint and hide use it to choose which content to touch.
   */
  protected int popupType;

  protected ExpansionProvider provider;

  protected int expansionLeft;
  protected int expansionRight;
  protected int expansionTop;
  protected int expansionBottom;

  protected ExpansionPopupContent lightContent;
  protected ExpansionPopupContent heavyContent;

  protected JWindow heavyWindow;

  /**
   * Set only by show and hide; hide returns early while it is false.
   */
  private boolean isShowing = false;

  public ExpansionPopup(ExpansionProvider provider) {
    this.provider = provider;

    lightContent = createContent();
    heavyContent = createContent();

    addMouseAdapterTo( new ExpansionMouseAdapter(provider), heavyContent );

  }


  protected ExpansionPopupContent createContent() {
    return new ExpansionPopupContent(provider);
  }

  public void setExpansionInsets(int top, int left, int bottom, int right) {
    expansionTop = top;
    expansionLeft = left;
    expansionBottom = bottom;
    expansionRight = right;
  }

  public void repaint()  {
    // Mixed repaints both parts; a non-light type relies on heavyWindow set by show.
    if (popupType != TYPE_HEAVY) {
      lightContent.repaint();
    }
    if (popupType != TYPE_LIGHT) {
      heavyWindow.repaint();
    }
  }

  public boolean isShowing() {
  	return isShowing;
  }

  public void hide()  {

   	if (!isShowing()) return;

    if (popupType != TYPE_HEAVY) {
      Container parent = lightContent.getParent();
      Rectangle bounds = lightContent.getBounds();
      if (parent != null) {
        parent.remove(lightContent);
        if (parent instanceof JComponent)
          RepaintManager.currentManager(parent).addDirtyRegion( (JComponent) parent, bounds.x, bounds.y, bounds.width, bounds.height);
        else
          parent.repaint();
      }
    }

    if (popupType != TYPE_LIGHT && heavyWindow!= null) {
      heavyWindow.hide();
      // The JWindow is disposed here but stays cached in windowMap while it is still held, so the
      // next show can reuse the same window for this owner.
      heavyContent.getParent().remove(heavyContent);

      heavyWindow.dispose();
      // Cleared so a later hide leaves it alone; the next show fetches the cached window again.
      heavyWindow = null;
    }

    isShowing = false;
  }

  public void show(int x, int y, int prefPopupWidth, int prefPopupHeight)  {

  	Insets contentInsets = lightContent.getInsets();
  	// The light content's insets pad the size for both contents: a 150x20 renderer with 1-pixel
  	// insets gives 152x22.
  	Dimension prefSize = new Dimension(prefPopupWidth + contentInsets.left + contentInsets.right, prefPopupHeight + contentInsets.top + contentInsets.bottom);

    lightContent.setLayoutValues(prefSize, expansionLeft, expansionRight, expansionTop, expansionBottom);
    heavyContent.setLayoutValues(prefSize, expansionLeft, expansionRight, expansionTop, expansionBottom);

    Point screenLocation = new Point(x, y);
    SwingUtilities.convertPointToScreen(screenLocation,provider.getExpansionComponent());

    Rectangle heavyRect = determineHeavyRect(prefSize, screenLocation.x, screenLocation.y);

    // A heavy width of 0 means all light, the full width all heavy, anything between a split; a
    // 52-pixel right strip of a 152-wide popup gives mixed.
    if (heavyRect.width == 0) {
      popupType = TYPE_LIGHT;
    } else if (heavyRect.width == prefSize.width) {
      popupType = TYPE_HEAVY;
    } else {
      popupType = TYPE_MIXED;
    }

    // light popup component goes into the "popup layer"
    if (popupType != TYPE_HEAVY) {
      Window windowAncestor = SwingUtilities.getWindowAncestor(provider.getExpansionComponent());
      if (windowAncestor instanceof RootPaneContainer) {
        JLayeredPane layeredPane = ((RootPaneContainer)windowAncestor).getLayeredPane();
        layeredPane.add(lightContent, JLayeredPane.POPUP_LAYER);
        lightContent.setSize(prefSize);
        lightContent.validate();
        Point p = new Point(x, y);
        // The popup point is given in list coordinates, so it is mapped into the layered pane.
        p = SwingUtilities.convertPoint(provider.getExpansionComponent(), p, layeredPane);
        lightContent.setLocation(p);
      }
    }

    // heavy popup component goes into a separate window
    if (popupType != TYPE_LIGHT) {
      Window windowAncestor = SwingUtilities.getWindowAncestor(provider.getExpansionComponent());

      // The offset is the popup's screen x minus the window's x; with a popup at 500 and a window
      // strip at 600 it is -100.
      heavyContent.setRenderOffset(screenLocation.x - heavyRect.x, 0);
      // Reuses the cached window for this owner when it still exists.
      heavyWindow = getWindow(windowAncestor);

      Container heavyPane = heavyWindow.getContentPane();
      heavyPane.add(heavyContent);
      heavyWindow.setSize(heavyRect.width, heavyRect.height);
      heavyWindow.validate();
      heavyWindow.setLocation(heavyRect.x, heavyRect.y);
      heavyWindow.show();
    }

    isShowing = true;
  }





  /**
   * Returns the screen rectangle for the heavy window, or an empty one when the popup fits the
   * root pane. Example: root pane spanning screen x 100 to 600, popup at x 500 and 152 wide gives
   * rightOverhang 52 and a strip at x 600 that is 52 wide.
   */
  private Rectangle determineHeavyRect(Dimension prefSize, int screenX, int screenY) {
    
    Container topLevelContainer = provider.getExpansionComponent().getTopLevelAncestor();
    // Inside an applet no window is used, so the popup stays light even when it overhangs.
    if (topLevelContainer instanceof JApplet ) return new Rectangle(0,0,0,0);

    if (topLevelContainer instanceof RootPaneContainer) {
      // The root pane excludes frame borders and title bar, so overhang is measured against the
      // content area.
      topLevelContainer = ((RootPaneContainer)topLevelContainer).getRootPane();
    }

    Point containerScreenLoc = topLevelContainer.getLocationOnScreen();

    Rectangle maxLightBounds = new Rectangle(containerScreenLoc.x, containerScreenLoc.y, topLevelContainer.getWidth(), topLevelContainer.getHeight());

    int topOverhang = maxLightBounds.y - screenY;
    int bottomOverhang = screenY + prefSize.height - (maxLightBounds.y + maxLightBounds.height);
    // A vertical overhang puts the whole popup in a window, as a side strip cannot cover it.
    if (topOverhang > 0 || bottomOverhang > 0) {
      // use a window for this
      return new Rectangle(screenX, screenY, prefSize.width, prefSize.height);
    }

    int leftOverhang = maxLightBounds.x - screenX;
    int rightOverhang = screenX + prefSize.width - (maxLightBounds.x + maxLightBounds.width);

    if (leftOverhang > 0 && rightOverhang > 0) {
      // use the entire area for the window
      return new Rectangle(screenX, screenY, prefSize.width, prefSize.height);
    }

    if (rightOverhang > 0) {
      return new Rectangle(screenX + prefSize.width - rightOverhang, screenY, rightOverhang, prefSize.height);
    }

    if (leftOverhang > 0) {
      // The strip runs from the popup's left edge up to the root pane's left edge.
      return new Rectangle(screenX, screenY, leftOverhang, prefSize.height);
    }

    // no window necessary
    return new Rectangle(0, 0, 0, 0);
  }

  /**
   * One adapter serves as mouse, motion and wheel listener.
   */
  protected static void addMouseAdapterTo(ExpansionMouseAdapter mouseAdapter, Component c) {
    c.addMouseListener(mouseAdapter);    
    c.addMouseMotionListener(mouseAdapter);
    c.addMouseWheelListener(mouseAdapter);
  }


  /**
   * One JWindow per owner window, shared by all popups and reused across shows. The window is held
   * weakly, as it holds its owner, so a discarded owner can still be collected.
   */
  private static WeakHashMap windowMap = new WeakHashMap();

  private JWindow getWindow(Window owner)  {
    WeakReference ref = (WeakReference) windowMap.get(owner);
    // A cleared reference yields null, so a new window is created and cached.
    JWindow container = ref == null ? null : (JWindow) ref.get();
    if (container==null) {
      container = new JWindow(owner);
      windowMap.put(owner, new WeakReference(container));
    }
    return container;
  }

  public void updateUI()  {
    // Passes a look-and-feel change on to both contents.
    if (lightContent!=null) lightContent.updateUI();
    if (heavyContent!=null) heavyContent.updateUI();
  }


}
