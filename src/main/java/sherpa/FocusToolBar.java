/*
 * Shows the current focal objects as one read-only, space-separated line of ids or paths, with a
 * button that opens the Apex web site. The append, remove and contains methods treat that text as
 * the only store of the list, editing it token by token. Duplicates are allowed unless the caller
 * asks appendToFocusLocation to check first.
 */
package sherpa;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Focus toolbar used as part of the Sherpa UI
 *
 */
public class FocusToolBar extends SherpaToolBar {

    // Focus text
    JTextField focusTextField = null;
    
    public FocusToolBar() {
	initToolBar();
    }

    private void initToolBar() {
	JLabel focusLabel = new JLabel("Focal Object: ");
	focusLabel.setBorder(null);
	add(focusLabel);
	focusTextField = new JTextField();
	focusTextField.setColumns(10);
	focusTextField.setToolTipText("current focal object");
	// Users cannot type here; only the methods below change the text.
	focusTextField.setEditable(false);
	focusTextField.setBackground(Color.white);

	add(focusTextField);
	focusTextField.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    // Finds the TraceView from the event's source and refreshes its view buttons.
		    SherpaToolBar.getTraceView(event).updateViewButtons();
		}
	    });
	add(Box.createHorizontalStrut(3));

        JButton apexButton = new JButton(new AbstractAction(null,
                    Sherpa.LoadImage("images/apex.gif")) {
            public void actionPerformed(ActionEvent event) {
		Sherpa.showApexWebSite(event);
            }
        });
	apexButton.setBorder(null);
        add(apexButton);
    }

    public void setFocusLocation(String focusLocation) {
	focusTextField.setText(focusLocation);
    }

    public String getFocusLocation() {
	return focusTextField.getText();
    }

    /**
     * Adds focusId after a single space, and trim removes the leading space when the field starts
     * empty, e.g. "" gives "c" and "a b" gives "a b c". With ifnotex true, an id already found by
     * containsId is skipped.
     */
    public void appendToFocusLocation(String focusId, boolean ifnotex) {
	if (focusId != null) {
	    String focusLocation = focusTextField.getText();
	    if (ifnotex) {
		if (containsId(focusId)) {
		    return;
		}
	    }
	    setFocusLocation((focusLocation == null ? focusId : 
					    focusLocation +" "+ focusId).trim());
	}
    }

    /**
     * Unlike removeFromFocusLocation, this ignores case and matches any word-bounded ending, so
     * "/a/Foo" also contains "foo".
     */
    public boolean containsId(String focusId) {
	// focusId is quoted into the pattern and matched case-insensitively as a trailing part of a
	// token. Because '/' is a word boundary, "/a/foo bar" contains "foo".
	return (focusTextField.getText()).matches(
		"(.*(?i)\\b"+Pattern.quote(focusId)+"$)|(.*(?i)\\b"+Pattern.quote(focusId)+"[ ].*)");
    }

    public void removeFromFocusLocation(String focusId, boolean all) {
	if (focusId != null) {
	    String focusLocation = focusTextField.getText();
	    if (focusLocation != null) {
		StringBuffer sb = new StringBuffer();
		int removeCnt = 0;
		StringTokenizer st = new StringTokenizer(focusLocation);
		while (st.hasMoreTokens()) {
		    String fullPathId = st.nextToken();
		    // Tokens are compared by exact, case-sensitive basename: removing "foo" from "/x/foo
		    // /y/foo bar" gives "/y/foo bar" with all false and "bar" with all true.
		    if (focusId.equals(FocalObject.getBasename(fullPathId))) {
			if (all || (!all && removeCnt==0)) {
			    removeCnt++;
			    continue;
			}
		    }
		    if (sb.length() > 0) {
			sb.append(" ");
		    }
		    sb.append(fullPathId);
		}
		// Survivors are rejoined with single spaces, so runs of whitespace in the old text
		// collapse.
		setFocusLocation(sb.toString());
	    }
	}
    }

}
