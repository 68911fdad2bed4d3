/*
 * Reads an application file of s-expression forms (app, event and object) into linked objects kept
 * under lower-case ids, a time-sorted event list and the set of every time at which a state, state
 * variable or event changes. load wraps the text in one outer list after dropping lines that start
 * with ";", parses it with Sexp, then readForm and readKey fill each Obj and link resolves
 * parents, finds the single root and requires a uid and states for each task. Read, parse and
 * format failures come out as an IOException naming the file. States and state variables are kept
 * in maps by time so values can be looked up as of a given clock.
 */
package engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import sherpa.util.Sexp;

/**
 * An application file loaded by the engine stand-in (see EngineServer and example.app for the
 * format): the world of objects, their tasks, monitors, shapes, procedures and state variables,
 * and the trace events. Everything here is fixed by the file; the server asks it "as of" its clock.
 */
final class App {

    static final class Obj {
        String id, type, name;
        String parentId;
        Obj parent;
        final List<Obj> kids = new ArrayList<Obj>();
        final List<Object[]> slots = new ArrayList<Object[]>();    // {name, value, Boolean verbose}
        final List<double[]> boxes = new ArrayList<double[]>();    // x y z w d h
        final List<String> colors = new ArrayList<String>();
        int uid = -1;                                              // tasks
        Object description;
        final List<String> resources = new ArrayList<String>();
        final List<Integer> after = new ArrayList<Integer>();
        boolean critical;
        final TreeMap<Long, String> states = new TreeMap<Long, String>(); // tasks and monitors
        String summary = "";                                       // monitors
        final List<String> pdl = new ArrayList<String>();          // agents
        final Map<String, TreeMap<Long, Object>> svars = new LinkedHashMap<String, TreeMap<Long, Object>>();

        boolean is(String t) { return type.equalsIgnoreCase(t); }

        /** The state at time t, or null before the first change. */
        String stateAt(long t) {
            Map.Entry<Long, String> e = states.floorEntry(t);
            return e == null ? null : e.getValue();
        }

        /** Time of the first change to state s at or before t, or -1. */
        long timeOf(String s, long t) {
            for (Map.Entry<Long, String> e : states.headMap(t, true).entrySet()) {
                if (e.getValue().equalsIgnoreCase(s)) return e.getKey();
            }
            return -1;
        }
    }

    static final class Event {
        final long time; final String text;
        Event(long time, String text) { this.time = time; this.text = text; }
    }

    String name, path;
    boolean nativeApp;
    Obj root;
    final Map<String, Obj> objs = new LinkedHashMap<String, Obj>();   // key: lower-case id
    final List<Event> events = new ArrayList<Event>();
    final TreeSet<Long> times = new TreeSet<Long>();
    double zTop;

    /** The object with that id; `task-N`, the engine's own name of a task (the client's Pert chart uses it), is the task of uid N. */
    Obj get(String id) {
        if (id == null) return null;
        Obj o = objs.get(id.toLowerCase());
        return o == null && id.matches("(?i)task-\\d+") ? task(Integer.parseInt(id.substring(5))) : o;
    }

    Obj task(int uid) {
        for (Obj o : objs.values()) if (o.is("task") && o.uid == uid) return o;
        return null;
    }

    /** o is a or lies below a. */
    static boolean within(Obj o, Obj a) {
        for (; o != null; o = o.parent) if (o == a) return true;
        return false;
    }

    static Obj agentOf(Obj o) {
        for (; o != null; o = o.parent) if (o.is("agent")) return o;
        return null;
    }

    static void subtree(Obj o, List<Obj> out) {
        out.add(o);
        for (Obj k : o.kids) subtree(k, out);
    }

    // ---------------------------------------------------------------- s-expression helpers

    static boolean isNil(Object o) { return o == null || "nil".equalsIgnoreCase(String.valueOf(o)); }

    /** An atom as text: quotes of a "string" and a leading ' dropped, \" and \\ unescaped. */
    static String str(Object o) {
        if (o == null) return "NIL";
        if (o instanceof List) return print(o);
        String s = (String) o;
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s.startsWith("'") ? s.substring(1) : s;
    }

    /** Lisp printing of a parsed value; strings keep their quotes. */
    static String print(Object o) {
        if (o == null) return "NIL";
        if (!(o instanceof List)) return (String) o;
        StringBuilder sb = new StringBuilder("(");
        for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? " " : "").append(print(e));
        return sb.append(')').toString();
    }

    static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    // ---------------------------------------------------------------- loading

    static App load(String path) throws IOException {
        File f = new File(path).getAbsoluteFile();
        StringBuilder text = new StringBuilder("(");
        List<String> lines;
        try {
            lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IOException(f + ": cannot read file (" + e.getClass().getSimpleName() + ")");
        }
        for (String line : lines) {
            if (!line.trim().startsWith(";")) text.append(line).append('\n');
        }
        text.append("\n)");
        Object all;
        try {
            all = Sexp.parseString(text.toString());
        } catch (RuntimeException e) {
            throw new IOException(f + ": cannot read s-expressions (" + e.getMessage() + ")");
        }
        App app = new App();
        app.path = f.getPath();
        app.name = f.getName();
        try {
            for (Object form : (all instanceof List ? (List<?>) all : new ArrayList<Object>())) {
                app.readForm((List<?>) form);
            }
            app.link();
        } catch (RuntimeException e) {   // ClassCast, NumberFormat, IndexOutOfBounds, IllegalArgument
            throw new IOException(f + ": bad application file: " + e);
        }
        return app;
    }

    private void readForm(List<?> form) {
        String head = str(form.get(0)).toLowerCase();
        if (head.equals("app")) {
            name = str(form.get(1)).replace(' ', '-');
            nativeApp = form.size() > 2 && !isNil(form.get(2));
        } else if (head.equals("event")) {
            events.add(new Event(Long.parseLong(str(form.get(1))), str(form.get(2))));
        } else if (head.equals("object")) {
            Obj o = new Obj();
            o.id = str(form.get(1));
            o.type = str(form.get(2)).toLowerCase();
            o.parentId = isNil(form.get(3)) ? null : str(form.get(3));
            o.name = str(form.get(4));
            if (objs.put(o.id.toLowerCase(), o) != null) throw new IllegalArgumentException("duplicate id " + o.id);
            for (int i = 5; i + 1 < form.size(); i += 2) readKey(o, str(form.get(i)).toLowerCase(), form.get(i + 1));
        } else {
            throw new IllegalArgumentException("unknown form " + print(form));
        }
    }

    private static List<?> list(Object v) { return v == null || isNil(v) ? new ArrayList<Object>() : (List<?>) v; }

    private void readKey(Obj o, String key, Object v) {
        if (key.equals(":slots")) {
            for (Object s : list(v)) {
                List<?> l = (List<?>) s;
                o.slots.add(new Object[] {str(l.get(0)), l.get(1),
                                          l.size() > 2 && "verbose".equalsIgnoreCase(str(l.get(2)))});
            }
        } else if (key.equals(":shapes")) {
            for (Object s : list(v)) {
                List<?> l = (List<?>) s;   // (box X Y Z W D H COLOR)
                double[] b = new double[6];
                for (int i = 0; i < 6; i++) b[i] = Double.parseDouble(str(l.get(i + 1)));
                o.boxes.add(b);
                o.colors.add(l.size() > 7 ? str(l.get(7)) : "gray");
                zTop = Math.max(zTop, b[2] + b[5]);
            }
        } else if (key.equals(":uid")) {
            o.uid = Integer.parseInt(str(v));
        } else if (key.equals(":description")) {
            o.description = v;
        } else if (key.equals(":resources")) {
            for (Object r : list(v)) o.resources.add(str(r));
        } else if (key.equals(":after")) {
            for (Object r : list(v)) o.after.add(Integer.valueOf(str(r)));
        } else if (key.equals(":critical")) {
            o.critical = !isNil(v);
        } else if (key.equals(":states")) {
            for (Object s : list(v)) {
                List<?> l = (List<?>) s;
                o.states.put(Long.valueOf(str(l.get(0))), str(l.get(1)));
            }
        } else if (key.equals(":summary")) {
            o.summary = str(v);
        } else if (key.equals(":pdl")) {
            for (Object s : list(v)) o.pdl.add(str(s));
        } else if (key.equals(":svars")) {
            for (Object s : list(v)) {
                List<?> l = (List<?>) s;   // ("NAME" (TIME VALUE) ...)
                TreeMap<Long, Object> vals = new TreeMap<Long, Object>();
                for (Object p : l.subList(1, l.size())) {
                    List<?> tv = (List<?>) p;
                    vals.put(Long.valueOf(str(tv.get(0))), tv.get(1));
                }
                o.svars.put(str(l.get(0)), vals);
            }
        } else {
            throw new IllegalArgumentException("unknown key " + key + " of " + o.id);
        }
    }

    private void link() {
        for (Obj o : objs.values()) {
            if (o.parentId == null) {
                if (root != null) throw new IllegalArgumentException("two roots: " + root.id + ", " + o.id);
                root = o;
            } else {
                o.parent = get(o.parentId);
                if (o.parent == null) throw new IllegalArgumentException("unknown parent " + o.parentId + " of " + o.id);
                o.parent.kids.add(o);
            }
            if (o.is("task") && (o.uid < 0 || o.states.isEmpty())) {
                throw new IllegalArgumentException("task " + o.id + " needs :uid and :states");
            }
            times.addAll(o.states.keySet());
            for (TreeMap<Long, Object> sv : o.svars.values()) times.addAll(sv.keySet());
        }
        if (root == null) throw new IllegalArgumentException("no root object");
        for (Event e : events) times.add(e.time);
        java.util.Collections.sort(events, (a, b) -> Long.compare(a.time, b.time));
    }
}
