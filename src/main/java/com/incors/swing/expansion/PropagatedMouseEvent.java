package com.incors.swing.expansion;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event from the popup content, handed back to the expansion component as if it had
 * happened on the cell beneath. The point must already be in the component's coordinates.
 */
class PropagatedMouseEvent extends MouseEvent {

  /**
   * Copies every field but the source; the point is taken as it is, not translated.
   */
  public PropagatedMouseEvent(MouseEvent event, Component source) {
    super(source, event.getID(), event.getWhen(), event.getModifiersEx(), event.getX(), event.getY(),
        event.getClickCount(), event.isPopupTrigger(), event.getButton());
  }

}
