/*
 * Returns the create-if-absent SQL for passenger's five columns, including the TEXT column
 * discounts, with buildPrimaryKeyClause building the key clause on id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class PassengerTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists passenger( id INTEGER, name TEXT, type INTEGER, quantity INTEGER, discounts TEXT ")).append(buildPrimaryKeyClause("passenger", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };
}
