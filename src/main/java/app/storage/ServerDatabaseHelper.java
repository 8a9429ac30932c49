/*
 * SQLite store with two tables: Server rows holding an id, name, address and connection-type text,
 * and AppInfo rows mapping an id to a 0/1 flag. Each write method opens the writable database,
 * changes it and closes it. Readers scan the whole table and filter in Java by matching column
 * positions, so the SELECT * column order from onCreate is relied on.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.model.ServerModel;

import java.util.ArrayList;
import java.util.List;

class ServerDatabaseHelper extends SQLiteOpenHelper {

  ServerDatabaseHelper(Context context) {
    // Schema version 2; raising it makes onUpgrade drop and recreate both tables, which discards
    // every stored server and flag.
    super(context, "DROIDJOY", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE Server(id TEXT PRIMARY KEY,name TEXT,address TEXT,connectionType TEXT)");
    db.execSQL(
        "CREATE TABLE AppInfo(id TEXT PRIMARY KEY,value INTEGER DEFAULT 0)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS Server");
    db.execSQL("DROP TABLE IF EXISTS AppInfo");

    onCreate(db);
  }

  void saveAppInfo(String id, boolean value) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("id", id);
    values.put("value", value ? 1 : 0);

    // With CONFLICT_IGNORE, an existing id makes the insert return -1 instead of failing, so the
    // update below turns this into an upsert. Saving "x" as true and then false first inserts 1
    // and then updates the row to 0.
    int result = (int) db.insertWithOnConflict("AppInfo", null, values,
        SQLiteDatabase.CONFLICT_IGNORE);

    if (result == -1) {
      db.update("AppInfo", values, "id=?", new String[]{id});
    }

    db.close();
  }

  void insertServer(ServerModel server) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("id", server.getId());
    values.put("name", server.getServerName());
    values.put("address", server.getServerAddress());
    // queryServers reads this text back with ConnectionType.valueOf, so the stored text must match
    // a constant name or reading fails.
    values.put("connectionType", server.getConnectionType().toString());

    // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so a duplicate
    // id leaves the existing row unchanged.
    db.insert("Server", null, values);
    db.close();
  }

  void deleteServer(String id) {
    SQLiteDatabase db = this.getWritableDatabase();

    db.delete("Server", "id = ?", new String[]{id});
    db.close();
  }

  List queryServers(ConnectionType type) {
    List servers = new ArrayList();

    String selectQuery = "SELECT  * FROM Server";

    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, null);

    if (cursor.moveToFirst()) {
      do {
        // Column 3 is connectionType in the CREATE TABLE order; text that names no constant makes
        // valueOf throw IllegalArgumentException.
        ConnectionType connectionType = ConnectionType.valueOf(
            cursor
                .getString(3));

        // valueOf never yields null, so a null type matches no row and an empty list is returned.
        if (type == connectionType) {
          String id = cursor.getString(0);
          String name = cursor.getString(1);
          String address = cursor.getString(2);

          servers.add(new ServerModel(id, name, address, connectionType));
        }
      } while (cursor.moveToNext());
    }

    cursor.close();

    return servers;
  }

  boolean getAppInfoFlag(String id) {
    String selectQuery = "SELECT  * FROM AppInfo";

    SQLiteDatabase db = this.getReadableDatabase();

    try (Cursor cursor = db.rawQuery(selectQuery, null)) {
      if (cursor.moveToFirst()) {
        do {
          // Column 0 is id and column 1 is value; only a stored 1 counts as true, and an id with
          // no row gives false.
          if (cursor.getString(0).equals(id)) {
            return cursor.getInt(1) == 1;
          }
        } while (cursor.moveToNext());
      }

      return false;
    }
  }
}
