package ralremex.sign;

import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The modal "please wait" dialog that Sign shows while a worker thread signs; the worker hides it.
 */
public class LoaderClass extends JDialog {

	public LoaderClass(JDialog owner) {
		super(owner, "Please wait", true);
		JLabel label = new JLabel("Signing, please wait...", SwingConstants.CENTER);
		label.setFont(new Font("Calibri", Font.PLAIN, 12));
		getContentPane().add(label);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setSize(240, 90);
		setLocationRelativeTo(owner);
	}

	/**
	 * A hide from another thread is queued on the event thread, so that it also closes the dialog
	 * when the event thread has not shown it yet: the queued hide runs once the modal dialog is up.
	 */
	@Override
	public void setVisible(final boolean visible) {
		if (visible || SwingUtilities.isEventDispatchThread()) {
			super.setVisible(visible);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					LoaderClass.super.setVisible(false);
				}
			});
		}
	}
}
