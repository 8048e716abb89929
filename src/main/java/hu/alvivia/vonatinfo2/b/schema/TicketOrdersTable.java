/*
 * Builds the create-if-absent statement for ticketorders' fifteen columns. All are TEXT except the
 * INTEGER id, which is the only column passed to buildPrimaryKeyClause for the key clause.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class TicketOrdersTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists ticketorders( id INTEGER, col_ticketdetail TEXT, nev TEXT, leiras TEXT, kedvezmeny TEXT, vonatszam TEXT, ervKezd TEXT, ervVeg TEXT, szolgaltatasAzonosito TEXT, utazasIranya TEXT, allapot TEXT, foglalasAzonosito TEXT, ar TEXT, induloAllomasKod TEXT, celAllomasKod TEXT ")).append(buildPrimaryKeyClause("ticketorders", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
