/*
 * Returns the create-if-absent SQL for navmegyekod, with the same three columns as navafakod, and
 * buildPrimaryKeyClause supplies the key clause for id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class NavCountyCodeTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists navmegyekod( id INTEGER, nev TEXT, kod TEXT ")).append(buildPrimaryKeyClause("navmegyekod", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
