/*
 * Returns the SQL that creates the alert table's seven columns if the table is absent, then
 * appends what buildPrimaryKeyClause makes of primaryKeys, here _id alone.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class AlertTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists alert( _id INTEGER, station_id TEXT, station_name TEXT, scheudle_time TEXT, expected_time TEXT, alarm_time INTEGER, comment_text TEXT ")).append(buildPrimaryKeyClause("alert", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "_id"
    };

}
