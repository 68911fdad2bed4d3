/*
 * Checks small parsing and display helpers: a quoted string ending in an escaped backslash, an
 * unclosed list given to Parser, newline conversion to HTML and a column width after a move. Each
 * test is a single call on fixed input.
 */
package sherpa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.junit.Test;

import parser.Parser;

/**
 * The text and table helpers the pages rest on: s-expressions, lisp lists, HTML text, column
 * widths.
 */
public class UtilTest {

    @Test
    public void aStringEndingInAnEscapedBackslashEndsAtItsQuote() {
	// The Java literal holds a backslash pair inside quotes, so the quote after it closes the
	// string and two elements result.
	assertEquals(Arrays.asList("\"a\\\\\"", "b"), Sexp.parseString("(\"a\\\\\" b)"));
    }

    @Test(timeout = 10000)
    public void aListWithoutItsClosingParenthesisEndsTheParse() {
	// The timeout fails the test if the unclosed list keeps the parser looping; the expected
	// result is null.
	assertNull(new Parser("(top a b").ParseLabledTree("root"));
    }

    @Test
    public void aNewlineBecomesALineBreakInHtml() {
	assertEquals("a<br/>b", StringUtil.toHTMLString("a\nb"));
    }

    @Test
    public void theWidestCellIsMeasuredInTheColumnsPlaceAfterAMove() {
	JTable table = new JTable(new Object[][] { { "x", "a much longer value" } },
				  new Object[] { "A", "B" });
	TableColumn longer = table.getColumnModel().getColumn(1);
	int width = TableUtil.widestCellInColumn(table, longer);
	// After the move the column sits at view index 0, yet the measured width must stay the same.
	table.moveColumn(1, 0);
	assertEquals(width, TableUtil.widestCellInColumn(table, longer));
    }
}
