/*
 * Builds the statement that creates helpforpassenger with id, name and flag when it does not yet
 * exist, keyed by whatever buildPrimaryKeyClause produces for id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class HelpForPassengerTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists helpforpassenger( id INTEGER, name TEXT, flag INTEGER ")).append(buildPrimaryKeyClause("helpforpassenger", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
