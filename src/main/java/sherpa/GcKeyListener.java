/*
 * Key listener for the debug text area: typing g while Alt is held calls Sherpa.Gc, the static
 * garbage-collection entry.
 */
package sherpa;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GcKeyListener extends KeyAdapter {
  private final Sherpa sherpa;
  private final DebugWindow owner;

  GcKeyListener (DebugWindow owner, Sherpa sherpa) {
    this.owner = owner;
    this.sherpa = sherpa;
  }

  public void keyTyped (KeyEvent evt) {
    if (evt.isAltDown () && evt.getKeyChar () == 'g') {
      Sherpa.Gc ();
    }
  }
}
