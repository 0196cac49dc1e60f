package ralremex.sign;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class Util {

	/** The icon of a class-path resource, or null when there is none. */
	public static ImageIcon getImageIcon(String path, String description) {
		URL url = Util.class.getClassLoader().getResource(path);
		if (url == null) {
			return null;
		}
		return new ImageIcon(url, description);
	}

	/** A read-only table that shows a message: one column headed by header, one row holding message. */
	public static DefaultTableModel getMessageDefaultTableModel(String header, String message) {
		return new DefaultTableModel(new Object[][] { { message } }, new Object[] { header }) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}
}
