/*
 * Creates passengerData with four columns if it is absent; primaryKeys hands id and full_name
 * together to buildPrimaryKeyClause for the key clause.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class PassengerDataTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists passengerData( id INTEGER, full_name TEXT, birthdate TEXT, orders INTEGER ")).append(buildPrimaryKeyClause("passengerData", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id", "full_name"
    };

}
