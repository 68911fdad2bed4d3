/*
 * Connects to the APEX Lisp process over a TCP socket, writes commands as text lines, and runs a
 * Listener thread that reads the replies line by line. Each sent message becomes a Command in the
 * Listener's queue. Meta-data lines carrying a message id move that command through acked, nacked,
 * more, started, ended or error states, and other lines go to the command currently started. Each
 * state change is passed to the command's EventHandler, whose end and error callbacks run on a
 * separate short-lived thread. Reads, readiness checks and writes share the link's monitor. An
 * inactivity timeout, counted in whole seconds, asks the user whether to keep waiting or reset.
 */
package sherpa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.ralveria.util.StopWatch;

import lantatix.LantaTix;

/** class defining a link into the APEX process via a TCP/IP socket and
 * also implements a protocol for sending/receiving commands from APEX.
 *
 *    Meta-data lines from APEX have the form "sherpa" <m-id> <response>,
 * where response is one of ack, nack, more, heartbeat, start, end,
 * error-start or error-end.  Other lines are routed to the currently
 * active command.
 */

public class ApexLink {

    //constants

    public static final int SLEEP_TIME = 200;
    /**
     * Saved as the last host in place of the name when the connected host's name matches the local
     * machine's; see Open.
     */
    public static final String LOCAL_HOST = "";


    /// internal data:

    private Socket           m_lispSocket  = null;
    /**
     * Autoflushing writer used only through sendLine; each line ends with
     * SherpaUIDefaults.ApexSendEol rather than the platform line separator.
     */
    private PrintWriter      m_lispOut     = null;
    /**
     * Read one character at a time by receiveLine and polled with ready(), never read a whole line
     * at once.
     */
    private BufferedReader   m_lispIn      = null;

    /**
     * Started by Open and halted by Close; it owns the queue of pending commands.
     */
    private Listener         m_listener      = null;
    /**
     * Set true only after the socket, streams and listener exist, and cleared first in Close;
     * SendMsg and SendErrorResponse do nothing while it is false.
     */
    private boolean          m_connected   = false;
    /**
     * Response timeout in whole seconds, used both by receiveLine while waiting for bytes and by
     * Command.IsTimedOut for inactivity.
     */
    private int              m_timeOut     = 15;
    private long             m_commandId   = 1;


    /**
     * When true the Listener drops empty lines instead of passing them to the active command.
     */
    private boolean          supressBlanks = true;

    /**
     * Owner window; supplies the network status display, the dialog parent and the reset used when
     * the user aborts.
     */
    private Sherpa           sherpa = null;

    /**
     * Leaves the link unconnected; Open must succeed before any message is sent.
     */
    public ApexLink () {}

    /**
     * Connects at once through Open; socket failures propagate as IOException.
     */
    public ApexLink (InetAddress host,
                     int         port,
                     Sherpa      sherpa) throws IOException {

        Open (host, port, sherpa);
    }

    /**
     * Seconds, not milliseconds; takes effect at the next timeout check in receiveLine or
     * IsTimedOut.
     */
    public void setResponseTimeout (int timeOut) {
        m_timeOut = timeOut;
    }

    /**
     * Does nothing when already connected; Open returns without waiting for the heartbeat reply,
     * so the host is saved even if that test later fails.
     */
    public void Open (InetAddress host,
                      int         port,
                      Sherpa      sherpa) throws IOException {

        if (!m_connected) {

            this.sherpa = sherpa;

            // The status display shows the connecting mode until the listener is running.
            this.sherpa.getNetDisplayThread().SendMode ("connecting");
            m_lispSocket =  new Socket (host, port);
            // Disables Nagle's algorithm so each short command line goes out at once instead of
            // being batched.
            m_lispSocket.setTcpNoDelay (true);
            m_lispOut    =  new PrintWriter (m_lispSocket.getOutputStream (), true);
            m_lispIn     =  new BufferedReader (new InputStreamReader (m_lispSocket.getInputStream ()));
            // The listener starts before m_connected is set; its ready() check returns false until
            // then, so it reads nothing early.
            m_listener      =  new Listener (this, "Apex Listener");
            m_listener.start ();
            // Set last, so the heartbeat below is the first write the link accepts.
            m_connected = true;
            this.sherpa.getNetDisplayThread().StopMode ();


            /// Test connection:

            SendMsg (new ApexMsg (ApexMsg.HeartBeat),
                     "connecting",
                     new EventAdapter () {
                             // Runs on the handler's termination thread after a timeout, nack or
                             // APEX error for the heartbeat; Close(false) skips the Disconnect
                             // message because APEX did not answer.
                             public void EventError (long msgId, int error) {
                                 Close   (false);
                                 JOptionPane.showMessageDialog
                                     (null,
                                      "Unable to connect to host: " +
                                      host.getHostName () + "\n"    +
                                      "Apex not repsonding.",
                                      "Network Error",
                                      JOptionPane.ERROR_MESSAGE);

                             }
                         });

            /// Store host name where an empty string is the special code for
            /// the local host:

            if (host.getHostName ().equals(InetAddress.getLocalHost ().getHostName ())) {
                SherpaUIDefaults.put (SherpaUIDefaults.LAST_HOST, LOCAL_HOST);
            } else {
                SherpaUIDefaults.put (SherpaUIDefaults.LAST_HOST, host.getHostName ());
            }
            // Persists the host choice immediately.
            SherpaUIDefaults.save ();
        }
    }

    /**
     * Sends Disconnect only if the link is still connected when the object is collected.
     */
    public void finalize () {
        Close (m_connected);
    }

    boolean IsConnected () {
        return m_connected;
    }

    /**
     * Clearing m_connected before closing makes the listener's ready() return false, so it stops
     * reading before the streams go away; halt then ends its loop after the current pass.
     */
    public void Close (boolean reportClose) {
        try {


            if (reportClose && m_connected) {
                ApexMsg msg = new ApexMsg (ApexMsg.Disconnect);

                // Written straight to the socket rather than through SendMsg, so no Command is
                // queued and no reply is awaited.
                sendLine (msg.SendString ());

                if (Sherpa.DebugFeatures >= 1) {
                    System.out.println ("-> " + msg.SendString ());
                }

            }

            m_connected = false;

            // halt only clears the running flag; the thread may still be inside one loop pass when
            // the streams close.
            if (m_listener  != null) m_listener.halt   ();
            if (m_lispOut   != null) m_lispOut.close   ();
            if (m_lispIn    != null) m_lispIn.close    ();
            if (m_lispSocket!= null) m_lispSocket.close();
            // Called directly to print every command still queued at close time.
            if (m_listener  != null) m_listener.finalize();

        } catch (IOException e) {
            System.err.println ("Unable to close network connection.");
        }
    }

    /**
     * Synchronized on the link, the same monitor as receiveLine and ready, so a write waits while
     * the listener is reading a line, which can last until the read timeout. The 50 ms sleep
     * happens with the monitor held, spacing consecutive writes at least that far apart.
     */
    private synchronized void sendLine (String s) {
        m_lispOut.print(s + SherpaUIDefaults.ApexSendEol);
        m_lispOut.flush ();
        Sherpa.Sleep (50);

        if (Sherpa.DebugFeatures >= 2) {
            System.out.println ("> " + s);
        }
    }

    /**
     * Reads one line byte by byte and returns it without its terminator. An aborted timeout yields
     * null, while an IOException ends the process.
     */
    private synchronized byte[] receiveLine () {

        // Starts empty so Conjoin can append the first full buffer to it.
        byte[] line = new byte [0];

        try {
            
            int          bufSize = SherpaUIDefaults.getInt(SherpaUIDefaults.READ_BUFFER_SIZE);
            byte[] buf     = new byte [bufSize];
            int    idx     = 0;

            // idx==0 forces at least one read; after that the loop stops once the byte just stored
            // equals ApexRecvEol1 or ApexRecvEol2.
            while ((idx==0) ||
                   ((buf[idx-1] != SherpaUIDefaults.ApexRecvEol1) &&
                    (buf[idx-1] != SherpaUIDefaults.ApexRecvEol2))) {

                // if the buffer is full, make room:

                if (idx == buf.length) {
                    // A full buffer is appended and reused, so long lines stay whole: with a
                    // buffer of 4 and input abcdefg plus end-of-line, abcd is moved into line,
                    // then efg and the terminator fill the buffer again, and the final Conjoin
                    // with idx-1 = 3 gives abcdefg.
                    line = Conjoin (line, line.length, buf, idx);
                    idx = 0;
                }

                // pause until data is availible

                int  sleepTime = 0;
                
                // Polls instead of blocking in read so the wait can be counted; sleepTime restarts
                // for every byte, so the limit applies to the gap before each byte, not to the
                // whole line.
                while (!m_lispIn.ready ()) {
                    
                    if (Sherpa.DebugFeatures >= 3) {
                        System.out.print ("~");
                    }
                    
                    Sherpa.Sleep (SLEEP_TIME);
                    
                    // time out if read has taken too long:

                    sleepTime += SLEEP_TIME;

                    // Integer seconds: with SLEEP_TIME 200 and the default timeout 15, the dialog
                    // appears on the 75th empty poll (15000 ms), since 74 polls give 14800 / 1000
                    // = 14.
                    if ((sleepTime / 1000) >= m_timeOut) {
                        
                        if (AbortDueToTimeout ()) {
                            // Thrown only to reach the generic catch below, which turns it into a
                            // null return.
                            throw new Exception ("Network Timeout");

                        } else {
                            // Choosing Wait restarts the count, so the user is asked again after
                            // another full timeout.
                            sleepTime = 0;
                        }
                    }
                }

                // read character

                if (Sherpa.DebugFeatures >= 4) {

                    System.out.print ("[");
                    // Debug level 4 echoes each byte: printable ASCII as itself, anything else as
                    // its numeric value in angle brackets.
                    buf[idx++] = (byte)m_lispIn.read ();
                    
                    if (((buf[idx-1] >= 32) && (buf[idx-1] < 128))) {
                        System.out.print (((char)buf[idx-1]) + "]");
                    } else {
                        System.out.print ("<" + ((int)buf[idx-1]) + ">]");
                    }

                } else {
                    // read returns a character code; the cast keeps only its low eight bits.
                    buf[idx++] = (byte)m_lispIn.read ();
                }
            }

            // idx-1 drops the end-of-line byte that ended the loop.
            line = Conjoin (line, line.length, buf, idx-1);
            
        } catch (IOException e) {
            System.err.println ("Network Error: " + e.getMessage ());
            System.err.println ("Unable to read from host: " + m_lispSocket.getInetAddress ());
            // A read failure terminates the whole application rather than returning.
            System.exit (1);
            
        } catch (Exception e) {
            // Reached after the user aborts a timeout; the Listener treats null as a timeout of
            // the current command.
            line = null;
        }

        if ((Sherpa.DebugFeatures >= 2) && (line != null)) {
            System.out.println ("< " + new String (line));
        }

        return line;
    }

    /**
     * Option index 1 is Reset Sherpa, so only that choice returns true and resets the application;
     * Wait, or closing the dialog (which returns -1), returns false. It runs on the listener
     * thread, which blocks until the user answers.
     */
    public boolean AbortDueToTimeout () {

        String[] options  = new String[] { "Wait",
                                           "Reset Sherpa"};

        boolean  abort = (JOptionPane.showOptionDialog 
                          (sherpa,
                           "This operation is taking a while.\n" +
                           "Check for errors in Lisp.\n" +
                           "Do you wish to wait longer?",
                           "Network Timeout",
                           JOptionPane.YES_NO_OPTION,
                           JOptionPane.WARNING_MESSAGE,
                           null,
                           options,
                           options [0]) == 1);

        if (abort) {
            sherpa.reset (null);
        }

        return abort;
        
    }
    /**
     * Copies the first l1 bytes of b1 followed by the first l2 bytes of b2 into a new array; l1 =
     * 3 and l2 = 5 give an 8-byte result, and neither input is changed.
     */
    public static byte[] Conjoin (byte[] b1, int l1, byte[] b2, int l2) {
        byte[] b3 = new byte [l1 + l2];
        System.arraycopy (b1, 0, b3, 0,  l1);
        System.arraycopy (b2, 0, b3, l1, l2);

        return b3;
    }

    /**
     * Called on every listener pass; it answers false when disconnected and shares the link
     * monitor with sendLine and receiveLine.
     */
    private synchronized boolean ready () {
        boolean ready = false;

        if (m_connected) {
            try {
                ready = m_lispIn.ready ();
                
            } catch (IOException e) {
                System.err.println ("Unable to establish ready from host: " + m_lispSocket.getInetAddress ());
                // As with reads, a failure here ends the process.
                System.exit (1);
            }
        }
        
        return ready;
    }

    public Socket GetSocket ()
    {
        return m_lispSocket;
    }

    /**
     * Sends with no handler: the Command still joins the queue and leaves it on ack, nack or end,
     * but its output lines are dropped.
     */
    public void SendMsg (ApexMsg msg, String description) throws IOException {
        SendMsg (msg, description, null);
    }
    /**
     * Queues the Command before writing, so a reply that arrives immediately can already be
     * matched by id. The handler gets its link before the send, which HandleError needs for its
     * reply; SignalCommandSent follows the write. When disconnected nothing happens and no
     * exception is raised.
     */
    public void SendMsg (ApexMsg cmd, String description, EventHandler handler) throws IOException {

        if (m_connected) {

            sherpa.getNetDisplayThread().SendMode (description);

            Command apexCmd = new Command (cmd, description, handler);

            m_listener.AddCommand (apexCmd);
            if (handler != null) {
                handler.setLink (this);
            }
            
            if (Sherpa.DebugFeatures >= 1) {
                System.out.println ("-> " + cmd.SendString ());
            };
            
            sendLine (cmd.SendString ());

            if (handler != null) {
                handler.SignalCommandSent (cmd.MsgId ());
            }
        }
    };

    /**
     * Answers an APEX error with a Lisp form carrying the message id and t or nil; id 7 with abort
     * true sends (sherpa-set-error-info 7 t). No Command is queued for it, and nothing is sent
     * when disconnected.
     */
    public void SendErrorResponse (long msgId, boolean abort) throws IOException {
        if (m_connected) {
            
            sherpa.getNetDisplayThread().SendMode ("error handling instructions");

            String msg = ("(sherpa-set-error-info " +
                          msgId + " " +
                          (abort ? "t" : "nil") + ")");

            if (Sherpa.DebugFeatures >= 1) {
                System.out.println ("-> " + (msg));
            }
            
            sendLine (msg);

            sherpa.getNetDisplayThread().StopMode ();
        } 
    }
    public boolean isSupressBlanks () {
        return supressBlanks;
    }
    /**
     * Read by the listener for each empty line, so a change applies from the next line on.
     */
    public void setSupressBlanks (boolean newSupressBlanks) {
        supressBlanks = newSupressBlanks;
    }


    /**
     * One sent message and its progress: the handler to notify, the state reached, and a stopwatch
     * of time since the last activity, which each received line, state change or heartbeat resets.
     */
    class Command {

        ApexMsg      msg        = null;
        String       description = null;
        EventHandler handler    = null;
        StopWatch    inactive      = null;
        /**
         * Starts as SENT; ERROR changes where later lines go instead of notifying the handler.
         */
        int          state      = 0;
        
        final static int SENT     = 0;
        final static int ACKED    = 1;
        final static int NACKED   = 2;
        final static int MORED    = 3;
        final static int STARTED  = 4;
        final static int ENDED    = 5;
        final static int ERROR    = 6;

        /**
         * The stopwatch starts running at once, so the time before the first reply counts toward
         * the timeout.
         */
        public Command (ApexMsg      msg,
                        String       description,
                        EventHandler handler) {
            this.msg         = msg;
            this.description = description;
            this.handler     = handler;
            this.inactive      = new StopWatch (true);
        }

        /**
         * The timer is reset even when there is no handler, so output alone keeps the command from
         * timing out.
         */
        public void HandleLine (String s) {
            ResetInactiveTimer ();

            // A command sent without a handler has no one to take its lines.
            if (handler == null) return;

            // In ERROR state lines are collected instead of dispatched, each prefixed with five
            // spaces and separated by newlines: after lines foo and bar the message is five spaces
            // and foo, a newline, then five spaces and bar.
            if (state != ERROR) {
                handler.SignalHandleEvent (s);

            } else {
                String str = handler.getErrorMsg ();
                handler.setErrorMsg ((str == null) ? "     " + s :
                                                     str + "\n     " + s);
                                                     
            }

        }
        public void SetState (int state) {
            // Integer.MIN_VALUE fills the status for states other than ENDED, where it is never
            // read.
            SetState (state, Integer.MIN_VALUE);
        }
        /**
         * ACKED and NACKED both end the handler (normal end or ERR_NACK) and mark a response;
         * MORED marks a response without ending; STARTED records the id; ENDED ends with the given
         * status; SENT and ERROR only store the state. Exceptions from handler code are printed
         * and swallowed so the listener thread keeps running.
         */
        public void SetState (int state, int errStatus) {
            ResetInactiveTimer ();
            this.state = state;

            if (handler != null) {
                try {
                    switch (this.state) {

                        case ACKED     : handler.EventAcked          (msg.MsgId ());
                                         handler.SignalEventTerminated (EventHandler.SIGNAL_END);
                                         handler.SignalGotResponse     ();
                                         break;

                        case NACKED    : handler.EventNacked         (msg.MsgId ());
                                         handler.SignalEventTerminated (EventHandler.ERR_NACK);
                                         handler.SignalGotResponse     ();
                                         break;

                        case MORED     : handler.EventMored          (msg.MsgId ());
                                         handler.SignalGotResponse     ();
                                         break;

                        case STARTED   : handler.SignalEventStarted    (msg.MsgId ());
                                         break;
                                
                        case ENDED     : handler.SignalEventTerminated (errStatus);
                                         break;
                    }
                } catch (Exception e) {
                    System.out.println ("Exception dispatching command:\n" +
                                        "   " + description + "\n"         +
                                        "   " + msg.SendString () + "\n"   +
                                        "   " + "State: " + this.state + "\n"    +
                                        "   " + "Exception: " + e.getMessage () + "\n");
                    e.printStackTrace ();
                }
            }
        }
        public int GetState () {
            return state;
        }
        public long ResetInactiveTimer () {
            return inactive.Reset (true);
        }

        /**
         * Compares whole seconds since the last activity with m_timeOut and, once reached, asks
         * the user: true only on reset, otherwise the timer restarts and the answer is false.
         */
        public boolean IsTimedOut () {

            if ((inactive.GetTime () / 1000) >= m_timeOut) {
                
                if (AbortDueToTimeout ()) {
                    return true;
                } else {
                    ResetInactiveTimer ();
                }
            }
                
            return false;
        }
    };


    /**
     * Supplies no-op bodies for the three abstract callbacks so a handler can override only what
     * it needs, such as EventError for the connection test in Open.
     */
    public static class EventAdapter extends EventHandler {
        public       void EventStarted    (long msgId) {};
        public       void HandleApexEvent (long msgId, String line) {};
        public       void EventEnded      (long msgId) {};
    }

    /**
     * Callback target for one command, with flags that can be polled: sent after the line is
     * written, response after an ack, nack or more, done after the end or error callback returns.
     * msgId is set only by SignalEventStarted and stays 0 until then, so an ack or nack before any
     * start reaches EventEnded or EventError with id 0.
     */
    public static abstract class EventHandler {

        private Vector         events       = new Vector ();
        private int            currentEvent = 0;
        private long           msgId        = 0;
        private ApexLink       link         = null;
        private boolean        sent         = false;
        private boolean        response     = false;
        private boolean        done         = false;
        /**
         * Private, yet used by Command and Listener because they are nested in the same outer
         * class; 0 means a normal end, the public codes are errors.
         */
        private static final   int SIGNAL_END  = 0;
        public  static final   int ERR_TIMEOUT = 1;
        public  static final   int ERR_NACK    = 2;
        public  static final   int ERR_APEX    = 3;
        private String         errorMsg     = null;

        public       void EventAcked      (long msgId) {};
        public       void EventNacked     (long msgId) {};
        public       void EventMored      (long msgId) {};

        public abstract void EventStarted    (long msgId);
        public abstract void HandleApexEvent (long msgId, String data);
        public abstract void EventEnded      (long msgId);


        /**
         * Default reaction only logs a mark; the code is ERR_TIMEOUT, ERR_NACK or ERR_APEX as
         * passed in from the listener.
         */
        public       void EventError      (long msgId, int errorCode) {
            LantaTix.Mark ("Network error " + errorCode + " during message " + msgId);
        }

        /**
         * Wraps the text gathered from the error lines in an explanation and leaves the choice and
         * the reply to APEX to HandleError.
         */
        public boolean showApexErrorDialog (Sherpa sherpa) {

            return HandleError
                ("While running the application, Apex encountered\n" +
                 "the following error:\n\n" +
                 getErrorMsg () + "\n\n" +
                 "This error can be reproduced in the listener\n" +
                 "by typing:\n\n" +
                 "     (resetapp)\n" +
                 "     (startapp)\n", sherpa);
        }

        /**
         * Shows the Abort or Debug choice, echoes the message, sends the choice to APEX for this
         * handler's msgId, and resets on abort. Any exception, such as an IOException from the
         * send, is printed, and the abort value reached so far is returned, false if the failure
         * came before the choice.
         */
        public boolean HandleError (String errorMsg, Sherpa sherpa) {
            boolean abort         = false;

            try {
                String[] options      = new String[] { "Abort",
                                                       "Debug in Lisp"};
                int      option       = JOptionPane.showOptionDialog (sherpa,
                                                                      errorMsg,
                                                                      "APEX Error",
                                                                      JOptionPane.YES_NO_OPTION,
                                                                      JOptionPane.ERROR_MESSAGE,
                                                                      null,
                                                                      options,
                                                                      options [0]);
            
                System.out.println (errorMsg);
            
                // Index 0 is "Abort", so abort is true when that option is chosen and false for
                // "Debug in Lisp" or a closed dialog.
                abort = (option  == 0);

                link.SendErrorResponse (msgId, abort);
                
                if (abort) {
                    sherpa.reset (null);
                }
            } catch (Exception e) {
                e.printStackTrace (System.err);
            }

            return abort;
        }
        public boolean IsSent     () {
            return sent;
        }
        public boolean GotResponse () {
            return response;
        }
        public boolean IsDone     () {
            return done;
        }

        /**
         * The msgId argument is ignored; only the flag is set.
         */
        public void SignalCommandSent     (long msgId) {

            sent = true;
        }
        public void SignalGotResponse     () {
            response = true;
        }
        /**
         * The id stored here is the one later callbacks and HandleError use.
         */
        public void SignalEventStarted    (long msgId) {
            this.msgId = msgId;
            EventStarted (this.msgId);
        }
        public void SignalHandleEvent     (String data) {
            HandleApexEvent (msgId, data);
        }
        /**
         * Runs EventEnded for SIGNAL_END and EventError for any other code on a new thread, so a
         * slow handler such as a dialog does not stall the listener; done turns true only after
         * the callback returns, some time after this method returns.
         */
        public void SignalEventTerminated (final int errorCode) {
            
            new Thread () {

                public void run () {
                    if (errorCode == SIGNAL_END) {
                        EventEnded (msgId);

                    } else {
                        EventError (msgId, errorCode);
                    }
                    
                    done = true;
                }

            }.start ();
        }

        public String getErrorMsg () {
            return errorMsg;
        }

        public void setErrorMsg (String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public ApexLink getLink () {
            return this.link;
        }

        public void setLink (ApexLink link) {
            this.link = link;
        }
    }

    // Listener is the thread that monitors the apex link for responses
    //                    
    //                SYNCRONIZATION CONCERNS
    //                _______________________

    // Listener pauses and watches the activity of the link via the 'ready ()'
    // method. This method is called so often that it must be very light weight
    // and thus avoid blocking. Commands can send data to APEX on the link
    // through the 'sendLine (...)' method. To prevent possible collisions of
    // the readers and writers on the link, both the 'ready ()' and the
    // 'sendLine (...)' methods synchronize.


    static class Listener extends Thread {
        /**
         * Commands sent and not yet finished, oldest first; appended by the sending thread through
         * AddCommand and searched or trimmed by this thread.
         */
        Vector cmdQ;
        /**
         * Command whose output or error lines receive the non-meta lines; null between commands.
         */
        Command     currentCmd;
        /**
         * Cleared by halt and checked once per loop pass.
         */
        boolean     running;

        static final int TimedOut = 0, Ack = 1, Nack = 2, MoreAck = 3;

        private final ApexLink apexLink;

        public Listener(ApexLink parent, String name) {
            super(name);
            apexLink = parent;
            cmdQ        = new Vector     ();
            currentCmd  = null;
            running     = true;
        }

        /**
         * Does no cleanup; it only prints each command still queued, and Close calls it directly.
         */
        public void finalize () {
            for (int i=0; i < cmdQ.size (); i++) {
                Command cmd = (Command)cmdQ.elementAt (i);

                System.out.println ("Unclosed command: \n" +
                                    "   " + cmd.description + "\n"             +
                                    "   " + cmd.msg.SendString () + "\n"       +
                                    "   " + "State: " + cmd.state + "\n");
            }
        }
        public void start () {
            super.start();
        }
        public void halt () {
            running = false;
        }
        /**
         * When data is ready it reads and routes one line; otherwise it sleeps with a growing
         * back-off and checks the oldest queued command for inactivity.
         */
        public void run                   () {
            
            int     sleepTime = 0;
            
            StopWatch idleTime   = new StopWatch(true);

            while (running) {

                if (Sherpa.DebugFeatures >= 3) System.out.print ("*");


                // yield now and then to prevent too much interrupting:

                if (idleTime.GetTime() > 100) {

                    if (Sherpa.DebugFeatures >= 3) System.out.print (".");
                    // Gives other threads a turn after more than about 100 ms of continuous
                    // reading; idle passes reset idleTime after sleeping, so this mainly affects
                    // bursts of data.
                    yield(); //pause

                    idleTime.Reset(true);
                    if (Sherpa.DebugFeatures >= 3) System.out.print (".");
                }


                // see if anything is to be read:

                if (apexLink.ready ()) {
                    
                    // Data resets the back-off, so the next quiet pass sleeps only 5 ms.
                    sleepTime = 0;
                                        
                    byte[] bytes = apexLink.receiveLine ();
                    // null means the user aborted a read timeout; the started command, if any,
                    // ends with ERR_TIMEOUT.
                    if (bytes == null) {
                        if (currentCmd != null) {
                            DeactivateCommand (EventHandler.ERR_TIMEOUT);
                        }
                        continue;
                    }
                    
                    // skip empty lines when blanks are suppressed

                    if ((bytes.length == 0) && apexLink.isSupressBlanks ()) {
                        continue;
                    } 
                    
                    // Decoded with the platform default charset.
                    String s = new String (bytes);
                    
                    // note whether an APEX event has occured:
                    
                    if (s.startsWith (ApexMsg.MetaTag) && (s.length () > ApexMsg.MetaTag.length ()) &&
                        Character.isDigit (s.charAt (ApexMsg.MetaTag.length ()))) {
                        // Meta-data needs the tag followed directly by a digit, so ordinary output
                        // that starts with the tag text still goes to the command.
                        HandleMetaData (s);
                    
                    // or if line belongs to a Lisp event

                    } else if (currentCmd != null) {

                        currentCmd.HandleLine (s);

                    } else {
                        // Lines outside any started command are only logged.
                        System.err.println ("Unhandled APEX data: " + s);

                    }
                    
                    // if no data is availible, sleep for a bit

                } else {
                    // Back-off of 5, 10, 15 ms and so on, staying at 200 ms from the 40th
                    // consecutive idle pass.
                    if (sleepTime < 200) {
                        sleepTime += 5;
                    }
                    Sherpa.Sleep (sleepTime);
                    
                    idleTime.Reset (true);
                    if (cmdQ.size () > 0) {
                        // Only the head of the queue is checked for inactivity; DeactivateCommand
                        // then ends the started command if there is one, otherwise that head.
                        if (((Command)cmdQ.firstElement ()).IsTimedOut ()) {
                            DeactivateCommand (EventHandler.ERR_TIMEOUT);
                        }
                    }
                }
            }
        }
        /**
         * The remainder after the id must match a tag exactly, so extra text after a tag makes it
         * unknown. End and error-end ignore the id and act on the started command, or on the queue
         * head when none is started.
         */
        public void HandleMetaData  (String line) {
            
            if (Sherpa.DebugFeatures >= 1) {
                System.out.println ("<- " + line);
            }

            // extract APEX message ID from line: 

            String subLine = line.substring (ApexMsg.MetaTag.length ());
            int    idEnd   = 0;
            
            while ((idEnd < subLine.length ()) && 
                   (Character.isDigit (subLine.charAt (idEnd)))) {
                idEnd += 1;
            }
            
            // The id is the run of digits directly after "sherpa"; "sherpa12ack" gives id 12 and
            // response "ack". The listener passes only lines with a digit there.
            long msgId  = Long.parseLong (subLine.substring (0, idEnd));
            subLine = subLine.substring (idEnd);
            
            if (subLine.equals (ApexMsg.AckTag)) {
                Ack (msgId);
                
            } else if (subLine.equals (ApexMsg.NackTag)) {
                Nack (msgId);
                
            } else if (subLine.equals (ApexMsg.MoreTag)) {
                More (msgId);
                
            } else if (subLine.equals (ApexMsg.HeartBeatTag)) {
                HeartBeat (msgId);
                
            } else if (subLine.equals (ApexMsg.StartTag)) {
                ActivateCommand (msgId);
                
            } else if (subLine.equals (ApexMsg.EndTag)) {
                DeactivateCommand (EventHandler.SIGNAL_END);
                
            } else if (subLine.equals (ApexMsg.ErrorStartTag)) {
                ErrorStart (msgId);
                
            } else if (subLine.equals (ApexMsg.ErrorEndTag)) {
                DeactivateCommand (EventHandler.ERR_APEX);
                
            } else {
                System.err.println ("Unknow meta data:" + subLine);
            }
        }
        /**
         * Synchronized with FindCommand because it runs on the sending thread while the listener
         * searches the queue.
         */
        public synchronized void AddCommand            (Command command) {
            cmdQ.addElement (command);
        }
        /**
         * Switches the status display to receiving; the current command stays in the queue until
         * it is deactivated.
         */
        public void ActivateCommand        (long msgId)    {
            apexLink.sherpa.getNetDisplayThread().ReceiveMode ();
            // FindCommand returns null for an unknown id, e.g. one that timed out; its lines are
            // then unhandled.
            currentCmd = FindCommand (msgId, false);
            if (currentCmd != null) currentCmd.SetState (Command.STARTED);
        }
        
        /**
         * Ends the current command with the status and removes it from the queue by id; without
         * one, the queue head is ended and removed instead. With an empty queue only the status
         * display is stopped.
         */
        public void DeactivateCommand      (int status) {
            apexLink.sherpa.getNetDisplayThread().StopMode  ();
            if (currentCmd != null) {
                currentCmd.SetState (Command.ENDED, status);
                FindCommand                   (currentCmd.msg.MsgId (), true);
                currentCmd = null;

            // if the commands fails right away, it may be 
            // pressent in the command queue:

            } else if (!cmdQ.isEmpty ()) {
                ((Command)cmdQ.firstElement ()).SetState (Command.ENDED, status);
                cmdQ.removeElementAt (0);
            }
        }
        /**
         * Linear search in send order; returns the first command with the id, removing it when
         * asked, or null.
         */
        public synchronized Command FindCommand            (long msgId, boolean remove) {
            Command found = null;

            if (cmdQ.isEmpty ()) return null;

            for (int i=0; (i < cmdQ.size ()); i++) {

                if (((Command)cmdQ.elementAt (i)).msg.MsgId () == msgId) {

                    found = (Command)cmdQ.elementAt (i);

                    if (remove) cmdQ.removeElementAt (i);
                    return found;
                }
            }
            
            return null;
        }
        /**
         * Ack and nack complete a command, so it leaves the queue before its handler is told.
         */
        synchronized  void Ack                      (long msgId) {
            apexLink.sherpa.getNetDisplayThread().StopMode  ();
            Command cmd = FindCommand (msgId, true);

            if (cmd != null) {
                cmd.SetState (Command.ACKED);
            }
        }
        synchronized  void Nack                     (long msgId) {
            apexLink.sherpa.getNetDisplayThread().StopMode  ();
            Command cmd = FindCommand (msgId, true);

            if (cmd != null) {
                cmd.SetState (Command.NACKED);
            }
        }
        /**
         * More keeps the command queued and only records a response, so later replies for the same
         * id still match.
         */
        synchronized  void More                     (long msgId) {
            Command cmd = FindCommand (msgId, false);

            if (cmd != null) {
                cmd.SetState (Command.MORED);
            }
        }
        /**
         * Restarts the command's inactivity stopwatch so a long-running command does not time out;
         * unknown ids are ignored.
         */
        synchronized  void HeartBeat                (long msgId) {
            Command cmd = FindCommand (msgId, false);

            if (cmd != null) {
                cmd.ResetInactiveTimer ();
            }
        }

        synchronized  void ErrorStart               (long msgId) {
            Command cmd = FindCommand (msgId, false);

            if (cmd != null) {
                // The error lines that follow belong to this command.
                currentCmd = cmd;
                // ERROR has no handler callback; it only makes HandleLine collect the following
                // lines into the error message until error-end.
                cmd.SetState (Command.ERROR);
            }
        }
    }
}
