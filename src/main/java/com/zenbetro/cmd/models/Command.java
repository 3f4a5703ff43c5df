/*
 * Base for named commands with a fixed parameter count. execute checks that the name is not blank,
 * that the argument count matches and that no earlier run is still going, then runs the subclass
 * implementation on a new thread and returns at once. The result enum names the check that failed,
 * or OK when the run has only been started.
 */
package com.zenbetro.cmd.models;

import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Command {

	public enum Exec_rsp {
		OK, BUSY, INVALID_CMD, INVALID_PRMS
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(Command.class);
	private String cmd = "";
	private int nParams = 0;
	/**
	 * Set by execute before the worker thread starts and cleared by that thread once
	 * implementation returns; an execute call made while it is set gets BUSY.
	 */
	private boolean busy = false;

	protected abstract void implementation(SocketAddress remoteIP, String[] param);

	protected Command(String cmd, int nParams) {
		this.cmd = cmd;
		this.nParams = nParams;
		LOGGER.info("Novo comando criado: {} com {} parametros.", cmd, nParams);
	}

	public Exec_rsp execute(SocketAddress fromIP, String... params) {
		LOGGER.debug("Executando {} com parametros {}", cmd, params);
		// A blank name such as "  " is rejected before the parameter count is checked.
		if (cmd.trim().equals("")) {
			LOGGER.error("Comando {} com Cmd está vazio.", getClassName());
			return Exec_rsp.INVALID_CMD;
		}
		// The count must match exactly: for a command built with nParams 1, a call with zero or
		// two parameters gets INVALID_PRMS.
		if (params.length != nParams) {
			LOGGER.error("Chamada com número de parametros inválido.");
			return Exec_rsp.INVALID_PRMS;
		}
		if (isBusy()) {
			LOGGER.error("Comando já esta em execução.");
			return Exec_rsp.BUSY;
		}
		LOGGER.info("Iniciou execução do Comando {} com parametros {}.", getClassName(), params);
		busy = true;
		new Thread(new Runnable() {
			public void run() {
				implementation(fromIP, params);
				busy = false;
			}
		}).start();
		return Exec_rsp.OK;
	}

	public boolean isBusy() {
		return busy;
	}

	public String getCommandName() {
		return cmd;
	}
	
	private String getClassName() {
		return getClass().getName();
	}
}
