/*
 * Returns the create-if-absent SQL for route_simple_search, a TEXT _id plus an INTEGER is_visible,
 * with buildPrimaryKeyClause supplying the key clause on _id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class RouteSimpleSearchTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists route_simple_search( _id TEXT, is_visible INTEGER ")).append(buildPrimaryKeyClause("route_simple_search", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "_id"
    };

}
