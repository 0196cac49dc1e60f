package ralremex.sign;

import java.awt.Component;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's PKCS#11 token, opened with the JDK's SunPKCS11 provider. The module's path is the
 * system property ralremex.pkcs11.library.
 */
public class LinuxStore {

	public static final String LIBRARY_PROPERTY = "ralremex.pkcs11.library";

	private KeyStore keyStore;
	private TableEntriesBean tableEntries;

	/**
	 * Returns "fail" when the token cannot be opened, the load error's message ("load failed" for
	 * a wrong PIN) when it cannot be logged into, and "success" otherwise.
	 */
	public String init(char[] pin) {
		String library = System.getProperty(LIBRARY_PROPERTY);
		if (library == null || library.isEmpty()) {
			return "fail";
		}
		try {
			Provider provider = Security.getProvider("SunPKCS11").configure("--name=Token\nlibrary=" + library);
			keyStore = KeyStore.getInstance("PKCS11", provider);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "fail";
		}
		try {
			keyStore.load(null, pin);
		} catch (Exception ex) {
			ex.printStackTrace();
			return String.valueOf(ex.getMessage());
		}
		return "success";
	}

	public TableEntriesBean getTableEntries(boolean expiryCheck, String issuerRegex, String certificateType, String unused) {
		tableEntries = TableEntriesBean.read(keyStore, expiryCheck, issuerRegex, certificateType);
		return tableEntries;
	}

	/** The aliases in the table's row order. */
	public List<String> getAliasesList() {
		return tableEntries == null ? new ArrayList<String>() : tableEntries.getAliasesList();
	}

	public KeystoreEntry getKeyStoreEntry(char[] password, String alias, Component parent) {
		return KeystoreEntry.read(keyStore, alias, password, parent);
	}

	public Certificate getCertificate(String alias) throws Exception {
		return keyStore.getCertificate(alias);
	}
}
