/*
 * Keeps one static table from command name to command instance, shared by every client and server
 * in the process, and converts between commands and JSON text. Registration scans a package for
 * Command subclasses and creates one instance of each. Sending writes the name followed by its
 * parameters as a JSON string array. Receiving parses such an array and calls the matching
 * command's execute with the sender's address.
 */
package com.zenbetro.cmd;

import com.zenbetro.cmd.models.Command;
import com.zenbetro.cmd.models.IClientSocket;
import com.zenbetro.utils.ClassFinder;
import com.zenbetro.utils.NotConnectedException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class CommandMgr {
	private static final Logger LOGGER = LoggerFactory.getLogger(CommandMgr.class);
	
	/**
	 * Keyed by getCommandName. A later class with the same name replaces the earlier entry.
	 */
	private static HashMap<String, Command> commands = new HashMap<>();
	
	public static void registryCmdPackage(String cmdPackage){
		registryCmdPackage(cmdPackage, null);
	}
	
	public static void registryCmdPackage(String cmdPackage,Object androidContext){
		List<Class<?>> cmdClasses = ClassFinder.findSubClasses(cmdPackage, Command.class, androidContext);
		
		
		for (Class<?> cmd : cmdClasses) {
			try {
				// Each command needs a no-argument constructor, which may be private because it is
				// made accessible. A class without one is logged and skipped.
				Constructor<?> cmdConstructor = cmd.getDeclaredConstructor();
				cmdConstructor.setAccessible(true);					
				Command commandInst = (Command) cmdConstructor.newInstance();
				commands.put(commandInst.getCommandName(), commandInst);
			} catch (Exception e) {
				if (e instanceof NoSuchMethodException) {
					LOGGER.error("Commando {} sem m\u00e9todo est\u00e1tico getInstance.", cmd);
				} else {
					LOGGER.error("Erro ao registrar commando {}.", cmd, e);
				}
			}
		}
	}
	
	static void sendCommand(String commandName, String[] params, IClientSocket clientSocket) throws NotConnectedException, IOException {
		List<String> cmdAsArray = new ArrayList<>();
		cmdAsArray.add(commandName);
		cmdAsArray.addAll(Arrays.asList(params));
		// For example, name test.print with parameter hi becomes ["test.print","hi"].
		String msg = new Gson().toJson(cmdAsArray);
		clientSocket.sendMsg(msg);
	}
	
	
	static void execCommand(SocketAddress fromIP, String msg) {
		Type type = new TypeToken<ArrayList<String>>(){}.getType();
		List<String> cmdAsArray;
		try {
			cmdAsArray = new Gson().fromJson(msg, type);
		} catch (JsonParseException e) {
			LOGGER.error("Commando {} inv\u00e1lido.", msg);
			return;
		}
		
		if (cmdAsArray == null || cmdAsArray.isEmpty()) {
			LOGGER.error("Commando {} inv\u00e1lido.", msg);
			return;
		}
		
		// The first element is the command name and the rest are its parameters, so
		// ["test.print","hi"] gives test.print with params {"hi"}. An array holding only a name
		// gives an empty params array.
		String commandText = cmdAsArray.remove(0);
		String[] params = cmdAsArray.toArray(new String[cmdAsArray.size()]);
		
		Command command = commands.get(commandText);
		if (command == null) {
			LOGGER.error("Commando {} n\u00e3o encontrado.", commandText);
			return;
		}
		
		command.execute(fromIP, params);
	}
}
