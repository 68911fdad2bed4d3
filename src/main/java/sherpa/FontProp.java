/*
 * Shows a modal dialog for choosing a font face, size, bold and italic, with a text area that
 * previews the result. DoModal is the entry point: it fills the face list, installs a digits-only
 * document in the size field, loads the starting font into the controls, centers the dialog on its
 * parent and blocks in show. Each control's handler calls UpdateSample, which rebuilds the shared
 * font field from all the controls and applies it to the preview. After the dialog closes, DoModal
 * returns a copy of the font saved by OK, or null.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The FontProp class displays a font properties dialog box.
 */
public class FontProp extends JDialog {
     /**
      * font holds the font UpdateSample last built from the controls. returnFont is set only by
      * OK, so it stays null after Cancel or a title-bar close, and DoModal uses that to tell a
      * cancel from a choice.
      */
     private Font font = null, returnFont = null;
     /**
      *  Default constructor
      *  @param  parent Parent component that owns this dialog
      *  @param  modal Sets the modal/non-modal mode of the dialog
      */
     public FontProp(Frame parent, boolean modal) {
          super(parent, modal);
          initComponents();
     }

     /**
      *  All UI components are initialized in this function
      */
     private void initComponents() {

          outer = new JPanel();
          inner = new JPanel();
          BoldBox = new JCheckBox();
          FontLabel = new JLabel();
          OK = new JButton();
          SizeUp = new JButton();
          SizeDn = new JButton();
          Cancel = new JButton();
          Size = new JTextField();
          ItalicBox = new JCheckBox();
          FontList = new JComboBox();
          SizeLabel = new JLabel();
          Sample = new JTextArea();

          setTitle("Font Properties");
          setName("Font Properties");
          // The dialog is always modal, whatever the constructor was given, so show in DoModal
          // blocks until closeDialog hides it.
          setModal(true);
          // A title-bar close goes straight to closeDialog and leaves returnFont null, so it has
          // the same result as Cancel.
          addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                    closeDialog(e);
               }
          });

          outer.setLayout(new BorderLayout());

          outer.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
          // Column 0 holds the labels, column 1 the face list and size field, column 2 the arrow
          // buttons and column 3 the check boxes and buttons; rows 0 to 2 are controls and the
          // preview fills row 3 downward.
          inner.setLayout(new GridBagLayout());

          BoldBox.setText("Bold");
          BoldBox.setHorizontalTextPosition(SwingConstants.LEADING);
          BoldBox.setHorizontalAlignment(SwingConstants.RIGHT);
          // The focus chain set across the controls runs face list, size, Bold, Italic, OK, Cancel
          // and back to the face list.
          BoldBox.setNextFocusableComponent(ItalicBox);
          BoldBox.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    BoldBoxActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
          gridBagConstraints1.gridx = 3;
          gridBagConstraints1.gridy = 0;
          inner.add(BoldBox, gridBagConstraints1);

          FontLabel.setText("Font");
          FontLabel.setForeground(Color.black);
          FontLabel.setRequestFocusEnabled(false);
          GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
          gridBagConstraints2.gridx = 0;
          gridBagConstraints2.gridy = 0;
          gridBagConstraints2.insets = new Insets(0, 0, 0, 3);
          inner.add(FontLabel, gridBagConstraints2);

          OK.setText("OK");
          OK.setBorder(new EtchedBorder());
          OK.setNextFocusableComponent(Cancel);
          OK.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    OKActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
          gridBagConstraints3.gridx = 3;
          gridBagConstraints3.gridy = 4;
          gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints3.anchor = GridBagConstraints.SOUTH;
          // Weight 1 gives this row all spare height, and the south anchor keeps OK at its bottom,
          // next to Cancel in the row below.
          gridBagConstraints3.weighty = 1;
          inner.add(OK, gridBagConstraints3);

          SizeUp.setIcon(new ImageIcon(getClass().getResource("/images/lilup.gif")));
          SizeUp.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
          SizeUp.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    SizeUpActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
          gridBagConstraints4.gridx = 2;
          gridBagConstraints4.gridy = 1;
          gridBagConstraints4.insets = new Insets(2, 0, 0, 0);
          gridBagConstraints4.anchor = GridBagConstraints.SOUTHWEST;
          inner.add(SizeUp, gridBagConstraints4);

          SizeDn.setIcon(new ImageIcon(getClass().getResource("/images/lildown.gif")));
          SizeDn.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
          SizeDn.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    SizeDnActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
          gridBagConstraints5.gridx = 2;
          gridBagConstraints5.gridy = 2;
          gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
          inner.add(SizeDn, gridBagConstraints5);

          Cancel.setText("Cancel");
          Cancel.setBorder(new EtchedBorder());
          Cancel.setNextFocusableComponent(FontList);
          Cancel.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    CancelActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
          gridBagConstraints6.gridx = 3;
          gridBagConstraints6.gridy = 5;
          gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints6.insets = new Insets(5, 0, 0, 0);
          inner.add(Cancel, gridBagConstraints6);

          // Two columns fit the two digits that the size buttons allow.
          Size.setColumns(2);
          // This text only sizes the field before DoModal installs a new, empty document in its
          // place.
          Size.setText("00");
          Size.setHorizontalAlignment(SwingConstants.CENTER);
          Size.setBorder(new BevelBorder(BevelBorder.LOWERED));
          Size.setNextFocusableComponent(BoldBox);
          Size.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    SizeActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
          gridBagConstraints7.gridx = 1;
          gridBagConstraints7.gridy = 1;
          // Spanning rows 1 and 2 puts the field level with the up and down arrows stacked beside
          // it.
          gridBagConstraints7.gridheight = 2;
          gridBagConstraints7.anchor = GridBagConstraints.WEST;
          inner.add(Size, gridBagConstraints7);

          ItalicBox.setText("Italic");
          ItalicBox.setHorizontalTextPosition(SwingConstants.LEADING);
          ItalicBox.setHorizontalAlignment(SwingConstants.RIGHT);
          ItalicBox.setNextFocusableComponent(OK);
          ItalicBox.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    ItalicBoxActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
          gridBagConstraints8.gridx = 3;
          gridBagConstraints8.gridy = 1;
          gridBagConstraints8.gridheight = 2;
          inner.add(ItalicBox, gridBagConstraints8);

          FontList.setNextFocusableComponent(Size);
          FontList.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    FontListActionPerformed(e);
               }
          });

          GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
          gridBagConstraints9.gridx = 1;
          gridBagConstraints9.gridy = 0;
          gridBagConstraints9.gridwidth = 2;
          gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints9.anchor = GridBagConstraints.WEST;
          inner.add(FontList, gridBagConstraints9);

          SizeLabel.setText("Size");
          SizeLabel.setForeground(Color.black);
          GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
          gridBagConstraints10.gridx = 0;
          gridBagConstraints10.gridy = 1;
          gridBagConstraints10.gridheight = 2;
          gridBagConstraints10.insets = new Insets(0, 0, 0, 3);
          inner.add(SizeLabel, gridBagConstraints10);

          Sample.setWrapStyleWord(true);
          Sample.setToolTipText("sample text");
          Sample.setLineWrap(true);
          Sample.setTabSize(3);
          Sample.setText("Act boldly and unseen forces will come to your aid.");
          Sample.setBorder(new EtchedBorder());
          Sample.setRequestFocusEnabled(false);

          GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
          gridBagConstraints11.gridx = 0;
          gridBagConstraints11.gridy = 3;
          gridBagConstraints11.gridwidth = 3;
          gridBagConstraints11.gridheight = GridBagConstraints.REMAINDER;
          gridBagConstraints11.fill = GridBagConstraints.BOTH;
          // ipady adds 60 pixels to the preview's minimum height, so it still shows a few wrapped
          // lines after pack.
          gridBagConstraints11.ipady = 60;
          gridBagConstraints11.insets = new Insets(5, 0, 0, 5);
          gridBagConstraints11.anchor = GridBagConstraints.SOUTHWEST;
          inner.add(Sample, gridBagConstraints11);

          outer.add(inner, BorderLayout.CENTER);

          getContentPane().add(outer, BorderLayout.CENTER);

          // Packing here gives the dialog a real size, which DoModal needs before it computes the
          // centered position.
          pack();

     }
     /**
      *  Decrements the font size
      *  @param  evt Standard event information
      */
     private void SizeDnActionPerformed(ActionEvent evt) {
          // The lower bound is 0, so a size of 1 steps down to 0 and further clicks change
          // nothing.
          if (GetFontSize() > 0) {
               SetFontSize(GetFontSize() - 1);
               UpdateSample();
          }
     }
     /**
      *  Increments the font size
      *  @param  evt Standard event information
      */
     private void SizeUpActionPerformed(ActionEvent evt) {
          // The 99 limit matches the two-digit size field, so 98 steps to 99 and then stops.
          if (GetFontSize() < 99) {
               SetFontSize(GetFontSize() + 1);
               UpdateSample();
          }
     }
     /**
      *  Updates sample font
      *  @param  evt Standard event information
      */
     private void ItalicBoxActionPerformed(ActionEvent evt) {
          UpdateSample();
     }

     /**
      *  Updates sample font
      *  @param  evt Standard event information
      */
     private void SizeActionPerformed(ActionEvent evt) {
          UpdateSample();
     }
     /**
      *  Updates sample font
      *  @param  evt Standard event information
      */
     private void BoldBoxActionPerformed(ActionEvent evt) {
          UpdateSample();
     }
     /**
      *  Updates sample font
      *  @param  evt Standard event information
      */
     private void FontListActionPerformed(ActionEvent evt) {
          UpdateSample();
     }
     /**
      *  Aborts any changes made
      *  @param  evt Standard event information
      */
     private void CancelActionPerformed(ActionEvent evt) {
          // Only the preview font is cleared; returnFont keeps its null, which makes DoModal
          // return null.
          font = null;
          closeDialog(null);
     }
     /**
      *  Closes the dialog and applies the changes
      *  @param  evt Standard event information
      */
     private void OKActionPerformed(ActionEvent evt) {
          // The font is rebuilt first so that a size typed without pressing Enter still reaches
          // returnFont.
          UpdateSample();
          returnFont = font;
          closeDialog(null);
     }
     /**
      *  Closes the dialog
      *  @param  evt Standard event information
      */
     final void closeDialog(WindowEvent evt) {
          setVisible(false);
          dispose();
     }

     /**
      *  Displays the font properties dialog modally.
      *  @param  theFont Font to be edited
      *  @return Chosen font or null if the dialog was cancelled
      */
     public Font DoModal(Font theFont) {
          Font[] fonts;
          setResizable(true);
          try {
               // The list is filled with one face name per installed font; any
               // NoClassDefFoundError while loading GraphicsEnvironment falls back to the
               // toolkit's list of font names.
               fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
               for (int x = 0; x < fonts.length; x++) {
                    FontList.addItem(fonts[x].getName());
               }
          }
          catch (java.lang.NoClassDefFoundError err) {
               String[] font_name_list = Toolkit.getDefaultToolkit().getFontList();
               for (int x = 0; x < font_name_list.length; x++) {
                    FontList.addItem(font_name_list[x]);
               }
          }
          // The new document starts empty and filters every later setText, so it has to be in
          // place before SetFontSize is called.
          Size.setDocument(new NumericFieldDocument(this, 2));
          FontList.setSelectedIndex(0);
          // A size of 12 and the first face in the list are the defaults when no starting font is
          // given.
          SetFontSize(12);
          if (theFont != null) {
               // The list holds font face names, so the font's face name is looked up. The loop
               // does not break, so if several names match ignoring case, the last match stays
               // selected.
               for (int c = 0; c < FontList.getItemCount(); c++) {
                    if (((String) FontList.getItemAt(c)).equalsIgnoreCase(theFont.getFontName())) {
                         FontList.setSelectedIndex(c);
                    }
               }
               // The size, bold and italic settings are copied from the starting font whether or
               // not its face name was found in the list.
               SetFontSize(theFont.getSize());
               BoldBox.setSelected(theFont.isBold());
               ItalicBox.setSelected(theFont.isItalic());
          }
          UpdateSample();
          Point vpos = new Point();
          vpos.setLocation(getParent().getLocation());
          // Parent and dialog top-left corners are aligned, then the dialog is shifted by half the
          // size difference; a 800x600 parent and a 300x200 dialog give an offset of (250, 200).
          vpos.translate((getParent().getSize().width - getSize().width) / 2,
               (getParent().getSize().height - getSize().height) / 2);
          setLocation(vpos);
          // Packing after setLocation keeps the top-left corner where it was placed, even if the
          // size changes.
          pack();
          setResizable(false);
          show();
          if (returnFont == null) {
               return null;
          }
          // The saved font is wrapped in a FontUIResource before it is returned.
          return new FontUIResource(returnFont);
     }
     /**
      *  Updates sample font
      */
     void UpdateSample() {
          // An empty size field is set to 12 here, so parseInt never sees an empty string.
          if (Size.getText().length() == 0) {
               Size.setText("12");
          }
          // The style flags are added: Bold alone gives 1, Italic alone 2, and both give 3, the
          // same as BOLD | ITALIC.
          font = new Font((String) FontList.getSelectedItem(),
               (BoldBox.isSelected() ? Font.BOLD : 0) + (ItalicBox.isSelected() ? Font.ITALIC : 0),
               Integer.parseInt(Size.getText()));
          Sample.setFont(font);
     }
     /**
      *  Sets the font size for the sample
      *  @param  size Desired size
      */
     public void SetFontSize(int size) {
          // Once DoModal has installed the numeric document, this text passes through its digit
          // filter like typed input.
          Size.setText("" + size);
     }
     /**
      *  Returns the font size for the sample
      *  @return int  Size of the font
      */
     public int GetFontSize() {
          // An empty field counts as 12, as in UpdateSample.
          return (Size.getText().length() == 0) ? 12 : Integer.parseInt(Size.getText());
     }

     /**
      *  Document that only accepts digits inserted before the given column count
      */
     protected static class NumericFieldDocument extends PlainDocument {
          /**
           * columns is the offset limit for insertions, not a cap on the text's total length.
           */
          private int columns;
          private final FontProp owner;

          public NumericFieldDocument(FontProp owner, int columns) {
               this.owner = owner;
               this.columns = columns;
          }

          public void insertString(int offs, String str,
               AttributeSet a) throws BadLocationException {
               int new_size;

               // Only the insert offset is checked, so typing stops once two characters come
               // before the caret, while a multi-digit string inserted at offset 0 or 1 keeps all
               // its digits.
               if (offs >= columns) {
                    return;
               }
               char[] s = str.toCharArray(),
                    numbers = new char[s.length];
               new_size = 0;
               // Non-digits are dropped and the remaining digits keep their order, so "1a2" is
               // inserted as "12" and "ab" inserts an empty string.
               for (int c = 0; c < numbers.length; c++) {
                    if (Character.isDigit(s[c])) {
                         numbers[new_size++] = s[c];
                    }
               }
               super.insertString(offs, new String(numbers, 0, new_size), a);
          }
     }
     /**
      *  GUI controls
      */
     private JPanel outer,
          inner;
     private JCheckBox BoldBox;
     private JLabel FontLabel;
     private JButton OK;
     private JButton SizeUp;
     private JButton SizeDn;
     private JButton Cancel;
     private JTextField Size;
     private JCheckBox ItalicBox;
     private JComboBox FontList;
     private JLabel SizeLabel;
     private JTextArea Sample;

}
