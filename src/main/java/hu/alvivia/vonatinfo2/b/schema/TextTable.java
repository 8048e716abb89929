/*
 * Creates the text table with four columns if it is absent.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class TextTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists text( id INTEGER, language_code TEXT, text TEXT, type TEXT ")).append(buildPrimaryKeyClause("text", primaryKeys)).append(");").toString();
    }

    /**
     * The key columns given to buildPrimaryKeyClause pair id with language_code.
     */
    public static final String primaryKeys[] = {
        "id", "language_code"
    };

}
