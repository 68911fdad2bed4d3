/*
 * Forwards the window-closing event of an ApexLocation dialog to its closeDialog, which hides and
 * disposes it.
 */
package sherpa;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ApexCloseListener extends WindowAdapter {
  private final ApexLocation owner;
  
  ApexCloseListener (ApexLocation owner) {
    this.owner = owner;
  }

  public void windowClosing (WindowEvent evt) {
    owner.closeDialog (evt);
  }
}
