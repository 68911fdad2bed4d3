/*
 * Builds a welcome panel of text, three class-path images, a Start button and a notice line, laid
 * out once in the constructor. Start asks the owning Sherpa object to connect to the last host
 * stored in SherpaUIDefaults. refresh shows that button only while the owner reports no
 * connection.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class Splash extends JPanel
{
    /**
     * The owner receives the connect request and reports connection state. It must be non-null
     * before Start is clicked or refresh is called.
     */
    private Sherpa sherpa = null;

    public Splash(Sherpa sherpa)
    {
        this.sherpa = sherpa;
        initComponents();
    }

    /**
     * Creates every component, then nests them: this panel holds outer, and outer holds inner, a
     * four-column GridBagLayout. From the top, inner's rows hold the welcome text (row 0), the
     * large image (row 1), sherpaLogo with the Start button (row 2), the action panel beside
     * nasaLogo (row 3) and the notice (row 4).
     */
    private void initComponents() 
    {
        outer = new JPanel();
        inner = new JPanel();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        nasaLogo = new JPanel();
        jLabel8 = new JLabel();
        nasaText = new JPanel();
        jLabel12 = new JLabel();
        jLabel11 = new JLabel();
        jLabel13 = new JLabel();
        sherpaLogo = new JPanel();
        sherpaText = new JPanel();
        start = new JButton();
        action = new JPanel();
        jLabel14 = new JLabel();
        jLabel4 = new JLabel();
        franzNotice = new JLabel();
        
        setLayout(new BorderLayout());

        setBackground(new Color(206, 206, 206));

        outer.setLayout(new BorderLayout());

        // Leaves a 10-pixel margin on every side between this panel's edge and the grid.
        outer.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        inner.setLayout(new GridBagLayout());

        // getResource returns null when the image is missing under /images, and ImageIcon then
        // throws. All three images must therefore be packaged with the classes for construction to
        // succeed.
        java.net.URL imgURL = getClass().getResource("/images/apex-big-trans.png");
        jLabel1.setIcon(new ImageIcon(imgURL));

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        // Spanning all four columns centres the image under the three-part welcome line. The
        // insets add 10 pixels below it.
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        // Rows 0 to 3 each have a cell with weighty 1.0, so extra height is shared equally among
        // them. Row 4 keeps its preferred height.
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(0, 0, 10, 0);
        inner.add(jLabel1, gridBagConstraints1);

        jLabel3.setFont(new Font("Dialog", Font.BOLD, 14)); // NOI18N
        jLabel3.setForeground(new Color(102, 51, 153));
        jLabel3.setText("Welcome to ");

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        // The three labels in row 0 read as one line. The left piece anchors south-east and the
        // right piece south-west, so both hug the centre word and align along their bottoms.
        gridBagConstraints2.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints2.weighty = 1.0;
        inner.add(jLabel3, gridBagConstraints2);

        jLabel9.setFont(new Font("Dialog", Font.PLAIN, 18)); // NOI18N
        jLabel9.setText("Sherpa");

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints3.weighty = 1.0;
        inner.add(jLabel9, gridBagConstraints3);

        jLabel10.setFont(new Font("Dialog", Font.BOLD, 14)); // NOI18N
        jLabel10.setForeground(new Color(102, 51, 153));
        jLabel10.setText(" your guide to");

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints4.weighty = 1.0;
        inner.add(jLabel10, gridBagConstraints4);

        nasaLogo.setLayout(new GridBagLayout());

        imgURL = getClass().getResource("/images/meatball-trans.png");
        jLabel8.setIcon(new ImageIcon(imgURL));

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
        nasaLogo.add(jLabel8, gridBagConstraints5);

        nasaText.setLayout(new GridBagLayout());

        jLabel12.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        jLabel12.setText("National Aeronautics and");

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        // If nasaText is given extra height, it is split 8 to 1 between the first two lines. The
        // third line has no weight and gets an 8-pixel gap above it instead.
        gridBagConstraints6.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints6.weighty = 0.8;
        nasaText.add(jLabel12, gridBagConstraints6);

        jLabel11.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        jLabel11.setText("Space Administration");

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        gridBagConstraints7.weighty = 0.1;
        nasaText.add(jLabel11, gridBagConstraints7);

        // No font is set on this label, so it uses the look and feel's default label font.
        jLabel13.setText("Ames Research Center");

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(8, 0, 0, 0);
        nasaText.add(jLabel13, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 0;
        nasaLogo.add(nasaText, gridBagConstraints9);

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        // Column 3 of row 3 places this block to the right of the action panel, which spans
        // columns 0 to 2 of the same row.
        gridBagConstraints10.gridx = 3;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.weighty = 1.0;
        inner.add(nasaLogo, gridBagConstraints10);

        sherpaLogo.setLayout(new GridBagLayout());

        sherpaText.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 0;
        sherpaLogo.add(sherpaText, gridBagConstraints11);

        start.setText("Start");
        start.setToolTipText("connect to apex");
        start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        sherpaLogo.add(start, gridBagConstraints12);

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 2;
        gridBagConstraints13.gridwidth = 4;
        gridBagConstraints13.weighty = 1.0;
        inner.add(sherpaLogo, gridBagConstraints13);

        action.setLayout(new GridBagLayout());

        jLabel14.setFont(new Font("Dialog", Font.BOLD, 24)); // NOI18N
        jLabel14.setForeground(Color.blue);
        jLabel14.setText("Sherpa");

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.weighty = 1.0;
        action.add(jLabel14, gridBagConstraints14);

        imgURL = getClass().getResource("/images/sherpa-trans.png");
        jLabel4.setIcon(new ImageIcon(imgURL));

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.insets = new Insets(0, 0, 0, 5);
        action.add(jLabel4, gridBagConstraints15);

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 3;
        gridBagConstraints16.gridwidth = 3;
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        gridBagConstraints16.weighty = 1.0;
        inner.add(action, gridBagConstraints16);

        franzNotice.setFont(new Font("Dialog", Font.PLAIN, 10)); // NOI18N
        franzNotice.setText("Apex is built on Allegro Common Lisp \u00ae, by Franz, Inc.");

        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 4;
        gridBagConstraints17.gridwidth = 4;
        inner.add(franzNotice, gridBagConstraints17);

        outer.add(inner, BorderLayout.CENTER);

        add(outer, BorderLayout.CENTER);

    }

    /**
     * Reads the stored host when the button is clicked, so a host changed after construction is
     * used. With nothing loaded, the built-in default is the empty string.
     */
    private void startActionPerformed(ActionEvent evt) 
    {
        sherpa.Connect(SherpaUIDefaults.getString(SherpaUIDefaults.LAST_HOST));
    }

    /**
     * Nothing in this class watches the connection, so this must be called whenever the owner's
     * connection state changes for the button to track it.
     */
    public void refresh()
    {
        start.setVisible(!sherpa.isConnected());
    }

    // Variables declaration - do not modify
    private JLabel jLabel4;
    private JLabel jLabel8;
    private JLabel jLabel12;
    private JButton start;
    private JPanel sherpaText;
    private JPanel inner;
    private JLabel jLabel1;
    private JLabel jLabel13;
    private JLabel jLabel3;
    private JLabel jLabel14;
    private JLabel jLabel9;
    private JPanel action;
    private JPanel nasaText;
    private JPanel sherpaLogo;
    private JLabel jLabel11;
    private JPanel nasaLogo;
    private JLabel franzNotice;
    private JLabel jLabel10;
    private JPanel outer;
    // End of variables declaration
}
