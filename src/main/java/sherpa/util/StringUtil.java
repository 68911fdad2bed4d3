package sherpa.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
   Utility to ease hanlding of strings.
   Processes Java String values (not LISP types like CL_OBJ).

**/

public class StringUtil {

    /**
     * True for any non-empty string, including one made only of spaces.
     */
    public static boolean isNonNull (String value) {
        return !isEmptyString (value);
    }

    /** an empty string is either NULL or Zero-length. **/
    public static boolean isEmptyString (String string) {
        return string == null || string.length () == 0;
    }

    /**
       Retruns the given string or a empty string if the given
       string is nil.
     **/
    public static String getNonNilString (String value) {
        // Java null and Lisp NIL in any letter case both become the empty string.
        if (value == null || value.equalsIgnoreCase("NIL")) {
            return "";
        } else {
            return value;
        }
    }
    /**
       Determine if the given string value represents boolean true state.
     **/
    public static boolean toBoolean (String value) {
        if (value != null) {
            // Only t and true, in any letter case, count as true. Everything else, including null,
            // is false.
            if (value.equalsIgnoreCase("t") || value.equalsIgnoreCase("true")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
       Convert backslashes in the given filename to forward slashes for use by the lisp engine.
       The developer must determine when to use this helper.
    **/
    public static String convertToLispFilename (String filename) {
        // The regex \\\\ matches one backslash, and "/" holds no $ or \, so it is used literally.
        // For example, C:\tmp\a becomes C:/tmp/a. Null input throws.
        return filename.replaceAll ("\\\\", "/");    
    }

    /**
       Convenience method for nil->'' followed by removal of double quotes.
     **/
    public static String getTrimmedString (String value) {
        return trimQuotes (getNonNilString (value));
    }

    /**
       Trim the doublequotes from the ends of the given string and return the result.
       Will only trim an end if it is found.
       Will not parse the string to find imbedded JSON constructs.
     **/
    public static String trimQuotes (String value) {
        // Both ends must be quotes. "\"abc\"" gives abc, while "\"abc", "a\"b\"" and a lone
        // quote come back unchanged.
        if (value != null && value.length() > 1 &&
            value.indexOf('\"') == 0 &&
            value.lastIndexOf('\"') == value.length()-1) {
            return value.substring(1,value.length()-1);
        } else {
            return value;
        }
    }

    public static String toLowerCase (String value) {
        return value != null ? value.toLowerCase () : value;
    }

    /**
       Provide string representation of SEXP
     **/
    public static String listToString (Object object) {
        return listToStringBuffer (object).toString ();
    }
    public static StringBuffer listToStringBuffer (Object object) {
        // Only ArrayList, the type Sexp.toObject builds, is treated as a list. Any other object
        // goes to the String cast below.
        if (object instanceof ArrayList) {
            StringBuffer buffer = new StringBuffer ();
            buffer.append ("(");
            ArrayList _list = (ArrayList)object;
            Iterator iterator = _list.iterator ();
            Object obj;
            while (iterator.hasNext ()) {
                obj = iterator.next ();
                if (obj instanceof ArrayList) {
                    buffer.append (listToString ((ArrayList) obj));
                    if (iterator.hasNext ()) {
                        buffer.append (" ");
                    }
                } else {
                    // Elements are appended by toString, so a null element prints as null and a
                    // nested NIL stays NIL. Example: [a, [b, c]] gives "(a (b c))".
                    buffer.append (obj);
                    if (iterator.hasNext ()) {
                        buffer.append (" ");
                    }
                }
            }
            buffer.append (")");
            return buffer;
        } else {
            // Only an exact-case top-level "NIL" becomes empty.
            if (object != null && object.equals ("NIL")) {
                return new StringBuffer ("");
            } else {
                return new StringBuffer ((String)object);
            }
        }
    }

    /**
       Pass this one a lisp decoded time format and return an int value.
     **/
    public static int convertToRuntime (String runTime) throws NumberFormatException {
        int hours = -1, minutes = -1, seconds = -1;
        int time = -1;
        String milliseconds;
        try {
            // find, not matches, so leading text is skipped: "x1:2:3" parses from the 1. The
            // pattern always has four groups, so find alone decides. An empty field such as "1::3"
            // makes parseInt throw NumberFormatException.
            Pattern p = Pattern.compile ("(\\d*):(\\d*):(\\d*)(.*)");
            Matcher m = p.matcher (runTime);
            if (m.find () && (m.groupCount () == 4)) {
                hours        = Integer.parseInt (m.group (1)); 
                minutes      = Integer.parseInt (m.group (2));
                seconds      = Integer.parseInt (m.group (3));
                milliseconds = m.group (4);
                float _milliseconds = 0;

                if (isNonNull (milliseconds)) {
                    // The fourth group keeps its dot and is added as seconds. "1:02:03.5" gives
                    // 1000 * (3600 + 120 + 3 + 0.5) = 3723500. Trailing text that is not a number
                    // throws NumberFormatException.
                    _milliseconds = Float.parseFloat (milliseconds);
                }
                       
                // The sum is a float, so large values round. A result past Integer.MAX_VALUE,
                // about 596 hours, saturates at that value in the int cast.
                time = (int) (1000 * (
                                       (3600 * hours) +
                                       (60 * minutes) +
                                       (seconds) +
                                       (_milliseconds) ));

            } else {
                throw new NumberFormatException ("error parsing " + runTime);
            }
        } catch (PatternSyntaxException ex) {
            System.err.println (ex);
        }
        return time;
    }
    public static int convertTimeStringToInt (String value) {
        if (value.indexOf (":")  != -1) {
            // With a colon the result is in milliseconds; without one the number is returned as
            // given, unscaled.
            return convertToRuntime (value);
        } else {
            return Integer.parseInt (value);
        }
    }
    public static long convertTimeStringToLong (String value) {
        if (value.indexOf (":")  != -1) {
            // The clock form still goes through convertToRuntime's int, so it is capped the same
            // way.
            return convertToRuntime (value);
        } else {
            return Long.parseLong (value);
        }
    }
    /** Scan this string and convert to String safe for HTML. **/
    public static StringBuffer appendHTMLString (StringBuffer buf, String str) {
        int len = str.length();
        boolean wasBlank = false;
        for (int i=0; i<len; i++) {
            final char ch = str.charAt(i);
            if (' ' == ch) {
                // Runs of spaces alternate a plain blank and &nbsp;, so HTML does not collapse
                // them. Three spaces give " &nbsp; ".
                if (wasBlank) {
                    // prev was BLANK. Place a special entity,
                    wasBlank = false;
                    buf.append("&nbsp;");
                } else {
                    // prev not BLANK.   place a regular blank,
                    wasBlank = true;
                    buf.append(' ');
                }
            } else {
                // handle this char.
                wasBlank = false;
                if ('\"' == ch) {
                    buf.append("&quot;");
                } else if ('&' == ch) {
                    buf.append("&amp;");
                } else if ('<' == ch) {
                    buf.append("&lt;");
                } else if ('>' == ch) {
                    buf.append("&gt;");
                } else if ('\n' == ch) {
                    buf.append("<br/>");
                } // single quote is allowed.
                else {
                    final int val = 0xffff & ch;
                    // Characters 160 and above become decimal references, e.g. é (233) gives
                    // &#233;. Everything below, control characters included, passes through
                    // unchanged.
                    if (val < 160) {
                        buf.append(ch);
                    } else {
                        // integer VALUE without leading blank.
                        buf.append("&#");
                        buf.append(Integer.toString(val));
                        buf.append(';');
                    }
                }
            }
        }
        return buf;
    }
    public static String toHTMLString (String str) {
        StringBuffer buf = new StringBuffer();
        appendHTMLString (buf, str);
        return buf.toString();
    }
}
