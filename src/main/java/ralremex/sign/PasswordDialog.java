/*
 * Shows a modal dialog that asks for a password and records how the user closed it. The OK button,
 * the Cancel button, or Enter and Escape typed in the password field each set selectedOption and
 * hide the dialog. Hiding it returns control to the caller that called setVisible(true). That
 * caller then reads getSelectedOption() and getPassword().
 */
package ralremex.sign;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements ActionListener {

	/**
	 * These constants are both the buttons' action commands and the values stored in
	 * selectedOption.
	 */
	public static final String OPTION_OK = "OK", OPTION_CANCEL = "CANCEL";
	
	/**
	 * Filled only by a click on OK; getPassword() reads the text field directly instead.
	 */
	char[] password;
	private String selectedOption;
	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JLabel jLabelPassword;
	private JPasswordField jPasswordField;
	
	/**
	 * Stays null if the window is closed from its title bar, because windowClosing below does
	 * nothing and no option is set.
	 */
	public String getSelectedOption() {
		return selectedOption;
	}
	public char[] getPassword(){
		return jPasswordField.getPassword();
	}
	public PasswordDialog(JDialog parent,String message) {
		// The true argument makes the dialog modal, so setVisible(true) blocks until one of the
		// handlers hides it.
		super(parent, message, true);
		initComponents();
		setSize(328,140);
		setLocationRelativeTo(parent);
		
		addWindowListener(new WindowAdapter() {
			 @Override
			 public void windowClosing(WindowEvent we) {
			 }
		 });
		jButtonOK.setActionCommand(OPTION_OK);
		jButtonOK.addActionListener(this);
		
		jButtonCancel.setActionCommand(OPTION_CANCEL);
		jButtonCancel.addActionListener(this);
		
		// Enter fires this "PASSWORD" command, which neither branch of actionPerformed matches;
		// CustomKeyListener handles Enter and Escape instead.
		jPasswordField.setActionCommand("PASSWORD");
		jPasswordField.addActionListener(this);
		jPasswordField.addKeyListener(new CustomKeyListener());
		
	}
	private void initComponents() {
		
		jLabelPassword = new JLabel();
		jPasswordField = new JPasswordField();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();
		
		// With no layout manager, the setBounds calls below give fixed pixel positions inside the
		// 328 by 140 window.
		getContentPane().setLayout(null);
		
		jLabelPassword.setFont(new Font("Tahoma", Font.BOLD, 10));
		jLabelPassword.setText("Enter Password");
		getContentPane().add(jLabelPassword);
		jLabelPassword.setBounds(10, 30, 79, 20);
		getContentPane().add(jPasswordField);
		jPasswordField.setBounds(100, 30, 190, 20);
		
		jButtonOK.setText("OK");
		// OK carries two listeners: this one copies the password into the field, and the one added
		// in the constructor sets the option and hides the dialog.
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
					jButtonOKActionPerformed(evt);
			}
		});
		
		getContentPane().add(jButtonOK);
		jButtonOK.setBounds(100, 60, 70, 23);
		
		jButtonCancel.setText("Cancel");
		getContentPane().add(jButtonCancel);
		jButtonCancel.setBounds(170, 60, 120, 23);
		
	}
	
	private void jButtonOKActionPerformed(ActionEvent evt) {
			password = jPasswordField.getPassword();
			
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals(OPTION_OK)) {
			
			selectedOption = OPTION_OK;
			this.setVisible(false);
			
		} else if (cmd.equals(OPTION_CANCEL)) {
			
			selectedOption = OPTION_CANCEL;
			this.setVisible(false);
			
		}	
		
	}

	class CustomKeyListener implements KeyListener {
		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {

				selectedOption = OPTION_OK;
				System.out.println("selectedOption "+selectedOption);
				PasswordDialog.this.setVisible(false);
			}
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				selectedOption = OPTION_CANCEL;
				System.out.println("selectedOption "+selectedOption);
				PasswordDialog.this.setVisible(false);
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}
	}

}
