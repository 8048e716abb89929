/*
 * Returns a fixed statement that creates tickets with ten columns if the table is absent.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class TicketTable extends SqlConstraints
{

    public static String createTable()
    {
        // The key is written inline as _id INTEGER PRIMARY KEY instead of through
        // buildPrimaryKeyClause, so createTable does not read primaryKeys.
        return "create table if not exists tickets( _id INTEGER PRIMARY KEY, _name TEXT, _date TEXT, _dateVasarlas TEXT, user INTEGER, tvalue TEXT, megrendelesAzonosito TEXT, state TEXT, ervenyes INTEGER, csoportazon TEXT );";
    }

    public static final String primaryKeys[] = {
        "_id"
    };

}
