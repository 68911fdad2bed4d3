/*
 * Shows simulation state, simulation time and network activity in a horizontal strip of SbItem
 * cells. Construction loads three send frames, three receive frames and a stop icon. It adds the
 * cells with a filler between the simulation cells and the network cells, equalises their heights
 * and starts a NetDisplayThread. That thread redraws the network icon every 200 ms from its mode
 * and frame index. SendMode, ReceiveMode and StopMode change that mode and queue pending network
 * messages.
 */
package sherpa;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import lantatix.LantaTix;

public class StatusBar extends JPanel
{
    /**
     * Frames in each animation; the image files are numbered from 1 up to this value.
     */
    public static final int NET_GRAPH_COUNT = 3;

    ImageIcon netSend[] = new ImageIcon[NET_GRAPH_COUNT];
    ImageIcon netRecv[] = new ImageIcon[NET_GRAPH_COUNT];
    ImageIcon netStop;

    SbItem sbSimStat = null;
    SbItem sbSimTime = null;
    SbItem sbNetStat = null;
    SbItem sbNetText = null;

    /**
     * Static, so it holds the thread of the most recently built StatusBar, and getNetDisplayThread
     * returns that thread from any instance.
     */
    public static NetDisplayThread NetDisplay = null;

    public StatusBar()
    {

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        initStatusBar();
    }

    public void initStatusBar()
    {
        //Load images
        for (int i = 0; i < NET_GRAPH_COUNT; i++)
        {
            // With i running from 0, the files loaded are send1.gif to send3.gif and recv1.gif to
            // recv3.gif.
            netSend[i] = Sherpa.LoadImage("images/send"
                    + (i + 1) + ".gif", this);
            netRecv[i] = Sherpa.LoadImage("images/recv"
                    + (i + 1) + ".gif", this);

        }
        netStop = Sherpa.LoadImage("images/stop.gif", this);

        //Status bar stuff
        sbSimStat = new SbItem("State", 8);
        sbSimTime = new SbItem("Time", 8);
        sbNetText = new SbItem(20);
        sbNetStat = new SbItem(netStop);
        add(sbSimStat);
        add(sbSimTime);

        // The filler sits between the time cell and the network text, keeping the simulation cells
        // on the left and the network cells on the right.
        addFill();
        add(sbNetText);
        add(sbNetStat);

        // Started only after every item and icon exists, because each redraw reads sbNetStat and
        // the image arrays.
        NetDisplay = new NetDisplayThread(this);
        NetDisplay.start();
        resize();
    }

    public void AddItem(SbItem item)
    {
        add(item);
    }

    public void addFill() {
        JComponent pnlFill = new JPanel();
        pnlFill.add(Box.createHorizontalGlue());
        pnlFill.setBorder(new BevelBorder(BevelBorder.LOWERED));
        add(pnlFill);
    }

    /**
     * Makes every child as tall as the tallest preferred height while keeping each width;
     * preferred heights of 18, 20 and 22 all become 22. Every child must be a JComponent for the
     * cast below.
     */
    public void resize()
    {
        int height = 0;

        //Find Largest item
        for (int x = 0; x < getComponentCount(); x++)
        {
            if (getComponent(x).getPreferredSize().height > height)
            {
                height = getComponent(x).getPreferredSize().height;
            }
        }

        //Update settings
        for (int x = 0; x < getComponentCount(); x++)
        {
            JComponent c = (JComponent) getComponent(x);
            Dimension d;

            d = c.getMinimumSize();
            // Setting the minimum, preferred and maximum heights alike stops BoxLayout from
            // stretching or shrinking any cell vertically.
            d.height = height;
            c.setMinimumSize(d);

            d = c.getPreferredSize();
            d.height = height;
            c.setPreferredSize(d);

            d = c.getMaximumSize();
            d.height = height;
            c.setMaximumSize(d);
        }
    }

    public void updateNetText(String string)
    {
        sbNetText.SetText(string);
    }

    public String getSimTime()
    {
        return sbSimTime.getText();
    }

    public void updateSimTime(long time)
    {
        sbSimTime.SetText(TraceView.FormatTime(time));
    }

    public void updateSimTime(String timeText)
    {
        sbSimTime.SetText(timeText);
    }

    public String getSimState()
    {
        return sbSimStat.getText();
    }

    public void updateSimState(String state)
    {
        sbSimStat.SetText(state);
    }

    public NetDisplayThread getNetDisplayThread()
    {
        return NetDisplay;
    }

    static class NetDisplayThread extends Thread
    {
        public static final int STOP_MODE = 0;
        public static final int SEND_MODE = 1;
        public static final int RECV_MODE = 2;
        int mode, pos;
        Vector oldItems;

        private final StatusBar statusBar;

        public NetDisplayThread(StatusBar statusBar) {
            super("Network-Status");
            this.statusBar = statusBar;
            this.mode = STOP_MODE;
            this.pos = 0;
            this.oldItems = new Vector();
        }

        /**
         * Besides stopping the animation, it drops any queued messages and blanks the text.
         */
        public void Reset()
        {
            mode = STOP_MODE;
            pos = 0;
            oldItems = new Vector();
            statusBar.sbNetText.SetText("");
            UpdateDisplay();
        }

        public void SendMode(String msg)
        {
            // Only an idle display shows the message at once; while sending or receiving, messages
            // queue in oldItems in arrival order.
            if (mode == STOP_MODE)
            {
                statusBar.sbNetText.SetText(msg);
                mode = SEND_MODE;
                pos = 0;
                UpdateDisplay();
            }
            else
            {
                oldItems.addElement(msg);
            }
        }

        public void ReceiveMode()
        {
            // Changes only the animation, leaving the text and the queue as they are.
            mode = RECV_MODE;
            pos = 0;
            UpdateDisplay();
        }

        public void StopMode()
        {
            // Each call with messages waiting shows the oldest one and restarts the send
            // animation, so queued messages appear one per StopMode call; the stop icon returns
            // only once the queue is empty.
            if (oldItems.size() == 0)
            {
                mode = STOP_MODE;
                statusBar.sbNetText.SetText("");
            }
            else
            {
                statusBar.sbNetText.SetText((String) oldItems.elementAt(0));
                oldItems.removeElementAt(0);
                mode = SEND_MODE;
                pos = 0;
            }

            UpdateDisplay();
        }

        public void run()
        {
            try
            {
                while (true)
                {
                    // An interrupt or any other exception ends the loop; the error text goes to
                    // LantaTix.Mark and the thread finishes.
                    sleep(200);
                    UpdateDisplay();
                }
            }
            catch (Exception err)
            {
                LantaTix.Mark("" + err);

            }
        }

        /**
         * Frames run 0, 1, 2, 0 and so on: at pos 2 the third image is shown and pos wraps to 0.
         * Each switch into send or receive mode sets pos to 0, which keeps the index in range for
         * both arrays.
         */
        public synchronized void UpdateDisplay()
        {
            switch (mode)
            {
                case (STOP_MODE):
                    statusBar.sbNetStat.SetIcon(statusBar.netStop);
                    break;
                case (SEND_MODE):
                    statusBar.sbNetStat.SetIcon(statusBar.netSend[pos++]);
                    pos = pos % statusBar.netSend.length;
                    break;
                case (RECV_MODE):
                    statusBar.sbNetStat.SetIcon(statusBar.netRecv[pos++]);
                    pos = pos % statusBar.netRecv.length;
                    break;
            }

            statusBar.sbNetStat.repaint();
        }
    }
}
