/*
 * Prints the caller's location, a running counter and an optional label to standard error, taken
 * from the text of a new exception's stack trace.
 */
package lantatix;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LantaTix
{
    /**
     * Shared by all calls; it is printed and then incremented, and reset to 0 when isNewMark is
     * true.
     */
    static int markCount = 0;
    public LantaTix() {}
    public static void Mark() {
        Mark(null, false);
    }
    public static void Mark(String label) {
        Mark(label, false);
    }
    public static void Mark(String label, boolean isNewMark) {
        Exception exception = new Exception();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.fillInStackTrace();
        exception.printStackTrace(printWriter);
        String trace = stringWriter.toString();

        // The caller's location is the first stack frame after the last Mark frame
        int start = trace.lastIndexOf("LantaTix.Mark");
        // The last Mark frame in the trace is the outermost overload, so the next "at " starts the
        // caller's frame, and adding 3 skips that prefix.
        int end = trace.indexOf("at ", start);
        start = end + 3;
        // Cutting through ")" keeps text such as "pkg.Cls.run(Cls.java:12)".
        end = trace.indexOf(")", start);
        trace = trace.substring(start, end + 1);
        if (isNewMark)
            markCount = 0;
        if (label != null)
            System.err.println(trace + " - " + markCount++ + ": " + label);
        else
            System.err.println(trace + " - " + markCount++);
    }
}
