/*
 * Shows agreement text in a scrollable, read-only area with Agree and Decline buttons, then
 * reports the choice to the owning Sherpa window. Text is added through append after construction.
 * The button handlers set the agreed flag and then close the dialog. Closing the window also
 * closes the dialog, with the flag unchanged. On close, the dialog calls signAgreement on the
 * owner if the flag is set and reset(null) otherwise, then disposes itself.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class AgreeDialog extends JDialog
{
	/**
	 * Only closeDialog reads this flag; closing the window leaves it false, so that path counts as
	 * declining.
	 */
	boolean agreed = false;

	private JPanel outter, inner;
	private JTextArea agreeText;
	private JScrollPane scroll1;
	private JButton agree;
	private JButton decline;

	public AgreeDialog(Frame parent, boolean modal)
	{
		super (parent, modal);
		initComponents ();
	}

	void append (String str)
	{
		agreeText.append (str);
	}

	private void initComponents ()
	{
		outter = new JPanel ();
		inner = new JPanel ();
		scroll1 = new JScrollPane ();
		agreeText = new JTextArea ();
		agree = new JButton ();
		decline = new JButton ();

		addWindowListener (new WindowAdapter ()
		{
			public void windowClosing (WindowEvent evt)
			{
				closeDialog (evt);
			}
		});

		outter.setLayout (new BorderLayout ());

		outter.setBorder (new EmptyBorder (new Insets (10, 10, 10, 10)));

		inner.setLayout (new GridBagLayout ());

		agreeText.setEditable (false);
		scroll1.setViewportView (agreeText);

		GridBagConstraints gridBagConstraints;

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The text area spans both button columns and takes all extra space through its weights.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets (0, 0, 5, 0);
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		inner.add (scroll1, gridBagConstraints);

		agree.setText ("Agree");
		agree.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent evt)
			{
				agreeActionPerformed (evt);
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets (0, 5, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		inner.add (agree, gridBagConstraints);

		decline.setText ("Decline");
		decline.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent evt)
			{
				declineActionPerformed (evt);
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		// Only this column has horizontal weight, so it absorbs the slack; the east anchor pushes
		// Decline right, next to Agree.
		gridBagConstraints.weightx = 1.0;
		inner.add (decline, gridBagConstraints);

		outter.add (inner, BorderLayout.CENTER);

		getContentPane ().add (outter, BorderLayout.CENTER);

		// The packed size is replaced by the fixed size set in show.
		pack ();
	}

	private void agreeActionPerformed (ActionEvent evt)
	{
		agreed = true;
		closeDialog (null);
	}

	private void declineActionPerformed (ActionEvent evt)
	{
		agreed = false;
		closeDialog (null);
	}

	public void show ()
	{
		// This size is set before centring because the offset uses it; under a 1000 by 700 owner,
		// the position shifts by (225, 200).
		this.setSize (550, 300);

		Point pt = new Point (getParent ().getLocation ());
		pt.translate ((getParent ().getSize ().width - this.getSize ().width) / 2,
			(getParent ().getSize ().height - this.getSize ().height) / 2);
		setLocation (pt);

		super.show ();
	}

	/**
	 * Closes the dialog
	 */
	final void closeDialog (WindowEvent evt)
	{
		// The owner must be a Sherpa, or this cast throws; every close path, including the window
		// close button, goes through here.
		if (agreed)
		{
			((Sherpa) getParent ()).signAgreement ();
		}
		else
		{
			((Sherpa) getParent ()).reset (null);
		}
		// Hiding before disposing lets a blocked modal show call return to its caller.
		setVisible (false);
		dispose ();
	}
}
