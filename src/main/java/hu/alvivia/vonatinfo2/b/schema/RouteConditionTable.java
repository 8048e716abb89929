/*
 * Builds the create-if-absent statement for route_conditions' eight columns. Its key column id is
 * declared TEXT, not INTEGER, and is the only column passed to buildPrimaryKeyClause.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class RouteConditionTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists route_conditions( id TEXT, value TEXT, name_text_id INTEGER, is_visible INTEGER, default_value INTEGER, ccode TEXT, services TEXT, corder INTEGER ")).append(buildPrimaryKeyClause("route_conditions", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
