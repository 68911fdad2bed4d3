/*
 * Wraps a named Swing action whose enabled state follows a bit-mask policy. Running the action
 * calls a public method that takes an ActionEvent on a target container, by reflection. The target
 * drives enabling by firing "enableState" property changes that carry an Integer state, which
 * propertyChange passes to executeEnablePolicy.
 */
package sherpa;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class SherpaAction extends AbstractAction implements PropertyChangeListener {

   static final Class[] params = { ActionEvent.class };

    public static final String EnablePropertyName = "enableState";

    Object actionObject = null;
    Method actionMethod = null;
    
    int enableRequires = 0;
    int enableExcludes = 0;

    public SherpaAction(String name, String iconName, String description, KeyStroke accelKey, int requires, 
			int excludes, Container target, String methodName)
    {

      super(name);
       
       try {

          if (iconName != null) {
	     putValue(SMALL_ICON, Sherpa.LoadImage("images/" + iconName));
          }
	  putValue(SHORT_DESCRIPTION, description);
	  putValue(ACCELERATOR_KEY,accelKey);
          
          // having both Requires/Excludes on the same bit is bogus
          if ((requires & excludes) != 0) {
             throw new Exception("invalid enable policy");
          }
          
          enableRequires = requires;
          enableExcludes = excludes;
          actionObject = target;
          if (methodName != null) {
             actionMethod = target.getClass().getMethod(methodName,params);
          }

          target.addPropertyChangeListener(EnablePropertyName, this);
 
       } catch (Exception e) {
	  e.printStackTrace(System.err);
       }
    }

    public boolean executeEnablePolicy(int state) { 
       // Example: with requires 1 and excludes 2, state 3 meets the requirement but holds an
       // excluded bit, so the action is disabled, while state 1 enables it.
       boolean result = ((state & enableRequires) == enableRequires);
        if ((state & enableExcludes) != 0) result = false;
       
       this.setEnabled(result);
       return result;
    }

    public void actionPerformed(ActionEvent e) {
       try {
          if (actionMethod != null) {
             Object args[] = { e };
             // Exceptions from the invoked method are caught and printed, not rethrown.
             actionMethod.invoke(actionObject, args);
          }

       } catch (Exception ex) {
          ex.printStackTrace(System.err);
       }
    }

    public void propertyChange(PropertyChangeEvent ev) { 


       executeEnablePolicy(((Integer) ev.getNewValue()).intValue());
    }

}
