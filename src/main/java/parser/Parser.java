package parser;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class Parser {
  /** The current parse position. */
  int pos = 0;
  /** The current string to be parsed. */
  String str = null;
 
  /** The character that starts a list. */
  final char listStart = '(';
  /** The character that ends a list. */
  final char listEnd = ')';
  /** The character that identifys an intra-identifier. */
  final char listIntraIdent = ' ';

  public Parser(String str)
    {
      this.str = str;
    }
  
  /** Takes alook at a string and sperates it into several lines based
      on new line characters.  The results are returned as a vector of
      strings. */
  public static Vector BreakOutLines(String str)
  {
    Vector lines = new Vector();
    int start = 0;
    int end;

    // Each newline ends one line; the text after the last newline, even if empty, becomes a final
    // element, so "a\n" gives "a" and "".
    while ((end = str.indexOf('\n',start)) != -1)
      {
        lines.addElement(str.substring(start,end));
        start = end + 1;
      }
    lines.addElement(str.substring(start));

    return lines;
  }

  /** Tells whether we have reached the end of the string that was
      fed to this parser. */
  public boolean Done() {
    // Also true when pos was set past the end with SetPos.
    return (pos >= str.length());}

  /**
   * Gets the next available identifier in the string.  If this fails,
   * we return null.
   * @return String identifier from stream.
  */
  String GetIdent()
    {
      /** if resource block... */
      if (Peek() == '#')
        return GetResource();

      /** else parse as normal identifier... */

      String ret = ParseTill(") ",false);
      SkipWhite();

      return ret;
    }

  /** get one item from a file list */
  String GetFileItem()
  {
    /** setup result */

    String result = null;

    /** extract and assemble result pieces */

    /** skip the leading character */
    Skip(1);
    SkipWhite();

    String name = ParseTill(':',false);
    Skip(1);
    SkipWhite();

    String value = GetResource();
    Skip(1);
    SkipWhite();

    /** return result */

    result = ("[" + name + ":" + value + "]");
    return result;
  }

  /** get one resource, which may have embeded resources */
  String GetResource()
  {
    /** define result */
    String resource = "";

    /** skip introductor token */
    Skip(2);

    // A nested "#{" only counts when it opens before the next "}", that is, inside this resource.
    int nestedStartTagPos = FindTag("#{");
    int nestedEndTagPos = FindTag("}");

    /** loop over contained resources */
    while (nestedStartTagPos != -1 && nestedStartTagPos < nestedEndTagPos)
    {
      /** get preceeding text */
      resource = resource + ParseTill("#",false);

      /** get nested resource and assemble */
      String nested = GetResource();
      resource = resource + nested;

      /** find  next tags */
      nestedStartTagPos = FindTag("#{");
      nestedEndTagPos = FindTag("}");
    }

    /** get resource name */
    resource = "#{" + resource + ParseTill("}",true);

    /** skip whitespace */
    SkipWhite();

    /** return result */
    return resource;
  }

  /**
   * Checks to see if a particular character can be an identifier
   * according to the rules for a legal identifier.  Illegals are:
   * < > ! " ' , ; ( ) [ ]
   * @return boolean identifies if charater paramter is legal.
   */
  public static boolean IsIdentChar(char c)
    {
      // Despite the list above, only letters, digits and '-' are accepted.
      return (c == '-' || Character.isLetterOrDigit(c));
    }

  /**
   * Tries to extract integer from next location.
   * @return parsed int.
   */
  public int ParseInt()
    {
      int i = 0;
      boolean neg = false;
      // Throws StringIndexOutOfBoundsException when called at the end of the string.
      if (str.charAt(pos) == '-')
        {
          pos++;
          neg = true;
        }
      while (!Done() && Character.isDigit(str.charAt(pos)))
        {
          // Has no overflow check; a long enough run of digits wraps around.
          i = (i*10 + Character.digit(str.charAt(pos),10));
          pos++;
        }
      return (neg ? (-i) : i);}

  /**
   * Finds characters in a string until a stopping character.
   * @param stopAt Characters indicating that parsing should stop.
   * @param update If true, the stopping character is included in the
   * result and skipped.
   * @return String parsed into this buffer.
   */
  public String ParseTill(String stopAt, boolean update)
    {
      int stop = Integer.MAX_VALUE;
      int res;

      for (int i = 0; i < stopAt.length(); i++)
        {
          // Keeps the earliest position among all the stop characters.
          if ((res = str.indexOf(stopAt.charAt(i),pos)) != -1 && res < stop)
            stop = res;}
      // None of the stop characters occur ahead, so pos is left where it was.
      if (stop == Integer.MAX_VALUE)
        return null;
      else
        {
          String retval = str.substring(pos,(update ? stop + 1 : stop));
          pos = (update ? stop + 1 : stop);
          return retval;
        }
    }

  /**
   * Tries to find a specific token in the remaining string.
   * @param tag A string to find.
   * @return Int pos of found token or -1 if unfound.
   */
  public int FindTag(String tag)
    {
      return str.indexOf(tag,pos);
    }

  /** Returns the substring until a certain character is found. */
  public String ParseTill(char stopAt)
    {
      return ParseTill(stopAt,false);
    }

  /** Returns the substring until a certain character is found. */
  public String ParseTill(char stopAt, boolean update)
    {
      String retval = null;
      int stop = 0;
      // Unlike the String overload, a missing stop character takes the rest of the string and
      // moves pos to the end.
      if ((stop = (str.indexOf(stopAt,pos))) == -1)
        {
          retval = str.substring(pos,str.length());
          pos = str.length();
        }
      else
        {
          retval = str.substring(pos,(update ? stop + 1 : stop));
          pos = (update ? stop + 1 : stop);
        }
      return retval;
    }

  /** Returns remaining string in current buffer. */
  public String Rest()
    {
      return str.substring(pos);
    }

  /**
   * Parses an input string as a lisp list and makes a tree out of it.
   * @param label An initial label to head the tree.
   */
  public DefaultMutableTreeNode ParseLabledTree(String label)
    {
      return ParseLabledTree(new DefaultMutableTreeNode(label));
    }

  /** Parses an entire lisp list into a DefaultMutableTreeNode. */
  public DefaultMutableTreeNode ParseLabledTree(DefaultMutableTreeNode top)
    {
      DefaultMutableTreeNode retval = null;

      // Returns null without moving when the next character does not open a list.
      if (Peek() == listStart)
        {
          Skip(1);

          retval = new DefaultMutableTreeNode(GetIdent());

          // Attaches the new node under top before its children are parsed, so the child order
          // follows the text.
          top.add(retval);

          while (!Done())
            {
              switch (Peek())
                {
                case listStart:
                  // A nested list adds itself under retval through top.add.
                  ParseLabledTree(retval);
                  break;
                case listEnd:
                  Skip(1);
                  SkipWhite();
                  // Returns the parent passed in, not the list just built.
                  return top;
                default:
                  /** parse identifier and increment position to
                      one char past white space */
                  String ident = GetIdent();
                  // None is left when the closing ')' is missing.
                  if (ident == null) return null;
                  retval.add(new DefaultMutableTreeNode(ident));
                  break;
                }
            }
        }
      // Also reached when the input ends before the closing ')'.
      return null;
    }

  /** Looks at the character at the current position. */
  public char Peek()
    {
      return Peek(pos);
    }

  /**
   * Looks at the character at position i.
   * @param i Position to look at.
   * @return char Character at that position.
   */
  public char Peek(int i)
    {
      // Throws StringIndexOutOfBoundsException when i is at or past the end.
      return str.charAt(i);
    }

  /** Resets current parse position. */
  public int ResetPos()
    {
      return SetPos(0);
    }

  /**
   * Sets pos in parse stream to another offset.
   * @param pos_ New offset.
   * @return int Old position in stream.
   */
  public int SetPos(int pos_)
    {
      int ret = pos;
      pos = pos_;
      return ret;
    }

  /**
   * Skips ahead. Be careful not to jump off the end of the stream.
   * @param ammount Number of chars to skip.
   */
  public void Skip(int ammount)
  {
    // The clamp only applies when ammount is larger than length + pos, so a skip past the end
    // usually still moves pos beyond the string.
    if (ammount > str.length() + pos)
      pos = str.length() - 1;
    else
      pos += ammount;
  }
  
  /**
   * Moves the parse stream ahead till it is past any white space
   * characters clumped together. If there is nothing but white
   * space, the the position will be at the end of the stream.
   */
  public void SkipWhite()
    {
      // Leaves pos at length when only whitespace remains.
      while (!Done() && Character.isWhitespace(str.charAt(pos)))
        pos++;
    }

  /** Takes a string, and inserts newlines after a certain column. */
  public static String Wrap(int col, String buf)
    {
      StringBuffer rebuf = new StringBuffer(buf);
      int lastBreakPos = -1;
      int lastCr = 0;
      for(int i = 0; i < rebuf.length(); i++)
        {
          // Remembers the last space or hyphen, where the line may be broken.
          if(rebuf.charAt(i) == ' ' || rebuf.charAt(i) == '-')
            lastBreakPos = i;
          // An existing newline starts a new line and forgets the old break point.
          if(rebuf.charAt(i) == '\n')
            {
              lastBreakPos = -1;
              lastCr = i + 1;
            }
          // True once the current line is longer than col characters; col 10 breaks at the 11th
          // character.
          if(i > lastCr + col - 1)
            {
              if(lastBreakPos != -1)
                {
                  // Turns the break character itself into the newline, so a hyphen at that spot is
                  // lost.
                  rebuf.setCharAt(lastBreakPos,'\n');
                  lastCr = lastBreakPos + 1;
                  lastBreakPos = -1;
                }
              else
                {
                  // With no break point, a newline is forced at i; the buffer grows by one and the
                  // loop carries on from the new character.
                  rebuf.insert(i,'\n');
                  lastCr = i + 1;
                }
            }
        }
      return rebuf.toString();}

}
