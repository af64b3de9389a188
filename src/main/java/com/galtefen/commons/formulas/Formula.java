/*
 * Parses a formula text once, in the constructor, into a tree of lambda nodes, then evaluates that
 * tree against a FormulaResource on each execute call. Parser splits the text into tokens and
 * descends by precedence: or, and, comparison, additive, term, unary, primary, with each level
 * building nodes that wrap the nodes of the level below. Plain names met while parsing are
 * gathered in names, which tells callers which fields the formula reads. A syntax error is not
 * thrown by the constructor; it is stored and raised by execute. The static helpers number, bool,
 * empty, text, compare and same supply the value conversions shared by every node.
 */
package com.galtefen.commons.formulas;

import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdp.workflow.classes.FormulaResource;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A formula of a form (a computed field, a show condition) or of a view filter, read once and computed on
 * a {@link FormulaResource}. Grammar: numbers, 'text' or "text", true, false, null; names (a field of the
 * document or a name of the formula context such as iUser.login); operators || && ! == != &lt; &lt;= &gt; &gt;=
 * + - * / % and parentheses; + joins texts when one side is a text. Functions: IF(c, a, b), ISEMPTY(x),
 * CONCAT(x, ...), ROUND(x, n), LEN(x), UPPER(x), LOWER(x), NOW(). In arithmetic an empty value counts as 0.
 */
public class Formula implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String formula;
    /**
     * Filled by primary while parsing, in first-met order, with duplicates collapsed; getNames
     * hands out this same set.
     */
    private final Set<String> names = new LinkedHashSet<String>();
    /**
     * Null when the text is null or fails to parse, and execute then throws.
     */
    private Node root;
    private String syntaxError;

    private interface Node extends Serializable {
        Object eval(FormulaResource resource) throws OperationFormulaException;
    }

    public Formula(String formula) {
        this.formula = formula;
        // A null text is not parsed, so root stays null and execute throws.
        if (formula != null) {
            try {
                Parser parser = new Parser(formula);
                // Parsing starts at the lowest precedence level and stops once no further token
                // fits the grammar.
                root = parser.or();
                // Tokens left after a complete expression, e.g. the ')' in "a)" or the 'b' in "a
                // b", make the whole text a syntax error.
                if (parser.pos < parser.tokens.size()) {
                    throw new OperationFormulaException("Unexpected '" + parser.tokens.get(parser.pos) + "'");
                }
            } catch (OperationFormulaException e) {
                // The message is kept rather than thrown, so building a Formula never fails on bad
                // syntax.
                syntaxError = e.getMessage();
                root = null;
            }
        }
    }

    /** The text of the formula. */
    public String getFormula() {
        return formula;
    }

    /** The names (fields, context names) the formula reads. */
    public Set<String> getNames() {
        return names;
    }

    /**
     * Evaluation errors such as a non-numeric operand or a division by zero come from the nodes
     * themselves.
     */
    public Object execute(FormulaResource resource) throws OperationFormulaException {
        if (root == null) {
            throw new OperationFormulaException("Bad formula \"" + formula + "\": " + syntaxError);
        }
        return root.eval(resource);
    }

    // ---------------------------------------------------------------- values

    static BigDecimal number(Object o) throws OperationFormulaException {
        // Null and the empty text count as 0, so an empty field minus 2 gives -2.
        if (o == null || "".equals(o)) {
            return BigDecimal.ZERO;
        }
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        // Other Numbers go through toString, so a Double 0.1 becomes exactly 0.1 and not its
        // binary expansion.
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        try {
            // Text is trimmed first, so " 12 " gives 12; any other unparseable text throws.
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            throw new OperationFormulaException("Not a number: " + o);
        }
    }

    /**
     * Text is true only when it is "true" in any letter case, so "yes" is false; null is false,
     * and any other type throws.
     */
    static boolean bool(Object o) throws OperationFormulaException {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof String) {
            return Boolean.parseBoolean((String) o);
        }
        throw new OperationFormulaException("Not a boolean: " + o);
    }

    static boolean empty(Object o) {
        // A collection with no elements is empty as well; whitespace text is not.
        return o == null || "".equals(o) || o instanceof Collection && ((Collection<?>) o).isEmpty();
    }

    static String text(Object o) {
        // A BigDecimal drops trailing zeros and exponent form: 2.50 gives "2.5" and 1E+3 gives
        // "1000".
        return o == null ? "" : o instanceof BigDecimal ? ((BigDecimal) o).stripTrailingZeros().toPlainString() : o.toString();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int compare(Object a, Object b) throws OperationFormulaException {
        // Numbers are compared when either side is a Number and neither side is a text that fails
        // to parse: "10" against 9 compares 10 with 9, null < 1 is true, but "abc" against 9 falls
        // through.
        if ((a instanceof Number || b instanceof Number) && !(a instanceof String && !isNumeric((String) a)) && !(b instanceof String && !isNumeric((String) b))) {
            return number(a).compareTo(number(b));
        }
        // Values of the same class, such as two Dates, two Booleans or two texts, use their own
        // order.
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        // Mixed types end here on their text forms, so a Date against a text compares the Date's
        // toString.
        return text(a).compareTo(text(b));
    }

    private static boolean isNumeric(String s) {
        try {
            new BigDecimal(s.trim());
            return true;
        } catch (NumberFormatException e) {
            // The empty text counts as numeric, in line with number reading "" as 0.
            return s.isEmpty();
        }
    }

    static boolean same(Object a, Object b) throws OperationFormulaException {
        // Empty values (null, "", an empty collection) equal each other and nothing else: null ==
        // "" is true but null == 0 is false.
        if (empty(a) || empty(b)) {
            return empty(a) && empty(b);
        }
        return compare(a, b) == 0;
    }

    // ---------------------------------------------------------------- parser

    private final class Parser {
        /**
         * Quoted texts with their quotes, words or numbers, and one- or two-character operators.
         */
        final List<String> tokens = new ArrayList<String>();
        /**
         * Index of the next token; each parsing level advances it as it consumes tokens.
         */
        int pos;

        Parser(String s) throws OperationFormulaException {
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'' || c == '"') {
                    // A text ends at the next quote of the same kind; with no escape, a text
                    // cannot hold its own quote mark.
                    int end = s.indexOf(c, i + 1);
                    if (end < 0) {
                        throw new OperationFormulaException("Unclosed text");
                    }
                    tokens.add(s.substring(i, end + 1));
                    i = end + 1;
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    int start = i;
                    // Words run over letters, digits, '_' and '.', so iUser.login is one name and
                    // 1.5 one number; a word like 12abc is rejected later as a bad number.
                    while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.')) {
                        i++;
                    }
                    tokens.add(s.substring(start, i));
                } else {
                    // Two-character operators are tried first so that "<=" is not read as '<' and
                    // then '='; a single '=' is an unexpected character.
                    String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                    if (two.equals("||") || two.equals("&&") || two.equals("==") || two.equals("!=") || two.equals("<=") || two.equals(">=")) {
                        tokens.add(two);
                        i += 2;
                    } else if ("+-*/%()<>!,".indexOf(c) >= 0) {
                        tokens.add(String.valueOf(c));
                        i++;
                    } else {
                        throw new OperationFormulaException("Unexpected character '" + c + "'");
                    }
                }
            }
        }

        String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        boolean accept(String t) {
            if (t.equals(peek())) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(String t) throws OperationFormulaException {
            if (!accept(t)) {
                throw new OperationFormulaException("Expected '" + t + "' at " + (peek() == null ? "end" : "'" + peek() + "'"));
            }
        }

        /**
         * The loop folds to the left, so a || b || c is (a || b) || c, and the right side is not
         * evaluated when the left is true.
         */
        Node or() throws OperationFormulaException {
            Node left = and();
            while (accept("||")) {
                final Node l = left, r = and();
                left = res -> bool(l.eval(res)) || bool(r.eval(res));
            }
            return left;
        }

        /**
         * Binds tighter than ||, so a || b && c is a || (b && c); the right side runs only when
         * the left is true.
         */
        Node and() throws OperationFormulaException {
            Node left = comparison();
            while (accept("&&")) {
                final Node l = left, r = comparison();
                left = res -> bool(l.eval(res)) && bool(r.eval(res));
            }
            return left;
        }

        Node comparison() throws OperationFormulaException {
            Node left = additive();
            String op = peek();
            // Only one comparison is read: in a < b < c the second '<' is left over and the
            // constructor rejects it.
            if ("==".equals(op) || "!=".equals(op) || "<".equals(op) || "<=".equals(op) || ">".equals(op) || ">=".equals(op)) {
                pos++;
                final Node l = left, r = additive();
                switch (op) {
                case "==":
                    return res -> same(l.eval(res), r.eval(res));
                case "!=":
                    return res -> !same(l.eval(res), r.eval(res));
                case "<":
                    return res -> compare(l.eval(res), r.eval(res)) < 0;
                case "<=":
                    return res -> compare(l.eval(res), r.eval(res)) <= 0;
                case ">":
                    return res -> compare(l.eval(res), r.eval(res)) > 0;
                default:
                    return res -> compare(l.eval(res), r.eval(res)) >= 0;
                }
            }
            return left;
        }

        Node additive() throws OperationFormulaException {
            Node left = term();
            while ("+".equals(peek()) || "-".equals(peek())) {
                // The operator is read and the index advanced in one step, before the right
                // operand is parsed.
                final boolean plus = tokens.get(pos++).equals("+");
                final Node l = left, r = term();
                left = res -> {
                    Object a = l.eval(res), b = r.eval(res);
                    // + joins texts only when a side is a non-numeric text: 'a' + 1 gives "a1",
                    // while '2' + 1 gives 3 and "" + 1 gives 1; - is always arithmetic.
                    if (plus && (a instanceof String && !isNumeric((String) a) || b instanceof String && !isNumeric((String) b))) {
                        return text(a) + text(b);
                    }
                    return plus ? number(a).add(number(b)) : number(a).subtract(number(b));
                };
            }
            return left;
        }

        Node term() throws OperationFormulaException {
            Node left = unary();
            while ("*".equals(peek()) || "/".equals(peek()) || "%".equals(peek())) {
                final String op = tokens.get(pos++);
                final Node l = left, r = unary();
                left = res -> {
                    // Both operands must be numbers here; a text that does not parse throws.
                    BigDecimal a = number(l.eval(res)), b = number(r.eval(res));
                    if (op.equals("*")) {
                        return a.multiply(b);
                    }
                    // Checked before / and %, as BigDecimal would otherwise throw
                    // ArithmeticException on a zero divisor.
                    if (b.signum() == 0) {
                        throw new OperationFormulaException("Division by zero in \"" + formula + "\"");
                    }
                    // Division keeps 10 decimals, rounding half up, then drops trailing zeros: 1 /
                    // 3 gives 0.3333333333 and 6 / 4 gives 1.5.
                    return op.equals("/") ? a.divide(b, 10, RoundingMode.HALF_UP).stripTrailingZeros() : a.remainder(b);
                };
            }
            return left;
        }

        Node unary() throws OperationFormulaException {
            // Unary operators nest to the right, so - -2 is 2 and !!x is bool(x).
            if (accept("-")) {
                final Node n = unary();
                return res -> number(n.eval(res)).negate();
            }
            if (accept("!")) {
                final Node n = unary();
                return res -> !bool(n.eval(res));
            }
            return primary();
        }

        Node primary() throws OperationFormulaException {
            String t = peek();
            if (t == null) {
                throw new OperationFormulaException("Unexpected end");
            }
            pos++;
            // Inside parentheses parsing restarts at the lowest precedence level.
            if (t.equals("(")) {
                Node n = or();
                expect(")");
                return n;
            }
            if (t.charAt(0) == '\'' || t.charAt(0) == '"') {
                // The quotes are stripped, and the text is fixed at parse time.
                final String s = t.substring(1, t.length() - 1);
                return res -> s;
            }
            // A token starting with a digit must parse fully as a BigDecimal: 1.5 does, 1.5.2 does
            // not.
            if (Character.isDigit(t.charAt(0))) {
                final BigDecimal d;
                try {
                    d = new BigDecimal(t);
                } catch (NumberFormatException e) {
                    throw new OperationFormulaException("Bad number " + t);
                }
                return res -> d;
            }
            if (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') {
                // A name followed by '(' is a function call whose arguments are full expressions
                // split by commas; the name is upper-cased, so if(...) and IF(...) are the same.
                if (accept("(")) {
                    List<Node> args = new ArrayList<Node>();
                    if (!accept(")")) {
                        do {
                            args.add(or());
                        } while (accept(","));
                        expect(")");
                    }
                    return function(t.toUpperCase(), args);
                }
                // true, false and null match case-sensitively, so TRUE is read as a field name.
                if (t.equals("true") || t.equals("false")) {
                    final Boolean b = Boolean.valueOf(t);
                    return res -> b;
                }
                if (t.equals("null")) {
                    return res -> null;
                }
                final String name = t;
                // Only plain names reach the set; function names and literals do not.
                names.add(name);
                // The value is looked up on each evaluation, not at parse time.
                return res -> res.getValue(name);
            }
            throw new OperationFormulaException("Unexpected '" + t + "'");
        }

        Node function(final String name, final List<Node> args) throws OperationFormulaException {
            // Argument counts are checked at parse time, so IF(a, b) is a syntax error; CONCAT
            // takes any number of arguments.
            switch (name) {
            case "IF":
                arity(name, args, 3);
                // Only the chosen branch is evaluated, so IF(x == 0, 0, 1 / x) never divides by
                // zero.
                return res -> bool(args.get(0).eval(res)) ? args.get(1).eval(res) : args.get(2).eval(res);
            case "ISEMPTY":
                arity(name, args, 1);
                return res -> empty(args.get(0).eval(res));
            case "CONCAT":
                return res -> {
                    StringBuilder sb = new StringBuilder();
                    for (Node arg : args) {
                        sb.append(text(arg.eval(res)));
                    }
                    return sb.toString();
                };
            case "ROUND":
                arity(name, args, 2);
                // The scale is the integer part of the second argument: ROUND(2.345, 2) gives 2.35
                // and ROUND(1234, -2) gives 1200.
                return res -> number(args.get(0).eval(res)).setScale(number(args.get(1).eval(res)).intValue(), RoundingMode.HALF_UP);
            case "LEN":
                arity(name, args, 1);
                // Counts the characters of the text form, so LEN(2.50) is 3 and LEN(null) is 0.
                return res -> new BigDecimal(text(args.get(0).eval(res)).length());
            case "UPPER":
                arity(name, args, 1);
                return res -> text(args.get(0).eval(res)).toUpperCase();
            case "LOWER":
                arity(name, args, 1);
                return res -> text(args.get(0).eval(res)).toLowerCase();
            case "NOW":
                arity(name, args, 0);
                // A new Date on each evaluation.
                return res -> new Date();
            default:
                throw new OperationFormulaException("Unknown function " + name);
            }
        }

        void arity(String name, List<Node> args, int n) throws OperationFormulaException {
            if (args.size() != n) {
                throw new OperationFormulaException(name + " takes " + n + " argument(s)");
            }
        }
    }
}
