package ralremex.sign;

import java.awt.Component;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

/**
 * The private key and certificate chain of one store alias, with the provider that holds the key.
 */
public class KeystoreEntry {

	private PrivateKey privateKey;
	private Certificate[] certificateChain;
	private Provider provider;

	public KeystoreEntry(PrivateKey privateKey, Certificate[] certificateChain, Provider provider) {
		this.privateKey = privateKey;
		this.certificateChain = certificateChain;
		this.provider = provider;
	}

	/**
	 * Reads the entry of alias from keyStore, or returns null after telling the parent why it
	 * could not be read.
	 */
	static KeystoreEntry read(KeyStore keyStore, String alias, char[] password, Component parent) {
		try {
			PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
			return new KeystoreEntry(key, keyStore.getCertificateChain(alias), keyStore.getProvider());
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(parent, "Unable to read the certificate: " + ex.getMessage());
			return null;
		}
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getCertificate() {
		return (X509Certificate) certificateChain[0];
	}

	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public Provider getProvider() {
		return provider;
	}

	/** True when the key and its certificate were both loaded. */
	public boolean isReady() {
		return privateKey != null && certificateChain != null && certificateChain.length > 0;
	}
}
