/*
 * Tests DebugParameterFormatter and DebugConstants. A parameter survives format and parse with an
 * equal value and hash, and the default list survives the store text. The defaults split into main
 * and additional keys, parameters turn into a debugger argument string, and a malformed store or
 * an unknown key is refused.
 */
package com.jaltalor.core.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DebugParameterTest {

	private final DebugParameterFormatter formatter = new DebugParameterFormatter();

	@Test
	public void storeFormatRoundTrip() throws Exception {
		IDebugParameter host = new DebugParameter(IDebugParameter.Kind.String, "Host", "10.0.0.2");
		// The hash is checked too, since equal parameters must also hash alike.
		assertEquals(host, formatter.parse(formatter.format(host)));
		assertEquals(host.hashCode(), formatter.parse(formatter.format(host)).hashCode());

		List<IDebugParameter> defaults = DebugConstants.getDebugParameters();
		// List equality compares element by element, so the store text must also keep the
		// parameters' order.
		assertEquals(defaults, formatter.parseParameterStore(formatter.formatParameterStore(defaults)));
	}

	@Test
	public void defaultsSplitIntoMainAndAdditional() {
		assertEquals(Arrays.asList("Host", "Port", "Rtems Threads"), keys(DebugConstants.getMainDebugParameters()));
		assertEquals(Arrays.asList("Chip Version"), keys(DebugConstants.getAdditionalDebugParameters()));
	}

	@Test
	public void debuggerArguments() {
		List<IDebugParameter> parameters = Arrays.asList(
				new DebugParameter(IDebugParameter.Kind.String, "Host", "localhost"),
				new DebugParameter(IDebugParameter.Kind.Integer, "Port", "30000"),
				new DebugParameter(IDebugParameter.Kind.Flag, "Rtems Threads", "true"),
				new DebugParameter(IDebugParameter.Kind.String, "Chip Version", "ma2150"));
		// The flag contributes its switch without a value, and two spaces separate -miRtems from
		// -cv; the expected text must match to the character.
		assertEquals(" -srvIP:localhost -srvPort:30000 -miRtems  -cv:ma2150", formatter.formatArguments(parameters));
	}

	@Test
	public void malformedStoreAndUnknownKeyAreRefused() {
		try {
			// Store entries take the form kind:key:value, each ended by ';'. The second entry
			// lacks its value, which must raise ParseException.
			formatter.parseParameterStore("String:Host:localhost;Integer:Port;");
			fail();
		} catch (ParseException expected) {
		}
		try {
			// "Speed" is not a key formatArgument maps to an argument, so it must throw
			// IllegalArgumentException; fail() runs only if it doesn't.
			formatter.formatArgument(new DebugParameter(IDebugParameter.Kind.String, "Speed", "1"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static List<String> keys(List<IDebugParameter> parameters) {
		// Keeps the list order, so the split assertions check order as well as membership.
		return Arrays.asList(parameters.stream().map(IDebugParameter::getKey).toArray(String[]::new));
	}
}
