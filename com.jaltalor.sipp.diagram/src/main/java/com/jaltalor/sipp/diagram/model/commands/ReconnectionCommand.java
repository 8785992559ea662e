package com.jaltalor.sipp.diagram.model.commands;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;

import java.util.Iterator;

import org.eclipse.gef.commands.Command;

/**
 * Command to move an existing Connection's source or target endpoint. This
 * command assumes that it should not change a connection's source and target at
 * the same time.
 */
public class ReconnectionCommand extends Command {

	/** Connection to be reconnected */
	private Connection connection;
	/** Connection's new source Filter */
	private Filter newSource;
	/** Connection's new target Filter */
	private Filter newTarget;
	/** Connection's initial source Filter */
	private Filter oldSource;
	/** Connection's initial target Filter */
	private Filter oldTarget;

	/**
	 * The output index applied on execute. oldOutput keeps the index the connection had when the
	 * command was built, for undo, and is also output's value unless the two-argument constructor
	 * sets it.
	 */
	private int output = 0;
	private int oldOutput = 0;

	/**
	 * Instantiate a command that can reconnect a connection's source or target
	 * endpoint.
	 * 
	 * @param connection
	 *            the connection to reconnect
	 * @throws IllegalArgumentException
	 *             if connection is null
	 */
	public ReconnectionCommand(Connection connection) {
		if (connection == null) {
			throw new IllegalArgumentException();
		}
		this.connection = connection;
		// The old endpoints and output are read at construction, so undo restores the state from
		// when the command was created, not from when it ran.
		this.oldSource = connection.getSource();
		this.oldTarget = connection.getTarget();
		this.oldOutput = connection.getOutputIndex();
		this.output = oldOutput;
	}


	/**
	 * Instantiate a command that can reconnect a connection's source or target
	 * endpoint.
	 * 
	 * @param connection
	 *            the connection to reconnect
	 * @param outputIndex
	 *            the output index to set on the reconnected connection
	 * @throws IllegalArgumentException
	 *             if connection is null
	 */
	public ReconnectionCommand(Connection connection, int outputIndex) {
		this(connection);
		this.output = outputIndex;
	}
	
	
	/**
	 * Specify a new source endpoint for the Connection. This method should be
	 * called at most once.
	 * 
	 * @param connectionSource
	 *            new source endpoint
	 * @throws IllegalArgumentException
	 *             if connectionSource is null
	 */
	public void setNewSource(Filter connectionSource) {
		if (connectionSource == null) {
			throw new IllegalArgumentException();
		}
		setLabel("move connection startpoint");
		newSource = connectionSource;
		// Setting one endpoint clears the other, so the command only ever moves one end.
		newTarget = null;
	}

	/**
	 * Specify a new target endpoint for the Connection. This method should be
	 * called at most once.
	 * 
	 * @param connectionTarget
	 *            new target endpoint
	 * @throws IllegalArgumentException
	 *             if connectionTarget is null
	 */
	public void setNewTarget(Filter connectionTarget) {
		if (connectionTarget == null) {
			throw new IllegalArgumentException();
		}
		setLabel("move connection endpoint");
		newSource = null;
		newTarget = connectionTarget;
	}

	@Override
	public boolean canExecute() {
		// With neither endpoint set, the command cannot run.
		if (newSource != null) {
			return checkSourceReconnection();
		}
		if (newTarget != null) {
			return checkTargetReconnection();
		}
		return false;
	}

	@Override
	public void execute() {
		if (newSource != null) {
			connection.reconnect(newSource, oldTarget);
			// The output index is applied on both branches. It is the connection's own index
			// unless the two-argument constructor set another.
			connection.setOutputIndex(output);
		} else if (newTarget != null) {
			connection.reconnect(oldSource, newTarget);
			connection.setOutputIndex(output);
		} else {
			// Reached only if execute runs with no new endpoint, which canExecute refuses.
			throw new IllegalStateException("Should not happen");
		}
	}

	/**
	 * Restore the old source and target Filters to the Connection.
	 */
	@Override
	public void undo() {
		// No redo is defined, so GEF's default redo runs execute again.
		connection.reconnect(oldSource, oldTarget);
		connection.setOutputIndex(oldOutput);
	}


	/**
	 * Check whether reconnecting this connection between newSource and
	 * oldTarget would connect a filter to itself or duplicate another
	 * connection.
	 * 
	 * @return false if the reconnection is not allowed
	 */
	private boolean checkSourceReconnection() {
		if (newSource.equals(oldTarget)) {
			return false;
		}
		
		for (Iterator<Connection> iter = newSource.getSourceConnections().iterator(); iter.hasNext();) { 
            Connection conn = iter.next();
			// The connection being moved is skipped, so dropping its end back on the same filter
			// does not count as a duplicate.
			if(conn.getTarget().equals(oldTarget) && !conn.equals(connection))
				return false;
		}
		
		return true;
	}

	/**
	 * Check whether reconnecting this connection between oldSource and
	 * newTarget would connect a filter to itself or duplicate another
	 * connection.
	 * 
	 * @return false if the reconnection is not allowed
	 */
	private boolean checkTargetReconnection() {
		if(newTarget.equals(oldSource))
			return false;
		
		for (Iterator<Connection> iter = newTarget.getTargetConnections().iterator(); iter.hasNext();) {
            Connection conn = iter.next();
			// As above, the moved connection itself is not treated as a duplicate of the target it
			// already has.
			if(conn.getSource().equals(oldSource) && !conn.equals(connection))
				return false;
		}
		
		return true;
	}
}
