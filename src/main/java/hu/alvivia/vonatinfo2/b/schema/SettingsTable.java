/*
 * Returns the SQL that creates settings, a two-column code and value table, if it is absent, with
 * code as the single column given to buildPrimaryKeyClause.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class SettingsTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists settings( code TEXT, value TEXT ")).append(buildPrimaryKeyClause("settings", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "code"
    };

}
