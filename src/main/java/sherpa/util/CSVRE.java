package sherpa.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
   Splits lines of comma-separated values with a regular expression.
**/
public class CSVRE {
    /**
       One field and the comma after it (or the end of the line). A quoted field may hold commas,
       and a doubled quote inside it stands for one quote. Anything else up to the next comma is
       taken as it is, so a field with a stray quote is still read.
    **/
    private static final Pattern FIELD =
        Pattern.compile("(?:\"([^\"]*(?:\"\"[^\"]*)*)\"|([^,]*))(,|$)");

    /**
       Returns the fields of one line as Strings, quotes removed from quoted fields. An empty line
       gives one empty field, and a line ending in a comma ends in an empty field.
    **/
    public List parse (String line) {
        List fields = new ArrayList ();
        Matcher matcher = FIELD.matcher (line);
        int pos = 0;
        for (;;) {
            // The region starts at the current field, and lookingAt anchors the match there, so no
            // text is skipped between fields.
            matcher.region (pos, line.length ());
            if (!matcher.lookingAt ()) {
                break;
            }
            String quoted = matcher.group (1);
            if (quoted != null) {
                // A doubled quote is stored as one quote: "a""b" gives a"b.
                fields.add (quoted.replace ("\"\"", "\""));
            } else {
                fields.add (matcher.group (2));
            }
            // An empty separator means the end of the line was reached.
            if (matcher.group (3).length () == 0) {
                break;
            }
            // The next match starts after the comma, so "a,,b" gives a, the empty string, and b.
            pos = matcher.end ();
        }
        return fields;
    }
}
