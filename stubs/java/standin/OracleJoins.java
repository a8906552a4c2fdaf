package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;

/**
 * Stand-in for Oracle's dialect: rewrites Oracle's old outer-join marker "(+)" into ANSI joins
 * that H2 understands. In "from a, b where a.x = b.y(+)", b is the optional table: it becomes
 * "from a left join b on a.x = b.y". Every condition that carries the marker for a table goes to
 * that table's ON clause; the other conditions stay in WHERE, as Oracle applies them after the
 * join.
 */
public class OracleJoins {

    public static String rewrite(String sql) throws JSQLParserException {
        Statement st = CCJSqlParserUtil.parse(sql);
        rewriteSelect((Select) st);
        return st.toString();
    }

    private static void rewriteSelect(Select select) {
        if (select instanceof SetOperationList) {
            for (Iterator i = ((SetOperationList) select).getSelects().iterator(); i.hasNext();) {
                rewriteSelect((Select) i.next());
            }
        } else if (select instanceof ParenthesedSelect) {
            rewriteSelect(((ParenthesedSelect) select).getSelect());
        } else if (select instanceof PlainSelect) {
            rewritePlain((PlainSelect) select);
        }
    }

    private static void rewritePlain(PlainSelect ps) {
        List conditions = new ArrayList();
        flattenAnd(ps.getWhere(), conditions);
        // optional table alias (upper case) -> its ON conditions, in order of appearance
        Map outer = new LinkedHashMap();
        List remaining = new ArrayList();
        for (Iterator i = conditions.iterator(); i.hasNext();) {
            Expression e = (Expression) i.next();
            String optional = optionalTable(e);
            if (optional == null) {
                remaining.add(e);
                continue;
            }
            ((SupportsOldOracleJoinSyntax) e).setOldOracleJoinSyntax(SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN);
            List on = (List) outer.get(optional);
            if (on == null) {
                on = new ArrayList();
                outer.put(optional, on);
            }
            on.add(e);
        }
        if (outer.isEmpty()) {
            return;
        }
        // every table of the comma list, in order; the optional ones go last as left joins
        List items = new ArrayList();
        items.add(ps.getFromItem());
        if (ps.getJoins() != null) {
            for (Iterator i = ps.getJoins().iterator(); i.hasNext();) {
                items.add(((Join) i.next()).getRightItem());
            }
        }
        List inner = new ArrayList();
        List optionalItems = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            FromItem item = (FromItem) i.next();
            if (outer.containsKey(nameOf(item))) {
                optionalItems.add(item);
            } else {
                inner.add(item);
            }
        }
        ps.setFromItem((FromItem) inner.get(0));
        List joins = new ArrayList();
        for (int i = 1; i < inner.size(); i++) {
            Join j = new Join();
            j.setCross(true);
            j.setRightItem((FromItem) inner.get(i));
            joins.add(j);
        }
        for (Iterator i = optionalItems.iterator(); i.hasNext();) {
            FromItem item = (FromItem) i.next();
            Join j = new Join();
            j.setLeft(true);
            j.setOuter(true);
            j.setRightItem(item);
            j.setOnExpression(and((List) outer.get(nameOf(item))));
            joins.add(j);
        }
        ps.setJoins(joins);
        ps.setWhere(remaining.isEmpty() ? null : and(remaining));
    }

    /** The alias (or name) of the table whose column carries "(+)" in e, or null. */
    private static String optionalTable(Expression e) {
        if (!(e instanceof BinaryExpression) || !(e instanceof SupportsOldOracleJoinSyntax)) {
            return null;
        }
        int syntax = ((SupportsOldOracleJoinSyntax) e).getOldOracleJoinSyntax();
        // JSqlParser names the join, not the marker: "a.x = b.y(+)" is a left join, so the
        // marker, and the optional table, is on the right side
        Expression side;
        if (syntax == SupportsOldOracleJoinSyntax.ORACLE_JOIN_LEFT) {
            side = ((BinaryExpression) e).getRightExpression();
        } else if (syntax == SupportsOldOracleJoinSyntax.ORACLE_JOIN_RIGHT) {
            side = ((BinaryExpression) e).getLeftExpression();
        } else {
            return null;
        }
        if (side instanceof Column && ((Column) side).getTable() != null) {
            return ((Column) side).getTable().getName().toUpperCase();
        }
        return null;
    }

    private static String nameOf(FromItem item) {
        if (item.getAlias() != null) {
            return item.getAlias().getName().toUpperCase();
        }
        return item instanceof Table ? ((Table) item).getName().toUpperCase() : null;
    }

    private static void flattenAnd(Expression e, List out) {
        if (e instanceof AndExpression) {
            flattenAnd(((AndExpression) e).getLeftExpression(), out);
            flattenAnd(((AndExpression) e).getRightExpression(), out);
        } else if (e != null) {
            out.add(e);
        }
    }

    private static Expression and(List conditions) {
        Expression result = (Expression) conditions.get(0);
        for (int i = 1; i < conditions.size(); i++) {
            result = new AndExpression(result, (Expression) conditions.get(i));
        }
        return result;
    }
}
