/*
 * Eclipse builder that checks each .sipp file it visits. It reads the diagram against a meta model
 * and validates it. For a valid model it writes generated C source, a header and a makefile. Full
 * builds walk every project resource. Incremental builds walk only the delta and skip removed
 * resources. Every problem becomes a marker of one builder-specific type: the diagram's markers
 * are deleted before each check, so only the latest result remains, and clean removes them all
 * from the project.
 */
package com.jaltalor.sipp.builder;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.config.SippConfigurationProvider;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.diagram.model.meta.MetaModelFactory;
import com.jaltalor.sipp.generator.SippGenerator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class SippBuilder extends IncrementalProjectBuilder {

    public static final String DEFAULT_EXTENSION = ".sipp";

    public static final String BUILDER_ID = "com.jaltalor.sipp.diagram.sippBuilder";

    /**
     * The one marker type this builder adds, deletes before each check and removes on clean.
     */
    private static final String MARKER_TYPE = "com.jaltalor.sipp.diagram.xmlProblem";

    /**
     * A full build request, or any other kind with no stored delta, visits the whole project;
     * otherwise only the resources in the delta are visited. Returning null asks for no deltas of
     * other projects on the next build.
     */
    @Override
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
            throws CoreException {

        if (kind == FULL_BUILD) {
            fullBuild(monitor);
        } else {
            IResourceDelta delta = getDelta(getProject());
            if (delta == null) {
                fullBuild(monitor);
            } else {
                incrementalBuild(delta, monitor);
            }
        }
        return null;
    }

    /**
     * Hands every resource in the project tree to checkDiagram, which ignores anything that is not
     * a .sipp file.
     */
    protected void fullBuild(final IProgressMonitor monitor)
            throws CoreException {
        try {
            getProject().accept(new SampleResourceVisitor());
        } catch (CoreException e) {
        }
    }

    /**
     * Only resources named in the delta are visited; checkDiagram still filters them to .sipp
     * files.
     */
    protected void incrementalBuild(IResourceDelta delta,
            IProgressMonitor monitor) throws CoreException {
        delta.accept(new SampleDeltaVisitor());
    }

    /**
     * Removes this builder's markers from the project and all of its descendants.
     */
    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        getProject().deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE);
    }

    void checkDiagram(IResource resource) {
        // The suffix test is case-sensitive, so a file named x.SIPP is not processed.
        if (resource instanceof IFile && resource.getName().endsWith(".sipp")) {
            IFile file = (IFile) resource;

            MetaModelFactory factory = new SippConfigurationProvider()
                    .getConfiguration().getMetaModelFactory();
            MetaModel metaModel = factory.makeMetaModel(file);
            // Old markers are dropped before reading, so a diagram that now passes loses its
            // earlier error.
            deleteMarkers(file);

            try (InputStream in = file.getContents()) {
                Model model = Model.read(in, metaModel);
                IWorkspace workspace = resource.getWorkspace();

                Log.info("Start Builder on", resource.getFullPath());
                // An invalid model gets a single error marker, and no source, header or makefile
                // is written.
                if (model.validate()) {
                    Log.info("Generate Source");
                    // The output sits next to the diagram: /p/d/Foo.sipp gives /p/d/Foo.c, and
                    // /p/d/Foo.h below.
                    IPath cPath = resource.getFullPath().removeFileExtension()
                            .addFileExtension("c");
                    IFile cFile = workspace.getRoot().getFile(cPath);

                    String source = SippGenerator.generateSource(resource
                            .getName(), model);
                    ByteArrayInputStream cStream = new ByteArrayInputStream(
                            source.getBytes());

                    if (!cFile.exists()) {
                        cFile.create(cStream, true, null);
                    } else {
                        // Overwrites with force true and without keeping local history.
                        cFile.setContents(cStream, true, false, null);
                    }

                    Log.info("Generate Header");
                    IPath hPath = resource.getFullPath().removeFileExtension()
                            .addFileExtension("h");
                    IFile hFile = workspace.getRoot().getFile(hPath);

                    String header = SippGenerator.generateHeader(resource
                            .getName(), model);

                    ByteArrayInputStream hStream = new ByteArrayInputStream(
                            header.getBytes());

                    if (!hFile.exists()) {
                        hFile.create(hStream, true, null);
                    } else {
                        hFile.setContents(hStream, true, false, null);
                    }

                    // The makefile path is the diagram's folder, then the model's relative path,
                    // then the file name with every ".sipp" replaced by ".mk". For example, /p/d
                    // with "build" and Foo.sipp gives /p/d/build/Foo.mk.
                    String relPath = model.getMkPath();
                    IPath mkPath = resource.getParent().getFullPath();
                    mkPath = mkPath.append(relPath);
                    mkPath = mkPath.append(resource.getName().replace(".sipp",
                            ".mk"));
                    IFile mkFile = workspace.getRoot().getFile(mkPath);

                    String makefile = SippGenerator.generateMakefile(resource
                            .getName(), model);

                    ByteArrayInputStream mkStream = new ByteArrayInputStream(
                            makefile.getBytes());

                    // An existing makefile is rewritten only when its text differs from the new
                    // one after trimming both, so an unchanged makefile is left untouched.
                    if (mkFile.exists()) {
                        String mkFileContent = "";
                        InputStream mkFileInputStream = mkFile.getContents();
                        int content;

                        // Reads one byte at a time and turns each byte into one char.
                        while ((content = mkFileInputStream.read()) != -1) {
                            mkFileContent += (char) content;
                        }
                        mkFileInputStream.close();

                        if (!mkFileContent.trim().equals(makefile.trim())) {
                            Log.info("Generate Makefile");
                            mkFile.setContents(mkStream, true, false, null);
                        }
                    } else {
                        Log.info("Generate Makefile");
                        // Missing folders on the makefile path are created first, because creating
                        // the file needs an existing parent.
                        createFolders(mkFile.getParent());
                        mkFile.create(mkStream, true, null);
                    }
                } else {
                    addMarker(file, "Invalid SIPP model: see the validation errors in the SIPP console", -1,
                            IMarker.SEVERITY_ERROR);
                }
                Log.info("Finished Builder on", resource.getFullPath());
            } catch (Throwable e) {
                Log.error(
                        "Generator error: " + e.getLocalizedMessage());
                addMarker(file, "Generator error: " + e.getLocalizedMessage(), -1, IMarker.SEVERITY_ERROR);
            }
        }
    }

    /**
     * Passes every resource of a full build to checkDiagram.
     */
    class SampleResourceVisitor implements IResourceVisitor {
        public boolean visit(IResource resource) {
            checkDiagram(resource);

            // return true to continue visiting children.
            return true;
        }
    }

    /**
     * Added and changed resources are checked. Removed ones and any other delta kind are skipped,
     * and returning true descends into the child deltas.
     */
    class SampleDeltaVisitor implements IResourceDeltaVisitor {
        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource resource = delta.getResource();

            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                checkDiagram(resource);
                break;
            case IResourceDelta.REMOVED:
                break;
            case IResourceDelta.CHANGED:
                checkDiagram(resource);
                break;
            }
            return true;
        }
    }

    private void addMarker(IFile file, String message, int lineNumber,
            int severity) {
        try {
            IMarker marker = file.createMarker(MARKER_TYPE);

            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.SEVERITY, severity);
            if (lineNumber == -1) {
                lineNumber = 1;
            }
            marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
        } catch (CoreException e) {
        }
    }

    /**
     * Creates the folders of a makefile path that do not exist yet, outermost first.
     */
    private void createFolders(IContainer container) throws CoreException {
        // Recursion stops at the project or workspace root, since neither is an IFolder, and
        // folders are created on the way back out.
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /**
     * Removes only markers of exactly this type on this file itself, not subtypes and not
     * children; failures are ignored.
     */
    private void deleteMarkers(IFile file) {
        try {
            file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
        } catch (CoreException ce) {
        }
    }
}
