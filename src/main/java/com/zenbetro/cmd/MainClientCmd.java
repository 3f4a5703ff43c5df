/*
 * A Swing test client: a frame with Connect, Disconnect, a text field and a send button that
 * drives one ClientSocketCmd, registered with the commands in TestCommandsClient's package. The
 * frame is built eagerly as a static singleton when the class loads, and main only touches it.
 * Button enabling follows the connection: connecting enables Disconnect and send, disconnecting
 * reverses this, and a server-side disconnect reuses the Disconnect button path.
 */
package com.zenbetro.cmd;

import com.zenbetro.cmd.client.TestCommandsClient;
import com.zenbetro.utils.NotConnectedException;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class MainClientCmd extends JFrame implements ActionListener,
ClientSocketCmdListener {
	private static MainClientCmd mainClientCmd = new MainClientCmd();
	
	public static void main(String[] args) {
		MainClientCmd.getInstance();
	}
	
	public static MainClientCmd getInstance() {
		return mainClientCmd;
	}
	
	private JButton btCon, btDiscon, btSend;
	private JTextField tfMsg;
	private ClientSocketCmd clientSocketCmd;
	
	
	private MainClientCmd() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		
		setLayout(new FlowLayout());
		btCon = new JButton("Connect");
		btCon.addActionListener(this);
		btDiscon = new JButton("Disconnect");
		btDiscon.addActionListener(this);
		btDiscon.setEnabled(false);
		btSend = new JButton("Enviar");
		btSend.addActionListener(this);
		btSend.setEnabled(false);
		tfMsg = new JTextField(10);
		
		
		// Releasing Enter in the field presses the send button, so both Enter and a click go
		// through actionPerformed.
		tfMsg.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent key) {}
			
			@Override
			public void keyReleased(KeyEvent key) {
				if (key.getKeyCode() == KeyEvent.VK_ENTER) {
					btSend.doClick();
				}
			}
			
			@Override
			public void keyPressed(KeyEvent key) {
			}
		});
		
		add(btCon);
		add(btDiscon);
		add(tfMsg);
		add(btSend);
		
		pack();
		setVisible(true);
		
		clientSocketCmd = new ClientSocketCmd(this, TestCommandsClient.class.getPackage());
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		
		// Connect targets port 5000 on the local host, the port MainServerCmd listens on. The
		// buttons change only when connect returns true.
		if(source == btCon && clientSocketCmd.connect("127.0.0.1", 5000)){
			btCon.setEnabled(false);
			btDiscon.setEnabled(true);
			btSend.setEnabled(true);
		}
		
		if(source == btDiscon && clientSocketCmd.diconnect()){
			btCon.setEnabled(true);
			btDiscon.setEnabled(false);
			btSend.setEnabled(false);
		}
		
		if(source == btSend){
			try {
				// Sends a JSON array such as ["test.print","hello"]. Failures are only printed to
				// standard output.
				clientSocketCmd.sendCommand("test.print", tfMsg.getText());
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
		// Clicking Disconnect runs the same handler a user click would, calling diconnect and
		// resetting the buttons when it returns true.
		btDiscon.doClick();
	}

	@Override
	public ClientSocketCmd getClientSocketCmd() {
		return clientSocketCmd;
	}

	public void printMsg(String msg) {
		tfMsg.setText("Resp: " + msg);
	}

}
