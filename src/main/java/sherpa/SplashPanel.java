/*
 * Builds a fixed welcome screen out of Swing panels and labels, with nothing to update after
 * construction. The panel uses a BorderLayout with two parts. A white strip along the bottom
 * holds, at its right edge, a small logo beside three stacked text lines. The centre holds a
 * larger logo beside a three-line greeting, with a row of text and an image underneath. All images
 * load from the classpath under /images when the constructor runs.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Has no public methods of its own, so callers only construct it and place it as an ordinary
 * JPanel.
 */
public class SplashPanel extends JPanel {

    /** Creates new form SplashPanel */
    public SplashPanel() {
        initComponents();
    }

    /**
     * Creates every child first, then configures and adds them from the outside inward: the bottom
     * strip is filled and added to the south before the centre area is built. Each
     * GridBagConstraints object is new and serves one component only.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        bottomPanel = new JPanel();
        nasaPanel = new JPanel();
        nasaLogo1 = new JLabel();
        nationalAeroLine1 = new JLabel();
        spaceLine1 = new JLabel();
        amesLine1 = new JLabel();
        centerPanel = new JPanel();
        sherpaPanel = new JPanel();
        sherpaLogo = new JLabel();
        welcome = new JLabel();
        toLabel = new JLabel();
        sherpaLabel = new JLabel();
        jPanel1 = new JPanel();
        yourGuideLabel = new JLabel();
        jLabel1 = new JLabel();

        // BorderLayout gives the bottom strip its preferred height and hands all remaining space
        // to the centre region.
        setLayout(new BorderLayout());

        setBackground(new Color(255, 255, 255));
        bottomPanel.setLayout(new BorderLayout());

        bottomPanel.setBackground(new Color(255, 255, 255));
        // Two-column grid: column 0 holds the logo and column 1 holds three text rows.
        nasaPanel.setLayout(new GridBagLayout());

        nasaPanel.setBackground(new Color(255, 255, 255));
        nasaPanel.setBorder(new EmptyBorder(new Insets(1, 1, 3, 3)));
        nasaLogo1.setIcon(new ImageIcon(getClass().getResource("/images/nasa_logo_small.gif")));
        nasaLogo1.setVerticalAlignment(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // Spanning rows 0 to 2 puts the logo beside all three text lines; its top alignment keeps
        // it level with the first line when the rows are taller than the image.
        gridBagConstraints1.gridheight = 3;
        nasaPanel.add(nasaLogo1, gridBagConstraints1);

        nationalAeroLine1.setFont(new Font("Dialog", Font.BOLD, 11));
        nationalAeroLine1.setText("National Aeronautics and");
        nationalAeroLine1.setHorizontalTextPosition(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        // The 5-pixel left inset, repeated on each text line, separates the text from the logo;
        // only this first line also gets 3 pixels on top.
        gridBagConstraints2.insets = new Insets(3, 5, 0, 0);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        nasaPanel.add(nationalAeroLine1, gridBagConstraints2);

        spaceLine1.setFont(new Font("Dialog", Font.BOLD, 11));
        spaceLine1.setHorizontalAlignment(SwingConstants.LEFT);
        spaceLine1.setText("Space Administration");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        nasaPanel.add(spaceLine1, gridBagConstraints3);

        amesLine1.setFont(new Font("Dialog", Font.PLAIN, 10));
        amesLine1.setHorizontalAlignment(SwingConstants.LEFT);
        amesLine1.setText("Ames Research Center");
        amesLine1.setAlignmentX(0.5F);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 2;
        // ipady adds 5 pixels to the height of this last line, leaving space below the text block.
        gridBagConstraints4.ipady = 5;
        gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        nasaPanel.add(amesLine1, gridBagConstraints4);

        // EAST keeps the block at its preferred width against the right edge, and the rest of the
        // strip stays empty white.
        bottomPanel.add(nasaPanel, BorderLayout.EAST);

        add(bottomPanel, BorderLayout.SOUTH);

        centerPanel.setLayout(new BorderLayout());

        sherpaPanel.setLayout(new GridBagLayout());

        sherpaPanel.setBackground(new Color(255, 255, 255));
        sherpaLogo.setIcon(new ImageIcon(getClass().getResource("/images/sherpa-trans.png")));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        // Same pattern as the bottom block: the logo fills column 0 across rows 0 to 2, and the
        // greeting labels stack in column 1.
        gridBagConstraints5.gridheight = 3;
        sherpaPanel.add(sherpaLogo, gridBagConstraints5);

        welcome.setFont(new Font("Dialog", Font.BOLD, 14));
        welcome.setText("Welcome");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        // The 30-pixel top inset starts the greeting lower than the top of the logo.
        gridBagConstraints6.insets = new Insets(30, 0, 0, 0);
        sherpaPanel.add(welcome, gridBagConstraints6);

        toLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        toLabel.setText("to");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 1;
        sherpaPanel.add(toLabel, gridBagConstraints7);

        sherpaLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        sherpaLabel.setForeground(new Color(0, 0, 255));
        sherpaLabel.setText("Sherpa");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.anchor = GridBagConstraints.NORTH;
        sherpaPanel.add(sherpaLabel, gridBagConstraints8);

        // jPanel1 keeps JPanel's default FlowLayout, so its text and image sit side by side,
        // centred in the row.
        jPanel1.setBackground(new Color(255, 255, 255));
        yourGuideLabel.setBackground(new Color(255, 255, 255));
        yourGuideLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        yourGuideLabel.setText("Your Guide to");
        jPanel1.add(yourGuideLabel);

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/images/apex.gif")));
        jPanel1.add(jLabel1);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 3;
        // Row 3 starts at column 0 and spans three columns, so this row sits under both the logo
        // and the greeting.
        gridBagConstraints9.gridwidth = 3;
        sherpaPanel.add(jPanel1, gridBagConstraints9);

        centerPanel.add(sherpaPanel, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

    }//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel amesLine1;
    /**
     * These fields are not read after initComponents; they only keep references to the built tree.
     */
    private JPanel bottomPanel;
    private JPanel centerPanel;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JLabel nasaLogo1;
    private JPanel nasaPanel;
    private JLabel nationalAeroLine1;
    private JLabel sherpaLogo;
    private JLabel sherpaLabel;
    private JPanel sherpaPanel;
    private JLabel spaceLine1;
    private JLabel toLabel;
    private JLabel welcome;
    private JLabel yourGuideLabel;
    // End of variables declaration//GEN-END:variables

}
