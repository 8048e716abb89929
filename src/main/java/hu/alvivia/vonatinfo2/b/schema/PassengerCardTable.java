/*
 * Creates passengerCards with four columns if it is absent, and passes both id and card to
 * buildPrimaryKeyClause so the key clause covers the pair.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class PassengerCardTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists passengerCards( id INTEGER, card TEXT, ctype TEXT, orders INTEGER ")).append(buildPrimaryKeyClause("passengerCards", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id", "card"
    };

}
