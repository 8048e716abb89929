/*
 * Builds the create-if-absent SQL for usersettings with id, user, user_key, user_val and date, the
 * columns UserSettingsDao reads and writes, keyed through buildPrimaryKeyClause on id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class UserSettingsTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists usersettings( id INTEGER, user INTEGER, user_key TEXT, user_val TEXT, date TEXT ")).append(buildPrimaryKeyClause("usersettings", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
