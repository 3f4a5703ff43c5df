package com.zenbetro.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Runs MainServerCmd and MainClientCmd as they start; needs a display (xvfb-run) and TCP port 5000.
 */
class CmdProgramsTest {

	static Component[] window() {
		return MainClientCmd.getInstance().getContentPane().getComponents();
	}

	static void click(String button) throws Exception {
		for (Component component : window()) {
			if (component instanceof JButton && ((JButton) component).getText().equals(button))
				SwingUtilities.invokeAndWait(((JButton) component)::doClick);
		}
	}

	static JTextField field() {
		// Assumes the text field is the third component of the window. Reordering the layout
		// breaks every test here.
		return (JTextField) window()[2];
	}

	/** Types the text and presses Enviar, then waits for the field to show the reply. */
	static String send(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field().setText(text));
		click("Enviar");
		// Waits at most 60 × 50 ms = 3 s. After that the field may still hold the sent text, and
		// the assert fails.
		for (int i = 0; i < 60 && !field().getText().startsWith("Resp:"); i++)
			Thread.sleep(50);
		return field().getText();
	}

	@Test
	void aTextSentFromTheClientWindowComesBackPrinted() throws Exception {
		MainServerCmd.getInstance();
		click("Connect");
		assertEquals("Resp: Print: ola", send("ola"));
		assertEquals("Resp: Print: de novo", send("de novo"));

		click("Disconnect");
		// Gives the disconnect time to finish before connecting again.
		Thread.sleep(300);
		click("Connect");
		assertEquals("Resp: Print: outra vez", send("outra vez"));
	}
}
