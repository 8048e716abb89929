/*
 * Builds the create-if-absent statement for discount's nine columns and closes it with
 * buildPrimaryKeyClause's output for primaryKeys.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class DiscountTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists discount( id TEXT, parent_id TEXT, name_text_id INTEGER, descripotion_text_id INTEGER, is_favorite INTEGER, group_and_order TEXT, sorrend INTEGER, identifier TEXT, question TEXT ")).append(buildPrimaryKeyClause("discount", primaryKeys)).append(");").toString();
    }

    /**
     * Both id and parent_id go to buildPrimaryKeyClause, so the key clause is built from two
     * columns.
     */
    public static final String primaryKeys[] = {
        "id", "parent_id"
    };

}
