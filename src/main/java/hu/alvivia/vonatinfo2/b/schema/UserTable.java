/*
 * Returns the SQL that creates user with eight columns if the table is absent, with
 * buildPrimaryKeyClause supplying the key clause for id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class UserTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists user( id INTEGER, email_adress TEXT, last_name TEXT, first_name TEXT, token TEXT, last_active INTEGER, token_validity TEXT, user_id INTEGER")).append(buildPrimaryKeyClause("user", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
