/*
 * Shows a modal Swing dialog where the user picks a certificate from an OS-specific store and
 * signs data with it, then writes certificate details, the signature and a final status string
 * into a response object. The constructor copies the request fields and builds the form. On
 * Windows it loads a WindowsStore into the table and shows the dialog; on other systems it calls
 * linux(), which asks for a token password, loads a LinuxStore and then shows the dialog. Both
 * paths fill the same table, and the Sign and View Certificate handlers use the selected row index
 * to pick an alias from the active store's alias list. Signing runs on a worker thread while a
 * loader window is shown, and the result is copied to the response before the dialog hides.
 */
package ralremex.sign;

import emascertviewer.CertViewer;

import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.x509.X509Name;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sun.security.x509.X500Name;

@SuppressWarnings("all")
public class Websigner extends javax.swing.JDialog {

    /**
     * Holds the viewer window most recently opened by View Certificate. It stays null until that
     * button first succeeds.
     */
    CertViewer certViewer = null;

    /**
     * Starts as the request's tbs value. In file mode the Browse handler replaces it with the hex
     * text of the chosen PDF, and Sign refuses to go on while it is null or empty.
     */
    private String toBeSignedData;
    String kvatPDFFileName;

    String tinNumber = null;
    String panNumberDSC = null;
    String applicationNumber = null;
    /**
     * Read once in the constructor. Every handler branches on whether it starts with "Windows",
     * not on which tab is selected.
     */
    String osName = null;
    /**
     * Holds the request's getPdfOutputFile value. The value "4" switches the form into
     * file-picking mode.
     */
    String action = null;
    /**
     * Passed unchanged to PDFSignatureGenerator by the signing worker.
     */
    String outputPath;
    /**
     * Set by the Sign handler from the selected row and read by the signing worker thread. View
     * Certificate uses its own local variable instead.
     */
    String alias = null;
    /**
     * Reset to null at the start of each linux() attempt and set by the Sign handler before
     * signing.
     */
    KeystoreEntry keystoreEntry = null;

    /**
     * Set to true on the linux() cancel, empty-password and token-failure paths, and to false once
     * a password is accepted.
     */
    boolean statuscheck = false;

    /**
     * Written by the signing worker thread and read on the event thread after join(). The join
     * makes the worker's write visible.
     */
    private String signedPdfBase64;
    
    private WebsignerRequest websignerRequest;
    /**
     * The Sign error path can set this to null, so the Cancel and Sign handlers check it before
     * use.
     */
    private WebsignerResponse websignerResponse;
    
    /**
     * Only one of the two stores is created, depending on osName. The other stays null, so
     * handlers must use the same OS test to choose between them.
     */
    private WindowsStore windowsStore;
    private LinuxStore linuxStore;

    /**
     * Creates new form Websigner
     */
    public Websigner(WebsignerRequest websignerRequestDTO, WebsignerResponse websignerResponseDTO){        

        // Because the dialog is modal, the setVisible(true) calls below block until the dialog is
        // hidden. The constructor therefore returns only after the user has signed, cancelled or
        // hit an error path.
        setModal(true);
        this.setTitle("emSigner");

        this.websignerRequest = websignerRequestDTO;
        this.websignerResponse  = websignerResponseDTO;
        this.toBeSignedData = websignerRequestDTO.getTbs();
        this.kvatPDFFileName = websignerRequestDTO.getToBeDisplayed();
        this.action = websignerRequestDTO.getPdfOutputFile();
        this.outputPath = websignerRequestDTO.getOutputPath();
        
        osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) {
            try {
                // The look and feel must be set before initComponents so that the widgets are
                // created with it. If it fails, the error is logged and the default look is kept.
                javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception ex) {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Creates every widget field. The lines below dereference those fields, so this call must
        // come first.
        initComponents();

        // The file path field and Browse button stay hidden unless action is "4".
        jTextFieldPDF.setVisible(false);
        jButtonPDF.setVisible(false);

        // Marks the session as opened. Later paths overwrite it with "canceled" or "failed", or
        // leave it unchanged on success.
        websignerResponse.setFinalresponse("start");

        String toBeDisplayed = websignerRequestDTO.getToBeDisplayed();

        jTextAreaTBS.setText(toBeDisplayed);
        jTextAreaTBS.setEditable(false);

        // Looked up through Util's class loader. If the resource is missing, the dialog keeps the
        // default window icon.
        java.net.URL url = Util.class.getClassLoader().getResource("images/elogo.png");
        if (url != null) {
            this.setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }

        // Replaces the GroupLayout that initComponents installed on this panel, so the single logo
        // label fills the whole panel.
        GridLayout imagesLayout = new GridLayout(1, 1);
        jPanelLogoLeft.setLayout(imagesLayout);
        jPanelLogoLeft.setBackground(Color.WHITE);
        Icon leftLogo = Util.getImageIcon("images/blank.jpg", "logo");
        if (leftLogo != null) {
            JLabel logoLabel = new JLabel();
            logoLabel.setIcon(leftLogo);
            jPanelLogoLeft.add(logoLabel);
        }

        Icon rightLogo = Util.getImageIcon("images/logo_emsigner.png", "logo");
        jLabelemudhraLogo.setIcon(rightLogo);
        // Compared case-insensitively. In this mode the text area is hidden, and the data to sign
        // comes from the Browse handler instead of the request.
        if (action.equalsIgnoreCase("4")) {
            jTextFieldPDF.setVisible(true);
            jButtonPDF.setVisible(true);
            jLabelTBS.setText("File to sign : ");
            jTextAreaTBS.setVisible(false);
        }

        if (osName.startsWith("Windows")) {
            windowsStore = new WindowsStore();
            // A null status fills the table with a message row and returns before setVisible. The
            // constructor then returns at once, and the final response stays "start".
            String initStatus = windowsStore.init(null,null);
            if (initStatus == null) {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Failed to fetch digital certificates from the store.", ""));
                return;
            }
            // The request's expiry check flag, issuer-name regex and certificate type filter which
            // certificates reach the table.
            TableEntriesBean tableEntries = windowsStore.getTableEntries(websignerRequestDTO.isEnableExpiryCheck(), websignerRequestDTO.getRegexFilterIssuerName(), websignerRequestDTO.getCertificateType());            
            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Failed to fetch digital certificates from the store."));
            }            
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the dialog using the size that pack() computed. For example, width 600 on a
            // 1920-wide screen gives x = 960 - 300 = 660.
            this.setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
            this.setVisible(true);
        } else {
            System.out.println("Entering to linux");
            // linux() both collects the password and shows the dialog, so no setVisible follows
            // here.
            linux();
        }

    }

    /**
     * Asks for a token password, loads a LinuxStore with it, fills the table and shows the dialog.
     * An empty password or a wrong-password status makes it call itself again, so each retry
     * starts from a fresh store and a fresh "start" status. Cancel returns without ever showing
     * the main dialog.
     */
    public void linux() {
        
        // Reset on every attempt, because an empty-password retry has just set the status to
        // "canceled".
        websignerResponse.setFinalresponse("start");
        this.keystoreEntry = null;
        this.linuxStore = new LinuxStore();
        PasswordDialog passwordDialog = new PasswordDialog(Websigner.this, "Enter password if token is inserted");
        passwordDialog.setVisible(true);
        char[] pass = passwordDialog.getPassword();
        // The else branch is reached only for OK with a non-empty password. Cancel and OK with an
        // empty password are told apart inside this block.
        if (!(passwordDialog.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK)) || pass == null || pass.length == 0) {
            // cancelled, or confirmed with an empty password (asks again)
            if (passwordDialog.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_CANCEL)) {
                websignerResponse.setFinalresponse("canceled");
                passwordDialog.setVisible(false);
                passwordDialog.dispose();
                statuscheck = true;
                return;
            } else if ((passwordDialog.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK)) && (pass.length == 0)) {
                websignerResponse.setFinalresponse("canceled");
                passwordDialog.setVisible(false);
                statuscheck = true;
                JOptionPane.showMessageDialog(this,
                        "Password cannot be empty, Please enter correct password");
                 System.out.println("again calling linux");
                 this.linux();
                return;
            }
        } else {
            this.statuscheck = false;
            // The init status string decides the path. "" or "fail" shows a token error and
            // returns without the dialog. Text containing "load failed" is treated as a wrong
            // password and retried. Any other value counts as success.
            String initStatus = linuxStore.init(pass);
            System.out.println("init status: " + initStatus);
            if (initStatus.equals("") || initStatus.equals("fail")) {
                statuscheck = true;
                System.out.println("Token Store init failed");
                JOptionPane.showMessageDialog(this,
                        "Unable to load the token.",
                        "Token Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            } else if (initStatus.contains("load failed")) {
                JOptionPane.showMessageDialog(this,
                        "Wrong password. Please enter correct password.",
                        "Password Error",
                        JOptionPane.ERROR_MESSAGE);
                System.out.println("again calling linux");
                this.linux();
                return;
            } else {
                // Uses the request stored in the field, so a request set through
                // setWebsignerRequest before a retry affects these filters.
                TableEntriesBean tableEntries = linuxStore.getTableEntries(websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), "0");
                if (tableEntries != null) {
                    jTableWindows.setModel(tableEntries.getTableModel());
                } else {
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
                }
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Offsets by a third of the dialog size rather than a half. For example, width 600
                // on a 1920-wide screen gives x = 960 - 200 = 760, so the dialog's centre lands
                // 100 px right of the screen centre.
                this.setLocation(screenSize.width / 2 - this.getWidth() / 3, screenSize.height / 2 - this.getHeight() / 3);
                this.setVisible(true);
            }
        }
    }

    /**
     * The constructor has already copied tbs, the output path and the action from the first
     * request. A replacement request only affects later reads of sign type, reason, location and
     * the linux() filters.
     */
    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        this.websignerRequest = websignerRequest;
    }

    /**
     * Replaces the object that later handlers write status, certificate details and the signature
     * into.
     */
    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        this.websignerResponse = websignerResponse;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">  
    private void initComponents() {

        jScrollPaneTBS = new JScrollPane();
        jTextAreaTBS = new JTextArea();
        jTabbedPane = new JTabbedPane();
        jLayeredPaneWindows = new JLayeredPane();
        jScrollPane3 = new JScrollPane();
        jTableWindows = new JTable();
        jLabelTBS = new JLabel();
        viewCertificate = new JButton();
        jButtonSign = new JButton();
        jButtonCancel = new JButton();
        jPanelLogo = new JPanel();
        jPanelLogoLeft = new JPanel();
        jLabelemudhraLogo = new JLabel();
        jLabel2 = new JLabel();
        jTextFieldPDF = new JTextField();
        jButtonPDF = new JButton();
        jLabel1 = new JLabel();

        // Closing the window is routed only through formWindowClosing, which also records the
        // "canceled" status.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setRows(5);
        jScrollPaneTBS.setViewportView(jTextAreaTBS);

        jTabbedPane.setFont(new Font("Calibri", 0, 12));
        jTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jTabbedPaneStateChanged(evt);
            }
        });
        jTableWindows.setFont(new Font("Calibri", 0, 12));
        jTableWindows.setFocusable(false);
        jTableWindows.setRowHeight(20);
        // Single selection keeps getSelectedRow tied to exactly one alias in the store's list.
        jTableWindows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        jTableWindows.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });
        jScrollPane3.setViewportView(jTableWindows);
        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // JLayeredPane has no layout manager, so the scroll pane needs explicit bounds to be
        // visible at all.
        jScrollPane3.setBounds(0, 0, 550, 110);
        jLayeredPaneWindows.add(jScrollPane3, JLayeredPane.DEFAULT_LAYER);

        // This single tab holds the table on every operating system, including the LinuxStore
        // path.
        jTabbedPane.addTab("Windows Store", jLayeredPaneWindows);

        jLabelTBS.setFont(new Font("Calibri", 0, 12));
        jLabelTBS.setText(" Content to Sign:");
      
        viewCertificate.setFont(new Font("Calibri", 0, 12));
        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonSign.setFont(new Font("Calibri", 0, 12));
        jButtonSign.setText("Sign");
        jButtonSign.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setFont(new Font("Calibri", 0, 12));
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanelLogo.setBackground(new Color(255, 255, 255));

        jPanelLogoLeft.setPreferredSize(new Dimension(231, 30));

        GroupLayout jPanelLogoLeftLayout = new GroupLayout(jPanelLogoLeft);
        jPanelLogoLeft.setLayout(jPanelLogoLeftLayout);
        jPanelLogoLeftLayout.setHorizontalGroup(jPanelLogoLeftLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 238, Short.MAX_VALUE)
        );
        jPanelLogoLeftLayout.setVerticalGroup(jPanelLogoLeftLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 53, Short.MAX_VALUE)
        );

        GroupLayout jPanelLogoLayout = new GroupLayout(jPanelLogo);
        jPanelLogo.setLayout(jPanelLogoLayout);
        jPanelLogoLayout.setHorizontalGroup(jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelLogoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelLogoLeft, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabelemudhraLogo, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))
        );
        jPanelLogoLayout.setVerticalGroup(jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelLogoLeft, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
            .add(jLabelemudhraLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        jLabel2.setText("eMv1.7");

        jButtonPDF.setFont(new Font("Calibri", 0, 12));
        jButtonPDF.setText("Browse");
        jButtonPDF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPDFActionPerformed(evt);
            }
        });

        jLabel1.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jLabel1.setForeground(new Color(102, 102, 102));
        jLabel1.setText("Copyright © 2016. Example Corp. All Rights Reserved");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabelTBS)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jTextFieldPDF, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE)
                        .add(42, 42, 42)
                        .add(jButtonPDF))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(jTabbedPane)
                            .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                .add(viewCertificate)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createSequentialGroup()
                                        .add(130, 130, 130)
                                        .add(jLabel2, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                        .add(28, 28, 28)
                                        .add(jButtonCancel))
                                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(jLabel1))))
                            .add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, 557, GroupLayout.PREFERRED_SIZE))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The text area is fixed at 64 px high and the tabbed pane at 140 px. The resize switch is
        // off, so these heights hold.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanelLogo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 8, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldPDF, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonPDF)
                    .add(jLabelTBS, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                .add(19, 19, 19)
                .add(jTabbedPane, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(layout.createSequentialGroup()
                        .add(6, 6, 6)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel2)
                            .add(viewCertificate))
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jButtonCancel)
                            .add(jButtonSign))
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabel1))))
        );

        // Computes the dialog size that the constructor later uses for centring.
        pack();
    }// </editor-fold>                        

    /**
     * Checks the selected row, fetches the key entry and writes certificate details to the
     * response. It then signs on a worker thread and, on success, stores the signature and hides
     * the dialog, which ends the modal wait in the constructor.
     */
    private void jButtonSignActionPerformed(ActionEvent evt) {                                            

        CountDownLatch count = new CountDownLatch(1);
        // The loader window is created up front with this dialog as its owner, even when
        // validation below returns early.
        LoaderClass loader = new LoaderClass(this);      

        if (osName.startsWith("Windows")) {
            System.out.println("Windows Tab Selected");
            int selectedRow = jTableWindows.getSelectedRow();
            // getSelectedRow returns -1 when no row is selected. When the alias list is empty, for
            // example when the table shows only a message row, the size is 0 and every row index
            // is rejected.
            if(selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0 ){
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the digital certificate");
                return;
            }
            this.alias = windowsStore.getAliasesList().get(selectedRow);
            keystoreEntry = windowsStore.getKeyStoreEntry(alias,this);
        } else {
            System.out.println("Linux tab selected");
            int selectedRow = jTableWindows.getSelectedRow();
            if(selectedRow >= linuxStore.getAliasesList().size() || selectedRow < 0 ){
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;                
            }
            this.alias = linuxStore.getAliasesList().get(selectedRow);

            System.out.println("Alias:: " + alias);
            keystoreEntry = linuxStore.getKeyStoreEntry(null, alias, this);
        }

        // A null entry and an entry that is not ready both show the same message and leave the
        // dialog open.
        if (keystoreEntry == null) {
            JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the store.");
            return;
        }

        if (!keystoreEntry.isReady()) {
            JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the store.");
            return;
        }

        // Checked only after the key entry has been fetched. In file mode the data stays empty
        // until Browse has read a PDF.
        if ((toBeSignedData == null) || toBeSignedData.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select the PDF file.");
            return;
        }

        if (keystoreEntry != null && keystoreEntry.getCertificate() != null) {
            try {

                X509Certificate cert = keystoreEntry.getCertificate();
                Principal principal = cert.getSubjectX500Principal();
                X500Name subjectX500Name = new X500Name(principal.getName());
                @SuppressWarnings("deprecation")
		X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
                String subDN = cert.getSubjectDN().getName();
                // Formatted with the default locale's date-time style, so the text varies between
                // machines.
                String expdate = DateFormat.getDateTimeInstance().format(cert.getNotAfter());
                String keyUsage = getKeyusage(cert.getKeyUsage());
                String thumbprint = getThumbPrint(cert);
                // Takes the first CN value, or the placeholder text when the subject has no CN.
                String commonName = (subjectName.getValues(X509Name.CN).size() > 0) ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
                // toByteArray gives two's-complement bytes, so a leading zero byte can appear. For
                // example, serial 255 becomes bytes 00 FF and the text "00ff".
                String serialNumber = Hex.encodeHexString(cert.getSerialNumber().toByteArray());

                websignerResponse.setSubjectDN(subDN);
                websignerResponse.setExpiryDate(expdate);
                websignerResponse.setKeyusage(keyUsage);
                websignerResponse.setThumbPrint(thumbprint);
                websignerResponse.setCommonName(commonName);
                websignerResponse.setSerialNumber(serialNumber);

                // Generation runs off the event thread, so the loader dialog can paint while the
                // token signs. The worker hides the loader itself, even after an exception, which
                // is logged and leaves signedPdfBase64 unchanged.
                Thread signingThread = new Thread() {
                    public void run() {
                        try {
                            // Reads sign type, reason and location from the request at run time,
                            // on the worker thread.
                            PDFSignatureGenerator pdfSignatureGenerator = new PDFSignatureGenerator(alias, toBeSignedData, keystoreEntry, websignerRequest.getSignType(), outputPath, websignerRequest.getReason(), websignerRequest.getLocation());
                            signedPdfBase64 = pdfSignatureGenerator.generator(websignerResponse);
                        }
                        catch (Exception ex) {
                            System.out.println("Certificate error" + ex);
                        }
                        loader.setVisible(false);
                    }
                };
                signingThread.start();
                loader.setVisible(true);
                count.countDown();
                // Waits for the worker to finish before signedPdfBase64 is read below. An
                // interrupt here falls into the catch block.
                signingThread.join();

            } catch (Exception e) {
                System.out.println("Error : " + e);
                // Yes leaves the dialog open for another attempt. No marks the result "failed",
                // drops the response reference and hides the dialog.
                int result = JOptionPane.showConfirmDialog(this, "Digital Signature Certificate credentials are invalid. Do you want to try again?", "Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    return;
                } else {
                    websignerResponse.setFinalresponse("failed");
                    this.websignerResponse = null;
                    setVisible(false);
                    return;
                }
            }
        }
          
        // An empty or whitespace-only result marks "failed" but leaves the dialog open, so the
        // user can pick another certificate.
        if (signedPdfBase64 == null || signedPdfBase64.trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Digital signing operation failed");
            websignerResponse.setFinalresponse("failed");
            return;
        }

        if (this.websignerResponse == null) {
            System.out.println("WebsignerRespnose is null");
            JOptionPane.showMessageDialog(this, "WebsignerRespnose is null");
            return;
        }

        if (signedPdfBase64 != null) {
            System.out.println("Signature data length " + signedPdfBase64.length());
            websignerResponse.setSignature(signedPdfBase64);
        }

        // Hiding the modal dialog returns control to the code waiting in the constructor.
        setVisible(false);
        return;
    }                                           

    /**
     * Acts only on Yes. The dialog is hidden and marked "canceled" only when the response reports
     * a non-null applet; otherwise it stays open.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {                                              
        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            if (this.websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                return;
            }
            if (websignerResponse.getApplet() != null) {
                setVisible(false);
                websignerResponse.setFinalresponse("canceled");
                dispose();
            }
        }
    }     

    /**
     * Accepts directories and names ending in .p12, .P12, .pfx or .PFX. Matching is exact, so a
     * name ending in ".Pfx" is rejected.
     */
    private static class P12Filter extends javax.swing.filechooser.FileFilter {

        public boolean accept(File f) {
            return f.getName().endsWith(".p12")
                    || f.getName().endsWith(".P12")
                    || f.getName().endsWith(".pfx")
                    || f.getName().endsWith(".PFX")
                    || f.isDirectory();
        }

        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    /**
     * Uses the same row check as Sign, but keeps its alias in a local variable. An exception from
     * the store is printed, the certificate stays null and the method returns without any message.
     */
    private void viewCertificateActionPerformed(ActionEvent evt) {                                                
         String alias = null;
        Certificate certificate = null;

        if (osName.startsWith("Windows")) {
            System.out.println("Windows Tab Selected");
            int selectedRow = jTableWindows.getSelectedRow();
            if(selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0 ){
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            alias = windowsStore.getAliasesList().get(selectedRow);
            try {
                certificate = windowsStore.getCertificate(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
           int selectedRow = jTableWindows.getSelectedRow();
            if(selectedRow >= linuxStore.getAliasesList().size() || selectedRow < 0 ){
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            alias = linuxStore.getAliasesList().get(selectedRow);
            try {
                certificate = linuxStore.getCertificate(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (certificate == null) {
                return;
            }
            // The cast assumes both stores return X509 certificates. A ClassCastException would be
            // logged by the catch below.
            X509Certificate x509Certificate = (X509Certificate) certificate;
            // The viewer has no owner window. Its close handler only hides it, and the reference
            // is kept in certViewer.
            certViewer = new CertViewer(null, x509Certificate);
            certViewer.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    certViewer.setVisible(false);
                }
            });
            certViewer.setVisible(true);
        } catch (Exception ex) {
            Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                               

    /**
     * Lets the user choose a PDF, reads it whole and, if it is under 4 MB, hex-encodes it into
     * toBeSignedData and records its name and length in the response.
     */
    private void jButtonPDFActionPerformed(ActionEvent evt) {                                           
        String filePath = "";
        try {
            JFileChooser jfc = new JFileChooser();
            jfc.setDialogTitle("P12/PFX Required");
            jfc.setFileView(new javax.swing.filechooser.FileView() {
            });
            // showDialog below sets its own approve button text, "OK", whatever the dialog type.
            jfc.setDialogType(JFileChooser.SAVE_DIALOG);
            jfc.setMultiSelectionEnabled(false);
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int status = jfc.showDialog(null, "OK");
            if (status == JFileChooser.APPROVE_OPTION) {
                String selectedPath = jfc.getSelectedFile().getAbsolutePath();
                // Only the exact suffixes ".pdf" and ".PDF" pass. Any other choice leaves filePath
                // empty, so opening the stream below throws, the exception is printed and nothing
                // changes.
                if (selectedPath.endsWith(".pdf") || selectedPath.endsWith(".PDF")) {
                    filePath = selectedPath;
                } else {
                    JOptionPane.showMessageDialog(this, "Please select the .pdf file");
                }
            }
        } catch (Exception e) {
            System.out.println("Error readin the pdf!!!!!!!!!");
            e.printStackTrace();
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // The buffer is sized from available() and filled with a single read call.
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();

            String originalDataLength = String.valueOf(pdfBytes.length);
            // Recorded before the size check, so even a file that is rejected for size updates the
            // length in the response.
            websignerResponse.setOriginalDataLength(originalDataLength);
            System.out.println("pdfbytes.length-->" + originalDataLength);

            // Integer division truncates. 4,194,303 bytes gives 3 and is accepted, while 4,194,304
            // bytes gives 4 and is rejected.
            long sizeInMb = pdfBytes.length / (1024 * 1024);
            if (sizeInMb < 4) {
                jTextFieldPDF.setText(filePath);
                // Each byte becomes two lowercase hex characters, so the stored text is twice the
                // file length.
                this.toBeSignedData = new String(org.bouncycastle.util.encoders.Hex.encode(pdfBytes));
                websignerResponse.setPDFName(new File(filePath).getName());
            } else {
                JOptionPane.showMessageDialog(this, "Please upload file below 4 MB in size", "Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    // The stream may already be closed above; closing a closed FileInputStream
                    // again has no effect.
                    fis.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }                                          

    private void jTabbedPaneStateChanged(ChangeEvent evt) {                                         
        // TODO add your handling code here:
    }                                        

    private void jTableWindowsMouseReleased(MouseEvent evt) {                                            
        // TODO add your handling code here:
    }                                           

    private void jTableWindowsMousePressed(MouseEvent evt) {                                           
        // TODO add your handling code here:
    }                                          

    private void jTableWindowsMouseClicked(MouseEvent evt) {                                           
        // TODO add your handling code here:
    }                                          

    /**
     * Hides and disposes the dialog before recording "canceled". The modal wait in the constructor
     * ends here as well.
     */
    private void formWindowClosing(WindowEvent evt) {                                   
        this.setVisible(false);
        this.dispose();
        websignerResponse.setFinalresponse("canceled");
    }                                  

    private void updateJTableP12(String absolutePath) {                                 

    }
    
    /**
     * Computes SHA-1 over the certificate's DER encoding and returns it as 40 lowercase hex
     * characters, or null if encoding or hashing throws.
     */
    public static String getThumbPrint(X509Certificate cert) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(cert.getEncoded());
            return hexify(md.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Masking before the shift keeps each index in 0 to 15 despite Java's signed bytes. For
     * example, byte -1 (0xFF) gives 'f' and 'f', and 0x0A gives "0a".
     */
    public static String hexify(byte bytes[]) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            buf.append(hexDigits[bytes[i] & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * The index positions follow the X.509 KeyUsage bit order: 0 and 1 are digitalSignature and
     * nonRepudiation, and 2 and 3 are keyEncipherment and dataEncipherment. A non-null array must
     * have at least 4 entries. If it is null (no key usage extension) or none of these bits are
     * set, the result is "".
     */
    public static String getKeyusage(boolean[] keyUsage) {
        String keyusage = "";
        if (keyUsage == null) {
            return keyusage;
        }
        // Later checks overwrite earlier ones. For [true, false, true, false] the value goes
        // "Encryption", then "DigitalSignature", then "Encryption,DigitalSignature".
        if (keyUsage[2] || keyUsage[3]) {
            keyusage = "Encryption";
        }
        if (keyUsage[0] || keyUsage[1]) {
            keyusage = "DigitalSignature";
        }
        if (((keyUsage[2] || keyUsage[3])) && ((keyUsage[0] || keyUsage[1]))) {
            keyusage = "Encryption,DigitalSignature";
        }
        return keyusage;
    }

    /**
     * Splits the input into three parts, each of length len/3 rounded down, with the remainder
     * added to the last part. For example, "abcdefgh" (length 8) gives "ab", "cd", "efgh". An
     * empty string gives three empty parts.
     */
    public String[] splitString(String input) {
        String[] output = new String[3];
        int n1 = (input.length()) / 3;
        output[0] = input.substring(0, n1);
        output[1] = input.substring(n1, 2 * n1);
        output[2] = input.substring(2 * n1, input.length());
        return output;
    }
    // Variables declaration - do not modify                     
    private JButton jButtonCancel;
    private JButton jButtonPDF;
    private JButton jButtonSign;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabelTBS;
    private JLabel jLabelemudhraLogo;
    private JLayeredPane jLayeredPaneWindows;
    private JPanel jPanelLogo;
    private JPanel jPanelLogoLeft;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPaneTBS;
    private JTabbedPane jTabbedPane;
    /**
     * Shared by both store paths. Row i must match index i of the active store's alias list for
     * Sign and View Certificate to pick the right certificate.
     */
    private JTable jTableWindows;
    private JTextArea jTextAreaTBS;
    /**
     * Holds the path shown in file mode. It is set only when a PDF under 4 MB has been read.
     */
    private JTextField jTextFieldPDF;
    private JButton viewCertificate;
    // End of variables declaration                   
}
