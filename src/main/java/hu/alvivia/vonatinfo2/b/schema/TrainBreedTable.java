/*
 * Builds the create-if-absent statement for trainbreed's twelve columns. Every column is TEXT
 * except je_eszkoz_tipus_id, which is the column buildPrimaryKeyClause receives for the key.
 */
package hu.alvivia.vonatinfo2.b.schema;

import hu.alvivia.vonatinfo2.database.SqlConstraints;

public final class TrainBreedTable extends SqlConstraints
{

    public static String createTable()
    {
        return (new StringBuilder("create table if not exists trainbreed( je_eszkoz_tipus_id INTEGER, name TEXT, shortname TEXT, fontname TEXT, fontstyle TEXT, fontsize TEXT, fontcolor TEXT, background TEXT, sign TEXT, logo TEXT, listorder TEXT, listtext TEXT ")).append(buildPrimaryKeyClause("trainbreed", primaryKeys)).append(");").toString();
    }

    public static final String primaryKeys[] = {
        "je_eszkoz_tipus_id"
    };

}
