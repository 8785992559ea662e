/*
 * Opens a workspace file as an editable pipeline diagram. init refuses non-file input and
 * unsupported files, builds the metamodel through the configuration's factory and reads the model
 * from the file; only then does the GEF base class create the viewers. The palette is built lazily
 * from the metamodel's filters, one drawer per group. The property sheet is created on request,
 * and the palette's selection listener feeds it too. Dirty state follows the command stack, and
 * saving replaces the file contents and marks the save location only if the write succeeds.
 */
package com.jaltalor.sipp.diagram;

import com.jaltalor.sipp.diagram.config.ISippDiagramConfiguration;
import com.jaltalor.sipp.diagram.config.SippConfigurationProvider;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.diagram.parts.edit.DiagramEditPartFactory;
import com.jaltalor.sipp.diagram.parts.outline.OutlinePartFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Editor of a .sipp pipeline: the diagram with its flyout palette of filters, the outline and the
 * property sheet. The metamodel comes from the configuration's MetaModelFactory.
 */
public class SippDiagramEditor extends GraphicalEditorWithFlyoutPalette {

	/**
	 * Read in init and shared by the diagram, the outline and doSave.
	 */
	private Model model;
	/**
	 * Set once in init; getPaletteRoot reads it, so init must have run before the palette is first
	 * built.
	 */
	private MetaModel metamodel;
	/**
	 * Built on the first getPaletteRoot call and returned unchanged after that.
	 */
	private PaletteRoot paletteRoot;
	/**
	 * Stays null until getAdapter is asked for IPropertySheetPage, and each such request replaces
	 * it; the palette listener checks for null for this reason.
	 */
	private PropertySheetPage propertySheetPage;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only IFileEditorInput is accepted, because the file is read from and saved through its
		// IFile.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("A SIPP diagram opens from a workspace file");
		IFile file = ((IFileEditorInput) input).getFile();
		ISippDiagramConfiguration configuration = new SippConfigurationProvider().getConfiguration();
		// A missing configuration and a file the configuration rejects both fail the open in the
		// same way.
		if (configuration == null || !configuration.isSippDiagramSupported(file))
			throw new PartInitException("No SIPP diagram for " + file.getFullPath());
		try {
			// The metamodel is built first because Model.read resolves the file against it.
			metamodel = configuration.getMetaModelFactory().makeMetaModel(file);
			model = Model.read(file.getContents(), metamodel);
		} catch (CoreException e) {
			// A CoreException from the factory or from getContents becomes a PartInitException
			// that keeps the original status.
			throw new PartInitException(e.getStatus());
		}
		// The edit domain takes the palette, which is made from the metamodel.
		setEditDomain(new DefaultEditDomain(this));
		// All checks and reading happen before this call, so a refused or unreadable file fails
		// before the site and input are stored.
		super.init(site, input);
		setPartName(file.getName());
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setEditPartFactory(new DiagramEditPartFactory());
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		KeyHandler keys = new KeyHandler();
		// Maps the Delete key (character 127) to the delete action from the editor's action
		// registry.
		keys.put(KeyStroke.getPressed(SWT.DEL, 127, 0), getActionRegistry().getAction(ActionFactory.DELETE.getId()));
		// Keys that the viewer's own handler does not consume fall through to the parent table
		// holding the Delete binding.
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer).setParent(keys));
	}

	@Override
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setContents(model);
		// Pairs with the palette's drag source, so template entries dragged from the palette can
		// be dropped on the diagram.
		viewer.addDropTargetListener(new TemplateTransferDropTargetListener(viewer));
	}

	@Override
	protected PaletteViewerProvider createPaletteViewerProvider() {
		return new PaletteViewerProvider(getEditDomain()) {
			@Override
			protected void configurePaletteViewer(PaletteViewer viewer) {
				super.configurePaletteViewer(viewer);
				viewer.addDragSourceListener(new TemplateTransferDragSourceListener(viewer));
				// A selected palette entry shows its MetaFilter in the property sheet.
				viewer.addSelectionChangedListener(event -> {
					// The sheet may never have been requested, or its control may not exist yet;
					// in either case the selection is dropped.
					if (propertySheetPage != null && propertySheetPage.getControl() != null)
						propertySheetPage.selectionChanged(SippDiagramEditor.this, event.getSelection());
				});
			}
		};
	}

	/**
	 * Selection, marquee and connection tools, then one drawer per filter group holding its
	 * filters by name.
	 */
	@Override
	protected PaletteRoot getPaletteRoot() {
		// Returning the cached root keeps the palette the same object across calls.
		if (paletteRoot != null)
			return paletteRoot;
		paletteRoot = new PaletteRoot();
		PaletteGroup tools = new PaletteGroup("Tools");
		ToolEntry selection = new SelectionToolEntry();
		tools.add(selection);
		tools.add(new MarqueeToolEntry());
		ConnectionCreationToolEntry connection = new ConnectionCreationToolEntry("Connection",
				"Connect an output of a filter to an input of another", null, null, null);
		connection.setToolClass(ModifiedConnectionCreationTool.class);
		tools.add(connection);
		paletteRoot.add(tools);
		// The selection tool is active when no other tool is chosen.
		paletteRoot.setDefaultEntry(selection);

		// LinkedHashMap keeps drawers in the order their group first appears; filters A(IO), B(X),
		// C(IO) give drawer IO holding A and C, then drawer X holding B.
		Map<String, PaletteDrawer> drawers = new LinkedHashMap<>();
		for (MetaFilter filter : metamodel.getOrderedFilters()) {
			PaletteDrawer drawer = drawers.get(filter.getGroup());
			if (drawer == null) {
				drawer = new PaletteDrawer(filter.getGroup());
				drawers.put(filter.getGroup(), drawer);
				paletteRoot.add(drawer);
			}
			try {
				drawer.add(new FilterTemplateCreationEntry(filter.getName(), filter.getDescription(), filter, filter,
						filter.getImageDescriptor(false), filter.getImageDescriptor(true)));
			} catch (ClassNotFoundException e) {
				// A filter whose entry cannot be created is logged and left out, and the rest of
				// the palette is still built.
				Log.error("Palette entry of", filter.getName(), e.getLocalizedMessage());
			}
		}
		return paletteRoot;
	}

	@Override
	public void commandStackChanged(EventObject event) {
		// Fired on every stack change so the workbench asks isDirty again and updates the title.
		firePropertyChange(PROP_DIRTY);
		super.commandStackChanged(event);
	}

	@Override
	public boolean isDirty() {
		// Dirty means the stack has moved away from its save location; undoing back to that point
		// clears it.
		return getCommandStack().isDirty();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole model goes to memory first, so the file is only touched once the text is
		// complete.
		model.write(out);
		try {
			((IFileEditorInput) getEditorInput()).getFile().setContents(new ByteArrayInputStream(out.toByteArray()),
					true, true, monitor);
			// Reached only when setContents succeeded; a failed save leaves the editor dirty.
			getCommandStack().markSaveLocation();
		} catch (CoreException e) {
			// The failure is logged and not rethrown.
			Log.error("Save failed:", e.getLocalizedMessage());
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class type) {
		if (type == IContentOutlinePage.class)
			return new OutlinePage();
		if (type == IPropertySheetPage.class) {
			propertySheetPage = new PropertySheetPage();
			// The undoable root entry routes property edits through the command stack, so they can
			// be undone and they mark the editor dirty.
			propertySheetPage.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
			// Diagram, outline and palette parts show their model: Model, Filter, Connection or
			// FilterTemplateCreationEntry.
			propertySheetPage.setPropertySourceProvider(object -> {
				// Edit parts are unwrapped to their model; other objects, such as palette entries,
				// are used as they are, and anything that is not an IPropertySource shows no
				// properties.
				Object element = object instanceof EditPart ? ((EditPart) object).getModel() : object;
				return element instanceof IPropertySource ? (IPropertySource) element : null;
			});
			return propertySheetPage;
		}
		return super.getAdapter(type);
	}

	/**
	 * Tree of the pipeline, its filters and their inputs, selected in step with the diagram.
	 */
	private class OutlinePage extends ContentOutlinePage {

		OutlinePage() {
			super(new TreeViewer());
		}

		@Override
		public void createControl(Composite parent) {
			// The control is created first; contents are set last, so the parts are made with the
			// factory and edit domain already in place.
			getViewer().createControl(parent);
			getViewer().setEditDomain(getEditDomain());
			getViewer().setEditPartFactory(new OutlinePartFactory());
			getViewer().setKeyHandler(new KeyHandler());
			// The synchronizer keeps tree and diagram selection in step; dispose removes the
			// viewer again.
			getSelectionSynchronizer().addViewer(getViewer());
			getViewer().setContents(new Model[] { model });
		}

		@Override
		public Control getControl() {
			return getViewer().getControl();
		}

		@Override
		public void dispose() {
			// The viewer is removed before disposal so the synchronizer does not keep a disposed
			// viewer.
			getSelectionSynchronizer().removeViewer(getViewer());
			super.dispose();
		}
	}
}
