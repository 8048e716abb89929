/*
 * Returns the create-if-absent SQL for ticketdetails, whose eight columns all start with an
 * underscore, including the INTEGER _ticket. It appends buildPrimaryKeyClause's clause for _id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class TicketDetailsTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists ticketdetails( _id INTEGER, _ticket INTEGER, _type TEXT, _azon TEXT, _sorsz TEXT, _kep TEXT, _utasneve TEXT, _szuletesidatum TEXT ")).append(buildPrimaryKeyClause("ticketdetails", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "_id"
    };

}
