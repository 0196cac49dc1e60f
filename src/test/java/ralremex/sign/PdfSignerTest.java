/*
 * Tests PDFSignatureGenerator with a fresh in-memory RSA key and a self-issued certificate. The
 * returned Base64 must decode to a PDF with one signature that verifies and covers the whole file,
 * and the output file must hold the same bytes. Further tests check that page selections choose
 * the pages that show the signature, that an impossible selection gives "" and no file, and that
 * an unparsable coordinate falls back to a default box. LinuxStoreTest and WebsignerTest reuse
 * pdfHex, sign and assertSigned.
 */
package ralremex.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import ralremex.WebsignerResponse;

public class PdfSignerTest {

	/** The hex of a PDF with the given number of pages, as the page hands it in. */
	static String pdfHex(int pages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		// Each loop pass adds one paragraph on its own page; the "3" that the totalPages assertion
		// expects for pdfHex(3) relies on this.
		for (int i = 1; i <= pages; i++) {
			document.newPage();
			document.add(new Paragraph("Page " + i));
		}
		document.close();
		// Hex.encode yields ASCII hex digits, the string form in which the request carries tbs.
		return new String(Hex.encode(out.toByteArray()));
	}

	/** A key and self-issued certificate, held by a provider that the generator may remove. */
	static KeystoreEntry testEntry() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal("CN=PDF Tester, O=Test");
		generator.setSerialNumber(BigInteger.ONE);
		generator.setIssuerDN(name);
		generator.setSubjectDN(name);
		// Valid from one minute ago until one day ahead, so an expiry check made during the test
		// passes.
		generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		generator.setPublicKey(pair.getPublic());
		generator.setSignatureAlgorithm("SHA256withRSA");
		Certificate cert = generator.generate(pair.getPrivate());
		// A fresh BouncyCastleProvider instance; the one-page "even" test checks that no provider
		// with its name is registered after signing.
		return new KeystoreEntry(pair.getPrivate(), new Certificate[] { cert }, new BouncyCastleProvider());
	}

	static String sign(KeystoreEntry entry, String tbs, String coordinate, String pageNo, WebsignerResponse response, File output) {
		// The generator reads the coordinate from the shared static field and the page selection
		// from the response, so both are set before it runs.
		WebsignerResponse.setCoordinate(coordinate);
		response.setPageNo(pageNo);
		return new PDFSignatureGenerator("a", tbs, entry, "", output.getPath(), "Approval", "Here").generator(response);
	}

	/** Asserts a signature that verifies and covers the whole document, and returns its reader. */
	static PdfReader assertSigned(String base64) throws Exception {
		PdfReader reader = new PdfReader(Base64.decodeBase64(base64));
		AcroFields fields = reader.getAcroFields();
		// Exactly one signature field is expected. The whole-document check means the signed byte
		// range ends at the end of the file. verify checks the digest and the signature value.
		assertEquals(1, fields.getSignatureNames().size());
		String name = fields.getSignatureNames().get(0);
		assertTrue(fields.signatureCoversWholeDocument(name));
		assertTrue(fields.verifySignature(name).verify());
		return reader;
	}

	@Test
	public void signsTheDocumentAndWritesIt() throws Exception {
		File output = File.createTempFile("signed", ".pdf");
		WebsignerResponse response = new WebsignerResponse();
		String signed = sign(testEntry(), pdfHex(3), "100,100,300,150", "", response, output);

		assertSigned(signed);
		byte[] bytes = Base64.decodeBase64(signed);
		// The file at the output path must hold exactly the decoded bytes of the returned Base64.
		assertArrayEquals(bytes, Files.readAllBytes(output.toPath()));
		assertEquals("3", response.getTotalPages());
		// signedDataLength is the decimal byte count of the decoded PDF.
		assertEquals(String.valueOf(bytes.length), response.getSignedDataLength());
	}

	/** The pages that show the signature: the field's widget or its drawn appearance. */
	private static String shownOn(PdfReader reader) {
		String pages = "";
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			PdfDictionary page = reader.getPageN(i);
			PdfDictionary resources = page.getAsDict(PdfName.RESOURCES);
			// pdfHex pages hold only text, so an annotations array (the widget) or an XObject
			// resource (the drawn appearance) marks a page that shows the signature.
			if (page.getAsArray(PdfName.ANNOTS) != null || resources.getAsDict(PdfName.XOBJECT) != null) {
				pages += i + " ";
			}
		}
		// trim drops the trailing space, e.g. "2 5 " becomes "2 5".
		return pages.trim();
	}

	@Test
	public void pageSelectionsPutTheSignatureOnThosePagesOnly() throws Exception {
		File output = File.createTempFile("signed", ".pdf");
		KeystoreEntry entry = testEntry();
		String tbs = pdfHex(5);
		// On five pages: "all" gives 1 to 5, the list "2,5" gives exactly those pages, "even"
		// gives 2 and 4, and "last" gives 5. Each run overwrites the same output file.
		assertEquals("1 2 3 4 5", shownOn(assertSigned(sign(entry, tbs, "100,100,300,150", "all", new WebsignerResponse(), output))));
		assertEquals("2 5", shownOn(assertSigned(sign(entry, tbs, "100,100,300,150", "2,5", new WebsignerResponse(), output))));
		assertEquals("2 4", shownOn(assertSigned(sign(entry, tbs, "100,100,300,150", "even", new WebsignerResponse(), output))));
		assertEquals("5", shownOn(assertSigned(sign(entry, tbs, "100,100,300,150", "last", new WebsignerResponse(), output))));
	}

	@Test
	public void evenOnOnePageGivesNoSignatureAndNoFile() throws Exception {
		File output = File.createTempFile("signed", ".pdf");
		// The file is deleted first, so exists() afterwards shows whether the generator wrote one.
		output.delete();
		KeystoreEntry entry = testEntry();
		// A one-page document has no even page, so the generator returns "" instead of a
		// signature.
		assertEquals("", sign(entry, pdfHex(1), "100,100,300,150", "even", new WebsignerResponse(), output));
		assertFalse(output.exists());
		assertNull(Security.getProvider(entry.getProvider().getName()));
	}

	@Test
	public void badCoordinateFallsBackToTheDefaultBox() throws Exception {
		File output = File.createTempFile("signed", ".pdf");
		PdfReader reader = assertSigned(sign(testEntry(), pdfHex(1), "wide", "", new WebsignerResponse(), output));
		AcroFields fields = reader.getAcroFields();
		AcroFields.FieldPosition position = fields.getFieldPositions(fields.getSignatureNames().get(0)).get(0);
		// "wide" cannot be read as four numbers, so the field gets the default box: left 240,
		// bottom 100, right 450, top 150, which is 210 by 50 points.
		assertEquals(240, position.position.getLeft(), 0.01);
		assertEquals(100, position.position.getBottom(), 0.01);
		assertEquals(450, position.position.getRight(), 0.01);
		assertEquals(150, position.position.getTop(), 0.01);
	}
}
