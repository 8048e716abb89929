/*
 * Creates route_property with route_id, code and value if the table is absent.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class RoutePropertyTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists route_property( route_id INTEGER, code TEXT, value TEXT ")).append(buildPrimaryKeyClause("route_property", primaryKeys)).append(");").toString();
    }

    /**
     * route_id and code are both handed to buildPrimaryKeyClause as the key columns.
     */
    public static final String primaryKeys[] = {
        "route_id", "code"
    };

}
