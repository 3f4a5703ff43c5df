/*
 * Small Swing window for trying the client connection. Connect opens a link to port 5000 on the
 * local machine, Disconnect closes it, and Enviar sends the text field's content as one line.
 * Buttons are enabled so that only the actions valid for the current state can be pressed. As the
 * connection's listener, it shows each server reply in the field and, when the server disconnects,
 * writes a note there and presses Disconnect itself to reset the buttons.
 */
package com.zenbetro.socket;

import com.zenbetro.utils.NotConnectedException;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.SocketAddress;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class MainClient extends JFrame implements ActionListener, ClientSocketMsgListener{

	private JButton btCon, btDiscon, btSend;
	private JTextField tfMsg;
	private ClientSocketMsg clientSocketMsg;

	public static void main(String[] args) {
		new MainClient();
	}

	public MainClient() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		setLayout(new FlowLayout());

		btCon = new JButton("Connect");
		btCon.addActionListener(this);
		btDiscon = new JButton("Disconnect");
		btDiscon.addActionListener(this);
		// Disconnect and send stay disabled until a connection succeeds.
		btDiscon.setEnabled(false);
		btSend = new JButton("Enviar");
		btSend.addActionListener(this);
		btSend.setEnabled(false);

		tfMsg = new JTextField(10);
		tfMsg.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println(e.getKeyCode());
				// Enter key sends the message
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					btSend.doClick();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		add(btCon);
		add(btDiscon);
		add(tfMsg);
		add(btSend);

		pack();
		setVisible(true);

		// The window passes itself as the listener, so connection events update its field and
		// buttons.
		clientSocketMsg = new ClientSocketMsg(this);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		// Because of the short-circuit, connect is tried only when Connect was the source, and the
		// buttons change only when connect returns true.
		if (source == btCon && clientSocketMsg.connect("127.0.0.1", 5000)) {
			btCon.setEnabled(false);
			btDiscon.setEnabled(true);
			btSend.setEnabled(true);
		}
		if (source == btDiscon && clientSocketMsg.diconnect()) {
			btCon.setEnabled(true);
			btDiscon.setEnabled(false);
			btSend.setEnabled(false);
		}
		if (source == btSend) {
			try {
				// Sends whatever the field holds, which after a reply is the "Resp: " line itself.
				clientSocketMsg.sendMsg(tfMsg.getText());
			} catch (NotConnectedException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
	}

	@Override
	public void onServerConnect() {
		System.out.println("Conectado.");
		
	}

	@Override
	public void onServerDisconnect() {
		tfMsg.setText("Servidor Desconectou.");
		// doClick runs actionPerformed as if Disconnect were pressed, so the socket is closed and
		// the buttons go back to the unconnected state.
		btDiscon.doClick();
	}

	@Override
	public void onServerMsg(SocketAddress serverIP, String msg) {
		// The reply replaces whatever text was typed in the field.
		tfMsg.setText("Resp: "+msg);
	}
}
