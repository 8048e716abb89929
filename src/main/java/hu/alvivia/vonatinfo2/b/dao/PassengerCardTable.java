/*
 * Stores and reads passenger cards in the passengerCards table, where each row pairs a passenger
 * id with a card string and an orders value that ranks that id's cards. Every method locks
 * DatabaseHelper.class, gets the database from the DatabaseHelper singleton and works inside a
 * transaction. In finally it ends the transaction and returns the database through closeDatabase2.
 * An SQLException is not rethrown: it goes to the helper's errorListener when one is set, and the
 * method keeps its default result. initOrders raises an id's orders past 500, and
 * reorderPassengerCards then renumbers every such id's cards from 1.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Passenger;

import java.util.ArrayList;

/**
 * Holds only static methods, and each one holds the DatabaseHelper class lock for its whole
 * database use, so they never interleave with each other.
 */
public final class PassengerCardTable {

  /**
   * Utas beszúrása az adatbázisba
   */
  public static int insertPassengerCard(Passenger newPassengerCard) {
    // Stays -1 unless insertOrThrow succeeds, so callers get -1 for an unavailable database, a
    // null passenger or a failed insert; on success it is the new row id narrowed to int.
    int result = -1;
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
      if (db == null || newPassengerCard == null) {
        return -1;
      }
      try {
        db.beginTransaction();

          /* Létrehozzuk az utas adatait tartalmazó rekord tartalmát */
          ContentValues passengerCardContent = newPassengerCard.toCardContentValues();

        /* beszúrjuk az utasadatokat az adatbázisba */
          result = (int) db.insertOrThrow("passengerCards", "", passengerCardContent);

          db.setTransactionSuccessful();
      } catch (SQLException sqle) {
        if(DatabaseHelper.getInstance().errorListener != null) {
          DatabaseHelper.getInstance().errorListener.onError("insertPassengerCards(...) failed", sqle);
        }
      } finally {
        // The nested finally makes closeDatabase2 run even if endTransaction throws. A transaction
        // ended without setTransactionSuccessful is rolled back.
        try {
          db.endTransaction();
        } finally {
          DatabaseHelper.getInstance().closeDatabase2(db);
        }
      }
    }
    return result;
  }

  /**
   * Meghatáorzott utas módosítása az adatbázisban ID alapján
   */
  public static void updatePassengerCard(Passenger newPassengerCard) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
      if (db == null) {
        return;
      }
      try {
        // Both id and card must match, so the card written below equals the one matched and only
        // orders really changes; rows of that id with another card are untouched.
        String whereArgs[] = {String.valueOf(newPassengerCard.getId()), newPassengerCard.getCard()};

        db.beginTransaction();
        ContentValues updateValues = new ContentValues();
        updateValues.put("card", newPassengerCard.getCard());
        updateValues.put("orders", newPassengerCard.getOrders());
          db.update("passengerCards", updateValues,
                  "id = ? AND card = ? ", whereArgs);
        db.setTransactionSuccessful();
      } catch (SQLException sqle) {
        if(DatabaseHelper.getInstance().errorListener != null) {
          DatabaseHelper.getInstance().errorListener.onError("updatePassenger(...) failed", sqle);
        }
      } finally {
        try {
          db.endTransaction();
        } finally {
          DatabaseHelper.getInstance().closeDatabase2(db);
        }
      }
    }
  }


/**
 * ha benne van az utas a táblában igazat ad vissza
 */
  public static boolean containsPassengerCard(int id, String card) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
      if (db != null) {

        Cursor c = null;

        try {

          String ids[] = {Integer.toString(id), card};

          db.beginTransaction();

            c = db.query("passengerCards", new String[]{"id", "card"}, "id = ? AND card = ?",
                    ids, null, null, "id");

          // Any first row means a match. Returning here skips setTransactionSuccessful, but
          // finally still closes the cursor and ends the transaction, which wrote nothing.
          if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
              return true;
            }
          }

          db.setTransactionSuccessful();
        } catch (SQLException sqle) {
          if(DatabaseHelper.getInstance().errorListener != null) {
            DatabaseHelper.getInstance().errorListener.onError("isPassengerCardInDatabase(...) failed", sqle);
          }
        } finally {
          if (c != null) {
            c.close();
          }
          try {
            db.endTransaction();
          } finally {
            DatabaseHelper.getInstance().closeDatabase2(db);
          }
        }

      }

      return false;
    }
  }

/**
 * Az Id-nek megfelelő utas visszaadása
 */
  public static Passenger getPassengerCardById(int id) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
      Passenger passengerCard = null;
      // Column index of card in the projection below.
      int CARD = 1;
      if (db != null) {

        Cursor c = null;

        try {

          String ids[] = {Integer.toString(id)};

          db.beginTransaction();

          c = db.query("passengerCards", new String[]{
              "id",
              "card"
          }, "id = ? ",
              ids, null, null, "id");

          // A Passenger is built whenever a cursor comes back, so an unknown id yields a Passenger
          // with an empty card list. Null comes back only when the database is unavailable or the
          // query throws first.
          if (c != null) {
            passengerCard = new Passenger();
            ArrayList<String> cardList = new ArrayList<String>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
              // String.valueOf turns a null card into the text null rather than a null list entry.
              cardList.add(String.valueOf(c.getString(CARD)));
              c.moveToNext();
            }
            passengerCard.setCardList(cardList);
          }

          db.setTransactionSuccessful();
        } catch (SQLException sqle) {
          if(DatabaseHelper.getInstance().errorListener != null) {
            DatabaseHelper.getInstance().errorListener.onError("getPassengerCardsById(...) failed", sqle);
          }
        } finally {
          if (c != null) {
            c.close();
          }
          try {
            db.endTransaction();
          } finally {
            DatabaseHelper.getInstance().closeDatabase2(db);
          }
        }

      }

        return passengerCard;
    }
  }

  /**
   * Az id-hez tartozó kártyák orders értékét 900-zal növeli, ha az kisebb mint 900
   */
  public static void initOrders(int id) {
    // Negative ids are rejected before the lock is taken.
    if (id < 0) {
      return;
    }
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
      if (db == null) {
        return;
      }
      try {

        db.beginTransaction();

        // Example: cards of the id with orders 2 and 905 become 902 and 905. The guard stops an
        // already raised value from being raised again, and every raised value reaches the 500
        // threshold that reorderPassengerCards selects on.
        db.execSQL("UPDATE passengerCards SET orders=orders+900 WHERE id = " + Integer.toString(id) +
                " AND orders < 900");

        db.setTransactionSuccessful();
      } catch (SQLException sqle) {
        if(DatabaseHelper.getInstance().errorListener != null) {
          DatabaseHelper.getInstance().errorListener.onError("orderInitPassengerCards(...) failed", sqle);
        }
      } finally {
        try {
          db.endTransaction();
        } finally {
          DatabaseHelper.getInstance().closeDatabase2(db);
        }
      }
    }
  }

  /**
   * A kártyák sorrendjének újraszámozása azonosítónként, 1-től kezdve
   */
  public static void reorderPassengerCards() {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
      if (db != null) {
        try {
          db.beginTransaction();

          final int INT_ID = 0;
          final int STRING_CARD = 1;

          // Distinct ids that have at least one card with orders of 500 or more; ids whose cards
          // all sit below 500 keep their values.
          Cursor c = db.query(true, "passengerCards", new String[]{"id"},
              "orders >= 500 ", null, null, null, "id", null);


            if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
              // Reads all cards of that id in ascending orders, not only the raised ones, so the
              // whole id is renumbered.
              Cursor pc = db.query("passengerCards", new String[]{ "id", "card"}, "id = ?",
                      new String[]{c.getString(INT_ID)}, null, null, "orders");
              pc.moveToFirst();
              int i = 1;//számláló
              while (!pc.isAfterLast()) {
                String whereArgs[] = {pc.getString(INT_ID),pc.getString(STRING_CARD)};//id és kártya alapján megtaláljuk a frissítendő sort
                ContentValues updateValues = new ContentValues();
                // Example: orders 3, 902 and 905 are visited in that sequence and rewritten as 1,
                // 2 and 3, keeping their relative ranking.
                updateValues.put("orders", i);
                db.update("passengerCards", updateValues, "id = ? AND card = ?", whereArgs);
                i++;
                pc.moveToNext();
              }//while
              pc.close();
              c.moveToNext();
            }//while
            c.close();
          }
          db.setTransactionSuccessful();
        } catch (SQLException sqle) {
          if(DatabaseHelper.getInstance().errorListener != null) {
            DatabaseHelper.getInstance().errorListener.onError("setOrder(...) failed", sqle);
          }
        } finally {
          try {
            db.endTransaction();
          } finally {
            DatabaseHelper.getInstance().closeDatabase2(db);
          }
        }

      }
    }
  }



    /**
   * Az id-hez tartozó, sorrend szerinti orderId-edik kártya (ha nincs annyi, az utolsó)
   */
    public static String getCardByIdAndOrder(int id, int orderId) {
      String card = "";
      synchronized (DatabaseHelper.class) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
        // Column index of card in the projection below.
        int CARD = 1;
        if (db != null) {

          Cursor c = null;

          try {

            String ids[] = {Integer.toString(id)};

            db.beginTransaction();

            c = db.query("passengerCards", new String[]{
                    "id",
                    "card"
            }, "id = ? ",
                    ids, null, null, "orders");
            // number counts positions from 1 in ascending orders, and card keeps the last value
            // read. An orderId of zero, a negative one or one beyond the count therefore returns
            // the id's last card, and an id with no cards returns an empty string.
            if(c != null) {
              c.moveToFirst();
              int number = 1;
              while (!c.isAfterLast()) {
                card = String.valueOf(c.getString(CARD));
                if(number == orderId){
                  return card;
                }
                number++;
                c.moveToNext();
              }
            }
            db.setTransactionSuccessful();
          } catch (SQLException sqle) {
            if(DatabaseHelper.getInstance().errorListener != null) {
              DatabaseHelper.getInstance().errorListener.onError("getPassengerByIdPassengerCard(...) failed", sqle);
            }
          } finally {
            if (c != null) {
              c.close();
            }
            try {
              db.endTransaction();
            } finally {
              DatabaseHelper.getInstance().closeDatabase2(db);
            }
          }

        }

        return card;
      }

    }

    /**
   * Utas kártyák tábla ürítése
   */
    public static void clearPassengerCards() {
      synchronized (DatabaseHelper.class) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
        if (db != null) {
          try {
            db.beginTransaction();

              // A null where clause deletes every row of the table.
              db.delete("passengerCards", null, null);

            db.setTransactionSuccessful();
          } catch (SQLException sqle) {
            if(DatabaseHelper.getInstance().errorListener != null) {
              DatabaseHelper.getInstance().errorListener.onError("clearTable(...) failed", sqle);
            }
          } finally {
            try {
              db.endTransaction();
            } finally {
              DatabaseHelper.getInstance().closeDatabase2(db);
            }
          }

        }
      }
    }



    /**
   * Utaskártya törlése a táblából id alapján
   */
  public static void deletePassengerCards(int id) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
      if (db != null) {
        try {

          String ids[] = {Integer.toString(id)};

          db.beginTransaction();

          // Removes every card of the id, whatever its card value.
          db.delete("passengerCards", "id = ? ", ids);


          db.setTransactionSuccessful();
        } catch (SQLException sqle) {
          if(DatabaseHelper.getInstance().errorListener != null) {
            DatabaseHelper.getInstance().errorListener.onError("deletePassengerData(...) failed", sqle);
          }
        } finally {
          try {
            db.endTransaction();
          } finally {
            DatabaseHelper.getInstance().closeDatabase2(db);
          }
        }
      }
    }
  }


}
