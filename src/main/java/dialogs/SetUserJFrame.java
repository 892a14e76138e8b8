/*
 * Lets the user enter a username and password and checks them with
 * VirtuosoAccount.validateAuthentication. Only on success are both encrypted with AES and written
 * out through Finals.saveProperties. initiateValues fills the fields back by decrypting the stored
 * values, so it belongs before the window is shown. The save button's listener, initiateValues and
 * the status label all share the frame's three fields.
 */
package dialogs;

import finals.Finals;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import virtuoso.AES;
import virtuoso.VirtuosoAccount;

/**
 * Window to enter the account of the private RDF store; it is saved, encrypted, only once the
 * store accepts it.
 */
public class SetUserJFrame extends JFrame {

    JTextField usernameField = new JTextField(20);
    JPasswordField passwordField = new JPasswordField(20);
    /**
     * The single space keeps the label's height even when there is no message, so pack leaves room
     * for it.
     */
    JLabel statusLabel = new JLabel(" ");

    public SetUserJFrame() {
        super("Set Account");
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setIconImage(Finals.putIconImage());

        JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Username:"));
        fields.add(usernameField);
        fields.add(new JLabel("Password:"));
        fields.add(passwordField);

        JButton saveButton = new JButton("Validate & Save");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String username = usernameField.getText();
                // getPassword returns a char array; it is turned into a String because validation
                // and encryption both take strings.
                String password = new String(passwordField.getPassword());
                // Stored only when the store accepts the account.
                if (VirtuosoAccount.validateAuthentication(statusLabel, username, password)) {
                    // Each call draws a fresh random IV, so saving the same account twice gives
                    // different ciphertexts; symmetricDecrypt with the same passphrase reverses
                    // either one.
                    Finals.userCARRE = AES.symmetricEncrypt(username, "AES_PASSPHRASE_PLACEHOLDER");
                    Finals.passCARRE = AES.symmetricEncrypt(password, "AES_PASSPHRASE_PLACEHOLDER");
                    // Both fields are set before saveProperties, so username and password reach
                    // the file together.
                    Finals.saveProperties();
                }
            }
        });

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        bottom.add(statusLabel, BorderLayout.CENTER);
        bottom.add(saveButton, BorderLayout.EAST);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    /**
     * Shows the stored account and clears the status.
     */
    public void initiateValues() {
        // An empty stored value, or one that is not such a ciphertext, decrypts to an empty
        // string, so the field starts blank.
        usernameField.setText(AES.symmetricDecrypt(Finals.userCARRE, "AES_PASSPHRASE_PLACEHOLDER"));
        passwordField.setText(AES.symmetricDecrypt(Finals.passCARRE, "AES_PASSPHRASE_PLACEHOLDER"));
        // Clears any message left from an earlier validation.
        statusLabel.setText(" ");
    }
}
