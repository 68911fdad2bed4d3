package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * A page of text from the server, such as the trace or an agent's procedures. Objects in it are
 * written {id}; clicks on them go through SherpaMouseAdapter.
 */
public class TracePanel extends SherpaPanel {

    private String title = null;
    private String request = null;
    private JTextPane textPane = null;

    /**
     * @param request the command that fills this page again when the application moves on.
     */
    public TracePanel(TraceView traceView, String title, String request) {
	super(traceView, new Vector());
	this.title = title;
	this.request = request;
	setLayout(new BorderLayout());
	textPane = new JTextPane(createStyledDocument());
	textPane.setEditable(false);
	textPane.setBackground(SherpaUIDefaults.getColor(SherpaUIDefaults.TRACE_BACKGROUND));
	textPane.addMouseListener(new SherpaMouseAdapter(traceView));
	add(new JScrollPane(textPane), BorderLayout.CENTER);
	SherpaToolBar toolBar = new SherpaToolBar();
	toolBar.add(Box.createHorizontalGlue());
	toolBar.add(createSpawnButton());
	add(toolBar, BorderLayout.NORTH);
    }

    public void setLines(Vector lines) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < lines.size(); i++) {
	    buf.append(lines.elementAt(i)).append('\n');
	}
	textPane.setText(buf.toString());
	textPane.setCaretPosition(0);
    }

    /**
     * Marks every occurrence of text on the page.
     */
    public void highlight(String text) {
	Highlighter highlighter = textPane.getHighlighter();
	highlighter.removeAllHighlights();
	String content = textPane.getText();
	Highlighter.HighlightPainter painter =
	    new DefaultHighlighter.DefaultHighlightPainter(Color.yellow);
	try {
	    for (int i = content.indexOf(text); i != -1; i = content.indexOf(text, i + 1)) {
		highlighter.addHighlight(i, i + text.length(), painter);
	    }
	} catch (BadLocationException e) {
	    System.err.println(e);
	}
    }

    public void setFont(Font font) {
	super.setFont(font);
	if (textPane != null) {
	    textPane.setFont(font);
	}
    }

    public String getTitle() {
	return title;
    }

    public JComponent getFindFocusComponent() {
	return textPane;
    }

    /**
     * The page does not depend on the focus, so it stays as it is.
     */
    public boolean resetFocalObjects(Vector focalObjects) {
	return true;
    }

    public SherpaPanel clone(TraceView newTrace) {
	TracePanel copy = new TracePanel(newTrace, title, request);
	copy.textPane.setText(textPane.getText());
	copy.setFont(getFont());
	return copy;
    }

    public void updateWithWrapper(Vector focalObjects, String wrapper) {
	traceView.requestText(this, title, request, wrapper);
    }

    /**
     * Text pages open no views of their own, so an object clicked here is inspected.
     */
    public boolean requestNewView(String value) {
	return false;
    }
}
