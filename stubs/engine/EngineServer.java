package engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import engine.App.Obj;
import sherpa.util.Sexp;

/**
 * A plain stand-in for the engine server that the client (sherpa.ApexLink) connects to. It is not
 * an engine: it loads an application file (format at the top of example.app) and answers every
 * request from that file and its own clock (ms), which play, pause, step and reset move over the
 * times that occur in the file.
 *
 * Requests are lines `(command ID args...)`, optionally wrapped `(with-step ID (...))` (one step,
 * then the inner command) or `(with-run ID (...))` (start playing, then the inner command).
 * Replies: `sherpa<ID>ack`, `sherpa<ID>nack` (unknown command), `sherpa<ID>start` data...
 * `sherpa<ID>end`, `sherpa<ID>error-start` message... `sherpa<ID>error-end`.
 *
 * Commands (ids quoted 'ID, strings "..."; `task-N` names the task of uid N, as the engine names its tasks):
 * (sherpa-heartbeat ID)                          -> ack
 * (sherpa-server-info ID)                        -> version V / implementation TEXT / multithreaded T|NIL / apex-home PATH / agreement-signed T|NIL
 * (sherpa-print-agreement ID)                    -> the agreement text
 * (sherpa-sign-agreement ID)                     -> ack; agreement-signed is T for the rest of this server run
 * (sherpa-disconnect ID)                         -> no reply; closes this connection, waits for the next
 * (sherpa-set-error-info ID t|nil)               -> no reply
 * (sherpa-recent-apps ID)                        -> `NAME PATH` per app loaded in this run, newest first
 * (sherpa-load-app ID "PATH")                    -> app-name NAME / app-native T|NIL; error if unreadable
 * (sherpa-app-state ID)                          -> `STATE TIME` (INITIALIZED ON PAUSED DONE CLEAR)
 * (sherpa-app-play|app-pause|app-step|app-reset ID) -> ack
 * (sherpa-get-app-info ID)                       -> realtime NIL / pause-cycle-setter T / pause-time-setter T / pause-interval-setter T
 * (sherpa-set-pause-num-steps ID N)              -> ack; error unless integer >= 1
 * (sherpa-set-pause-time-point ID EXPR)          -> ack; error unless a duration (ms integer or (N unit ...), units ms sec/s min/m hr/h)
 * (sherpa-set-pause-time-interval ID EXPR)       -> ack; error unless a duration
 * (sherpa-is-valid-duration-expression ID "EXPR") -> T|NIL
 * (sherpa-is-past-pause-timepoint ID)            -> T if a time-point pause is set at or before now, else NIL
 * (sherpa-output-trace ID ['OBJ [T]])            -> `TIME TEXT` per event <= now (only those naming {OBJ}, T: or a descendant)
 * (sherpa-save-trace ID "PATH")                  -> ack after writing (sherpa-output-trace) lines to PATH
 * (sherpa-objects ID)                            -> `(name id (kid ...))` of the root, one line
 * (sherpa-get-object-path ID 'OBJ)               -> `/root/../OBJ T|NIL` (T: agent or below one)
 * (sherpa-get-object-type ID 'OBJ)               -> type word
 * (sherpa-is-agent ID 'OBJ)                      -> T|NIL
 * (sherpa-get-object-by-name ID "NAME")          -> id of the first object so named
 * (sherpa-inspect ID 'OBJ HIDENULL VERBOSE ['SLOT]) -> `slot: value` lines, object values as #{id}, lists longer
 *                                                   than TERSE cut to `(a b c d e ...)` (the SLOT form gives it whole);
 *                                                   no lines for an unknown id
 * (sherpa-multiple-inspect ID HIDENULL VERBOSE 'OBJ1 'OBJ2 ...) -> per object `OBJ (type)` + slot lines, `-----------` between
 * (sherpa-get-agenda ID 'OBJ | :uid N|task-N)   -> (task forms) as of now: (id description state create enabled time-in-state resources monitors subtasks pending ongoing terminated)
 * (sherpa-get-pdl ID 'OBJ)                       -> procedure text of the agent
 * (sherpa-diagram ID 'OBJ "VIEW")                -> VIEW tree|xy|xz|yz|file-svg: `tree` + s-expr, `object-3d-xy|xz|yz` + `name id <svg>` lines, `file` + path
 *                                                   (a monitor's file-svg diagram is its monitor diagram)
 * (sherpa-get-monitor-diagram ID 'MON)           -> `file` + path of an SVG of the monitor now; the element id of its task line is the task's name
 * (sherpa-pert-chart ID 'AGENT)                  -> `UID TYPE CRITICAL CLOBBERED RESOURCE START DURATION (NAME) (GRANDPARENT) (DEPUID DEPTYPE T|F ...)` per started task
 *                                                   (START DURATION in tenths of a second; each T|F is followed by a space, e.g. `(2 0 T )`:
 *                                                   PertPanel reads past the last flag otherwise)
 * (sherpa-get-state-variable-info ID 'AGENT T|NIL) -> CSV `Time,var...` then rows for recorded times <= now
 * (sherpa-export-state-variable-info ID 'AGENT T|NIL "PATH") -> ack after writing that CSV to PATH
 * (sherpa-is-taskp ID 'OBJ)                      -> T|NIL
 * (sherpa-get-agent-for-object ID 'OBJ)          -> id of the agent that is or owns OBJ
 */
public class EngineServer {

    private static final List<String> ACK = new ArrayList<String>(), NO_REPLY = new ArrayList<String>(),
        DISCONNECT = new ArrayList<String>();
    private static final int STEPS = 0, TIME_POINT = 1, TIME_INTERVAL = 2;

    /** A failed command: its message goes between error-start and error-end. */
    static final class Fail extends Exception {
        Fail(String msg) { super(msg); }
    }

    private final ServerSocket serverSocket;
    private volatile boolean closed;
    private volatile Socket client;
    private Writer out;

    private App app;
    private long now;
    private String state = "CLEAR";
    private boolean signed;
    private int pauseMode = STEPS;
    private long pauseValue = 1;
    private final List<App> recent = new ArrayList<App>();
    private File svgDir;

    public EngineServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() { return serverSocket.getLocalPort(); }

    public void start() {
        Thread accept = new Thread("engine accept") {
            public void run() {
                while (!closed) {
                    try (Socket s = serverSocket.accept()) {
                        client = s;
                        serve(s);
                    } catch (IOException e) {
                        if (!closed) System.err.println("engine stand-in: " + e.getMessage());
                    }
                }
            }
        };
        Thread clock = new Thread("engine clock") {
            public void run() {
                while (!closed) {
                    try { Thread.sleep(300); } catch (InterruptedException e) { return; }
                    synchronized (EngineServer.this) {
                        if (state.equals("ON")) advance(next(now + 1));
                    }
                }
            }
        };
        accept.setDaemon(true);
        clock.setDaemon(true);
        accept.start();
        clock.start();
    }

    public void close() {
        closed = true;
        try {
            serverSocket.close();
            if (client != null) client.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    public synchronized void load(String path) throws IOException {
        App a = App.load(path);
        app = a;
        now = 0;
        state = "INITIALIZED";
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (recent.get(i).path.equals(a.path)) recent.remove(i);
        }
        recent.add(0, a);
    }

    public static void main(String[] args) throws Exception {
        EngineServer server = new EngineServer(args.length > 0 ? Integer.parseInt(args[0]) : 5555);
        if (args.length > 1) server.load(args[1]);
        server.start();
        System.out.println("Engine stand-in listening on 127.0.0.1:" + server.getPort()
                           + (server.app != null ? " with " + server.app.path : ""));
        while (true) Thread.sleep(60000);
    }

    // ---------------------------------------------------------------- connection

    private void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        synchronized (this) {
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        }
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            if (handle(line.trim()) == DISCONNECT) break;
        }
    }

    private List<String> handle(String line) {
        Object req;
        try {
            req = Sexp.parseString(line + " ");
        } catch (RuntimeException e) {
            req = null;
        }
        if (!(req instanceof List) || ((List<?>) req).size() < 2) {
            Matcher m = Pattern.compile("^\\(\\s*\\S+\\s+(\\d+)").matcher(line);
            if (m.find()) reply(m.group(1), null, "cannot read request: " + line);
            return null;
        }
        List<?> l = (List<?>) req;
        String cmd = App.str(l.get(0)).toLowerCase();
        String id = App.str(l.get(1));
        List<String> data = null;
        String error = null;
        synchronized (this) {
            try {
                if ((cmd.equals("with-step") || cmd.equals("with-run")) && l.size() > 2 && l.get(2) instanceof List) {
                    if (app != null) {
                        if (cmd.equals("with-step")) step(); else play();
                    }
                    l = (List<?>) l.get(2);
                    cmd = App.str(l.get(0)).toLowerCase();
                }
                data = command(cmd, new ArrayList<Object>(l.subList(Math.min(2, l.size()), l.size())));
            } catch (Fail e) {
                error = e.getMessage();
            } catch (RuntimeException e) {
                error = cmd + ": " + e;
            }
        }
        if (data != DISCONNECT) reply(id, data, error);
        return data;
    }

    /** One reply, written and flushed as a whole. */
    private synchronized void reply(String id, List<String> data, String error) {
        if (data == NO_REPLY || out == null) return;
        StringBuilder sb = new StringBuilder();
        String tag = "sherpa" + id;
        if (error != null) {
            sb.append(tag).append("error-start\n");
            data(sb, lines(error));
            sb.append(tag).append("error-end\n");
        } else if (data == null) {
            sb.append(tag).append("nack\n");
        } else if (data == ACK) {
            sb.append(tag).append("ack\n");
        } else {
            sb.append(tag).append("start\n");
            data(sb, data);
            sb.append(tag).append("end\n");
        }
        try {
            out.write(sb.toString());
            out.flush();
        } catch (IOException e) {
            System.err.println("engine stand-in: cannot write reply: " + e.getMessage());
        }
    }

    /** Data lines; a line that would start with "sherpa" and a digit (read as a reply tag) gets a leading space. */
    private static void data(StringBuilder sb, List<String> data) {
        for (String d : data) {
            for (String e : d.split("\n", -1)) sb.append(e.matches("sherpa\\d.*") ? " " : "").append(e).append('\n');
        }
    }

    // ---------------------------------------------------------------- commands

    private List<String> command(String cmd, List<Object> a) throws Fail {
        if (!cmd.startsWith("sherpa-")) return null;
        switch (cmd.substring(7)) {
        case "heartbeat": return ACK;
        case "set-error-info": return NO_REPLY;
        case "disconnect": return DISCONNECT;
        case "server-info":
            return lines("version 1.0 (stand-in)", "implementation Engine stand-in, Java " + System.getProperty("java.version"),
                         "multithreaded T", "apex-home " + new File(System.getProperty("user.dir")).getAbsolutePath(),
                         "agreement-signed " + tf(signed));
        case "print-agreement":
            return lines("ENGINE STAND-IN USE AGREEMENT", "",
                         "This server is a plain stand-in for the agent-simulation engine.",
                         "It replays the application file it loads; it simulates nothing.",
                         "By agreeing you accept that its answers are only as good as that file.");
        case "sign-agreement": signed = true; return ACK;
        case "recent-apps": {
            List<String> r = new ArrayList<String>();
            for (App x : recent) r.add(x.name + " " + x.path);
            return r;
        }
        case "load-app":
            try {
                load(text(a, 0));
            } catch (IOException e) {
                throw new Fail("cannot load application " + text(a, 0) + "\n" + e.getMessage());
            }
            return lines("app-name " + app.name, "app-native " + tf(app.nativeApp));
        case "app-state": return lines(state + " " + now);
        case "app-pause":
            if (state.equals("ON")) state = "PAUSED";
            return ACK;
        case "app-reset":
            if (app != null) { now = 0; state = "INITIALIZED"; }
            return ACK;
        case "app-play": need(); play(); return ACK;
        case "app-step": need(); step(); return ACK;
        case "get-app-info":
            return lines("realtime NIL", "pause-cycle-setter T", "pause-time-setter T", "pause-interval-setter T");
        case "set-pause-num-steps": {
            long n;
            try { n = Long.parseLong(text(a, 0)); } catch (NumberFormatException e) { n = 0; }
            if (n < 1) throw new Fail("number of steps must be an integer >= 1: " + text(a, 0));
            pauseMode = STEPS; pauseValue = n;
            return ACK;
        }
        case "set-pause-time-point":
        case "set-pause-time-interval": {
            long d = duration(text(a, 0));
            if (d < 0) throw new Fail("not a duration expression: " + text(a, 0));
            pauseMode = cmd.endsWith("point") ? TIME_POINT : TIME_INTERVAL; pauseValue = d;
            return ACK;
        }
        case "is-valid-duration-expression": return lines(tf(duration(text(a, 0)) >= 0));
        case "is-past-pause-timepoint": return lines(tf(pauseMode == TIME_POINT && pauseValue <= now));
        case "output-trace": need(); return trace(a.isEmpty() ? null : obj(a, 0), flag(a, 1));
        case "save-trace": need(); write(text(a, 0), trace(null, false)); return ACK;
        case "objects": need(); return lines(tree(app.root));
        case "get-object-path": {
            Obj o = obj(a, 0);
            String p = "";
            for (Obj x = o; x != null; x = x.parent) p = "/" + x.id + p;
            return lines(p + " " + tf(App.agentOf(o) != null));
        }
        case "get-object-type": return lines(obj(a, 0).type);
        case "is-agent": return lines(tf(obj(a, 0).is("agent")));
        case "is-taskp": return lines(tf(obj(a, 0).is("task")));
        case "get-object-by-name": {
            need();
            for (Obj o : app.objs.values()) if (o.name.equalsIgnoreCase(text(a, 0))) return lines(o.id);
            throw new Fail("no object named " + text(a, 0));
        }
        case "get-agent-for-object": return lines(agent(obj(a, 0)).id);
        case "inspect": {
            need();
            Obj o = app.get(text(a, 0));
            if (o == null) return new ArrayList<String>();   // no data, as the client expects
            List<String[]> slots = slots(o, true);
            if (a.size() > 3) {
                String slot = text(a, 3);
                for (String[] s : slots) if (s[0].equalsIgnoreCase(slot)) return lines(s[0] + ": " + (s[1] == null ? "NIL" : s[1]));
                throw new Fail(o.id + " has no slot " + slot);
            }
            return inspect(o, flag(a, 1), flag(a, 2), new ArrayList<String>());
        }
        case "multiple-inspect": {
            List<String> r = new ArrayList<String>();
            for (int i = 2; i < a.size(); i++) {
                Obj o = obj(a, i);
                if (i > 2) r.add("-----------");
                r.add(o.id + " (" + o.type + ")");
                inspect(o, flag(a, 0), flag(a, 1), r);
            }
            return r;
        }
        case "get-agenda": {
            need();
            List<Obj> tops = new ArrayList<Obj>();
            if (":uid".equalsIgnoreCase(text(a, 0))) {
                Obj t = app.task(Integer.parseInt(text(a, 1).replaceFirst("(?i)^task-", "")));
                if (t == null) throw new Fail("no task with uid " + text(a, 1));
                tops.add(t);
            } else {
                Obj o = obj(a, 0);
                if (o.is("task")) {
                    tops.add(o);
                } else {
                    List<Obj> all = new ArrayList<Obj>();
                    App.subtree(o, all);
                    for (Obj t : all) if (t.is("task") && !t.parent.is("task")) tops.add(t);
                }
            }
            return lines(taskForms(tops));
        }
        case "get-pdl": {
            Obj ag = agent(obj(a, 0));
            return ag.pdl.isEmpty() ? lines(";; no procedures for " + ag.id) : new ArrayList<String>(ag.pdl);
        }
        case "diagram": return diagram(obj(a, 0), a.size() > 1 ? text(a, 1).toLowerCase() : "file-svg");
        case "get-monitor-diagram": return monitorDiagram(obj(a, 0));
        case "pert-chart": return pert(obj(a, 0));
        case "get-state-variable-info": return svCsv(agent(obj(a, 0)), flag(a, 1));
        case "export-state-variable-info": write(text(a, 2), svCsv(agent(obj(a, 0)), flag(a, 1))); return ACK;
        default: return null;
        }
    }

    private static List<String> lines(String... s) { return new ArrayList<String>(Arrays.asList(s)); }

    private static String tf(boolean b) { return b ? "T" : "NIL"; }

    private void need() throws Fail {
        if (app == null) throw new Fail("no application loaded");
    }

    private static String text(List<Object> a, int i) throws Fail {
        if (i >= a.size()) throw new Fail("missing argument " + (i + 1));
        return App.str(a.get(i));
    }

    private static boolean flag(List<Object> a, int i) {
        return i < a.size() && !App.isNil(a.get(i));
    }

    private Obj obj(List<Object> a, int i) throws Fail {
        need();
        Obj o = app.get(text(a, i));
        if (o == null) throw new Fail("no object with id " + text(a, i));
        return o;
    }

    private static Obj agent(Obj o) throws Fail {
        Obj ag = App.agentOf(o);
        if (ag == null) throw new Fail(o.id + " is not an agent and belongs to none");
        return ag;
    }

    private static void write(String path, List<String> lines) throws Fail {
        try {
            Files.write(new File(path).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new Fail("cannot write " + path + ": " + e);
        }
    }

    // ---------------------------------------------------------------- clock

    /** The first event time >= t, or -1. */
    private long next(long t) {
        Long x = app.times.ceiling(t);
        return x == null ? -1 : x;
    }

    /** Moves the clock to t (-1: past the last event) and sets DONE when nothing lies ahead. */
    private void advance(long t) {
        if (t < 0 && !app.times.isEmpty()) t = Math.max(now, app.times.last());
        if (t > now) now = t;
        if (next(now + 1) < 0) state = "DONE";
    }

    private void play() {
        if (!state.equals("DONE")) state = "ON";
        advance(now);
    }

    private void step() {
        if (state.equals("DONE")) return;
        state = "PAUSED";
        if (pauseMode == STEPS) {
            for (long i = 0; i < pauseValue && state.equals("PAUSED"); i++) advance(next(now + 1));
        } else {
            advance(next(pauseMode == TIME_POINT ? Math.max(pauseValue, now + 1) : now + Math.max(pauseValue, 1)));
        }
    }

    /** ms of an integer or a (N unit ...) list (units ms, sec/s, min/m, hr/h); -1 if not one. */
    static long duration(String e) {
        e = e.trim();
        if (e.matches("\\d+")) return Long.parseLong(e);
        if (!e.startsWith("(") || !e.endsWith(")")) return -1;
        String[] t = e.substring(1, e.length() - 1).trim().split("\\s+");
        if (t.length % 2 != 0 || t[0].isEmpty()) return -1;
        double ms = 0;
        for (int i = 0; i < t.length; i += 2) {
            if (!t[i].matches("\\d+(\\.\\d+)?")) return -1;
            String u = t[i + 1].toLowerCase();
            double f = u.matches("ms|msec") ? 1 : u.matches("s|sec|secs") ? 1000 : u.matches("m|min|mins") ? 60000
                : u.matches("h|hr|hrs") ? 3600000 : -1;
            if (f < 0) return -1;
            ms += Double.parseDouble(t[i]) * f;
        }
        return Math.round(ms);
    }

    // ---------------------------------------------------------------- views

    private static final Pattern REF = Pattern.compile("\\{([^{}\\s]+)\\}");

    private List<String> trace(Obj o, boolean below) {
        List<String> r = new ArrayList<String>();
        for (App.Event e : app.events) {
            if (e.time > now) break;
            boolean hit = o == null;
            for (Matcher m = REF.matcher(e.text); !hit && m.find(); ) {
                Obj x = app.get(m.group(1));
                hit = x == o || (below && App.within(x, o));
            }
            if (hit) r.add(e.time + " " + e.text);
        }
        return r;
    }

    private static String tree(Obj o) {
        StringBuilder sb = new StringBuilder("(").append(App.quote(o.name)).append(' ').append(o.id).append(' ');
        if (o.kids.isEmpty()) return sb.append("NIL)").toString();
        sb.append('(');
        for (int i = 0; i < o.kids.size(); i++) sb.append(i > 0 ? " " : "").append(tree(o.kids.get(i)));
        return sb.append("))").toString();
    }

    /** A slot value with the atoms that are object ids written #{id}. */
    private String value(Object v) {
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("(");
            for (Object e : (List<?>) v) sb.append(sb.length() > 1 ? " " : "").append(value(e));
            return sb.append(')').toString();
        }
        String s = App.print(v);
        return !s.startsWith("\"") && app.get(s) != null ? "#{" + app.get(s).id + "}" : s;
    }

    private static String cap(String s) {
        StringBuilder sb = new StringBuilder();
        for (String w : s.split(" ")) {
            if (sb.length() > 0) sb.append(' ');
            if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /** Lists longer than this are cut short in a whole-object inspect; the client then links the slot. */
    private static final int TERSE = 5;

    /** The value, a list longer than TERSE cut to its first TERSE elements and "...)". */
    private String terse(Object v) {
        if (!(v instanceof List) || ((List<?>) v).size() <= TERSE) return value(v);
        String s = value(new ArrayList<Object>(((List<?>) v).subList(0, TERSE)));
        return s.substring(0, s.length() - 1) + " ...)";
    }

    /** {name, value or null for nil, "v" if verbose[, terse value]} of every slot of o. */
    private List<String[]> slots(Obj o, boolean withVerbose) {
        List<String[]> r = new ArrayList<String[]>();
        r.add(new String[] {"name", App.quote(o.name), ""});
        r.add(new String[] {"type", o.type, ""});
        r.add(new String[] {"parent", o.parent == null ? null : "#{" + o.parent.id + "}", ""});
        if (o.is("task")) r.add(new String[] {"uid", "" + o.uid, ""});
        if (o.is("task") || o.is("monitor")) {
            String st = o.stateAt(now);
            r.add(new String[] {"state", st == null ? null : cap(st), ""});
        }
        for (Object[] s : o.slots) {
            if (withVerbose || !(Boolean) s[2]) {
                r.add(new String[] {(String) s[0], App.isNil(s[1]) ? null : value(s[1]), (Boolean) s[2] ? "v" : "",
                                    App.isNil(s[1]) ? null : terse(s[1])});
            }
        }
        return r;
    }

    private List<String> inspect(Obj o, boolean hideNull, boolean verbose, List<String> r) {
        for (String[] s : slots(o, verbose)) {
            if (s[1] != null || !hideNull) r.add(s[0] + ": " + (s[1] == null ? "NIL" : s.length > 3 ? s[3] : s[1]));
        }
        return r;
    }

    private static String time(long t) { return t < 0 ? "NIL" : "" + t; }

    private String taskForms(List<Obj> tasks) {
        StringBuilder sb = new StringBuilder();
        for (Obj t : tasks) {
            Map.Entry<Long, String> cur = t.states.floorEntry(now);
            if (cur == null) continue;   // not created yet
            StringBuilder mon = new StringBuilder();
            List<Obj> subs = new ArrayList<Obj>();
            for (Obj k : t.kids) {
                String ms = k.stateAt(now);
                if (k.is("monitor") && ms != null) {
                    mon.append(mon.length() > 0 ? " " : "").append('(').append(k.id).append(' ')
                        .append(App.quote(cap(ms))).append(' ').append(App.quote(k.summary)).append(')');
                }
                if (k.is("task")) subs.add(k);
            }
            StringBuilder res = new StringBuilder();
            for (String r : t.resources) res.append(res.length() > 0 ? " " : "").append(r);
            sb.append(sb.length() > 0 ? " " : "").append('(').append(t.id).append(' ')
                .append(t.description == null ? App.quote(t.name) : App.print(t.description)).append(' ')
                .append(cap(cur.getValue())).append(' ').append(t.states.firstKey()).append(' ')
                .append(time(t.timeOf("enabled", now))).append(' ').append(now - cur.getKey()).append(' ')
                .append(res.length() > 0 ? "(" + res + ")" : "NIL").append(' ')
                .append(mon.length() > 0 ? "(" + mon + ")" : "NIL").append(' ')
                .append(taskForms(subs)).append(' ')
                .append(time(t.timeOf("pending", now))).append(' ').append(time(t.timeOf("ongoing", now))).append(' ')
                .append(time(t.timeOf("terminated", now))).append(')');
        }
        return sb.length() > 0 ? "(" + sb + ")" : "NIL";
    }

    private static String num(double d) { return d == Math.rint(d) ? "" + (long) d : "" + d; }

    /** The shapes of o projected on plane xy, xz or yz: one element, several wrapped in a <g> whose id is o's name. */
    private String fragment(Obj o, String plane) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < o.boxes.size(); i++) {
            double[] b = o.boxes.get(i);   // x y z w d h
            double zy = app.zTop - b[2] - b[5];
            double[] r = plane.equals("xz") ? new double[] {b[0], zy, b[3], b[5]}
                : plane.equals("yz") ? new double[] {b[1], zy, b[4], b[5]} : new double[] {b[0], b[1], b[3], b[4]};
            sb.append("<rect x=\"").append(num(r[0])).append("\" y=\"").append(num(r[1])).append("\" width=\"")
                .append(num(r[2])).append("\" height=\"").append(num(r[3])).append("\" fill=\"")
                .append(o.colors.get(i)).append("\" stroke=\"black\"/>");
        }
        return o.boxes.size() > 1 ? "<g id=\"" + xml(o.name).replace("\"", "&quot;") + "\">" + sb + "</g>" : sb.toString();
    }

    private File svgFile(String name, String body, double w, double h) throws Fail {
        try {
            if (svgDir == null) svgDir = Files.createTempDirectory("engine-stand-in").toFile();
            File f = new File(svgDir, name);
            String doc = "<?xml version=\"1.0\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + num(w)
                + "\" height=\"" + num(h) + "\" viewBox=\"0 0 " + num(w) + " " + num(h) + "\">\n" + body + "</svg>\n";
            Files.write(f.toPath(), doc.getBytes(StandardCharsets.UTF_8));
            return f;
        } catch (IOException e) {
            throw new Fail("cannot write SVG file: " + e.getMessage());
        }
    }

    private List<String> diagram(Obj o, String view) throws Fail {
        List<Obj> all = new ArrayList<Obj>(), shaped = new ArrayList<Obj>();
        App.subtree(o, all);
        for (Obj x : all) if (!x.boxes.isEmpty()) shaped.add(x);
        if (o.is("monitor") && view.startsWith("file")) return monitorDiagram(o);
        if (shaped.isEmpty() || view.equals("tree")) return lines("tree", tree(o));
        if (view.startsWith("file")) {
            StringBuilder body = new StringBuilder();
            double w = 0, h = 0;
            for (Obj x : shaped) {
                body.append(fragment(x, "xy")).append('\n');
                for (double[] b : x.boxes) { w = Math.max(w, b[0] + b[3]); h = Math.max(h, b[1] + b[4]); }
            }
            return lines("file", svgFile(o.id + "-xy.svg", body.toString(), w + 10, h + 10).getAbsolutePath());
        }
        if (!view.matches("xy|xz|yz")) throw new Fail("unknown diagram view " + view + " (tree xy xz yz file-svg)");
        List<String> r = lines("object-3d-" + view);
        for (Obj x : shaped) r.add(x.name.replace(' ', '_') + " " + x.id + " " + fragment(x, view));
        return r;
    }

    private List<String> monitorDiagram(Obj m) throws Fail {
        if (!m.is("monitor")) throw new Fail(m.id + " is not a monitor");
        String st = m.stateAt(now) == null ? "not started" : cap(m.stateAt(now));
        String fill = st.equals("Satisfied") ? "#80d080" : st.equals("Partially Satisfied") ? "#e0d060"
            : st.equals("Unsatisfied") ? "#e08080" : "#dddddd";
        String body = "<rect x=\"5\" y=\"5\" width=\"390\" height=\"115\" fill=\"" + fill + "\" stroke=\"black\"/>\n"
            + "<text x=\"15\" y=\"30\">" + xml(m.name + " {" + m.id + "}") + "</text>\n"
            + "<text x=\"15\" y=\"55\">" + xml(m.summary) + "</text>\n"
            + "<text x=\"15\" y=\"80\">" + xml(st + " at " + now + " ms") + "</text>\n";
        if (m.parent != null) {   // the client reads an element id of a file diagram as an object name
            body += "<text x=\"15\" y=\"105\" id=\"" + xml(m.parent.name).replace("\"", "&quot;") + "\">"
                + xml("task: " + m.parent.name) + "</text>\n";
        }
        return lines("file", svgFile("monitor-" + m.id + ".svg", body, 400, 125).getAbsolutePath());
    }

    private static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String plain(String s) { return s.replace('(', '[').replace(')', ']'); }

    private List<String> pert(Obj o) {
        List<Obj> all = new ArrayList<Obj>();
        App.subtree(o, all);
        TreeMap<Integer, Obj> todo = new TreeMap<Integer, Obj>();
        for (Obj t : all) if (t.is("task") && t.timeOf("ongoing", now) >= 0) todo.put(t.uid, t);
        Set<Integer> sent = new LinkedHashSet<Integer>();
        List<String> r = new ArrayList<String>();
        while (!todo.isEmpty()) {
            Obj pick = null;
            for (Obj t : todo.values()) {
                boolean ready = true;
                for (int d : t.after) ready &= sent.contains(d) || !todo.containsKey(d);
                if (ready) { pick = t; break; }
            }
            if (pick == null) pick = todo.firstEntry().getValue();   // a cycle: send it anyway
            long start = pick.timeOf("ongoing", now), end = pick.timeOf("terminated", now);
            StringBuilder deps = new StringBuilder();
            for (int d : pick.after) {
                if (!sent.contains(d)) continue;
                deps.append(d).append(" 0 ").append(pick.critical && app.task(d).critical ? "T " : "F ");
            }
            Obj gp = pick.parent.parent;
            r.add(pick.uid + " " + (pick.parent.is("task") ? 1 : 0) + " " + pick.critical + " false "
                  + (pick.resources.isEmpty() ? "none" : pick.resources.get(0)) + " " + start / 100 + " "
                  + ((end >= 0 ? end : now) - start) / 100 + " (" + plain(pick.name) + ") ("
                  + (gp == null ? "" : plain(gp.name)) + ") (" + deps + ")");
            sent.add(pick.uid);
            todo.remove(pick.uid);
        }
        return r;
    }

    private static String csv(String s) {
        return s.matches(".*[,\"].*|^\\s.*|.*\\s$") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    private List<String> svCsv(Obj ag, boolean tasks) {
        Map<String, TreeMap<Long, Object>> cols = new java.util.LinkedHashMap<String, TreeMap<Long, Object>>(ag.svars);
        if (tasks) {
            List<Obj> all = new ArrayList<Obj>();
            App.subtree(ag, all);
            for (Obj t : all) if (t.is("task")) cols.put("(state " + t.id + ")", new TreeMap<Long, Object>(t.states));
        }
        TreeSet<Long> times = new TreeSet<Long>();
        StringBuilder head = new StringBuilder("Time");
        for (Map.Entry<String, TreeMap<Long, Object>> c : cols.entrySet()) {
            head.append(',').append(csv(c.getKey()));
            times.addAll(c.getValue().headMap(now, true).keySet());
        }
        List<String> r = lines(head.toString());
        for (long t : times) {
            StringBuilder row = new StringBuilder("" + t);
            for (TreeMap<Long, Object> v : cols.values()) {
                Map.Entry<Long, Object> e = v.floorEntry(t);
                row.append(',').append(e == null ? "" : csv(App.str(e.getValue())));
            }
            r.add(row.toString());
        }
        return r;
    }
}
