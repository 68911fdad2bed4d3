/*
 * Toolbar action that empties the debug window's text area; the given name becomes the button
 * label.
 */
package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearAction extends AbstractAction {
  private final DebugWindow owner;

  ClearAction (DebugWindow owner, String name) {
    super (name);
    this.owner = owner;
  }
  public void actionPerformed (ActionEvent e) {
    owner.clearDebugArea ();
  }
}
