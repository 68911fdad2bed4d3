/*
 * Builds one status bar cell: a lowered bevel around an inner horizontal box. The box holds an
 * optional label (text, icon or both) and an optional read-only, borderless value field. Each
 * constructor calls Initialize, where Integer.MIN_VALUE as the column count means no field, and
 * Resize then caps each part at its preferred size so the bar does not stretch it.
 */
package sherpa;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/** StatusBar item */
public class SbItem extends JPanel
{
    /**
     * Null when neither label text nor icon was given.
     */
    private JLabel label = null;
    /**
     * Null when the item was built without a column count.
     */
    private JTextField value = null;
    private JPanel inner = null;

    /** textual item (label + text field) constructor */
    public SbItem(String lbl, int columns)
    {
	Initialize(lbl, columns, null);
    }

    /** icon label item constructor */
    public SbItem(String lbl, Icon icon)
    {
	Initialize(lbl, Integer.MIN_VALUE, icon);
    }

    /** icon label item constructor */
    public SbItem(Icon icon)
    {
	Initialize(null, Integer.MIN_VALUE, icon);
    }

    /** label item constructor (just an empty text field) */
    public SbItem(int columns)
    {
	Initialize(null, columns, null);
    }

    /** initialize */
    public void Initialize(String lbl, int columns, Icon icon)
    {
	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	setBorder(new BevelBorder(BevelBorder.LOWERED));

        inner = new JPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.X_AXIS));
        add(inner);

	if ((lbl != null) || (icon != null))
	{
	    label = new JLabel(lbl);
	    if (lbl != null)
	    {
	    	// Puts the text to the left of the icon and adds a 4-pixel gap on the left.
	    	label.setHorizontalTextPosition(SwingConstants.LEFT);
	    	inner.setBorder(new EmptyBorder(0, 4, 0, 0));
	    }
	    if (icon != null) label.setIcon(icon);
	    inner.add(label);
	}

	if (columns != Integer.MIN_VALUE)
	{
	    value = new JTextField(columns);
	    value.setBorder(null);
	    // A null background makes the field use its parent's background, so it reads as plain
	    // text.
	    value.setBackground(null);
	    value.setHorizontalAlignment(SwingConstants.CENTER);
	    value.setEditable(false);
	    inner.add(value);
	}

	Resize();
    }

    /** resize item */
    public void Resize()
    {
	if (value != null)
	    value.setMaximumSize(value.getPreferredSize());
	if (label != null)
	    label.setMaximumSize(label.getPreferredSize());
	inner.setMaximumSize(inner.getPreferredSize());
	setMaximumSize(getPreferredSize());
    }

    /** set label icon. Note: does not resize item appropriately */
    public void SetIcon(Icon icon)
    {
	// The label must exist, which means the item was built with text or an icon.
	label.setIcon(icon);
    }

    /** set value label text */
    public void SetText(String text)
    {
	// Ignored for items that have no value field.
	if (value != null) value.setText(text);
    }

    /** get value label text */
    public String getText()
    {
	// Items without a value field report an empty string.
	if (value != null) return value.getText();
	else return "";
    }
}
