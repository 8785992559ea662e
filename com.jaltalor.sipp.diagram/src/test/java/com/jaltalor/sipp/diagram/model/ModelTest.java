/*
 * Unit tests for the model layer: change events, connection delete and undo, literal and array
 * validation, attribute constraints, filter ordering, shave rules, value inheritance along
 * connections and GraphML round trips. The metamodel is parsed once per class from the fixture
 * folder and shared read-only by every test.
 */
package com.jaltalor.sipp.diagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jaltalor.sipp.SippFixture;
import com.jaltalor.sipp.diagram.model.commands.ConnectionDeleteCommand;
import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.diagram.model.meta.Validator;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static MetaModel metamodel;

	@BeforeClass
	public static void parseFolder() throws Exception {
		// Parsed once for the class; no test may change it.
		metamodel = SippFixture.metaModel(SippFixture.writeSippFolder(tmp.newFolder()));
	}

	@Test
	public void addFiresFilterAdded() {
		Model model = new Model();
		List<PropertyChangeEvent> events = new ArrayList<>();
		model.addPropertyChangeListener(events::add);
		Filter filter = new Filter(metamodel.getFilter("gain"));

		model.add(filter);

		// Exactly one event, ADDED, carrying the filter as its new value.
		assertEquals(1, events.size());
		assertEquals(Model.ADDED, events.get(0).getPropertyName());
		assertEquals(filter, events.get(0).getNewValue());
	}

	@Test
	public void connectionDeleteDetachesAndUndoRestores() {
		Model model = SippFixture.pipeline(metamodel);
		Filter in = model.getFilters().get(0);
		Filter gain = model.getFilters().get(1);
		// gain has one input, which comes from in.
		Connection connection = gain.getTargetConnections().get(0);

		ConnectionDeleteCommand command = new ConnectionDeleteCommand(connection);
		command.execute();
		assertTrue(in.getSourceConnections().isEmpty());
		assertTrue(gain.getTargetConnections().isEmpty());

		command.undo();
		// Undo puts back the same connection object on both ends.
		assertEquals(connection, in.getSourceConnections().get(0));
		assertEquals(connection, gain.getTargetConnections().get(0));
	}

	@Test
	public void validatorLiteralsAndRanges() {
		Validator v = new Validator();
		// Limits are inclusive: UInt8 takes 255 and refuses 256, and Int8 takes -128 and refuses
		// 128; hex is accepted and negative values fail unsigned types.
		assertNull(v.validateTypeLiteral("255", "UInt8"));
		assertEquals("Invalid Range", v.validateTypeLiteral("256", "UInt8"));
		assertNull(v.validateTypeLiteral("-128", "Int8"));
		assertEquals("Invalid Range", v.validateTypeLiteral("128", "Int8"));
		assertNull(v.validateTypeLiteral("0xFFFF", "UInt16"));
		assertEquals("Invalid Range", v.validateTypeLiteral("-1", "UInt32"));
		assertEquals("Invalid literal", v.validateTypeLiteral("abc", "Int32"));
		assertNull(v.validateTypeLiteral("1.5", "fp16"));
		assertEquals("Invalid boolean", v.validateTypeLiteral("yes", "boolean"));
		// Inclusive range: 0x10 is 16 and passes, 17 fails.
		assertTrue(v.validateInteger("0x10", 0, 16));
		assertFalse(v.validateInteger("17", 0, 16));
		// A symbol may not start with a digit.
		assertFalse(v.validateSymbol("1abc"));
	}

	@Test
	public void attributeArrayRules() {
		// UInt8 array of 3 elements; the attribute below differs in its eighth argument, name and
		// declaration.
		MetaAttribute array = new MetaAttribute("a", "a", null, null, null, "UInt8", false, false, 3, null, "UInt8 a[3];", true);
		assertNull(array.validate("1,2,3", false, null));
		// Each bad form has its own message: trailing comma, wrong count, blank element, an
		// element out of UInt8 range, a single value with no commas, and empty text.
		assertEquals("Syntax Error", array.validate("1,2,", false, null));
		assertEquals("Wrong number of elements (must be 3)", array.validate("1,2", false, null));
		assertEquals("Empty array element", array.validate("1, ,3", false, null));
		assertEquals("Array element: Invalid Range", array.validate("1,2,300", false, null));
		assertEquals("Must be 3 comma seperated elements", array.validate("1", false, null));
		assertEquals("Empty Value", array.validate("", false, null));
		// a generated array may name its storage instead of listing it
		MetaAttribute generated = new MetaAttribute("g", "g", null, null, null, "UInt8", false, true, 3, null, "UInt8 *g;", true);
		assertNull(generated.validate("table", false, null));
	}

	@Test
	public void passingConstraintLeavesTheBuiltInChecks() {
		// The constraint script's message is returned when its assertion fails.
		MetaAttribute limited = new MetaAttribute("n", "n", null, null, "UInt8", null, "assert(value != '0', 'Not zero');");
		assertEquals("Not zero", limited.validate("0", true, null));
		assertNull(limited.validate("7", true, null));
		// 300 passes the script but fails the UInt8 range, so a passing constraint does not
		// replace the built-in checks.
		assertEquals("Invalid Range", limited.validate("300", true, null));
	}

	@Test
	public void orderedFiltersPutEachSourceFirst() {
		Model model = new Model();
		// gain is added before its source, with an unrelated filter between, so ordering has to
		// move in ahead of gain.
		Filter gain = SippFixture.add(model, metamodel, "gain", "gain0");
		SippFixture.add(model, metamodel, "dmaIn", "other");
		Filter in = SippFixture.add(model, metamodel, "dmaIn", "in");
		SippFixture.connect(in, gain, 0, null);

		List<Filter> ordered = model.getOrderedFilters();
		assertTrue(ordered.indexOf(in) < ordered.indexOf(gain));
	}

	@Test
	public void shaveRules() {
		Model model = new Model();
		// A new model with default settings validates.
		assertTrue(model.validate());
		// 12 is refused, then first 5 with last 4, then the binary name 1bad.
		model.setShaveFirst("12");
		assertFalse(model.validate());
		model.setShaveFirst("5");
		model.setShaveLast("4");
		assertFalse(model.validate());
		model.setShaveLast("5");
		model.setBinary("1bad");
		assertFalse(model.validate());
	}

	@Test
	public void filtersInheritThroughInputZero() {
		Model model = SippFixture.pipeline(metamodel);
		Filter in = model.getFilters().get(0);
		Filter split = model.getFilters().get(2);
		Filter out1 = model.getFilters().get(4);

		// The width set on in reaches split through gain's input 0.
		in.setOutW("320");
		assertEquals("320", split.getOutW());
		assertEquals("1", split.getNumPl(0));
		// the second output buffer keeps its own planes and type, and passes them on
		assertEquals("2", split.getNumPl(1));
		// out1 hangs on split's output 1 and so gets UInt16 and two planes.
		assertEquals("UInt16", out1.getDataType(0));
		assertEquals("2", out1.getNumPl(0));
		assertTrue(model.validate());
	}

	@Test
	public void graphMlRoundTrip() {
		Model model = SippFixture.pipeline(metamodel);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out);

		Model read = Model.read(new ByteArrayInputStream(out.toByteArray()), metamodel);

		// The five filters come back in insertion order, so the indexes match pipeline's.
		assertEquals(5, read.getFilters().size());
		Filter split = read.getFilters().get(2);
		assertEquals("split0", split.getName());
		assertEquals("2", split.getNumPl(1));
		// The edited parameter value 7 survives the round trip.
		assertEquals("7", read.getFilters().get(1).getAttribute("numerator").getValue());
		Connection toOut1 = read.getFilters().get(4).getTargetConnections().get(0);
		assertEquals(split, toOut1.getSource());
		assertEquals(1, toOut1.getOutputIndex());
		assertEquals("3x3", read.getFilters().get(1).getTargetConnections().get(0).getKernel());
		assertTrue(read.validate());
	}

	@Test
	public void malformedGraphMlIsRefused() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SippFixture.pipeline(metamodel).write(out);
		// Replaces the first y coordinate with a word; reading must then throw
		// IllegalArgumentException.
		String text = out.toString().replaceFirst("<data key=\"y\">\\d+<", "<data key=\"y\">forty<");
		assertThrows(IllegalArgumentException.class, () -> Model.read(new ByteArrayInputStream(text.getBytes()), metamodel));
	}
}
