// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost.java;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.EnclosedExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.LiteralExpr;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.resolution.declarations.ResolvedMethodDeclaration;
import com.github.javaparser.resolution.declarations.ResolvedValueDeclaration;
import com.github.javaparser.symbolsolver.JavaSymbolSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.CombinedTypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.JarTypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.ReflectionTypeSolver;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.java.stubs.JavaStubElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.stubhost.CodeAnalysis;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * The PSI of a Java file, built by the Java parser (javaparser): one element per syntax node, string literals with their
 * token, method calls with their qualifier, name and arguments. Calls resolve with javaparser's symbol solver against
 * the JDK and the jars of the project's libraries, which the system property {@code stubhost.java.libraries} lists
 * (separated like a class path).
 */
public final class JavaPsi {
  private static final Logger LOG = Logger.getInstance(JavaPsi.class);
  private static volatile JavaSymbolSolver solver;
  private static volatile String solverLibraries;

  private JavaPsi() {
  }

  private static synchronized JavaSymbolSolver solver() {
    String libraries = System.getProperty("stubhost.java.libraries", "");
    if (solver == null || !libraries.equals(solverLibraries)) {
      CombinedTypeSolver types = new CombinedTypeSolver(new ReflectionTypeSolver());
      for (String jar : libraries.split(File.pathSeparator)) {
        if (jar.isBlank()) continue;
        try {
          types.add(new JarTypeSolver(jar));
        }
        catch (Exception e) {
          LOG.warn("Cannot read the library " + jar + ": " + e);
        }
      }
      solver = new JavaSymbolSolver(types);
      solverLibraries = libraries;
    }
    return solver;
  }

  /** The PSI of Java source text, or null when it does not parse. */
  public static PsiFile parse(Project project, VirtualFile file, String text) {
    JavaParser parser = new JavaParser(new ParserConfiguration().setSymbolResolver(solver()));
    Optional<CompilationUnit> unit = parser.parse(text).getResult();
    // Source that javaparser cannot parse gives null here, whereas IntelliJ builds a PSI file for
    // any text and marks the errors inside it.
    return unit.map(cu -> new JavaFile(project, file, text, cu)).orElse(null);
  }

  /** The value of a constant expression (a String, a boxed number, char or boolean), or null when it is none. */
  public static Object constantValue(PsiElement element) {
    if (!(element instanceof Element) || !(((Element)element).node instanceof Expression)) return null;
    return fold((Expression)((Element)element).node, 0);
  }

  private static Object fold(Expression expression, int depth) {
    if (depth > 32) return null;
    if (expression instanceof StringLiteralExpr) return ((StringLiteralExpr)expression).asString();
    if (expression.isIntegerLiteralExpr()) return expression.asIntegerLiteralExpr().asNumber();
    if (expression.isLongLiteralExpr()) return expression.asLongLiteralExpr().asNumber();
    if (expression.isBooleanLiteralExpr()) return expression.asBooleanLiteralExpr().getValue();
    if (expression.isCharLiteralExpr()) return expression.asCharLiteralExpr().asChar();
    if (expression instanceof EnclosedExpr) return fold(((EnclosedExpr)expression).getInner(), depth + 1);
    // Only + folds here, and only for strings or two int values; other operators, long or mixed
    // numeric sums and casts give null, where IntelliJ's constant evaluator computes them.
    if (expression instanceof BinaryExpr && ((BinaryExpr)expression).getOperator() == BinaryExpr.Operator.PLUS) {
      Object left = fold(((BinaryExpr)expression).getLeft(), depth + 1);
      Object right = left == null ? null : fold(((BinaryExpr)expression).getRight(), depth + 1);
      if (left == null || right == null) return null;
      if (left instanceof String || right instanceof String) return String.valueOf(left) + right;
      if (left instanceof Integer && right instanceof Integer) return (Integer)left + (Integer)right;
      return null;
    }
    if (expression.isNameExpr() || expression.isFieldAccessExpr()) {
      try {
        ResolvedValueDeclaration value = expression.isNameExpr() ? expression.asNameExpr().resolve() : expression.asFieldAccessExpr().resolve();
        Node declaration = value.toAst().orElse(null);
        if (declaration instanceof FieldDeclaration) {
          declaration = ((FieldDeclaration)declaration).getVariables().stream()
            .filter(v -> v.getNameAsString().equals(value.getName())).findFirst().orElse(null);
        }
        if (!(declaration instanceof VariableDeclarator)) return null;
        VariableDeclarator variable = (VariableDeclarator)declaration;
        Node holder = variable.getParentNode().orElse(null);
        // A field of an interface counts as a constant here only when it is written with final,
        // though Java makes such fields final anyway and IntelliJ folds them.
        boolean isFinal = holder instanceof FieldDeclaration ? ((FieldDeclaration)holder).hasModifier(Modifier.Keyword.FINAL)
                          : holder instanceof VariableDeclarationExpr && ((VariableDeclarationExpr)holder).hasModifier(Modifier.Keyword.FINAL);
        return isFinal ? variable.getInitializer().map(init -> fold(init, depth + 1)).orElse(null) : null;
      }
      catch (RuntimeException e) {
        return null;
      }
    }
    return null;
  }

  /** An element of a Java file: a syntax node, or the token of a string literal. */
  public static class Element implements PsiElement {
    final JavaFile file;
    final Node node;
    private final Element parent;
    private final TextRange range;
    private PsiElement[] children;

    Element(JavaFile file, Node node, Element parent, TextRange range) {
      this.file = file;
      this.node = node;
      this.parent = parent;
      this.range = range;
    }

    @Override
    public Project getProject() { return file.getProject(); }

    @Override
    public PsiElement getParent() { return parent; }

    @Override
    public PsiFile getContainingFile() { return file; }

    @Override
    public Language getLanguage() { return JavaLanguage.INSTANCE; }

    @Override
    public TextRange getTextRange() { return range; }

    @Override
    public String getText() { return range.substring(file.text); }

    @Override
    public synchronized PsiElement[] getChildren() {
      if (children == null) children = buildChildren().toArray(new PsiElement[0]);
      return children;
    }

    List<PsiElement> buildChildren() {
      List<PsiElement> result = new ArrayList<>();
      if (node == null) return result;
      // Children are the syntax nodes only, with no whitespace, punctuation or keyword tokens,
      // unlike IntelliJ's PSI, where every character of the text lies under some leaf.
      List<Node> nodes = new ArrayList<>(node.getChildNodes());
      nodes.removeIf(n -> n.getRange().isEmpty());
      nodes.sort(Comparator.comparing(n -> n.getRange().get().begin));
      for (Node child : nodes) result.add(file.element(child, this));
      return result;
    }

    /** The kind of the element: its syntax node's class name. */
    @Override
    public ASTNode getNode() {
      // The kinds here are javaparser class names such as MethodCallExpr, made on first use, not
      // IntelliJ's Java element types.
      return TYPES.computeIfAbsent(node == null ? "TOKEN" : node.getClass().getSimpleName(), IElementType::new);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + ":" + getText(); }
  }

  private static final java.util.Map<String, IElementType> TYPES = new java.util.concurrent.ConcurrentHashMap<>();

  static class Expr extends Element implements PsiExpression {
    Expr(JavaFile file, Node node, Element parent, TextRange range) { super(file, node, parent, range); }
  }

  static class Literal extends Element implements PsiLiteralExpression {
    Literal(JavaFile file, Node node, Element parent, TextRange range) { super(file, node, parent, range); }

    @Override
    public ASTNode getNode() { return JavaStubElementTypes.LITERAL_EXPRESSION; }

    /**
     * Double and float literals give null here, as fold has no case for them, whereas IntelliJ's
     * getValue gives a Double or Float.
     */
    @Override
    public Object getValue() { return fold((Expression)node, 0); }

    @Override
    List<PsiElement> buildChildren() {
      List<PsiElement> result = new ArrayList<>();
      // Only string literals get a token child here; IntelliJ gives every literal one token child,
      // such as an integer or character literal token.
      if (node instanceof StringLiteralExpr) result.add(new Token(file, this, getTextRange(), JavaTokenType.STRING_LITERAL));
      return result;
    }

    /** A literal hosts the references that the registered reference contributors give it. */
    @Override
    public PsiReference[] getReferences() { return CodeAnalysis.INSTANCE.references(this); }
  }

  static class Token extends Element {
    private final IElementType type;

    Token(JavaFile file, Element parent, TextRange range, IElementType type) {
      super(file, null, parent, range);
      this.type = type;
    }

    @Override
    public ASTNode getNode() { return type; }
  }

  /** The qualifier and name of a method call. */
  static class Reference extends Element implements PsiReferenceExpression {
    Reference(JavaFile file, MethodCallExpr call, Element parent, TextRange range) { super(file, call, parent, range); }

    @Override
    public String getReferenceName() { return ((MethodCallExpr)node).getNameAsString(); }

    @Override
    List<PsiElement> buildChildren() {
      MethodCallExpr call = (MethodCallExpr)node;
      List<PsiElement> result = new ArrayList<>();
      call.getScope().ifPresent(scope -> result.add(file.element(scope, this)));
      // The method expression holds only the qualifier and the name token, without the dot or
      // type-argument list that IntelliJ puts between them.
      result.add(new Token(file, this, file.range(call.getName()), new IElementType("IDENTIFIER")));
      return result;
    }
  }

  static class Arguments extends Element implements PsiExpressionList {
    Arguments(JavaFile file, MethodCallExpr call, Element parent, TextRange range) { super(file, call, parent, range); }

    @Override
    List<PsiElement> buildChildren() {
      List<PsiElement> result = new ArrayList<>();
      // Only the argument expressions become children; IntelliJ's expression list also holds the
      // parentheses and commas as tokens.
      for (Expression argument : ((MethodCallExpr)node).getArguments()) result.add(file.element(argument, this));
      return result;
    }

    @Override
    public PsiExpression[] getExpressions() {
      return List.of(getChildren()).toArray(new PsiExpression[0]);
    }
  }

  static class Call extends Element implements PsiMethodCallExpression {
    Call(JavaFile file, Node node, Element parent, TextRange range) { super(file, node, parent, range); }

    @Override
    List<PsiElement> buildChildren() {
      MethodCallExpr call = (MethodCallExpr)node;
      TextRange name = file.range(call.getName());
      TextRange reference = new TextRange(getTextRange().getStartOffset(), name.getEndOffset());
      // The argument list runs from the parenthesis after the name (and type arguments) to the end of the call
      int open = file.text.indexOf('(', name.getEndOffset());
      TextRange arguments = new TextRange(open < 0 ? name.getEndOffset() : open, getTextRange().getEndOffset());
      return List.of(new Reference(file, call, this, reference), new Arguments(file, call, this, arguments));
    }

    @Override
    public PsiReferenceExpression getMethodExpression() { return (PsiReferenceExpression)getChildren()[0]; }

    @Override
    public PsiExpressionList getArgumentList() { return (PsiExpressionList)getChildren()[1]; }

    @Override
    public PsiMethod resolveMethod() {
      ResolvedMethodDeclaration method;
      try {
        method = ((MethodCallExpr)node).resolve();
      }
      catch (RuntimeException | StackOverflowError e) {
        return null;
      }
      return new Method(method);
    }
  }

  /** A resolved method, with its types as fully qualified text. */
  private static final class Method implements PsiMethod, PsiParameterList, PsiClass {
    private final ResolvedMethodDeclaration method;

    Method(ResolvedMethodDeclaration method) {
      this.method = method;
    }

    private static PsiType type(String text) { return () -> text; }

    @Override
    public String getName() { return method.getName(); }

    @Override
    public PsiType getReturnType() {
      // A return type that the solver cannot describe gives null here, whereas IntelliJ gives null
      // only for a constructor.
      try {
        return type(method.getReturnType().describe());
      }
      catch (RuntimeException e) {
        return null;
      }
    }

    /**
     * The method serves as its own containing class and answers only getQualifiedName, with the
     * declaring type's name; in IntelliJ this is the class PSI that holds the method.
     */
    @Override
    public PsiClass getContainingClass() { return this; }

    /**
     * Resolved methods have no project here, whereas IntelliJ's PSI elements always give one.
     */
    @Override
    public com.intellij.openapi.project.Project getProject() { return null; }

    @Override
    public String getQualifiedName() { return method.declaringType().getQualifiedName(); }

    @Override
    public PsiParameterList getParameterList() { return this; }

    @Override
    public PsiParameter[] getParameters() {
      PsiParameter[] result = new PsiParameter[method.getNumberOfParams()];
      for (int i = 0; i < result.length; i++) {
        var parameter = method.getParam(i);
        String name = parameter.hasName() ? parameter.getName() : null;
        String type;
        try {
          type = parameter.getType().describe();
        }
        catch (RuntimeException e) {
          type = "";
        }
        String typeText = type;
        result[i] = new PsiParameter() {
          @Override
          public String getName() { return name; }

          @Override
          public PsiType getType() { return type(typeText); }
        };
      }
      return result;
    }
  }

  /** A Java file: its text, the syntax tree and the project it belongs to. */
  public static final class JavaFile extends Element implements PsiFile {
    private final Project project;
    private final VirtualFile virtualFile;
    final String text;
    private final int[] lineStarts;

    JavaFile(Project project, VirtualFile virtualFile, String text, CompilationUnit unit) {
      super(null, unit, null, new TextRange(0, text.length()));
      this.project = project;
      this.virtualFile = virtualFile;
      this.text = text;
      List<Integer> starts = new ArrayList<>();
      starts.add(0);
      for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') starts.add(i + 1);
      lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public Project getProject() { return project; }

    @Override
    public PsiFile getContainingFile() { return this; }

    @Override
    public String getText() { return text; }

    public VirtualFile getVirtualFile() { return virtualFile; }

    @Override
    List<PsiElement> buildChildren() {
      List<PsiElement> result = new ArrayList<>();
      List<Node> nodes = new ArrayList<>(node.getChildNodes());
      nodes.removeIf(n -> n.getRange().isEmpty());
      nodes.sort(Comparator.comparing(n -> n.getRange().get().begin));
      for (Node child : nodes) result.add(element(child, this));
      return result;
    }

    private int offset(Position position) {
      int line = Math.min(position.line, lineStarts.length) - 1;
      return Math.min(lineStarts[line] + position.column - 1, text.length());
    }

    TextRange range(Node node) {
      var range = node.getRange().get();
      return new TextRange(offset(range.begin), Math.min(offset(range.end) + 1, text.length()));
    }

    Element element(Node node, Element parent) {
      TextRange range = range(node);
      if (node instanceof MethodCallExpr) return new Call(this, node, parent, range);
      if (node instanceof LiteralExpr) return new Literal(this, node, parent, range);
      if (node instanceof Expression) return new Expr(this, node, parent, range);
      return new Element(this, node, parent, range);
    }

    @Override
    public String toString() { return "JavaFile:" + (virtualFile == null ? "" : virtualFile.getName()); }
  }
}
