// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportStatement;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Python file, read by the host itself (it has no Python parser): its children are its top-level statements, and
 * the names each binds are its declarations: `def` and `class` names, plain names assigned (also in tuples, chained
 * and annotated assignments) and the names imports bind. Nested blocks and expressions are not read. Its text is the
 * one its view provider gives its language (a note's Python code, the rest blanked, offsets kept).
 */
public class PyFileImpl extends PsiFileBase implements PyFile {
  private static final Pattern DEFINITION = Pattern.compile("^(?:async\\s+)?(def|class)\\s+([A-Za-z_]\\w*)");
  private static final Pattern IMPORT = Pattern.compile("^(?:import|from\\s+\\S+\\s+import)\\s");
  private static final Pattern IMPORTED = Pattern.compile("([A-Za-z_][\\w.]*)(?:\\s+as\\s+([A-Za-z_]\\w*))?");
  private static final Pattern NAME = Pattern.compile("[A-Za-z_]\\w*");
  private static final Set<String> KEYWORDS = Set.of("if", "elif", "else", "for", "while", "with", "try", "except", "finally",
                                                     "return", "assert", "del", "global", "nonlocal", "raise", "pass", "break",
                                                     "continue", "lambda", "yield", "await", "async");
  private String myText;
  private List<PsiElement> myStatements;

  public PyFileImpl(FileViewProvider viewProvider, Language language) {
    super(viewProvider, language);
  }

  @Override
  public FileType getFileType() { return PythonFileType.INSTANCE; }

  /**
   * The text is taken once, on the first call, and kept, so later changes to the view provider's
   * contents show neither here nor in the children, unlike the plug-in's file, whose text is that
   * of its current tree.
   */
  @Override
  public synchronized String getText() {
    if (myText == null) {
      FileViewProvider provider = getViewProvider();
      myText = provider instanceof MultiplePsiFilesPerDocumentFileViewProvider
               ? ((MultiplePsiFilesPerDocumentFileViewProvider)provider).getContents(getLanguage()).toString() : super.getText();
    }
    return myText;
  }

  @Override
  public synchronized PsiElement[] getChildren() {
    // Statements are cut from the text by the shape of its lines, with no parse, unlike the
    // plug-in's file, whose children come from a full syntax tree; the list is built once, from
    // the text kept above.
    if (myStatements == null) myStatements = readStatements(getText());
    return myStatements.toArray(new PsiElement[0]);
  }

  /** A file is no part of another element. */
  public PsiElement getContext() { return null; }

  /**
   * Both insertions throw here, unlike the plug-in's file, which adds the element to its tree;
   * edits go through the document instead.
   */
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("The host does not edit Python files");
  }

  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("The host does not edit Python files");
  }

  @Override
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    for (PsiElement statement : getChildren()) {
      List<PsiElement> declarations = statement instanceof PsiNamedElement ? List.of(statement) : List.of(statement.getChildren());
      for (PsiElement declaration : declarations) {
        if (declaration instanceof PsiNamedElement && !processor.execute(declaration, state)) return false;
      }
    }
    return true;
  }

  /**
   * A statement runs from its first decorator (if any) over its first logical line and every following line that is
   * indented, blank or a comment; it ends at the next line that starts in the first column.
   */
  private List<PsiElement> readStatements(String text) {
    List<PsiElement> result = new ArrayList<>();
    int at = 0;
    int start = -1;
    while (at < text.length()) {
      int end = logicalEnd(text, at);
      String line = text.substring(at, end);
      if (line.isBlank() || line.strip().startsWith("#") || Character.isWhitespace(text.charAt(at))) {
        at = end + 1;
        continue;
      }
      if (start < 0) start = at;
      if (line.startsWith("@")) {
        at = end + 1;
        continue;
      }
      int statementEnd = end;
      int next = end + 1;
      while (next < text.length()) {
        int lineEnd = logicalEnd(text, next);
        String body = text.substring(next, lineEnd);
        boolean skipped = body.isBlank() || body.strip().startsWith("#");
        if (!skipped && !Character.isWhitespace(text.charAt(next))) break;
        if (!skipped) statementEnd = lineEnd;
        next = lineEnd + 1;
      }
      result.add(statement(start, at, end, statementEnd));
      start = -1;
      at = next;
    }
    return result;
  }

  private PsiElement statement(int start, int headerStart, int headerEnd, int end) {
    String header = getText().substring(headerStart, headerEnd);
    Matcher definition = DEFINITION.matcher(header);
    if (definition.find()) {
      // A class comes out as a plain named element, and a function as one with no parameters or
      // body elements, where the plug-in builds a PyClass or PyFunction with its whole tree.
      return definition.group(1).equals("def") ? new Function(this, start, end, definition.group(2))
                                               : new Named(this, null, start, end, definition.group(2));
    }
    Matcher importing = IMPORT.matcher(header);
    if (importing.find()) {
      Element statement = header.startsWith("import") ? new Import(this, start, end) : new FromImport(this, start, end);
      int comment = header.indexOf('#');
      Matcher imported = IMPORTED.matcher(header).region(importing.end(), comment < 0 ? header.length() : comment);
      while (imported.find()) {
        int group = imported.group(2) != null ? 2 : 1;
        String name = imported.group(group).split("\\.")[0];
        // Each bound name becomes a plain named child spanning just that name (the alias if there
        // is one, else the first dotted part), not a PyImportElement as in the plug-in's tree.
        statement.add(new Named(this, statement, headerStart + imported.start(group), headerStart + imported.start(group) + name.length(), name));
      }
      return statement;
    }
    Matcher first = NAME.matcher(header);
    boolean startsAsTarget = first.lookingAt() ? !KEYWORDS.contains(first.group()) : "([*".indexOf(header.charAt(0)) >= 0;
    List<Integer> equals = startsAsTarget ? topLevel(header, '=') : List.of();
    // Other statements, such as expressions, loops and if blocks, are bare elements with no
    // children, so names bound inside them are never declared, unlike in the plug-in.
    if (equals.isEmpty()) return new Element(this, null, start, end);
    Element assignment = new Assignment(this, start, end);
    int segment = 0;
    for (int equal : equals) {
      List<Integer> colons = topLevel(header.substring(segment, equal), ':');
      addTargets(assignment, header, headerStart, segment, colons.isEmpty() ? equal : segment + colons.get(0));
      segment = equal + 1;
    }
    return assignment;
  }

  /** The plain names among the targets in header[from, to): not attributes, calls or subscripts, nor inside a subscript. */
  private void addTargets(Element assignment, String header, int headerStart, int from, int to) {
    Matcher name = NAME.matcher(header).region(from, to);
    while (name.find()) {
      String before = header.substring(from, name.start()).stripTrailing();
      String after = header.substring(name.end(), to).stripLeading();
      long open = before.chars().filter(c -> c == '[').count() - before.chars().filter(c -> c == ']').count();
      if (before.endsWith(".") || open > 0 || after.startsWith(".") || after.startsWith("(") || after.startsWith("[")) continue;
      assignment.add(new Target(this, assignment, headerStart + name.start(), headerStart + name.end(), name.group()));
    }
  }

  /** The offsets of the character outside brackets, strings and comments; for '=', only a plain assignment's. */
  private static List<Integer> topLevel(String text, char wanted) {
    List<Integer> result = new ArrayList<>();
    int depth = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '#') break;
      if (c == '\'' || c == '"') {
        i = stringEnd(text, i) - 1;
        continue;
      }
      if ("([{".indexOf(c) >= 0) depth++;
      else if (")]}".indexOf(c) >= 0) depth--;
      else if (c == wanted && depth == 0) {
        boolean plain = c != '=' || (i + 1 >= text.length() || text.charAt(i + 1) != '=') && (i == 0 || "=!<>:+-*/%&|^@".indexOf(text.charAt(i - 1)) < 0);
        if (plain) result.add(i);
      }
    }
    return result;
  }

  /** The end of the logical line that starts at [at]: its newline outside brackets, strings and line continuations. */
  private static int logicalEnd(String text, int at) {
    int depth = 0;
    int i = at;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '#') {
        while (i < text.length() && text.charAt(i) != '\n') i++;
        continue;
      }
      if (c == '\'' || c == '"') {
        i = stringEnd(text, i);
        continue;
      }
      if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
      else if ("([{".indexOf(c) >= 0) depth++;
      else if (")]}".indexOf(c) >= 0 && depth > 0) depth--;
      else if (c == '\n' && depth == 0) return i;
      i++;
    }
    return text.length();
  }

  /** The offset after the string literal whose quote is at [at] (one or three quotes; an open one ends with its line). */
  private static int stringEnd(String text, int at) {
    char quote = text.charAt(at);
    String triple = String.valueOf(quote).repeat(3);
    boolean isTriple = text.startsWith(triple, at);
    int i = at + (isTriple ? 3 : 1);
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\\') i += 2;
      else if (isTriple && text.startsWith(triple, i)) return i + 3;
      else if (!isTriple && (c == quote || c == '\n')) return c == quote ? i + 1 : i;
      else i++;
    }
    return text.length();
  }

  /** A range of the file's text; its children are the elements read in it. */
  private static class Element implements PyElement {
    private final PyFileImpl myFile;
    private final PsiElement myParent;
    private final int myStart;
    private final int myEnd;
    private final List<PsiElement> myChildren = new ArrayList<>();

    Element(PyFileImpl file, PsiElement parent, int start, int end) {
      myFile = file;
      myParent = parent == null ? file : parent;
      myStart = start;
      myEnd = end;
    }

    void add(PsiElement child) { myChildren.add(child); }

    @Override
    public Project getProject() { return myFile.getProject(); }

    @Override
    public PsiElement getParent() { return myParent; }

    @Override
    public PsiElement[] getChildren() { return myChildren.toArray(new PsiElement[0]); }

    @Override
    public String getText() { return myFile.getText().substring(myStart, myEnd); }

    @Override
    public TextRange getTextRange() { return new TextRange(myStart, myEnd); }

    @Override
    public PsiFile getContainingFile() { return myFile; }

    @Override
    public Language getLanguage() { return myFile.getLanguage(); }

    @Override
    public String toString() { return getClass().getSimpleName() + ":" + getText(); }
  }

  private static class Named extends Element implements PsiNamedElement {
    private final String myName;

    Named(PyFileImpl file, PsiElement parent, int start, int end, String name) {
      super(file, parent, start, end);
      myName = name;
    }

    @Override
    public String getName() { return myName; }
  }

  private static final class Function extends Named implements PyFunction {
    Function(PyFileImpl file, int start, int end, String name) { super(file, null, start, end, name); }
  }

  private static final class Target extends Named implements PyTargetExpression {
    Target(PyFileImpl file, PsiElement parent, int start, int end, String name) { super(file, parent, start, end, name); }
  }

  private static final class Assignment extends Element implements PyAssignmentStatement {
    Assignment(PyFileImpl file, int start, int end) { super(file, null, start, end); }
  }

  private static final class Import extends Element implements PyImportStatement {
    Import(PyFileImpl file, int start, int end) { super(file, null, start, end); }
  }

  private static final class FromImport extends Element implements PyFromImportStatement {
    FromImport(PyFileImpl file, int start, int end) { super(file, null, start, end); }
  }
}
