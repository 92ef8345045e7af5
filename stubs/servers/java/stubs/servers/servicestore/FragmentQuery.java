// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the query behind GetFragmentList, run on the in-memory tables.
package stubs.servers.servicestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * GetFragmentList?dd=Table&where=Condition&columns=Expr as alias,...[&orderBy=alias[, desc]][&start=n][&count=n],
 * with the parameters already URL-decoded. Each row that the condition accepts becomes a map from alias to value.
 *
 * Expressions: 'text', numbers, NULL, attribute paths (Name, [Name], Location.Country, T(SPSCommonClassBase).Name;
 * a path through a reference goes on in the referenced fragment, a path ending on one gives its ID) and
 * subquery(Table as gs, gs.Path) (the path read from the first row of Table, e.g. a global configuration class),
 * COALESCE(expression, ...) (the first that is not null).
 * Conditions: = <> != < > <= >=, IS [NOT] NULL, [NOT] IN (...), [NOT] LIKE, AND, OR, NOT and parentheses.
 * Anything else is refused with a QueryException, which the server answers with HTTP 400.
 */
public class FragmentQuery {

    public static class QueryException extends IllegalArgumentException {
        public QueryException(String message) {
            super(message);
        }
    }

    private final ServiceStoreModel model;

    public FragmentQuery(ServiceStoreModel model) {
        this.model = model;
    }

    public List<Map<String, Object>> run(String table, String where, String columns, String orderBy,
                                         String start, String count) {
        if (table == null || table.trim().isEmpty()) {
            throw new QueryException("Parameter dd is missing");
        }
        List<Fragment> rows = model.getRows(table.trim());
        if (rows == null) {
            throw new QueryException("Unknown data definition " + table);
        }
        Node condition = where == null || where.trim().isEmpty() ? null : new Parser(where).condition();
        List<Column> selected = columns == null || columns.trim().isEmpty() ? null : new Parser(columns).columns();

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Fragment row : rows) {
            if (condition != null && !Boolean.TRUE.equals(condition.eval(row))) {
                continue;
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            if (selected == null) {
                for (Map.Entry<String, Object> entry : row.getAttributes().entrySet()) {
                    out.put(entry.getKey(), plain(entry.getValue()));
                }
            } else {
                for (Column column : selected) {
                    out.put(column.alias, plain(column.expression.eval(row)));
                }
            }
            result.add(out);
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sort(result, orderBy);
        }
        int from = Math.min(parseCount(start, 0), result.size());
        int to = count == null || count.trim().isEmpty() ? result.size()
                : Math.min(result.size(), from + parseCount(count, 0));
        return new ArrayList<Map<String, Object>>(result.subList(from, to));
    }

    // region evaluation

    private interface Node {
        Object eval(Fragment row);
    }

    private static class Column {
        final Node expression;
        final String alias;

        Column(Node expression, String alias) {
            this.expression = expression;
            this.alias = alias;
        }
    }

    private static Object plain(Object value) {
        return value instanceof Fragment ? ((Fragment) value).getId() : value;
    }

    /** Walks an attribute path; T(Class) segments stay on the same fragment. Unknown attributes give null. */
    private static Object resolve(Fragment row, List<String> path) {
        Object current = row;
        for (String segment : path) {
            if (!(current instanceof Fragment)) {
                return null;
            }
            if (segment.regionMatches(true, 0, "T(", 0, 2)) {
                continue;
            }
            current = ((Fragment) current).get(segment);
        }
        return current;
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1d : 0d;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** SQL-like comparison: numbers numerically, the rest as text ignoring case; null when either side is null. */
    private static Integer compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return null;
        }
        if (left instanceof Number || right instanceof Number || left instanceof Boolean || right instanceof Boolean) {
            Double l = number(left);
            Double r = number(right);
            if (l != null && r != null) {
                return Double.compare(l, r);
            }
        }
        return String.valueOf(left).compareToIgnoreCase(String.valueOf(right));
    }

    private static void sort(List<Map<String, Object>> rows, String orderBy) {
        final List<String> keys = new ArrayList<String>();
        final List<Boolean> descending = new ArrayList<Boolean>();
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            for (String word : words) {
                if (word.isEmpty()) {
                    continue;
                }
                if ((word.equalsIgnoreCase("desc") || word.equalsIgnoreCase("asc")) && !keys.isEmpty()) {
                    descending.set(descending.size() - 1, word.equalsIgnoreCase("desc"));
                } else {
                    keys.add(word);
                    descending.add(false);
                }
            }
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                for (int i = 0; i < keys.size(); i++) {
                    Object x = valueIgnoringCase(a, keys.get(i));
                    Object y = valueIgnoringCase(b, keys.get(i));
                    int order;
                    if (x == null || y == null) {
                        order = x == null ? (y == null ? 0 : -1) : 1;
                    } else {
                        order = FragmentQuery.compare(x, y);
                    }
                    if (order != 0) {
                        return descending.get(i) ? -order : order;
                    }
                }
                return 0;
            }
        });
    }

    private static Object valueIgnoringCase(Map<String, Object> row, String key) {
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        throw new QueryException("orderBy names no column: " + key);
    }

    private static int parseCount(String text, int fallback) {
        if (text == null || text.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            throw new QueryException("Not a number: " + text);
        }
    }

    // endregion

    // region parsing

    private enum Kind { IDENT, BRACKET, STRING, NUMBER, SYMBOL, END }

    private static class Token {
        final Kind kind;
        final String text;

        Token(Kind kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String word) {
            return (kind == Kind.IDENT || kind == Kind.SYMBOL) && text.equalsIgnoreCase(word);
        }
    }

    private class Parser {
        private final String source;
        private final List<Token> tokens = new ArrayList<Token>();
        private int position;

        Parser(String source) {
            this.source = source;
            tokenize();
        }

        private void tokenize() {
            int i = 0;
            while (i < source.length()) {
                char c = source.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder text = new StringBuilder();
                    i++;
                    while (true) {
                        if (i >= source.length()) {
                            throw new QueryException("Unclosed string in " + source);
                        }
                        if (source.charAt(i) == '\'') {
                            if (i + 1 < source.length() && source.charAt(i + 1) == '\'') {
                                text.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        text.append(source.charAt(i++));
                    }
                    tokens.add(new Token(Kind.STRING, text.toString()));
                } else if (c == '[') {
                    int end = source.indexOf(']', i);
                    if (end < 0) {
                        throw new QueryException("Unclosed [ in " + source);
                    }
                    tokens.add(new Token(Kind.BRACKET, source.substring(i + 1, end)));
                    i = end + 1;
                } else if (Character.isDigit(c)) {
                    int end = i;
                    while (end < source.length() && (Character.isDigit(source.charAt(end)) || source.charAt(end) == '.')) {
                        end++;
                    }
                    tokens.add(new Token(Kind.NUMBER, source.substring(i, end)));
                    i = end;
                } else if (Character.isLetter(c) || c == '_') {
                    int end = i;
                    while (end < source.length() && (Character.isLetterOrDigit(source.charAt(end)) || source.charAt(end) == '_')) {
                        end++;
                    }
                    tokens.add(new Token(Kind.IDENT, source.substring(i, end)));
                    i = end;
                } else if (source.startsWith("<>", i) || source.startsWith("!=", i) || source.startsWith("<=", i)
                        || source.startsWith(">=", i)) {
                    tokens.add(new Token(Kind.SYMBOL, source.substring(i, i + 2)));
                    i += 2;
                } else if ("=<>(),.".indexOf(c) >= 0) {
                    tokens.add(new Token(Kind.SYMBOL, String.valueOf(c)));
                    i++;
                } else {
                    throw new QueryException("Unexpected '" + c + "' in " + source);
                }
            }
            tokens.add(new Token(Kind.END, ""));
        }

        private Token peek() {
            return tokens.get(position);
        }

        private Token next() {
            return tokens.get(position++);
        }

        private boolean accept(String word) {
            if (peek().is(word)) {
                position++;
                return true;
            }
            return false;
        }

        private void expect(String word) {
            if (!accept(word)) {
                throw new QueryException("Expected " + word + " at '" + peek().text + "' in " + source);
            }
        }

        private void expectEnd() {
            if (peek().kind != Kind.END) {
                throw new QueryException("Unsupported or unexpected '" + peek().text + "' in " + source);
            }
        }

        List<Column> columns() {
            List<Column> columns = new ArrayList<Column>();
            do {
                int from = position;
                Node expression = value();
                String alias;
                if (accept("as")) {
                    Token name = next();
                    if (name.kind != Kind.IDENT && name.kind != Kind.BRACKET) {
                        throw new QueryException("Expected an alias at '" + name.text + "' in " + source);
                    }
                    alias = name.text;
                } else {
                    StringBuilder text = new StringBuilder();
                    for (int i = from; i < position; i++) {
                        text.append(tokens.get(i).text);
                    }
                    alias = text.toString();
                }
                columns.add(new Column(expression, alias));
            } while (accept(","));
            expectEnd();
            return columns;
        }

        Node condition() {
            Node result = or();
            expectEnd();
            return result;
        }

        private Node or() {
            Node left = and();
            while (accept("or")) {
                final Node l = left;
                final Node r = and();
                left = new Node() {
                    public Object eval(Fragment row) {
                        return Boolean.TRUE.equals(l.eval(row)) || Boolean.TRUE.equals(r.eval(row));
                    }
                };
            }
            return left;
        }

        private Node and() {
            Node left = not();
            while (accept("and")) {
                final Node l = left;
                final Node r = not();
                left = new Node() {
                    public Object eval(Fragment row) {
                        return Boolean.TRUE.equals(l.eval(row)) && Boolean.TRUE.equals(r.eval(row));
                    }
                };
            }
            return left;
        }

        private Node not() {
            if (accept("not")) {
                final Node inner = not();
                return new Node() {
                    public Object eval(Fragment row) {
                        return !Boolean.TRUE.equals(inner.eval(row));
                    }
                };
            }
            if (accept("(")) {
                Node inner = or();
                expect(")");
                return inner;
            }
            return predicate();
        }

        private Node predicate() {
            final Node left = value();
            if (accept("is")) {
                final boolean negated = accept("not");
                expect("null");
                return new Node() {
                    public Object eval(Fragment row) {
                        return (plain(left.eval(row)) == null) != negated;
                    }
                };
            }
            final boolean negated = accept("not");
            if (accept("in")) {
                expect("(");
                final List<Node> list = new ArrayList<Node>();
                do {
                    list.add(value());
                } while (accept(","));
                expect(")");
                return new Node() {
                    public Object eval(Fragment row) {
                        Object value = left.eval(row);
                        if (plain(value) == null) {
                            return false;
                        }
                        for (Node item : list) {
                            Integer order = compare(value, item.eval(row));
                            if (order != null && order == 0) {
                                return !negated;
                            }
                        }
                        return negated;
                    }
                };
            }
            if (accept("like")) {
                final Node pattern = value();
                return new Node() {
                    public Object eval(Fragment row) {
                        Object value = plain(left.eval(row));
                        Object like = plain(pattern.eval(row));
                        if (value == null || like == null) {
                            return false;
                        }
                        return likeToRegex(String.valueOf(like)).matcher(String.valueOf(value)).matches() != negated;
                    }
                };
            }
            if (negated) {
                throw new QueryException("Expected IN or LIKE after NOT in " + source);
            }
            final String operator = next().text;
            if (!Pattern.matches("=|<>|!=|<|>|<=|>=", operator)) {
                throw new QueryException("Unsupported or unexpected '" + operator + "' in " + source);
            }
            final Node right = value();
            return new Node() {
                public Object eval(Fragment row) {
                    Integer order = compare(left.eval(row), right.eval(row));
                    if (order == null) {
                        return false;
                    }
                    if (operator.equals("=")) {
                        return order == 0;
                    } else if (operator.equals("<>") || operator.equals("!=")) {
                        return order != 0;
                    } else if (operator.equals("<")) {
                        return order < 0;
                    } else if (operator.equals(">")) {
                        return order > 0;
                    } else if (operator.equals("<=")) {
                        return order <= 0;
                    }
                    return order >= 0;
                }
            };
        }

        private Node value() {
            Token token = next();
            if (token.kind == Kind.STRING) {
                return literal(token.text);
            }
            if (token.kind == Kind.NUMBER) {
                return literal(token.text.contains(".") ? (Object) Double.valueOf(token.text) : (Object) Long.valueOf(token.text));
            }
            if (token.is("null")) {
                return literal(null);
            }
            if (token.is("(")) {
                Node inner = value();
                expect(")");
                return inner;
            }
            if (token.is("subquery") && peek().is("(")) {
                return subquery();
            }
            if (token.is("coalesce") && peek().is("(")) {
                expect("(");
                final List<Node> list = new ArrayList<Node>();
                do {
                    list.add(value());
                } while (accept(","));
                expect(")");
                return new Node() {
                    public Object eval(Fragment row) {
                        for (Node item : list) {
                            if (plain(item.eval(row)) != null) {
                                return item.eval(row);
                            }
                        }
                        return null;
                    }
                };
            }
            if (token.kind == Kind.IDENT || token.kind == Kind.BRACKET) {
                position--;
                final List<String> path = path();
                return new Node() {
                    public Object eval(Fragment row) {
                        return resolve(row, path);
                    }
                };
            }
            throw new QueryException("Unsupported or unexpected '" + token.text + "' in " + source);
        }

        private List<String> path() {
            List<String> path = new ArrayList<String>();
            do {
                Token token = next();
                if (token.kind == Kind.BRACKET) {
                    path.add(token.text);
                } else if (token.kind == Kind.IDENT && token.text.equalsIgnoreCase("T") && peek().is("(")) {
                    next();
                    Token type = next();
                    expect(")");
                    path.add("T(" + type.text + ")");
                } else if (token.kind == Kind.IDENT && !peek().is("(")) {
                    path.add(token.text);
                } else {
                    throw new QueryException("Unsupported or unexpected '" + token.text + "' in " + source);
                }
            } while (accept("."));
            return path;
        }

        /** subquery(Table as gs, gs.Path): the path read from the table's first row. */
        private Node subquery() {
            expect("(");
            Token table = next();
            if (table.kind != Kind.IDENT && table.kind != Kind.BRACKET) {
                throw new QueryException("Expected a table in subquery of " + source);
            }
            String alias = null;
            if (accept("as")) {
                alias = next().text;
            }
            expect(",");
            List<String> path = path();
            if (alias != null && path.size() > 1 && path.get(0).equalsIgnoreCase(alias)) {
                path = path.subList(1, path.size());
            }
            expect(")");
            final String tableName = table.text;
            final List<String> fieldPath = path;
            return new Node() {
                public Object eval(Fragment row) {
                    List<Fragment> rows = model.getRows(tableName);
                    if (rows == null) {
                        throw new QueryException("Unknown data definition " + tableName + " in subquery");
                    }
                    return rows.isEmpty() ? null : resolve(rows.get(0), fieldPath);
                }
            };
        }

        private Node literal(final Object value) {
            return new Node() {
                public Object eval(Fragment row) {
                    return value;
                }
            };
        }
    }

    private static Pattern likeToRegex(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    // endregion
}
