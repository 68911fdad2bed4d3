/*
 * Provides a small dialog for typing one APEX command and sending it over the given ApexLink, with
 * a reply handler that passes the response text to LantaTix.Mark. The constructor only stores the
 * link and the owner, so initComponents must be called before the dialog is shown. Pressing Enter
 * in the field and clicking the button both go through SendActionPerformed.
 */
package sherpa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import lantatix.LantaTix;

public class Adhoc extends JDialog
{
	JButton Send = new JButton ();
	JTextField Command = new JTextField ();

	public Adhoc(ApexLink apexLink, Sherpa sherpa)
	{
		super (sherpa);
		this.apexLink = apexLink;
	}

	/**
	 * Field initializers run before the constructor body, so this null default does not overwrite
	 * the link assigned in the constructor.
	 */
	ApexLink apexLink = null;

	/**
	 * Sizes and places both controls absolutely, wires the listeners, then centres the dialog over
	 * its owner, so the owner should already be sized and placed.
	 */
	public void initComponents () throws Exception
	{
		Send.setSize (new Dimension (80, 25));
		Send.setLocation (new Point (235, 45));
		Send.setVisible (true);
		Send.setText ("send");
		Send.setHorizontalTextPosition (SwingConstants.CENTER);

		Command.setSize (new Dimension (310, 20));
		Command.setCaretColor (Color.gray);
		Command.setLocation (new Point (10, 15));
		Command.setVisible (true);
		// The field starts out holding the heartbeat message text, so sending without editing
		// sends that command.
		Command.setText (ApexMsg.HeartBeat);
		Command.setForeground (Color.green);
		Command.setBackground (Color.black);

		this.setLocation (new Point (0, 0));
		this.setResizable (false);
		this.setSize (new Dimension (339, 108));
		// With no layout manager, the explicit sizes and locations set above are the only thing
		// that places the controls.
		this.getContentPane ().setLayout (null);
		this.setTitle ("Ad Hoc APEX Command");
		this.getContentPane ().add (Send);
		this.getContentPane ().add (Command);

		Send.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				SendActionPerformed (e);
			}
		});

		// A JTextField fires its action on Enter, which is routed to the Send button's click path.
		Command.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				CommandActionPerformed (e);
			}
		});

		addWindowListener (new WindowAdapter ()
		{
			public void windowClosing (WindowEvent e)
			{
				thisWindowClosing (e);
			}
		});

		Border border = BorderFactory.createBevelBorder (BevelBorder.LOWERED, Color.lightGray, Color.darkGray);
		Command.setBorder (border);

		// Offsets the owner's origin by half the size difference; for an owner at (100, 100) sized
		// 800 by 600, the 339 by 108 dialog lands at (330, 346) using integer division.
		Point p = new Point (getParent ().getLocation ());
		p.translate ((getParent ().getSize ().width - this.getSize ().width) / 2,
			(getParent ().getSize ().height - this.getSize ().height) / 2);
		this.setLocation (p);
	}

	private boolean mShown = false;

	public void addNotify ()
	{
		super.addNotify ();
		// The flag limits the menu-bar height adjustment to the first addNotify, so re-creating
		// the peer does not grow the dialog again.
		if (mShown)
		{
			return;
		}

		JMenuBar mb = this.getJMenuBar ();
		if (mb != null)
		{
			int height = mb.getPreferredSize ().height;
			Dimension windowSize = getSize ();
			windowSize.height += height;
			setSize (windowSize);
		}

		mShown = true;
	}

	void thisWindowClosing (WindowEvent e)
	{
		setVisible (false);
		dispose ();
	}

	public void SendActionPerformed (ActionEvent e)
	{
		try
		{
			// Each send builds a new message from the field's current text; any exception is only
			// printed, and the dialog stays open.
			apexLink.SendMsg (new ApexMsg (Command.getText ()), "ad hoc command", new ApexLink.EventAdapter ()
			{
				public void HandleApexEvent (long msgId, String msg)
				{
					LantaTix.Mark (msg);
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
	}

	public void CommandActionPerformed (ActionEvent e)
	{
		Send.doClick ();
	}
}
