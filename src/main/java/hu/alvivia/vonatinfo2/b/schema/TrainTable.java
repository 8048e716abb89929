/*
 * Builds the create-if-absent statement for train's thirteen columns, keyed through
 * buildPrimaryKeyClause on the INTEGER train_number. train_number_text, id_list and date_list are
 * TEXT.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class TrainTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists train( train_number INTEGER, train_number_text TEXT, id_list TEXT, date_list TEXT, name TEXT, search_name TEXT, search_name2 TEXT, type TEXT, color TEXT, route TEXT, routesign TEXT, is_favorite INTEGER, history_order INTEGER ")).append(buildPrimaryKeyClause("train", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "train_number"
    };

}
