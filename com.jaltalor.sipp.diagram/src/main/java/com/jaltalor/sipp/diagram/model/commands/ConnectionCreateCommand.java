package com.jaltalor.sipp.diagram.model.commands;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.meta.Meta;

import java.util.Iterator;

import org.eclipse.gef.commands.Command;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Command to create a Connection between two Filters.
 */
public class ConnectionCreateCommand extends Command {

	/**
	 * Connection between source and target Filters
	 */
	private Filter source, target;

	/**
	 * Index of the source output the connection leaves from; stays 0 unless the two-argument
	 * constructor sets it.
	 */
	private int output = 0;
	/**
	 * Connection to be added to the Diagram
	 */
	private Connection connection;

	/**
	 * Create a command that will add a new Connection between two filters to a
	 * model.
	 * 
	 * @param source
	 *            the connection source
	 * @throws IllegalArgumentException
	 *             if source is null
	 */
	public ConnectionCreateCommand(Filter source) {
		if (source == null) {
			throw new IllegalArgumentException();
		}
		setLabel("Create Connection");
		this.source = source;
	}

	/**
	 * Create a command that will add a new Connection between two filters to a
	 * model.
	 * 
	 * @param source
	 *            the connection source
	 * @param outputIndex
	 *            the output of the source to connect from
	 * @throws IllegalArgumentException
	 *             if source is null
	 */
	public ConnectionCreateCommand(Filter source, int outputIndex) {
		this(source);
		output = outputIndex;
	}

	/**
	 * Set the target for this connection.
	 * 
	 * @param target
	 *            the Connection target
	 * @throws IllegalArgumentException
	 *             if target is null
	 */
	public void setTarget(Filter target) {
		if (target == null) {
			throw new IllegalArgumentException();
		}
		this.target = target;
	}

	/**
	 * Remaining ticks (100 ms each) before the status line error is cleared. One count and one
	 * reset thread serve all commands.
	 */
	static volatile long timeToDisplay;
	static Thread resetThread;
	
	/**
	 * Can execute if {@link #validate()} reports no error; otherwise the error
	 * is shown in the status line for a short while.
	 * 
	 * @return <code>true</code> if the command can execute
	 */
	@Override
	public boolean canExecute() {
		// The reset thread is created and started only once, on the first query of any command, and
		// then counts timeToDisplay down every 100 ms. As a daemon it does not keep the JVM alive.
		if(resetThread == null) {
			resetThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					while(true) {
						// The status line is cleared only when the count reaches 1, so each error
						// set below is cleared once, about a second later. The UI call goes
						// through syncExec because this thread is not the display thread.
						if(timeToDisplay == 1) {
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									try {
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setErrorMessage("");
									} catch (Throwable t) { }
								}
							});
						}
						
						synchronized (ConnectionCreateCommand.class) {
							if(timeToDisplay > 0) {
								timeToDisplay--;
							}
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			resetThread.setDaemon(true);
			resetThread.start();
		}
		
		String error = validate();
		if(error == null) {
			return true;
		} else {
			// Ten ticks of 100 ms keep the message up for about one second. A new error restarts
			// the count.
			synchronized (ConnectionCreateCommand.class) {
				timeToDisplay = 10;
			}
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(error);
			} catch (Throwable t) { }
			return false;
		}
	}
	
	/**
	 * Returns a message for the first rule the connection breaks, or null if it may be created.
	 * The checks run in order: self link, duplicate, reverse link, recursion, then the source's
	 * and target's own checks.
	 */
	public String validate() {

		if(source.equals(target))
			return "Can't connect to itself";
		
		for (Iterator<Connection> iter = source.getSourceConnections().iterator(); iter.hasNext();) { 
            Connection conn = iter.next();
			if(conn.getTarget().equals(target))
				return "Can't establish identical connection again";
		}
		
		for (Iterator<Connection> iter = source.getTargetConnections().iterator(); iter.hasNext();) {
            Connection conn = iter.next();
			if(conn.getSource().equals(target))
				return "Can't establish reverse connection";
		}
		
		if(target != null && source != null && !Meta.validateRecursion(source, target))
			return "Can't establish recursion";

		if(source != null && source.checkSourceConnection(target) != null)
			return source.checkSourceConnection(target);
		if(target != null && target.checkTargetConnection(source, output) != null)
			return target.checkTargetConnection(source, output);
		
		return null;

	}

	@Override
	public void execute() {
		connection = new Connection();
		connection.setOutputIndex(output);
		connection.reconnect(source, target);
	}

	@Override
	public void undo() {
		// Undo and redo reuse the Connection built by execute, so its output index and endpoints
		// stay as first set.
		connection.disconnect();
	}

	@Override
	public void redo() {
		connection.reconnect();
	}

}
