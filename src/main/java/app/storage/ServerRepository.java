/*
 * Single shared entry point to the server and flag storage; each method forwards directly to one
 * ServerDatabaseHelper method, which opens and closes the database on its own.
 */
package app.storage;

import android.content.Context;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.model.ServerModel;

import java.util.List;

public class ServerRepository {

  private static ServerRepository instance;

  private final ServerDatabaseHelper helper;

  private ServerRepository(Context context) {
    helper = new ServerDatabaseHelper(context);
  }

  /**
   * The first call creates the instance with its context, and the context passed on any later call
   * is ignored.
   */
  public static ServerRepository getInstance(Context context) {
    if (instance == null) {
      instance = new ServerRepository(context);
    }

    return instance;
  }

  public void saveAppInfo(String id, boolean value) {
    helper.saveAppInfo(id, value);
  }

  public void addServer(ServerModel server) {
    helper.insertServer(server);
  }

  public void removeServer(String id) {
    helper.deleteServer(id);
  }

  public List listServers(final ConnectionType connectionType) {
    return helper.queryServers(connectionType);
  }

  public boolean getAppInfoFlag(String id) {
    return helper.getAppInfoFlag(id);
  }
}
