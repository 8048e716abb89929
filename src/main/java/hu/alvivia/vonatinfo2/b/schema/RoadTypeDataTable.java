/*
 * Returns the create-if-absent SQL for kozteruletjellegeadatok with columns id, name and
 * azonosito, closed by buildPrimaryKeyClause's output for id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class RoadTypeDataTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists kozteruletjellegeadatok( id INTEGER, name TEXT, azonosito TEXT ")).append(buildPrimaryKeyClause("kozteruletjellegeadatok", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
