/*
 * Builds the create-if-absent statement for service's thirteen columns, from is_default and
 * allowed_passenger_type_codes to felar and helyszolgaltatas. It appends buildPrimaryKeyClause's
 * key clause for id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class ServiceTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists service( id INTEGER, name TEXT, description TEXT, is_default INTEGER, allowed_passenger_type_codes INTEGER, wagon_class_id TEXT, from_wagon_class TEXT, corder INTEGER, identifier INTEGER, uic TEXT, felar TEXT, groupid TEXT, helyszolgaltatas TEXT ")).append(buildPrimaryKeyClause("service", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
