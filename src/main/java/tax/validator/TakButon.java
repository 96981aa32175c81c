package tax.validator;

import java.awt.Color;

import javax.swing.JButton;

/**
 * The program's button: white text on its blue.
 */
public class TakButon extends JButton {

	private static final long serialVersionUID = 1L;

	public TakButon(String tekst) {
		super(tekst);
		setBackground(new Color(0x1F4E9A));
		setForeground(Color.WHITE);
		setFocusPainted(false);
	}
}
