/*
 * Drives the SIPP diagram editor inside a running workbench. Before each test, openModel points
 * the SIPP path preference at a fresh fixture folder, writes the fixture model (in -> scale0) to
 * pipe.sipp in the project "editor" and opens it; afterwards every editor is closed without
 * saving. The tests cover the palette grouping, create and connect with undo, redo, save and
 * reopen, the outline tree and a key press in it, and the property sheet of a selected filter.
 */
package com.jaltalor.sipp.diagram.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.sipp.diagram.FilterTemplateCreationEntry;
import com.jaltalor.sipp.diagram.ModifiedConnectionCreationTool;
import com.jaltalor.sipp.diagram.SippDiagramEditor;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.commands.ConnectionCreateCommand;
import com.jaltalor.sipp.diagram.model.commands.FilterCreateCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EditorTest {

	private IWorkbenchPage page;
	private IFile file;
	private IEditorPart editor;

	@Before
	public void openModel() throws Exception {
		// The path must be set before the editor opens, so its palette and metamodel hold the
		// fixture's Source and Scale filters.
		Fixture.setSippPath(Fixture.sippFolder().getPath());
		// Fixture.project deletes any existing "editor" project, so each test starts from the
		// unmodified fixture model.
		file = Fixture.file(Fixture.project("editor"), "pipe.sipp", Fixture.model(7));
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		editor = IDE.openEditor(page, file);
	}

	@After
	public void closeEditors() {
		page.closeAllEditors(false);
	}

	private GraphicalViewer viewer() {
		// The editor hands out its graphical viewer through getAdapter; the palette, edit parts
		// and model are all reached through it.
		return editor.getAdapter(GraphicalViewer.class);
	}

	private Model model() {
		return (Model) viewer().getContents().getModel();
	}

	@Test
	public void paletteHoldsTheFiltersByGroup() {
		assertTrue(editor instanceof SippDiagramEditor);
		Map<String, String> entries = new LinkedHashMap<>();
		// Walks two levels, the drawers under the palette root and then their entries, and maps
		// each filter entry's label to its drawer's label. The cast assumes every child of the
		// root is a PaletteContainer.
		for (Object drawer : viewer().getEditDomain().getPaletteViewer().getPaletteRoot().getChildren())
			for (Object entry : ((PaletteContainer) drawer).getChildren())
				if (entry instanceof FilterTemplateCreationEntry)
					entries.put(((PaletteEntry) entry).getLabel(), ((PaletteContainer) drawer).getLabel());
		// The Scale header's group SIPP_Arithmetic_Filters appears as the drawer "Arithmetic
		// Filters", while the Source group "IO" stays as written.
		assertEquals("Arithmetic Filters", entries.get("Scale"));
		assertEquals("IO", entries.get("Source"));
	}

	@Test
	public void createConnectUndoRedoSaveAndReopen() throws Exception {
		CommandStack stack = editor.getAdapter(CommandStack.class);
		Model model = model();
		Filter in = model.getFilters().get(0);
		// The new filter reuses the meta of filter 1, scale0, so it is another Scale filter.
		Filter created = new Filter(model.getFilters().get(1).getMeta());
		stack.execute(new FilterCreateCommand(created, model, new Rectangle(300, 100, -1, -1)));
		// The connection starts at "in"; its target is set before the command runs.
		ConnectionCreateCommand connect = new ConnectionCreateCommand(in);
		connect.setTarget(created);
		stack.execute(connect);
		// scale0 is already taken, so the new Scale filter is named scale1.
		assertEquals("scale1", created.getName());
		// Three edit parts, one per filter: in, scale0 and scale1.
		assertEquals(3, viewer().getContents().getChildren().size());
		assertEquals(in, created.getTargetConnections().get(0).getSource());
		assertTrue(editor.isDirty());

		// Undo runs in reverse, removing the connection first and then the created filter, which
		// leaves only in -> scale0.
		stack.undo();
		stack.undo();
		assertEquals(2, model.getFilters().size());
		assertTrue(in.getSourceConnections().size() == 1);
		// Redo reapplies both commands in their original order, so "in" again has two outgoing
		// connections.
		stack.redo();
		stack.redo();
		assertEquals(2, in.getSourceConnections().size());

		// With a null progress monitor, saving writes the model and clears the dirty flag.
		editor.doSave(null);
		assertFalse(editor.isDirty());
		page.closeEditor(editor, false);
		// Reopening reads the saved file, so the checks below see what was written to disk.
		editor = IDE.openEditor(page, file);
		Model reread = model();
		assertEquals(3, reread.getFilters().size());
		// scale1 is the third filter, and its incoming connection still starts at "in" after the
		// round trip through the file.
		assertEquals("in", reread.getFilters().get(2).getTargetConnections().get(0).getSource().getName());
	}

	@Test
	public void outlineShowsPipelineFiltersAndInputs() throws Exception {
		ContentOutline outline = (ContentOutline) page.showView(IPageLayout.ID_OUTLINE);
		// The outline shows the page of the active editor, so the editor is activated after the
		// view opens.
		page.activate(editor);
		Tree tree = (Tree) outline.getCurrentPage().getControl();
		TreeItem pipeline = tree.getItem(0);
		assertEquals("Pipeline", pipeline.getText());
		pipeline.setExpanded(true);
		assertEquals("in", pipeline.getItem(0).getText());
		assertEquals("scale0", pipeline.getItem(1).getText());
		// Each filter item has child items "Input: <source name>", one for each incoming
		// connection.
		assertEquals("Input: in", pipeline.getItem(1).getItem(0).getText());

		// A key pressed in the outline with the connection tool active reaches the outline's key handler.
		viewer().getEditDomain().setActiveTool(new ModifiedConnectionCreationTool());
		Event key = new Event();
		key.keyCode = SWT.ARROW_DOWN;
		List<RuntimeException> thrown = new ArrayList<>();
		Consumer<RuntimeException> handler = tree.getDisplay().getRuntimeExceptionHandler();
		// Collects runtime exceptions the display reports while the key event is delivered. The
		// previous handler is restored right after, so later tests see the usual handling.
		tree.getDisplay().setRuntimeExceptionHandler(thrown::add);
		tree.notifyListeners(SWT.KeyDown, key);
		tree.getDisplay().setRuntimeExceptionHandler(handler);
		// The failure message lists any collected exceptions.
		assertTrue(thrown.toString(), thrown.isEmpty());
	}

	@Test
	public void propertySheetShowsTheSelectedFilter() throws Exception {
		PropertySheet properties = (PropertySheet) page.showView(IPageLayout.ID_PROP_SHEET);
		page.activate(editor);
		Filter scale = model().getFilters().get(1);
		// The edit part registry maps each model object to its edit part, so the scale0 part is
		// selected through it.
		viewer().select((EditPart) viewer().getEditPartRegistry().get(scale));
		Map<String, String> rows = new LinkedHashMap<>();
		// The property sheet may update after the selection, so the rows are collected again on
		// each poll until "Instance name" appears or ten seconds pass.
		assertTrue(Fixture.waitUntil(() -> {
			rows.clear();
			collect(((Tree) properties.getCurrentPage().getControl()).getItems(), rows);
			return rows.containsKey("Instance name");
		}));
		assertEquals("scale0", rows.get("Instance name"));
		// The row label carries the parameter type, and the value 4 comes from the model rather
		// than the header default of 2.
		assertEquals("4", rows.get("factor [UInt8]"));
	}

	private static void collect(TreeItem[] items, Map<String, String> rows) {
		for (TreeItem item : items) {
			item.setExpanded(true);
			// Rows are keyed by the first column's text, so a later row with the same name
			// overwrites an earlier one.
			rows.put(item.getText(0), item.getText(1));
			collect(item.getItems(), rows);
		}
	}
}
