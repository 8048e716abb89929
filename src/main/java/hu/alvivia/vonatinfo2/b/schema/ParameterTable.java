/*
 * Builds the SQL that creates the two-column parameter table if it is missing. An existing table
 * makes the statement a no-op, so columns added here do not reach installed tables.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class ParameterTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists parameter( id INTEGER, value TEXT ")).append(buildPrimaryKeyClause("parameter", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
