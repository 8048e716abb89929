/*
 * Returns the create-if-absent SQL for navafakod with columns id, nev and kod; the key clause
 * comes from buildPrimaryKeyClause over primaryKeys.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class NavAreaCodeTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists navafakod( id INTEGER, nev TEXT, kod TEXT ")).append(buildPrimaryKeyClause("navafakod", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
