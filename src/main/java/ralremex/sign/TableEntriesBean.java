package ralremex.sign;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * The certificate table of a store: one read-only row per listed key entry, and the aliases in the
 * same order. Both stores build it, with the request's filters.
 */
public class TableEntriesBean {

	private DefaultTableModel tableModel;
	private List<String> aliasesList = new ArrayList<String>();

	/**
	 * Lists the key entries of keyStore. With expiryCheck, a certificate outside its validity is
	 * left out; a non-empty issuerRegex keeps the certificates whose issuer name it finds; a
	 * non-empty certificateType keeps those whose key-usage label contains it.
	 */
	public TableEntriesBean(KeyStore keyStore, boolean expiryCheck, String issuerRegex, String certificateType) throws Exception {
		tableModel = new DefaultTableModel(new Object[] { "Issued To", "Issued By", "Expiry Date", "Key Usage" }, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (!keyStore.isKeyEntry(alias) || !(keyStore.getCertificate(alias) instanceof X509Certificate)) {
				continue;
			}
			X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
			if (expiryCheck) {
				try {
					cert.checkValidity();
				} catch (Exception ex) {
					continue;
				}
			}
			String issuer = cert.getIssuerX500Principal().getName();
			if (issuerRegex != null && !issuerRegex.isEmpty() && !Pattern.compile(issuerRegex).matcher(issuer).find()) {
				continue;
			}
			String keyUsage = Websigner.getKeyusage(cert.getKeyUsage());
			if (certificateType != null && !certificateType.isEmpty() && !keyUsage.contains(certificateType)) {
				continue;
			}
			tableModel.addRow(new Object[] { commonName(cert.getSubjectX500Principal().getName()), commonName(issuer),
					DateFormat.getDateInstance().format(cert.getNotAfter()), keyUsage });
			aliasesList.add(alias);
		}
	}

	/** The table of keyStore, or null after a logged error when it cannot be read. */
	public static TableEntriesBean read(KeyStore keyStore, boolean expiryCheck, String issuerRegex, String certificateType) {
		try {
			return new TableEntriesBean(keyStore, expiryCheck, issuerRegex, certificateType);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/** The first CN of a distinguished name, or the whole name when it has none. */
	private static String commonName(String name) {
		List<?> cn = new X509Name(name).getValues(X509Name.CN);
		return cn.isEmpty() ? name : cn.get(0).toString();
	}

	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	public List<String> getAliasesList() {
		return aliasesList;
	}
}
