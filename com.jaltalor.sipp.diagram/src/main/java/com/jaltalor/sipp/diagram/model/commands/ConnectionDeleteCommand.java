package com.jaltalor.sipp.diagram.model.commands;

import com.jaltalor.sipp.diagram.model.Connection;

import org.eclipse.gef.commands.Command;

/**
 * Command to delete a Connection from its two Filters.
 */
public class ConnectionDeleteCommand extends Command {

	/** Connection to be deleted */
	private final Connection connection;

	/**
	 * @param connection
	 *            the connection to remove
	 * @throws IllegalArgumentException
	 *             if connection is null
	 */
	public ConnectionDeleteCommand(Connection connection) {
		if (connection == null) {
			throw new IllegalArgumentException();
		}
		setLabel("Delete Connection");
		this.connection = connection;
	}

	@Override
	public void execute() {
		connection.disconnect();
	}

	@Override
	public void undo() {
		connection.reconnect();
	}
}
