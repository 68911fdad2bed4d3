/*
 * Forwards a component-shown event to the owning ApexLocation, which then requests focus for its
 * address field.
 */
package sherpa;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ApexShownListener extends ComponentAdapter {
  private final ApexLocation owner;

  ApexShownListener (ApexLocation owner) {
    this.owner = owner;
  }

  public void componentShown (ComponentEvent evt) {
    owner.addressComponentShown (evt);
  }
}
