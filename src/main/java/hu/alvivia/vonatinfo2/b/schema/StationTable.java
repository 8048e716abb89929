/*
 * Builds the create-if-absent statement for station's ten columns. lat and lon are stored as
 * INTEGER, and the TEXT id is passed to buildPrimaryKeyClause as the key.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class StationTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists station( id TEXT, name TEXT, lat INTEGER, lon INTEGER, search_name TEXT, is_favorite INTEGER, history_order INTEGER, old_id TEXT, alias TEXT, belfoldi TEXT ")).append(buildPrimaryKeyClause("station", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
