package org.ralveria.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Class for making debug points in code
 * without interfering with program flow.
 */

public class Mark {

  /**
   * Internal count of marks made since last
   * explicit reset.  Starts at 0.
   */

  static int markCount = 0;

  /**
   * Make an unlabeled mark.
   */

  public static void mark() {
    mark(null,false);
  }

  /**
   * Make a labeled mark.
   * @param label label for mark
   */

  public static void mark(String label) {
    mark(label,false);
  }

  /**
   * Make a possibly labeled mark.
   * @param label label for mark
   * @param reset if <code>true</code> reset mark counter.
   */

  public static void mark(String label, boolean reset) {
    /** create exception and trace string */
    Exception except = new Exception();
    StringWriter strWriter = new StringWriter();
    PrintWriter exceptWriter = new PrintWriter(strWriter);
    
    /** generate stack trace */
    except.fillInStackTrace();
    except.printStackTrace(exceptWriter);

    /** parse stack trace string */
    String stack = strWriter.toString();
    // Finds the last frame that mentions "Mark.mark"; the caller's frame is the next "at " line
    // after it.
    int posOfThisMark = stack.lastIndexOf("Mark.mark");
    // Adding 3 skips the "at " prefix itself, so the extracted line starts at the class and method
    // name.
    int posOfThisMarkMethod = stack.indexOf("at ",posOfThisMark) + 3;
    int posOfStartOfEndLine = posOfThisMarkMethod;
    // Cuts just past the closing parenthesis, keeping the file and line number of the caller.
    int posOfEndOfEndLine = stack.indexOf(")",posOfThisMarkMethod)+1;
    String endLine = stack.substring(posOfStartOfEndLine,posOfEndOfEndLine);
    
    /** reset mark counter */
    if (reset)
      markCount = 0;
    
    /** print to standard error stream */
    if (label != null)
      System.err.println(endLine + " - " + markCount++ + ": " + label);
    else
      System.err.println(endLine + " - " + markCount++);
  }
}
