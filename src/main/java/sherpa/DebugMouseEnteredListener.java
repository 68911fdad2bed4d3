/*
 * Passes mouse-entered events from the debug-level box to DebugWindow.debugCbMouseEntered, which
 * prints a line to System.out.
 */
package sherpa;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DebugMouseEnteredListener extends MouseAdapter {
  private final DebugWindow owner;
  
  DebugMouseEnteredListener (DebugWindow owner) {
    this.owner = owner;
  }

  public void mouseEntered (MouseEvent evt) {
    owner.debugCbMouseEntered (evt);
  }
}
