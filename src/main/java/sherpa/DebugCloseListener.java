/*
 * Forwards the window-closing event of a DebugWindow to its closeDialog, which hides and disposes
 * the frame.
 */
package sherpa;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DebugCloseListener extends WindowAdapter {
  private final DebugWindow owner;

  DebugCloseListener (DebugWindow owner) {
    this.owner = owner;
  }

  public void windowClosing (WindowEvent evt) {
    owner.closeDialog (evt);
  }
}
