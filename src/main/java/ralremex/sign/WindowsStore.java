package ralremex.sign;

import java.awt.Component;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's Windows certificate store, through the SunMSCAPI provider.
 */
public class WindowsStore {

	private KeyStore keyStore;
	private TableEntriesBean tableEntries;

	/** Returns "success", or null when the store cannot be opened. */
	public String init(InputStream stream, char[] password) {
		try {
			keyStore = KeyStore.getInstance("Windows-MY");
			keyStore.load(stream, password);
			return "success";
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public TableEntriesBean getTableEntries(boolean expiryCheck, String issuerRegex, String certificateType) {
		tableEntries = TableEntriesBean.read(keyStore, expiryCheck, issuerRegex, certificateType);
		return tableEntries;
	}

	/** The aliases in the table's row order. */
	public List<String> getAliasesList() {
		return tableEntries == null ? new ArrayList<String>() : tableEntries.getAliasesList();
	}

	public KeystoreEntry getKeyStoreEntry(String alias, Component parent) {
		return KeystoreEntry.read(keyStore, alias, null, parent);
	}

	public Certificate getCertificate(String alias) throws Exception {
		return keyStore.getCertificate(alias);
	}
}
