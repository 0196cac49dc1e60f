/*
 * Tests LinuxStore against a SoftHSM2 token that a shell script builds once per class. The tests
 * check the login results, the listed table and the filters, and that a listed key signs a PDF.
 * Tests that log in through open record the store, so the @After step can log it out.
 */
package ralremex.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.AuthProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import ralremex.WebsignerResponse;

/** Runs on the SoftHSM2 token of stubs/softhsm-token.sh: "signer" (valid) and "expired" (encryption). */
public class LinuxStoreTest {

	@BeforeClass
	public static void makeToken() throws Exception {
		// The script must exit with 0; any other status fails the whole class before a test runs.
		assertEquals(0, new ProcessBuilder("sh", "stubs/softhsm-token.sh").inheritIO().start().waitFor());
	}

	private LinuxStore opened;

	private LinuxStore open() {
		opened = new LinuxStore();
		assertEquals("success", opened.init("1234".toCharArray()));
		return opened;
	}

	/** The token stays logged in for the whole process, and a later wrong PIN would then pass. */
	@After
	public void logout() throws Exception {
		if (opened != null) {
			logout(opened);
		}
	}

	/**
	 * The entry's provider is the SunPKCS11 instance that holds the session, and that provider is
	 * an AuthProvider. Null works as the password and the parent because the token is already
	 * logged in.
	 */
	static void logout(LinuxStore store) throws Exception {
		((AuthProvider) store.getKeyStoreEntry(null, "signer", null).getProvider()).logout();
	}

	@Test
	public void rightPinListsACertificateThatSigns() throws Exception {
		LinuxStore store = open();
		// Expiry check on, no filters: only "signer" remains, because "expired" is outside its
		// validity.
		TableEntriesBean entries = store.getTableEntries(true, "", "", "0");
		assertEquals(1, entries.getTableModel().getRowCount());
		assertEquals("Test Signer", entries.getTableModel().getValueAt(0, 0));
		assertEquals("Test Signer", entries.getTableModel().getValueAt(0, 1));
		assertEquals("DigitalSignature", entries.getTableModel().getValueAt(0, 3));
		assertEquals("signer", store.getAliasesList().get(0));

		KeystoreEntry entry = store.getKeyStoreEntry(null, "signer", null);
		assertTrue(entry.isReady());
		PdfSignerTest.assertSigned(PdfSignerTest.sign(entry, PdfSignerTest.pdfHex(1), "100,100,300,150", "",
				new WebsignerResponse(), File.createTempFile("signed", ".pdf")));
	}

	@Test
	public void wrongPinSaysLoadFailed() {
		// A wrong PIN returns the load exception's message, not "fail".
		assertTrue(new LinuxStore().init("0000".toCharArray()).contains("load failed"));
	}

	@Test
	public void missingModuleFails() {
		String library = System.getProperty(LinuxStore.LIBRARY_PROPERTY);
		try {
			// A module path that does not exist makes the provider setup fail, so init returns
			// "fail" before any login.
			System.setProperty(LinuxStore.LIBRARY_PROPERTY, "/nonexistent/libpkcs11.so");
			assertEquals("fail", new LinuxStore().init("1234".toCharArray()));
		} finally {
			System.setProperty(LinuxStore.LIBRARY_PROPERTY, library);
		}
	}

	@Test
	public void filtersLeaveOutWhatTheRequestExcludes() {
		LinuxStore store = open();
		// Without the expiry check both entries are listed. "O=Ralremex" finds only the signer's
		// issuer. "Encryption" is contained only in the expired entry's key-usage label. With the
		// check on, that single match is dropped, leaving none.
		assertEquals("[expired, signer]", sorted(store, false, "", ""));
		assertEquals("[signer]", sorted(store, false, "O=Ralremex", ""));
		assertEquals("[expired]", sorted(store, false, "", "Encryption"));
		assertEquals("[]", sorted(store, true, "", "Encryption"));
	}

	private static String sorted(LinuxStore store, boolean expiryCheck, String issuerRegex, String certificateType) {
		// The table's row count must equal the alias count, so that row i always maps to alias i.
		assertEquals(store.getTableEntries(expiryCheck, issuerRegex, certificateType, "0").getTableModel().getRowCount(),
				store.getAliasesList().size());
		// A TreeSet sorts the aliases, so the result does not depend on the order in which the
		// token enumerates them.
		return new java.util.TreeSet<String>(store.getAliasesList()).toString();
	}
}
