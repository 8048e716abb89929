/*
 * Builds the create-if-absent statement for passenger_type's eleven columns, which include the
 * INTEGER columns from_age and to_age. It appends the primary key clause that
 * buildPrimaryKeyClause makes for id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class PassengerTypeTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists passenger_type( id INTEGER, name TEXT, code TEXT, description TEXT, from_age INTEGER, to_age INTEGER, type_min TEXT, type_max TEXT, is_default TEXT, discounts TEXT, ptorder INTEGER ")).append(buildPrimaryKeyClause("passenger_type", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
