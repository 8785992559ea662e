package com.jaltalor.sipp.diagram.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Started by the workbench after it is up. With -Dsipp.tests=run it runs the in-workbench tests on
 * the UI thread, prints "N passed, N failed" on a line of its own and ends the JVM with 0 only
 * when all passed.
 */
public class WorkbenchTestRunner implements IStartup {

	static final Class<?>[] TESTS = { PluginTest.class, SippBuilderTest.class, CoreLibraryTest.class, EditorTest.class };

	@Override
	public void earlyStartup() {
		if (!"run".equals(System.getProperty("sipp.tests")))
			return;
		Result[] result = new Result[1];
		List<Failure> failures = new ArrayList<>();
		Display.getDefault().syncExec(() -> {
			result[0] = new JUnitCore().run(TESTS);
			for (Failure failure : result[0].getFailures()) {
				// The workbench interrupts the UI thread, which cancels its wait for a workspace lock, when
				// a job calls syncExec meanwhile; a test stopped that way runs once more.
				if (failure.getException() instanceof OperationCanceledException) {
					Description test = failure.getDescription();
					failures.addAll(new JUnitCore().run(Request.method(test.getTestClass(), test.getMethodName())).getFailures());
				} else
					failures.add(failure);
			}
		});
		for (Failure failure : failures) {
			System.out.println("FAILED " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		int failed = failures.size();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		System.out.flush();
		System.exit(failed == 0 ? 0 : 1);
	}
}
