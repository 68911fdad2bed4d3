/*
 * Builds the command strings sent to Apex and the marker strings that frame its replies. Each
 * instance takes the next id from a static counter that starts at 0. fixCommand writes that id
 * into the command's parenthesized form and, when a wrapper is set, wraps the result again with
 * the same id. StartString, EndString and ResponseString join MetaTag with the same id, so a reply
 * can be matched to the message that caused it. The remaining constants name command forms,
 * destinations, reply tags and application states.
 */
package sherpa;

/**
 * Messages sent to apex
 */
public class ApexMsg {
  // A message consists of an optional wrapper, a command and a
  // command id.

  public static final String EMPTY_WRAPPER = "";
  /**
   * fixCommand wraps only when the wrapper is neither null nor EMPTY_WRAPPER.
   */
  public static final String WITH_STEP_WRAPPER = "with-step";
  public static final String WITH_RUN_WRAPPER = "with-run";
  /**
   * Stays null unless the two-argument constructor sets it; null and EMPTY_WRAPPER both mean no
   * wrapping.
   */
  String wrapper = null;

  /**
   * Each command is one parenthesized form with no arguments; fixCommand inserts the message id
   * just before its first closing parenthesis.
   */
  public static final String Play = "(sherpa-app-play)";
  public static final String Pause = "(sherpa-app-pause)";
  public static final String Step = "(sherpa-app-step)";
  public static final String Reset = "(sherpa-app-reset)";
  public static final String AppState = "(sherpa-app-state)";

  public static final String HeartBeat = "(sherpa-heartbeat)";

  public static final String ServerInfo = "(sherpa-server-info)";

  public static final String PrintAgreement = "(sherpa-print-agreement)";
  public static final String SignAgreement = "(sherpa-sign-agreement)";

  public static final String Disconnect = "(sherpa-disconnect)";

  public static final String LispEval = "(sherpa-eval)";

  public static final String Objects = "(sherpa-objects)";
  public static final String Preview = "(sherpa-preview)";
  public static final String Diagram = "(sherpa-diagram)";
  public static final String IsAgent = "(sherpa-is-agent)";
  public static final String Agents = "(sherpa-agent-list)";

  public static final String RecentApps = "(sherpa-recent-apps)";
  public static final String LoadApp = "(sherpa-load-app)";

  public static final String Test = "(sherpa-test)";

  public static final String Events = "(sherpa-events)";

  public static final String AppEvents = "(sherpa-app-events)";

  public static final String Trace = "(sherpa-output-trace)";
  public static final String Pert = "(sherpa-pert-chart)";
  public static final String GetPertSize = "(sherpa-get-pert-size)";

  public static final String SetTrace = "(sherpa-trace-filter)";
  public static final String SetTraceFilter = "(sherpa-set-trace-filter)";
  public static final String SaveTrace = "(sherpa-save-trace)";

  public static final String SetTimeFormat = "(sherpa-set-time-format)";

  public static final String GetEventFilterCount =
    "(sherpa-get-event-filter-count)";
  public static final String IsValidID = "(sherpa-is-valid-id)";
  public static final String GetObjectPath = "(sherpa-get-object-path)";
  public static final String GetObjectType = "(sherpa-get-object-type)";
  public static final String GetAgentForObject =
    "(sherpa-get-agent-for-object)";
  public static final String GetObjectByName = "(sherpa-get-object-by-name)";
  public static final String Inspect = "(sherpa-inspect)";
  public static final String MultipleInspect = "(sherpa-multiple-inspect)";
  public static final String ShowLevel = "(sherpa-set-show-level)";
  public static final String TraceDest = "(sherpa-trace-destination)";
  public static final String GetAgenda = "(sherpa-get-agenda)";
  public static final String GetPdl = "(sherpa-get-pdl)";

  public static final String GetMonitorDiagram =
    "(sherpa-get-monitor-diagram)";
  public static final String SetDotLocation = "(sherpa-set-dot-location)";
  public static final String IsDotAvailable = "(sherpa-is-dot-available)";
  public static final String GetStateVariableInfo =
    "(sherpa-get-state-variable-info)";
  public static final String ExportStateVariableInfo =
    "(sherpa-export-state-variable-info)";
  public static final String IsTaskP = "(sherpa-is-taskp)";
  public static final String GetAppInfo = "(sherpa-get-app-info)";

  public static final String SetPauseNumSteps = "(sherpa-set-pause-num-steps)";
  public static final String SetPauseTimePoint = 
    "(sherpa-set-pause-time-point)";
  public static final String SetPauseTimeInterval = 
    "(sherpa-set-pause-time-interval)";
  public static final String IsValidDurationExpression = 
    "(sherpa-is-valid-duration-expression)";
  public static final String IsPastPauseTimepoint = 
    "(sherpa-is-past-pause-timepoint)";

  // Silent play, step.
  public static final String SilentPlay = 
    "(sherpa-silent-play)";
  public static final String SilentStep = 
    "(sherpa-silent-step)";
  
  // The destination of the message
  public static final String SherpaDest = "'sherpa";
  public static final String ApexDest = "'listener";

  /**
   * Sentinel for no message; the counter starts at 0 and counts up.
   */
  public static final long NoMsgId = -1;

  /**
   * Shared by all instances.
   */
  private static long nextId = 0;
  /**
   * The initializer runs once per construction, so ids follow construction order: 0, 1, 2 and so
   * on.
   */
  private long msgId = nextId++;
  private String command = null;
  /**
   * Set only by init, and both constructors pass null.
   */
  private String args = null;

  public ApexMsg (String cmd) {
    init (cmd, null);
  }

  /**
   * Delegates first so the command and id are set, then records the wrapper.
   */
  public ApexMsg (String cmd, String wrapper) {
    this (cmd);
    this.wrapper = wrapper;
  }

  private void init (String cmd, String args) {
    command = cmd;
    this.args = args;
  }

  public static final String MetaTag = "sherpa";
  /**
   * The bytes of MetaTag in the platform default charset.
   */
  public static final byte[] MetaTagBuf = MetaTag.getBytes ();
  public static final String StartTag = "start";
  public static final String EndTag = "end";
  public static final String MoreTag = "more";

  public static final String AckTag = "ack";
  public static final String NackTag = "nack";
  public static final String HeartBeatTag = "heartbeat";
  public static final String ErrorStartTag = "error-start";
  public static final String ErrorEndTag = "error-end";

  public static final String ServerVerTag = "version";
  public static final String MultiThreadTag = "multithreaded";
  public static final String ImplementationTag = "implementation";
  public static final String ApexHomeTag = "apex-home";
  public static final String AgreementSigned = "agreement-signed";

  public static final String LispTrue = "T";

  public static final String AppNameTag = "app-name";
  public static final String AppNativeTag = "app-native";

  public static final String AppInitialzing = "INITIALIZING";
  public static final String AppInitialzed = "INITIALIZED";
  public static final String AppOn = "ON";
  public static final String AppPaused = "PAUSED";
  public static final String AppDone = "DONE";
  public static final String AppClear = "CLEAR";
  public static final String AppError = "ERROR";

  /** Inserts the message id into the command and applies the wrapper, if any. */
  String fixCommand (String cmd) {
    if (cmd != null) {
      StringBuffer fixedCmd = new StringBuffer (cmd);
      // Only the first closing parenthesis is replaced, so cmd must contain one; without it
      // indexOf returns -1 and replace throws.
      int index = cmd.indexOf (")");
      // With cmd "(sherpa-app-play)" and msgId 7, the ")" at index 16 becomes " 7 ", and the
      // append restores it: "(sherpa-app-play 7 )".
      fixedCmd.replace (index, index + 1, " " + msgId + " ");
      fixedCmd.append (")");

      if (wrapper != null && !EMPTY_WRAPPER.equals (wrapper)) {
        // With wrapper "with-step" the same command becomes "(with-step 7 (sherpa-app-play 7 ))",
        // carrying the id twice.
        fixedCmd.insert (0, "(" + wrapper + " " + msgId + " ");
        fixedCmd.append (")");
      }

      return fixedCmd.toString ();
    }
    else
      return null;
  }

  /** Returns the fixed command to be sent.
   */
  String SendString () {
    // Returns null when no command was given.
    return fixCommand (command);
  }

  /** Returns a fully formatted message id. */
  String ResponseString () {
    // For msgId 7 this is "sherpa7"; StartString and EndString add their tag to the same prefix.
    return MetaTag + msgId;
  }

  /** Returns a fully formatted string indicating the start of a message. */
  String StartString () {
    // For example, "sherpa7start".
    return MetaTag + msgId + StartTag;
  }

  /** Returns a fully formatted string indicating the end of a message. */
  String EndString () {
    // For example, "sherpa7end".
    return MetaTag + msgId + EndTag;
  }

  /** Returns the messages id.
   */
  long MsgId () {
    return msgId;
  }

  /** Returns the message command.
   */
  String Command () {
    return command;
  }
}
