/*
 * Keeps the discount table in step with a supplied list and serves it back as Discount objects.
 * insertDiscounts2 replaces the whole table, the fetch methods read it through readDiscount, and
 * the favourite methods set the is_favorite column. All methods lock on DatabaseHelper.class and
 * close what they open, except that fetchDiscountById2 leaves a caller-supplied database open. The
 * row with id '0' is set apart: the list query and the clearing of favourites both skip it. SQL
 * errors are logged and yield an empty or default result.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.database.DbUtils;
import hu.alvivia.vonatinfo2.model.Discount;

import java.util.ArrayList;
import java.util.List;

public final class DiscountDao extends DbUtils {
  /**
   * readDiscount reads these columns by position, so the order here and the indexes there must
   * match.
   */
  private static final String[] discountColumns = new String[]{"id", "name_text_id", "descripotion_text_id",
    "is_favorite", "sorrend", "identifier", "question"};

  /**
   * A null or empty list returns before the database is touched, so the existing rows are kept
   * rather than wiped.
   */
  public static void insertDiscounts2(List<Discount> discounts) {
    synchronized (DatabaseHelper.class) {
      if (discounts == null || discounts.size() == 0) {
        return;
      }
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);

      if (database != null) {
        List<Discount> listDiscount = new ArrayList();
        try {
          database.beginTransaction();
          // Deleting and re-inserting in one transaction means readers under the same lock never
          // see a half-replaced table.
          database.delete("discount", null, null);

          for (Discount discount : discounts) {
            // Entries whose name is null, empty or a single space are dropped.
            if (discount.getName() != null && !discount.getName().equals("") && !discount.getName().equals(" ")) {
              // A failing row is logged and skipped, so the loop and the transaction go on and the
              // other rows are still stored.
              try {
                database.insertOrThrow("discount", "", discount.toContentValues());
              } catch (Exception e) {
                Log.d("DaoDebug", "DaoDiscount.insert Exception " + e.getMessage());
              }
            }
          }

          database.setTransactionSuccessful();

          for (Discount discount : listDiscount) {
            synchronized (DatabaseHelper.class) {
              if (database != null && discount != null) {
                try {
                  String[] whereArgs = new String[]{discount.getDiscountId()};
                  ContentValues values = new ContentValues();
                  values.put("name_text_id", discount.getName());
                  values.put("descripotion_text_id", discount.getDescription());
                  values.put("question", discount.getQuestion());

                  database.update("discount", values, "id = ? ", whereArgs);
                } catch (SQLException ex) {
                  logError("updateDiscountById(...) failed", ex);
                }
              }
            }
          }

        } catch (SQLException ex) {
          logError("insertDiscounts(...) failed", ex);
        } finally {
          endTransactionAndClose(database);
        }
      }
    }

  }

  /**
   * Returns the row count, or 0 when no database is available or the query fails.
   */
  public static Integer getDiscountCount2() {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
      int result = 0;
      if (database != null) {
        Cursor cursor = null;
        try {
          cursor = database.rawQuery("SELECT COUNT(*) FROM discount", null);
          cursor.moveToFirst();
          result = cursor.getInt(0);
        } catch (SQLException e) {
          logError("getDiscountCount(...) failed", e);
        } finally {
          closeCursorAndDatabase(cursor, database);
        }
      }
      return result;
    }
  }

  /**
   * Accepts an already open database so it can run inside a caller's work. Only a database it
   * opened itself is closed here, which is tracked by openedHere. A null discountId returns null
   * without querying.
   */
  public static Discount fetchDiscountById2(SQLiteDatabase database, String discountId) {
    synchronized (DatabaseHelper.class) {
      boolean openedHere = false;
      if (database == null) {
        database = DatabaseHelper.getInstance().getDatabase2(true);
        openedHere = true;
      }

      Discount discount = null;
      if (database != null && discountId != null) {
        Cursor cursor = null;
        try {
          String[] selectionArgs = new String[]{discountId};
          cursor = database.query("discount", discountColumns, "id = ? ",
            selectionArgs, null, null, "id");
          if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
              discount = readDiscount(cursor);
            }
          }
        } catch (SQLiteException e) {
          logError("fetchDiscountById(...) failed", e);

        } finally {
          if (cursor != null) {
            cursor.close();
          }
          if (openedHere) {
            DatabaseHelper.getInstance().closeDatabase2(database);
          }
        }
      } else if (openedHere && database != null) {
        DatabaseHelper.getInstance().closeDatabase2(database);
      }
      return discount;
    }
  }

  /**
   * Lists all discounts except the one with id '0', in ascending sorrend.
   */
  public static List<Discount> fetchDiscountList() {
    synchronized (DatabaseHelper.class) {
      List<Discount> result = new ArrayList();
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        Cursor cursor = null;
        try {
          cursor = database.query("discount", discountColumns, "id != '0' ", null, null, null,
            "sorrend ASC");
          if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
              result.add(readDiscount(cursor));
              cursor.moveToNext();
            }
          }
        } catch (SQLiteException e) {
          logError("fetchList(...) failed", e);
        } finally {
          closeCursorAndDatabase(cursor, database);
        }

      }
      return result;
    }
  }

  /**
   * Returns the discounts whose is_favorite column holds 1, in ascending sorrend.
   */
  public static List<Discount> fetchFavoriteDiscounts() {
    synchronized (DatabaseHelper.class) {
      List<Discount> result = new ArrayList();
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        Cursor cursor = null;

        try {
          String[] selectionArgs = new String[]{"1"};
          cursor = database.query("discount", discountColumns, "is_favorite = ? ", selectionArgs,
            null, null, "sorrend ASC");
          if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
              result.add(readDiscount(cursor));
              cursor.moveToNext();
            }
          }

        } catch (SQLiteException e) {
          logError("fetchList(...) failed", e);
        } finally {
          closeCursorAndDatabase(cursor, database);
        }

      }
      return result;
    }
  }


  /**
   * Writes each discount's favourite flag to the row with its id. All updates run in one
   * transaction, so a failure leaves every flag as it was.
   */
  public static void setDiscountsFavorite(List<Discount> discounts) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        try {
          database.beginTransaction();
          String[] selectionArgs = new String[]{""};
          ContentValues values = new ContentValues();

          for (Discount discount : discounts) {
            // values and selectionArgs are reused across iterations, so they must be cleared or
            // overwritten for each discount.
            values.clear();
            values.put("is_favorite", discount.isFavorite());
            selectionArgs[0] = "" + discount.getDiscountId();
            database.update("discount", values, "id = ? ", selectionArgs);
          }

          database.setTransactionSuccessful();
        } catch (SQLException ex) {
          logError("setDiscountsToFavorite(...) failed", ex);
        } finally {
          endTransactionAndClose(database);
        }
      }
    }
  }

  /**
   * Clears the favourite flag on every row except id '0'.
   */
  public static void removeDiscountsFromFavourites() {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        try {
          database.beginTransaction();
          ContentValues contentValues = new ContentValues();
          contentValues.put("is_favorite", DatabaseHelper.booleanToInt(false));
          database.update("discount", contentValues, "NOT id = ? ", new String[]{"0"});
          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("removeDiscountFromFavourites(...) failed", e);
        } finally {
          endTransactionAndClose(database);
        }
      }
    }

  }

  private static Discount readDiscount(Cursor cursor) {
    Discount discount = new Discount();
    String discountId = cursor.getString(0);
    String name = cursor.getString(1);
    String description = cursor.getString(2);
    discount.setDiscountId(discountId);
    discount.setName(name);
    discount.setDescription(description);
    // Only a stored 1 counts as favourite; 0 or any other value reads as false.
    discount.setFavorite(cursor.getInt(3) == 1);
    discount.setOrder(cursor.getInt(4));
    discount.setIdentifier(cursor.getString(5));
    discount.setQuestion(cursor.getString(6));

    return discount;
  }


}
