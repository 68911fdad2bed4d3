/*
 * Passes mouse-moved events from the debug-level box to DebugWindow.debugCbMouseMoved, which
 * prints a line for each movement.
 */
package sherpa;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DebugMouseMovedListener extends MouseMotionAdapter {
  private final DebugWindow owner;

  DebugMouseMovedListener (DebugWindow owner) {
    this.owner = owner;
  }
  public void mouseMoved (MouseEvent evt) {
    owner.debugCbMouseMoved (evt);
  }
}
