/*
 * Stand-in for the maker's certificate viewer, a separate library that no registry serves: a
 * window that shows the details read from the given certificate.
 */
package emascertviewer;

import java.awt.Font;
import java.awt.Frame;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CertViewer extends JDialog {

	private static final String[] KEY_USAGES = { "Digital Signature", "Non Repudiation", "Key Encipherment",
			"Data Encipherment", "Key Agreement", "Certificate Sign", "CRL Sign", "Encipher Only", "Decipher Only" };

	/** Modal, so that it takes input while the signer's modal dialog is open. */
	public CertViewer(Frame owner, X509Certificate certificate) throws Exception {
		super(owner, "Certificate", true);
		StringBuilder text = new StringBuilder();
		text.append("Subject: ").append(certificate.getSubjectX500Principal().getName()).append('\n');
		text.append("Issuer: ").append(certificate.getIssuerX500Principal().getName()).append('\n');
		text.append("Serial number: ").append(certificate.getSerialNumber().toString(16)).append('\n');
		text.append("Valid from: ").append(certificate.getNotBefore()).append('\n');
		text.append("Valid to: ").append(certificate.getNotAfter()).append('\n');
		text.append("Key usage:");
		boolean[] keyUsage = certificate.getKeyUsage();
		for (int i = 0; keyUsage != null && i < keyUsage.length && i < KEY_USAGES.length; i++) {
			if (keyUsage[i]) {
				text.append(' ').append(KEY_USAGES[i]).append(';');
			}
		}
		text.append("\nSHA-1 thumbprint: ");
		for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())) {
			text.append(String.format("%02x", b));
		}
		JTextArea area = new JTextArea(text.toString(), 8, 60);
		area.setEditable(false);
		area.setFont(new Font("Monospaced", Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(area));
		pack();
		setLocationRelativeTo(null);
	}
}
