package hu.alvivia.vonatinfo2.database;

public class SqlConstraints {
    /**
     * PK definialasa egy create table sql kifejezesben.
     *
     * @param table   a tabla neve
     * @param columns a PK-t alkoto mezok nevei
     */
    public static String buildPrimaryKeyClause(String table, String[] columns) {
        // The result always starts with ", " so it can follow the last column definition. With
        // null or empty columns only ", " is returned. Example: "x", {"a","b"} gives ", constraint
        // PK_x primary key ( a, b)".
        StringBuilder sb = new StringBuilder();
        sb.append(", ");
        if (columns != null && columns.length > 0) {
            sb.append("constraint PK_" + table + " primary key ( ");
            for (int i = 0; i < columns.length; i++) {
                if (i == 0) {
                    sb.append(columns[i]);
                } else {
                    sb.append(", ");
                    sb.append(columns[i]);
                }
            }
            sb.append(")");
        }
        return sb.toString();
    }
}
