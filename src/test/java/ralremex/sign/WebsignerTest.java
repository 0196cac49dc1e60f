/*
 * Drives the whole dialog end to end on the SoftHSM2 token, as a user would. A background thread
 * runs the privileged action or the applet's init on the event thread through invokeAndWait, so
 * that thread stays alive until the modal dialog closes. Meanwhile the test thread finds showing
 * components by polling all windows and queues clicks on the event thread. finish joins the
 * background thread to prove that the dialog ended. An @After step logs the token out after every
 * test.
 */
package ralremex.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.AccessController;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import ralremex.WebsignerApplet;
import ralremex.WebsignerPrivilegedAction;
import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;

/** Drives the dialog as a user does, through the applet or the privileged action that it runs. */
@SuppressWarnings("removal")
public class WebsignerTest {

	private final WebsignerResponse response = new WebsignerResponse();
	private final WebsignerRequest request = new WebsignerRequest();
	/**
	 * The background thread of the current session; finish joins it.
	 */
	private Thread dialog;

	@BeforeClass
	public static void makeToken() throws Exception {
		LinuxStoreTest.makeToken();
	}

	@After
	public void logout() throws Exception {
		LinuxStore store = new LinuxStore();
		// It logs out only when a login with the right PIN succeeds, because the logout goes
		// through the key entry's provider.
		if (store.init("1234".toCharArray()).equals("success")) {
			LinuxStoreTest.logout(store);
		}
	}

	private void start(String mode, String tbs) throws Exception {
		request.setTbs(tbs);
		request.setToBeDisplayed("Contract 42");
		request.setPdfOutputFile(mode);
		// A fresh temporary file; after signing, the test reads it back and compares it with the
		// signature.
		request.setOutputPath(File.createTempFile("signed", ".pdf").getPath());
		request.setEnableExpiryCheck(true);
		request.setRegexFilterIssuerName("");
		request.setCertificateType("");
		WebsignerResponse.setCoordinate("100,100,300,150");
		response.setApplet(new Applet());
		// doPrivileged returns only after the Websigner dialog is disposed, which keeps this
		// thread waiting for the whole session.
		onEventThread(() -> AccessController.doPrivileged(new WebsignerPrivilegedAction(request, response)));
	}

	/** Starts the applet as its host does: the params come from its stub, init runs on the event thread. */
	private void startApplet(String tbs) throws Exception {
		// Only the params the test needs are given. The applet turns the null that the stub
		// returns for any other name into "".
		Map<String, String> params = Map.of("tbs", tbs, "pdfOutputFile", "1", "enableExpiryCheck", "true",
				"outputPath", File.createTempFile("signed", ".pdf").getPath(), "coordinate", "100,100,300,150");
		WebsignerApplet applet = new WebsignerApplet();
		// Every stub call answers with params.get(args[0]), so getParameter(name) looks the name
		// up in the map.
		applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class },
				(proxy, method, args) -> params.get(args[0])));
		onEventThread(applet::init);
	}

	private void onEventThread(Runnable run) {
		dialog = new Thread(() -> {
			try {
				// invokeAndWait blocks this thread until the runnable returns; a failure is
				// rethrown and ends the thread.
				SwingUtilities.invokeAndWait(run);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		dialog.start();
	}

	private void finish() throws Exception {
		// This waits up to 20 seconds; a thread that is still alive means the dialog never closed.
		dialog.join(20000);
		assertFalse(dialog.isAlive());
	}

	/** The first showing component of the type whose button text is text (null: any). */
	private static <T extends Component> T find(Class<T> type, String text) throws Exception {
		// Windows appear asynchronously on the event thread, so the search retries 200 times at 50
		// ms intervals, about 10 seconds, before failing.
		for (int tries = 0; tries < 200; tries++) {
			for (Window window : Window.getWindows()) {
				// Hidden windows are skipped, so a disposed dialog that is still listed is not
				// searched.
				T found = window.isShowing() ? find(window, type, text) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && child.isShowing()
					&& (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(String button) throws Exception {
		AbstractButton found = find(AbstractButton.class, button);
		// The click is queued on the event thread and does not wait, because a click may open a
		// modal dialog that blocks.
		SwingUtilities.invokeLater(found::doClick);
	}

	/** Reads the message that is showing and answers it with button. */
	private static String answer(String button) throws Exception {
		JOptionPane pane = find(JOptionPane.class, null);
		String message = String.valueOf(pane.getMessage());
		// The button is searched only inside this pane, so a button with the same label in the
		// main dialog is not pressed.
		AbstractButton found = find(pane, AbstractButton.class, button);
		SwingUtilities.invokeLater(found::doClick);
		// Waiting until the pane closes keeps the next find from returning this pane again.
		while (pane.isShowing()) {
			Thread.sleep(20);
		}
		return message;
	}

	private static void password(String pin) throws Exception {
		JPasswordField field = find(JPasswordField.class, null);
		SwingUtilities.invokeAndWait(() -> field.setText(pin));
		click("OK");
		// Waiting until the password field is gone lets the next step find the components that
		// follow the login.
		while (field.isShowing()) {
			Thread.sleep(20);
		}
	}

	private static JTable selectRow() throws Exception {
		JTable table = find(JTable.class, null);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		return table;
	}

	@Test(timeout = 60000)
	public void rightPinListsAndSignsThePagesDocument() throws Exception {
		start("1", PdfSignerTest.pdfHex(2));
		// A wrong PIN shows a message and then asks again in a new password dialog.
		password("0000");
		assertEquals("Wrong password. Please enter correct password.", answer("OK"));
		password("1234");
		JTable table = find(JTable.class, null);
		assertEquals(1, table.getRowCount());
		// With no row selected, both View Certificate and Sign refuse with the same message.
		click("View Certificate");
		assertEquals("Please select the certificate", answer("OK"));
		click("Sign");
		assertEquals("Please select the certificate", answer("OK"));
		selectRow();
		click("Sign");
		finish();

		byte[] signed = Files.readAllBytes(new File(request.getOutputPath()).toPath());
		// The response's signature is the Base64 of exactly the bytes written to the output path.
		assertEquals(Base64.encodeBase64String(signed), response.getSignature());
		PdfSignerTest.assertSigned(response.getSignature());
		assertEquals("Test Signer", response.getCommonName());
		assertEquals("DigitalSignature", response.getKeyusage());
		assertEquals("2", response.getTotalPages());
	}

	@Test(timeout = 60000)
	public void passwordErrorsAskAgainAndCancelEnds() throws Exception {
		start("1", PdfSignerTest.pdfHex(1));
		// An empty password is refused before any login and the prompt returns; Cancel then ends
		// the session as "canceled".
		password("");
		assertEquals("Password cannot be empty, Please enter correct password", answer("OK"));
		click("Cancel");
		finish();
		assertEquals("canceled", response.getFinalresponse());

		String library = System.getProperty(LinuxStore.LIBRARY_PROPERTY);
		// With a module path that does not exist, the token cannot be opened; after the message
		// the session ends without asking again.
		System.setProperty(LinuxStore.LIBRARY_PROPERTY, "/nonexistent/libpkcs11.so");
		try {
			start("1", PdfSignerTest.pdfHex(1));
			password("1234");
			assertEquals("Unable to load the token.", answer("OK"));
			finish();
		} finally {
			System.setProperty(LinuxStore.LIBRARY_PROPERTY, library);
		}
	}

	@Test(timeout = 60000)
	public void cancelAndCloseLeaveCanceled() throws Exception {
		PrintStream out = System.out;
		// The applet reports only by printing, so System.out is captured with auto-flush and
		// restored in finally.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			startApplet(PdfSignerTest.pdfHex(1));
			password("1234");
			click("Cancel");
			// Cancel in the main dialog asks for confirmation; answering Yes ends the session.
			assertEquals("Do you want to exit from Web Signer?", answer("Yes"));
			finish();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("finalresponse: canceled"));

		start("1", PdfSignerTest.pdfHex(1));
		password("1234");
		Window window = SwingUtilities.getWindowAncestor(find(JTable.class, null));
		// Closing the window through a dispatched WINDOW_CLOSING event also leaves "canceled".
		SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		finish();
		assertEquals("canceled", response.getFinalresponse());
	}

	@Test
	public void certificateWithoutKeyUsageGetsNoLabel() {
		// A certificate without a key-usage extension gets "" as its label.
		assertEquals("", Websigner.getKeyusage(null));
	}

	private static void browse(File file) throws Exception {
		click("Browse");
		JFileChooser chooser = find(JFileChooser.class, null);
		// The file is chosen and approved on the event thread, because the chooser is a modal
		// dialog that the test thread must not block on.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test(timeout = 60000)
	public void pickedPdfIsCheckedThenSigned() throws Exception {
		// Mode "4" with an empty tbs: the document comes from the Browse pick.
		start("4", "");
		password("1234");
		File text = File.createTempFile("notes", ".txt");
		browse(text);
		assertEquals("Please select the .pdf file", answer("OK"));
		File big = File.createTempFile("big", ".pdf");
		try (FileOutputStream out = new FileOutputStream(big)) {
			// A .pdf of exactly 4 * 1024 * 1024 zero bytes is refused for its size, so a file must
			// be smaller than that to be accepted.
			out.write(new byte[4 * 1024 * 1024]);
		}
		browse(big);
		assertEquals("Please upload file below 4 MB in size", answer("OK"));
		File pdf = File.createTempFile("contract", ".pdf");
		Files.write(pdf.toPath(), Hex.decode(PdfSignerTest.pdfHex(1)));
		browse(pdf);
		// The accepted pick is reported asynchronously, so the test polls until PDFName is set.
		while (response.getPDFName() == null) {
			Thread.sleep(20);
		}
		assertEquals(pdf.getName(), response.getPDFName());
		// originalDataLength is the picked file's byte length, as a decimal string.
		assertEquals(String.valueOf(pdf.length()), response.getOriginalDataLength());
		selectRow();
		click("Sign");
		finish();
		PdfSignerTest.assertSigned(response.getSignature());
	}
}
