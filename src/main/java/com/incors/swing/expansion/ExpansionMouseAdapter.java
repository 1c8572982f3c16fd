/*
 * Forwards every mouse, motion and wheel event it receives, unchanged, to the provider's
 * redispatchMouseEvent, so the component it listens on passes all pointer input back to the
 * expanded component. ExpansionPopup attaches one to its heavy content; the provider decides which
 * events to drop or translate.
 */
package com.incors.swing.expansion;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class ExpansionMouseAdapter implements MouseListener, MouseMotionListener, MouseWheelListener {

  /**
   * The provider is fixed at construction and receives every event.
   */
  private ExpansionProvider provider;

  public ExpansionMouseAdapter(ExpansionProvider provider) {
    this.provider = provider;
  }

  public void mouseClicked(MouseEvent e){
    provider.redispatchMouseEvent (e);
  }
  public void mousePressed(MouseEvent e){
    provider.redispatchMouseEvent (e);
  }
  public void mouseReleased(MouseEvent e){
    provider.redispatchMouseEvent (e);
  }
  public void mouseEntered(MouseEvent e){
    provider.redispatchMouseEvent (e);
  }
  public void mouseExited(MouseEvent e){
    provider.redispatchMouseEvent (e);
  }

  public void mouseDragged(MouseEvent e){
    provider.redispatchMouseEvent (e);
  }
  public void mouseMoved(MouseEvent e){
    provider.redispatchMouseEvent (e);
  }

  public void mouseWheelMoved(MouseWheelEvent e){
    provider.redispatchMouseEvent (e);
  }

}
