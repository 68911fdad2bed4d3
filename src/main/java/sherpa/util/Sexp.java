package sherpa.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
   Utility class for parsing SEXP.
   <p>
   This class is used to convert instances of LISP SEXP (S-Expression strings) into
   instances of List, String. An empty list is converted to null.
   <li>A LISP ATOM is converted to String
   <li>a LISP LIST to a List of T1, Ti, Tn.
   <p>
   The <code>main</code> method provides a test harness.
**/
public class Sexp {
    /** The list representation of this instance, else null. **/
    private List m_list = null;

    /** The atom representation of this instance, else null. **/
    private String m_atom = null;

    /**
       Instantiate this object from the given atom.
     **/
    private Sexp (String atom) {
        // Only atoms set m_atom; a list instance keeps m_atom null and gets its children through
        // append.
        m_atom = atom;
    }

    /**
       Empty constructor.
     **/
    private Sexp () {
        super ();
    }

    /**
       Utility method to form a pad to emit before text when dumping.
    **/
    private static void pad (PrintWriter out, int offset) {
        for (int i=0; i<offset; i++) {
            out.print (" ");
        }
    }

    /**
       Retrieve the List representation of this objeect.
     **/
    public List getList () {
        return m_list;
    }

    /**
       Add a new child SEXP to me.
       If this is the first instance to be added, create the m_list array list.
     **/
    private void append (Sexp sexp) {
        // m_list stays null until the first child arrives, so "()" has no list at all and reads as
        // NIL in dump and null in toObject.
        if (null == m_list) {
            m_list = new ArrayList ();
        }
        m_list.add (sexp);
    }
    /**
       Is this object NULL.
     **/
    public boolean isNull () {
        // True for an empty list and also for any atom, because atoms never get m_list.
        return null == m_list;
    }
    /**
       Is this object an Atom.
     **/
    public boolean isAtom () {
        return null != m_atom;
    }
    /**
       Is this object a list.
     **/
    public boolean isList () {
        // An empty list is both isList and isNull.
        return !isAtom ();
    }

    /**
       Parse the given reader into a Sexp; returns null when a closing paren is read.
     **/
    public static Sexp parse (PushbackReader reader) {
        // Whitespace is skipped with readSafe, so running out of input before any token throws
        // instead of returning null.
        int read = readSkipWhitespace (reader);

        // Null here is the end-of-list signal readSexpList waits for, not a parsed value.
        if (')' == read) { // (a full reading of a) list.
            return null;
        } else if ('(' == read) { // have a left paren, so nest.
            return readSexpList (reader);
        } else if ('\"' == read) {
            // The pushback slot is free at this point because readSkipWhitespace just consumed a
            // character. readString rereads the quote as its opening character before anything
            // else is unread.
            unreadChar(reader, read); // we want the prefix.
            return readString (reader);
        } else {
            unreadChar(reader, read); // we want the prefix.
            return readAtom (reader);
        }
    }
    /**
       Parse the given string into an Object of some type.
     **/
    public static Object parseString (String string) {
        StringReader stringReader = new StringReader (string);
        PushbackReader pushbackReader = new PushbackReader (stringReader);

        // Example: "(a (b c) () \"x y\")" gives [a, [b, c], null, "\"x y\""]. A bare atom needs
        // trailing whitespace or a paren after it, because readAtom throws at end of input.
        return parse (pushbackReader).toObject ();
    }
    /**
       Process the current list.
       Use returned SEXP value. It will never be null.
     **/
    private static Sexp readSexpList (PushbackReader reader) {
        // This Sexp starts with m_list null, so an immediate ')' yields an empty-list Sexp.
        Sexp list = new Sexp ();
        Sexp child;

        for (;;) {
            child = parse (reader);
            if (null == child) {
                return list;
            } else {
                list.append (child);
            }
        }
    }
    /**
       Fetch the next signed character from the given reader.
       @param reader The PushbackReader to read from.
       @return the signed character read.
     **/
    private static int readChar (PushbackReader reader) {
        try {
            return reader.read ();
        } catch (IOException ex) {
            // The IOException is rethrown unchecked so the parse methods need no throws clause.
            throw new RuntimeException ("io exception");
        }
    }
    		
    /**
       Place the current character value back into the PushbackReader.
     **/
    private static void unreadChar (PushbackReader reader, int read) {
        try {
            // The PushbackReader made in parseString holds one character. Every unread must follow
            // a read that emptied that slot.
            reader.unread (read);
        } catch (IOException ex) {
            throw new RuntimeException ("io exception");
        }
    }

    /**
       Read a single character from the given reader, throwing
       exception on EOF.
     **/
    private static int readSafe (PushbackReader reader) {
        int read = readChar (reader);
        // -1 means end of input. Stopping it here lets callers cast every result to char.
        if (-1 == read) {
            throw new RuntimeException ("unexpected end of file");
        }
        return read;
    }
    /**
       process the current character as  an ATOM, and return its value.
     **/
    private static Sexp readAtom (PushbackReader reader) {
        StringBuffer atom = new StringBuffer ();

        int read = readSafe (reader);
        // A '"' inside an atom is kept as an ordinary character; only parens and whitespace end an
        // atom.
        for (;           // ( not ok for ATOM-starter
             (')' != read) && ('(' != read) &&  
                 !Character.isWhitespace((char)read);
             read = readSafe(reader)) {
            // append the current character to the buffer.
            atom.append((char)read);
        }
        // must push back the one that stopped me (could be ')')
        unreadChar(reader, read);
        return new Sexp (atom.toString());
    }
    /**
       Read a string into a StringBuffer, return its Sexp representation.
       Terminated by QUOTE, not preceded by BACKQUO.
     **/
    private static Sexp readString (PushbackReader reader) {
        StringBuffer string = new StringBuffer ();
        boolean isLastBackquo = false;
        // isStartQuote keeps the opening quote from ending the loop on the first pass.
        boolean isStartQuote = true;

        // read the next char.
        int read = readSafe (reader);
        // If read falls off the end, readSafe throws an exception.
        for (; !(('\"' == read) && !isStartQuote) || (isLastBackquo); ) {
            isStartQuote = false;
            // A backslash marks only the next character as escaped, unless it is itself escaped;
            // the flag is cleared for every other character.
            isLastBackquo = ('\\' == read) && !isLastBackquo;
            // append the current character to the buffer.
            string.append ((char)read);

            // read the next char.
            read = readSafe (reader);
        } // for

        // append the current character to the buffer (always a quote).
        string.append ((char)read);

        // Nothing is unescaped. The input "a\"b" yields the six characters "a\"b", with both
        // quotes and the backslash kept.
        return new Sexp (string.toString());
    }

    /**
       Skip any leading whitespace.
     **/
    private static int readSkipWhitespace (PushbackReader reader) {
        int read;
        for (read = readSafe (reader); // read first character.
             Character.isWhitespace((char)read); 
             read = readSafe (reader)) {
        }
        return read;
    }

    /**
       Dump this instance to the given PrintWriter.
     **/
    public void dump (PrintWriter out) {
        dump (out, 0);
        out.flush ();
    }
    /**
       Dump this instance to the given PrintWriter.
     **/
    public void dump (PrintWriter out, int offset) {
        if (null != m_atom) {
            pad (out, offset);
            out.println (m_atom);
        } else if (null == m_list) {
            pad (out, offset);
            out.println("NIL"); // the List the SEXP denotes
        } else {
            pad (out, offset);
            out.println("(");

            Iterator iterator = m_list.iterator();
            for (Sexp sexp; iterator.hasNext();) {
                sexp = (Sexp)iterator.next();
                // Children are indented one space deeper than their enclosing parens.
                sexp.dump (out, offset+1);
            } // for

            pad (out, offset);
            out.println(")");
        } // else
    }

    /**
       Convert the received SEXP to a java object.
     **/

    public Object toObject () {
        if (isAtom ()) {
            return m_atom;
        } else if (m_list == null) {
            // an empty SEXP list converts to null.
            return null;
        } else {
            // This builds a fresh list of converted children. A nested empty list becomes a null
            // element, e.g. (a () b) gives [a, null, b].
            List list = new ArrayList ();
            Iterator iterator = m_list.iterator ();
            Object object;
            while (iterator.hasNext ()) {
                object = ((Sexp)iterator.next()).toObject ();
                list.add (object);
            }
            return list;
        }
    }

    /**
       Mostly used for testing.
     **/
    public static void main (String[] argv) {
        PrintWriter out = new PrintWriter(System.out);

        // loop through each given argument.
        for (int i = 0; i < argv.length; i++) {
            Object object = parseString (argv[i]);
            out.println ("converting to List/String representation");
            out.println ("input: " + argv[i]);
            out.println ("parse: " + object);
        }
        out.flush ();
    }
}
