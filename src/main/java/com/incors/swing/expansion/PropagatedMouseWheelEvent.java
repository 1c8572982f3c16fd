package com.incors.swing.expansion;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

/**
 * A wheel event from the popup content, handed back to the expansion component with its scroll
 * type, amount and rotation, so the enclosing scroll pane still scrolls.
 */
class PropagatedMouseWheelEvent extends MouseWheelEvent {

  /**
   * Copies the wheel fields as well; the button is not carried, and the point is taken as it is.
   */
  public PropagatedMouseWheelEvent(MouseWheelEvent event, Component source) {
    super(source, event.getID(), event.getWhen(), event.getModifiersEx(), event.getX(), event.getY(),
        event.getClickCount(), event.isPopupTrigger(), event.getScrollType(), event.getScrollAmount(),
        event.getWheelRotation());
  }

}
