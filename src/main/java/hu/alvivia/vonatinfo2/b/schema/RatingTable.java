/*
 * Returns the SQL that creates rating with id and two INTEGER text-id columns when the table is
 * missing, ending with buildPrimaryKeyClause's clause for id.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class RatingTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists rating( id INTEGER, name_text_id INTEGER, description_text_id INTEGER ")).append(buildPrimaryKeyClause("rating", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "id"
    };

}
