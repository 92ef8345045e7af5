// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the query behind GetFragmentList, run on the in-memory tables.
package stubs.servers.servicestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * GetFragmentList?dd=Table&where=Condition&columns=Expr as alias,...[&orderBy=alias[, desc]][&start=n][&count=n],
 * with the parameters already URL-decoded. Each row that the condition accepts becomes a map from alias to value.
 *
 * Expressions: 'text', numbers, NULL, attribute paths (Name, [Name], Location.Country, T(SPSCommonClassBase).Name;
 * a path through a reference goes on in the referenced fragment, a path ending on one gives its ID),
 * subquery(Table as alias, alias.Path[, condition]) (the path read from the first row of Table that the condition
 * accepts, e.g. a global configuration class; alias.Path names that row, base.Path the row of the outer query),
 * COALESCE(a, b, ...), GETDATE(), DATEADD(day|hour|minute, n, date) (dates as epoch milliseconds),
 * CASE WHEN condition THEN value ... [ELSE value] END, Recursive(Parent).Path (the path read from the row, its
 * parent, the parent's parent, ...; a comparison holds when it holds for one of them) and Path[condition] (the
 * condition on the fragment that the path reaches, e.g. T(SPSCommonClassBase)[State = 204]).
 * Conditions: = <> != < > <= >=, IS [NOT] NULL, [NOT] IN (...), [NOT] LIKE, EXISTS(subquery(...)), AND, OR, NOT
 * and parentheses. GetFragmentList answers each row's ID besides the columns.
 * Anything else is refused with a QueryException, which the server answers with HTTP 400.
 */
public class FragmentQuery {

    public static class QueryException extends IllegalArgumentException {
        public QueryException(String message) {
            super(message);
        }
    }

    private final ServiceStoreModel model;
    /** The rows that the aliases of the query name while it runs: base, and each subquery's alias. */
    private final Map<String, Fragment> aliases = new TreeMap<String, Fragment>(String.CASE_INSENSITIVE_ORDER);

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
            aliases.put("base", row);
            if (condition != null && !Boolean.TRUE.equals(condition.eval(row))) {
                continue;
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            if (selected == null) {
                for (Map.Entry<String, Object> entry : row.getAttributes().entrySet()) {
                    out.put(entry.getKey(), plain(entry.getValue()));
                }
            } else {
                out.put(Fragment.ID, row.getId());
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

    /**
     * Walks an attribute path; T(Class) segments stay on the same fragment, a first segment naming an alias starts at
     * its row. Unknown attributes give null.
     */
    private Object resolve(Fragment row, List<String> path) {
        Object current = row;
        if (path.size() > 1 && aliases.containsKey(path.get(0))) {
            current = aliases.get(path.get(0));
            path = path.subList(1, path.size());
        }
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
                } else if ("=<>(),.-".indexOf(c) >= 0) {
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
            if (peek().kind != Kind.SYMBOL || !Pattern.matches("=|<>|!=|<|>|<=|>=", peek().text)) {
                // A value that is itself a condition: EXISTS(...), Path[condition], CASE ... END.
                return left;
            }
            final String operator = next().text;
            final Node right = value();
            return new Node() {
                public Object eval(Fragment row) {
                    Object value = left.eval(row);
                    Object other = right.eval(row);
                    for (Object item : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
                        Integer order = compare(item, other);
                        if (order != null && (operator.equals("=") ? order == 0
                                : operator.equals("<>") || operator.equals("!=") ? order != 0
                                : operator.equals("<") ? order < 0 : operator.equals(">") ? order > 0
                                : operator.equals("<=") ? order <= 0 : order >= 0)) {
                            return true;
                        }
                    }
                    return false;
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
            if (token.is("-")) {
                final Node inner = value();
                return new Node() {
                    public Object eval(Fragment row) {
                        Double number = number(inner.eval(row));
                        return number == null ? null : -number;
                    }
                };
            }
            if (token.is("case")) {
                return caseWhen();
            }
            if (token.kind == Kind.IDENT && peek().is("(") && !token.text.equalsIgnoreCase("T")) {
                return function(token.text);
            }
            if (token.kind == Kind.IDENT || token.kind == Kind.BRACKET) {
                position--;
                final List<String> path = path();
                if (peek().kind == Kind.BRACKET) {
                    final Node filter = new Parser(next().text).condition();
                    return new Node() {
                        public Object eval(Fragment row) {
                            Object target = resolve(row, path);
                            return target instanceof Fragment && Boolean.TRUE.equals(filter.eval((Fragment) target));
                        }
                    };
                }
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

        /** CASE WHEN condition THEN value ... [ELSE value] END, after the CASE. */
        private Node caseWhen() {
            final List<Node> conditions = new ArrayList<Node>();
            final List<Node> values = new ArrayList<Node>();
            while (accept("when")) {
                conditions.add(or());
                expect("then");
                values.add(value());
            }
            final Node otherwise = accept("else") ? value() : literal(null);
            expect("end");
            return new Node() {
                public Object eval(Fragment row) {
                    for (int i = 0; i < conditions.size(); i++) {
                        if (Boolean.TRUE.equals(conditions.get(i).eval(row))) {
                            return values.get(i).eval(row);
                        }
                    }
                    return otherwise.eval(row);
                }
            };
        }

        /** A function call, after its name: subquery, EXISTS, COALESCE, GETDATE, DATEADD, Recursive. */
        private Node function(String name) {
            expect("(");
            if (name.equalsIgnoreCase("subquery")) {
                return subquery();
            }
            if (name.equalsIgnoreCase("exists")) {
                final Node inner = value();
                expect(")");
                if (!(inner instanceof Subquery)) {
                    throw new QueryException("Expected a subquery in EXISTS of " + source);
                }
                return new Node() {
                    public Object eval(Fragment row) {
                        return ((Subquery) inner).first(row) != null;
                    }
                };
            }
            if (name.equalsIgnoreCase("recursive")) {
                final List<String> link = path();
                expect(")");
                final List<String> rest = accept(".") ? path() : new ArrayList<String>();
                return new Node() {
                    public Object eval(Fragment row) {
                        List<Object> values = new ArrayList<Object>();
                        Object current = row;
                        for (int depth = 0; current instanceof Fragment && depth < 100; depth++) {
                            values.add(rest.isEmpty() ? current : resolve((Fragment) current, rest));
                            current = resolve((Fragment) current, link);
                        }
                        return values;
                    }
                };
            }
            final List<Node> arguments = new ArrayList<Node>();
            if (!peek().is(")")) {
                do {
                    arguments.add(name.equalsIgnoreCase("dateadd") && arguments.isEmpty() ? literal(next().text) : value());
                } while (accept(","));
            }
            expect(")");
            if (name.equalsIgnoreCase("coalesce")) {
                return new Node() {
                    public Object eval(Fragment row) {
                        for (Node argument : arguments) {
                            Object value = argument.eval(row);
                            if (plain(value) != null) {
                                return value;
                            }
                        }
                        return null;
                    }
                };
            }
            if (name.equalsIgnoreCase("getdate") && arguments.isEmpty()) {
                return literal(System.currentTimeMillis());
            }
            if (name.equalsIgnoreCase("dateadd") && arguments.size() == 3) {
                String unit = String.valueOf(arguments.get(0).eval(null)).toLowerCase(Locale.ROOT);
                final long step = unit.equals("day") ? 86400000L : unit.equals("hour") ? 3600000L
                        : unit.equals("minute") ? 60000L : 0;
                if (step == 0) {
                    throw new QueryException("Unsupported DATEADD unit " + unit + " in " + source);
                }
                return new Node() {
                    public Object eval(Fragment row) {
                        Double amount = number(arguments.get(1).eval(row));
                        Double date = number(arguments.get(2).eval(row));
                        return amount == null || date == null ? null : (long) (date + amount * step);
                    }
                };
            }
            throw new QueryException("Unsupported function " + name + " in " + source);
        }

        /** subquery(Table [as alias], alias.Path[, condition]), after its "(". */
        private Node subquery() {
            Token table = next();
            if (table.kind != Kind.IDENT && table.kind != Kind.BRACKET) {
                throw new QueryException("Expected a table in subquery of " + source);
            }
            String alias = accept("as") ? next().text : table.text;
            expect(",");
            Node value = value();
            Node condition = accept(",") ? or() : null;
            expect(")");
            return new Subquery(table.text, alias, value, condition);
        }

        private Node literal(final Object value) {
            return new Node() {
                public Object eval(Fragment row) {
                    return value;
                }
            };
        }
    }

    /** A subquery: the value read from the first row of its table that the condition accepts (null: none). */
    private class Subquery implements Node {
        private final String table;
        private final String alias;
        private final Node value;
        private final Node condition;

        Subquery(String table, String alias, Node value, Node condition) {
            this.table = table;
            this.alias = alias;
            this.value = value;
            this.condition = condition;
        }

        public Object eval(Fragment row) {
            Fragment first = first(row);
            return first == null ? null : bound(first, value);
        }

        Fragment first(Fragment row) {
            List<Fragment> rows = model.getRows(table);
            if (rows == null) {
                throw new QueryException("Unknown data definition " + table + " in subquery");
            }
            for (Fragment candidate : rows) {
                if (condition == null || Boolean.TRUE.equals(bound(candidate, condition))) {
                    return candidate;
                }
            }
            return null;
        }

        private Object bound(Fragment candidate, Node node) {
            Fragment outer = aliases.put(alias, candidate);
            try {
                return node.eval(candidate);
            } finally {
                if (outer == null) {
                    aliases.remove(alias);
                } else {
                    aliases.put(alias, outer);
                }
            }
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
