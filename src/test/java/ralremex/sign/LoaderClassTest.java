/*
 * Checks that a hide from another thread, made before the modal loader is shown, still closes it.
 */
package ralremex.sign;

import static org.junit.Assert.assertFalse;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoaderClassTest {

	/** Sign's worker may finish before the event thread shows the loader. */
	@Test(timeout = 20000)
	public void hiddenBeforeShownDoesNotStayOpen() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			LoaderClass loader = new LoaderClass(new JDialog());
			Thread worker = new Thread(() -> loader.setVisible(false));
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
			// On the event thread this call blocks in the modal loop until the queued hide runs,
			// so the loader is already hidden when it returns.
			loader.setVisible(true);
			assertFalse(loader.isVisible());
		});
	}
}
