/*
 * Parses one C/C++ file with the CDT GNU C++ parser and reads line comments that start with three
 * slashes for tags of the form @sf_key value. Tags outside a @{ … @} group go into a file-level
 * map. Tags inside a group attach to the first declaration that starts after the tag's line.
 * Collected tags reach the callback when a group closes, when a new definition tag begins and
 * after the last comment, each time only if file-level tags exist. They are passed together with
 * the declarations in the current line range and cleared afterwards. The static getDeclarations
 * turns one declaration into name, type, pointer and array records.
 */
package com.jaltalor.sipp.parser;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTComment;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTArrayModifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTNamedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTPointer;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclSpecifier;

public class CDoxyParser {
    /**
     * Receives one batch: file-level tags, per-declaration tags, the declarations in the current
     * line range, and the metamodel given to the constructor. Both maps are cleared right after
     * handle returns, so a handler that keeps them must copy them.
     */
    public interface ICDoxyParserHandler {
        void handle(Map<String, String> definitions, Map<IASTDeclaration, Map<String, String>> declDefinitions,
                List<IASTDeclaration> declarations, MetaModel metamodel);
    }

    private Map<String, String> definitions = new LinkedHashMap<>();
    /**
     * Tags attached to single declarations inside a group, with one insertion-ordered map per
     * declaration.
     */
    private Map<IASTDeclaration, Map<String, String>> declDefinitions = new LinkedHashMap<>();
    /**
     * Every declaration the visitor met, in visiting order. Unlike the maps it is never cleared,
     * so each lookup scans the whole file.
     */
    private List<IASTDeclaration> declarations = new ArrayList<>();
    private MetaModel metamodel;
    private ICDoxyParserHandler handler;

    /**
     * Inclusive line range for the declarations of the next batch. @{ sets the start and leaves
     * the end open, @} sets the end, and handleFilter resets both to zero.
     */
    private int blockFrom = 0;
    private int blockTo = 0;

    public CDoxyParser(File file, MetaModel metamodel, ICDoxyParserHandler handler) {
        this.metamodel = metamodel;
        this.handler = handler;

        // When CDT cannot supply the file's content, the constructor returns with nothing parsed
        // and the handler never called.
        FileContent fc = FileContent.createForExternalFileLocation(file.getAbsolutePath());
        if (fc == null) return;

        Map<String, String> macroDefinitions = new HashMap<String, String>();
        String[] includeSearchPaths = new String[0];
        // The file is parsed on its own: no include search paths, an include provider that yields
        // empty files, and no index.
        IScannerInfo si = new ScannerInfo(macroDefinitions, includeSearchPaths);
        IncludeFileContentProvider ifcp = IncludeFileContentProvider.getEmptyFilesProvider();
        IIndex idx = null;
        int options = ILanguage.OPTION_IS_SOURCE_UNIT;
        IParserLogService log = new DefaultLogService();
        macroDefinitions.put("MYRIAD2", "1");

        IASTTranslationUnit ast;

        try {
            ast = GPPLanguage.getDefault().getASTTranslationUnit(fc, si, ifcp, idx, options,
                    log);

            // Collects every declaration in the unit, nested ones included, so tags can later be
            // matched to declarations by line.
            ASTVisitor visitor = new ASTVisitor() {
                @Override
                public int visit(IASTDeclaration decl) {
                    declarations.add(decl);
                    return PROCESS_CONTINUE;
                }
            };
            visitor.shouldVisitDeclarations = true;

            ast.accept(visitor);
            IASTComment[] comments = ast.getComments();

            // State of the tag being read: its key and value, the line of its latest comment,
            // whether a group is open, and the declaration it belongs to, if any.
            String sfKey = null;
            String sfValue = null;
            int sfLine = 0;
            boolean sfBlock = false;
            IASTDeclaration sfDecl = null;

            for (IASTComment c : comments) {
                String comment = (new String(c.getComment())).trim();

                // Block comments and ordinary line comments are skipped without ending a pending
                // tag.
                if (c.isBlockComment() || !comment.startsWith("///"))
                    continue;
                comment = comment.substring(3).trim();

                // A pending tag is not stored when a group opens; it is stored later under the
                // state current at that point.
                if (comment.startsWith("@{")) {
                    sfBlock = true;
                    blockFrom = c.getFileLocation().getStartingLineNumber();
                    blockTo = Integer.MAX_VALUE;
                } else if (comment.startsWith("@}")) {
                    // Closing a group stores any pending tag, then ends the line range at this
                    // comment. If only per-declaration tags were collected, no batch is passed,
                    // and they stay for the next one.
                    if (sfKey != null) {
                        if (sfBlock && (sfDecl != null)) {
                            declDefinitions.get(sfDecl).put(sfKey, sfValue);
                        } else {
                            definitions.put(sfKey, sfValue);
                        }

                        sfKey = null;
                    }

                    sfBlock = false;
                    blockTo = c.getFileLocation().getStartingLineNumber();

                    if (!definitions.isEmpty())
                        handleFilter();
                } else if (comment.startsWith("@sf_")) {
                    if (sfKey != null) {
                        if (sfBlock && (sfDecl != null)) {
                            declDefinitions.get(sfDecl).put(sfKey, sfValue);
                        } else {
                            definitions.put(sfKey, sfValue);
                        }

                        sfKey = null;
                    }

                    // The key is the first whitespace-delimited word after @sf_, and the value is
                    // the rest of the comment, trimmed. Example: "@sf_name my filter" gives key
                    // name and value "my filter".
                    String[] splitted = comment.split("\\s");
                    sfKey = splitted[0].substring(4);
                    sfValue = comment.substring(4 + sfKey.length()).trim();
                    sfLine = c.getFileLocation().getStartingLineNumber();
                    // Inside a group the tag belongs to the next declaration; outside a group it
                    // is file-level.
                    sfDecl = sfBlock ? declarationAfter(sfLine) : null;

                    // A definition tag starts a new filter, so the tags collected so far are
                    // handed over first. The definition tag itself is still pending and goes into
                    // the next batch.
                    if (("definition".equals(sfKey)) && (!definitions.isEmpty()))
                        handleFilter();

                    if ((sfDecl != null) && (!declDefinitions.containsKey(sfDecl))) {
                        declDefinitions.put(sfDecl, new LinkedHashMap<String, String>());
                    }

                    // A clear tag inside a group empties the tags already attached to its
                    // declaration and is not stored itself.
                    if (("clear".equals(sfKey)) && (sfDecl != null)) {
                        sfKey = null;
                        declDefinitions.get(sfDecl).clear();
                    }
                } else if ((sfKey != null) && (!comment.isEmpty()) && (!comment.startsWith("@"))
                        && (c.getFileLocation().getStartingLineNumber() == sfLine + 1)) {
                    // Continuation: a tagless line on exactly the next source line is appended to
                    // the pending value on a new line. sfLine advances, so the next continuation
                    // must follow this line.
                    sfValue += "\n" + comment;
                    sfLine++;
                } else if (sfKey != null) {
                    if (sfBlock && (sfDecl != null)) {
                        declDefinitions.get(sfDecl).put(sfKey, sfValue);
                    } else {
                        definitions.put(sfKey, sfValue);
                    }

                    sfKey = null;
                }
            }

            // Hands over whatever file-level keys remain after the last comment, the key still
            // pending from the last tag included.
            if ((sfKey != null) && !(sfBlock && (sfDecl != null)))
                definitions.put(sfKey, sfValue);
            if (!definitions.isEmpty())
                handleFilter();

        } catch (Throwable e) {
            // A failure in parsing or in the handler is printed and logged; batches already handed
            // over stay delivered.
            e.printStackTrace();
            Log.error("Parse error at", file.getPath(), e);
        }
    }

    /**
     * Passes declarations whose start line lies in [blockFrom, blockTo] inclusive, skipping those
     * without a location, then resets all collected state for the next group.
     */
    private void handleFilter() {
        List<IASTDeclaration> blockDeclarations = new ArrayList<>();

        for (IASTDeclaration decl : declarations) {
            if (decl.getFileLocation() == null)
                continue;
            int line = decl.getFileLocation().getStartingLineNumber();
            if ((line >= blockFrom) && (line <= blockTo))
                blockDeclarations.add(decl);
        }

        handler.handle(definitions, declDefinitions, blockDeclarations, metamodel);

        definitions.clear();
        declDefinitions.clear();
        // After this reset, a later @} without a new @{ gives the range from zero to its own line.
        blockTo = 0;
        blockFrom = 0;
    }

    /**
     * Returns the declaration with the smallest start line strictly after the given line, or null
     * if none. On equal start lines the first one visited is kept.
     */
    private IASTDeclaration declarationAfter(int line) {
        IASTDeclaration result = null;

        for (IASTDeclaration decl : declarations) {
            if (decl.getFileLocation() == null)
                continue;

            int l = decl.getFileLocation().getStartingLineNumber();

            if (l <= line)
                continue;

            if ((result == null) || (result.getFileLocation().getStartingLineNumber() > l))
                result = decl;
        }

        return result;
    }

    /**
     * Builds one description line per node, recursing into the children with one more space of
     * indent. Each line holds the class name, offset, length and up to 40 characters of source,
     * with whitespace replaced by underscores.
     */
    protected static void log(IASTNode node, int indent) {
        String line = "                                                   ".substring(0, indent)
                + node.getClass().getSimpleName() + "-";
        line += (node.getFileLocation() != null ? node.getFileLocation().getNodeOffset() : "") + "-";
        line += (node.getFileLocation() != null ? node.getFileLocation().getNodeLength() : "") + "-";
        line += node.getRawSignature().substring(0, Math.min(node.getRawSignature().length(), 40))
                .replaceAll("\\s", "_");

        for (IASTNode c : node.getChildren()) {
            log(c, indent + 1);
        }
    }

    /**
     * Makes one record per declarator, all sharing the type from the declaration's specifier: the
     * full text of a built-in type, or the name part of a named type. Example: int a, *b; gives a
     * and b, both of type int, with b marked as pointer. A declaration with no declarator child
     * yields an empty list.
     */
    public static List<Declarator> getDeclarations(IASTDeclaration decl) {
        String type = null;

        for (IASTNode node : decl.getChildren()) {
            if (node instanceof CPPASTSimpleDeclSpecifier) {
                type = node.getRawSignature();
            } else if (node instanceof CPPASTNamedTypeSpecifier) {
                for (IASTNode typeChild : node.getChildren()) {
                    if (typeChild instanceof CPPASTName) {
                        type = typeChild.getRawSignature();
                    }
                }
            }
        }

        List<Declarator> declarators = new ArrayList<>();

        for (IASTNode node : decl.getChildren()) {
            if (node instanceof CPPASTDeclarator) {
                CPPASTDeclarator d = (CPPASTDeclarator) node;
                Declarator declarator = new Declarator();
                declarator.name = d.getName() != null ? d.getName().toString() : "unamed";
                declarator.type = type;
                declarator.signature = decl.getRawSignature();

                for (IASTNode pointerChild : node.getChildren()) {
                    if (pointerChild instanceof CPPASTPointer)
                        declarator.pointer = true;
                }

                for (IASTNode modifierChild : node.getChildren()) {
                    if (modifierChild instanceof CPPASTArrayModifier) {
                        CPPASTArrayModifier modifier = (CPPASTArrayModifier) modifierChild;
                        // A size whose text is not a plain integer leaves array unchanged. With
                        // several modifiers, the last one that parses wins.
                        try {
                            declarator.array = Integer.parseInt(String.valueOf(modifier.getConstantExpression()));
                        } catch (Throwable t) {
                        }
                    }
                }

                declarators.add(declarator);
            }
        }

        return declarators;
    }
}
