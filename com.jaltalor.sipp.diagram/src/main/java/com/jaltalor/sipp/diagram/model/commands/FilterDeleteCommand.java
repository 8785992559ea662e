package com.jaltalor.sipp.diagram.model.commands;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Command to delete a Filter from the Model.
 */
public class FilterDeleteCommand extends Command {

	/** Model that contains the filter */
	private final Model model;

	/** Filter to be deleted */
	private final Filter filter;

	/** Contains every Connection that emit from filter */
	private List<Connection> sourceConnections;

	/** Contains every Connection that incoming to filter */
	private List<Connection> targetConnections;

	/** Flag to signal that the Filter has been removed */
	private boolean isRemoved;

	/**
	 * Creates a command to remove a {@link Filter} from a {@link Model}.
	 * 
	 * @param model
	 *            the filter container
	 * @param filter
	 *            the filter to remove
	 * @throws IllegalArgumentException
	 *             if model or filter is null
	 */
	public FilterDeleteCommand(Model model, Filter filter) {
		if (model == null || filter == null)
			throw new IllegalArgumentException();

		setLabel("Delete Filter");

		this.model = model;
		this.filter = filter;
	}

	@Override
	public void execute() {
		// The connection lists are read once here, so every redo and undo acts on the same lists.
		sourceConnections = filter.getSourceConnections();
		targetConnections = filter.getTargetConnections();
		redo();
	}


	@Override
	public void redo() {
		// Connections are detached only if the model actually held the filter. That result also
		// decides canUndo.
		isRemoved = model.remove(filter);
		if (isRemoved) {
			removeConnections(sourceConnections);
			removeConnections(targetConnections);
		}
	}

	/**
	 * Undo is offered only if the last removal really removed the filter.
	 */
	@Override
	public boolean canUndo() {
		return isRemoved;
	}

	@Override
	public void undo() {
		// Connections are reattached only if the filter went back into the model, sources first as
		// in redo.
		if (model.add(filter)) {
			reestablishConnections(sourceConnections);
			reestablishConnections(targetConnections);
		}
	}	

	/**
	 * Reattach {@code connections} to their endpoints.
	 * 
	 * @param connections
	 *            the Connections to reattach
	 */
	private void reestablishConnections(List<Connection> connections) {
		for (Iterator<Connection> iter = connections.iterator(); iter.hasNext();) {
            Connection conn = iter.next();
			conn.reconnect();
		}
	}

	/**
	 * Detach {@code connections} from their endpoints.
	 * 
	 * @param connections
	 *            the Connections to detach
	 */
	private void removeConnections(List<Connection> connections) {
		for (Iterator<Connection> iter = connections.iterator(); iter.hasNext();) {
            Connection conn = iter.next();
			conn.disconnect();
		}
	}
}
