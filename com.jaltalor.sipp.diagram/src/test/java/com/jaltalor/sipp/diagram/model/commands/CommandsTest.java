/*
 * Tests the diagram editor's commands (connection create, filter create, reconnection and filter
 * delete) against a five-filter pipeline built by SippFixture. The metamodel is parsed once per
 * class from a folder written into a class-scoped temporary folder. Each test gets a freshly built
 * model, because the commands mutate filters and connection lists. Refusals are checked through
 * the message returned by validate or through canExecute. Execute, undo and redo are checked by
 * looking at the filter list and at both ends' connection lists. Filters are fetched by list
 * index, so the fixture's filter order is assumed.
 */
package com.jaltalor.sipp.diagram.model.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.sipp.SippFixture;
import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command rules the diagram editor rests on, on the fixture pipeline in -> gain0 -> split0 -> out0/out1. */
public class CommandsTest {

	/**
	 * Class-level rule, so the folder exists before the static setup runs and is removed after the
	 * last test; it must be static for that.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parsed once and shared by every test method; tests also pass it to SippFixture.add and to
	 * new Filter.
	 */
	private static MetaModel metamodel;
	private Model model;
	private Filter in, gain, split, out0, out1;

	@BeforeClass
	public static void parseFolder() throws Exception {
		metamodel = SippFixture.metaModel(SippFixture.writeSippFolder(tmp.newFolder()));
	}

	@Before
	public void pipeline() {
		// Rebuilt before each test so connections added, moved or deleted by one test never reach
		// another.
		model = SippFixture.pipeline(metamodel);
		in = model.getFilters().get(0);
		// Indices 0 to 4 follow the fixture's order in, gain, split, out0, out1.
		gain = model.getFilters().get(1);
		split = model.getFilters().get(2);
		out0 = model.getFilters().get(3);
		out1 = model.getFilters().get(4);
	}

	/**
	 * Builds a connection command from the source's output index to the target and returns
	 * validate's text; null means the connection would be allowed.
	 */
	private String refusal(Filter source, int output, Filter target) {
		ConnectionCreateCommand command = new ConnectionCreateCommand(source, output);
		command.setTarget(target);
		return command.validate();
	}

	@Test
	public void connectionCreationRefusals() {
		assertEquals("Can't connect to itself", refusal(gain, 0, gain));
		assertEquals("Can't establish identical connection again", refusal(in, 0, gain));
		assertEquals("Can't establish reverse connection", refusal(gain, 0, in));
		// out0 already lies downstream of in through gain and split, so an edge from out0 back to
		// in would close a loop.
		assertEquals("Can't establish recursion", refusal(out0, 0, in));
		// gain takes UInt8 only, and split's second output is UInt16
		Filter second = SippFixture.add(model, metamodel, "gain", "gain1");
		assertEquals("No valid input is defined", refusal(split, 1, second));
		// Output 0 of split is accepted by the same target, so validate returns null.
		assertNull(refusal(split, 0, second));
	}

	@Test
	public void createdConnectionUndoesAndRedoes() {
		Filter second = SippFixture.add(model, metamodel, "dmaOut", "out2");
		ConnectionCreateCommand command = new ConnectionCreateCommand(split, 1);
		command.setTarget(second);
		command.execute();
		// The new dmaOut filter starts with no incoming connections, so index 0 is the one execute
		// just made.
		Connection created = second.getTargetConnections().get(0);
		assertEquals(1, created.getOutputIndex());
		command.undo();
		assertTrue(second.getTargetConnections().isEmpty());
		command.redo();
		assertEquals(created, second.getTargetConnections().get(0));
	}

	@Test
	public void createdFilterGetsTheNextFreeName() {
		// The -1 width and height are passed through as given; only the location's x is checked
		// below.
		FilterCreateCommand command = new FilterCreateCommand(new Filter(metamodel.getFilter("gain")), model, new Rectangle(10, 20, -1, -1));
		command.execute();
		// The fixture holds five filters, so the created one is appended at index 5.
		Filter created = model.getFilters().get(5);
		assertEquals("gain1", created.getName());
		assertEquals(10, created.getLocation().x);
		command.undo();
		assertFalse(model.getFilters().contains(created));
		// A command without a filter to add must refuse to run.
		assertFalse(new FilterCreateCommand(null, model, new Rectangle()).canExecute());
	}

	@Test
	public void reconnectionChecks() {
		// split's only incoming connection is the one from gain.
		Connection gainToSplit = split.getTargetConnections().get(0);
		ReconnectionCommand toSelf = new ReconnectionCommand(gainToSplit);
		toSelf.setNewSource(split);
		// Moving the start onto split would make the connection leave and enter the same filter.
		assertFalse(toSelf.canExecute());

		// in already feeds gain, not split: moving the start to in is allowed
		ReconnectionCommand move = new ReconnectionCommand(gainToSplit);
		move.setNewSource(in);
		assertTrue(move.canExecute());
		move.execute();
		assertEquals(in, gainToSplit.getSource());
		move.undo();
		assertEquals(gain, gainToSplit.getSource());

		// out1 already takes split's second output
		ReconnectionCommand duplicate = new ReconnectionCommand(out0.getTargetConnections().get(0));
		duplicate.setNewTarget(out1);
		assertFalse(duplicate.canExecute());
		// A reconnection with neither a new source nor a new target set cannot run.
		assertFalse(new ReconnectionCommand(gainToSplit).canExecute());

		// moving only the end keeps the output the connection leaves from
		Connection toOut1 = out1.getTargetConnections().get(0);
		ReconnectionCommand end = new ReconnectionCommand(toOut1);
		end.setNewTarget(SippFixture.add(model, metamodel, "dmaOut", "out2"));
		end.execute();
		assertEquals(1, toOut1.getOutputIndex());
	}

	@Test
	public void connectionQueriesShareOneResetThread() {
		Filter second = SippFixture.add(model, metamodel, "gain", "gain1");
		int before = Thread.activeCount();
		for (int i = 0; i < 5; i++) {
			ConnectionCreateCommand command = new ConnectionCreateCommand(split, 0);
			command.setTarget(second);
			assertTrue(command.canExecute());
		}
		// activeCount is only an estimate, so the check is an upper bound and not an exact count.
		assertTrue(Thread.activeCount() <= before + 1);
	}

	@Test
	public void filterDeleteUndoRestoresConnections() {
		// split has one incoming connection, from gain, and two outgoing ones, to out0 and out1.
		FilterDeleteCommand command = new FilterDeleteCommand(model, split);
		command.execute();
		assertFalse(model.getFilters().contains(split));
		assertTrue(gain.getSourceConnections().isEmpty());
		assertTrue(out1.getTargetConnections().isEmpty());

		// Undo must reattach all three connections on both of their ends, not only put split back
		// in the list.
		command.undo();
		assertTrue(model.getFilters().contains(split));
		assertEquals(split, gain.getSourceConnections().get(0).getTarget());
		assertEquals(split, out1.getTargetConnections().get(0).getSource());
		assertEquals(2, split.getSourceConnections().size());
	}
}
